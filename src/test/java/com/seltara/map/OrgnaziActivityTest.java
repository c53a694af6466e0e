/*
 * Drives the organisation list screen through AppDriver and checks it against the fixed server
 * data. The list shows eleven rows, ranked by score, with the top three in order. The layer lists
 * decode coordinates and answer a rectangle query. When the server cannot be reached, the screen
 * is left without an adapter.
 */
package com.seltara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.do1.thzhd.AppDriver;
import com.seltara.bean.Organize;
import com.seltara.common.OrganizeData;
import com.seltara.common.PartyData;
import com.seltara.common.PublicFunctions;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrgnaziActivityTest {

	/**
	 * A reference point that the expected coordinates are offsets from: the first organisation
	 * sits at CX + 8450 = 1127330 and CY + 13900 = 1115596.
	 */
	private static final int CX = 1118880, CY = 1101696;

	private static AppDriver open() {
		AppDriver app = AppDriver.launch(OrgnaziActivity.class);
		// The load is over, with data or without, once the progress bar is gone; the wait is
		// bounded by 10000 so a hung load fails the test instead of blocking it.
		return app.idleUntil(() -> app.current().findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE, 10000);
	}

	@Test
	public void listsTheOrganisationsBestScoreFirst() throws Exception {
		AppDriver.server();
		AppDriver app = open();
		assertEquals(11, ((ListView) app.current().findViewById(R.id.organize_listView)).getAdapter().getCount());
		assertTrue(app.screen(), app.screen().contains("| 1 | 第一党支部 | 104 | 2 | 南岛党支部 | 100 | 3 | 第二党支部 | 95 |"));
	}

	@Test
	public void layerListsReadTheirKeysAskForTheWholeRectangleAndSurviveNoServer() throws Exception {
		AppDriver.server();
		Organize first = OrganizeData.getNewsList().get(0);
		assertEquals(1, first.getId());
		assertEquals(CX + 8450, first.getX());
		assertEquals(CY + 13900, first.getY());

		// The rectangle CX+1100..CX+1300 by CY-400..CY-200 must hold exactly one branch, and a 10
		// by 10 box at the origin must hold none.
		List<Organize> east = PartyData.getList(CX + 1100, CY - 400, CX + 1300, CY - 200);
		assertEquals(1, east.size());
		assertEquals("东站党支部", east.get(0).getName());
		assertEquals(0, PartyData.getList(0, 0, 10, 10).size());

		// Nothing normally listens on port 1 of the loopback address, so every request fails; the
		// finally block calls AppDriver.server() again even when an assertion fails.
		PublicFunctions.serverUrl = "http://127.0.0.1:1/MS/";
		try {
			AppDriver app = open();
			assertNull(((ListView) app.current().findViewById(R.id.organize_listView)).getAdapter());
		} finally {
			AppDriver.server();
		}
	}
}
