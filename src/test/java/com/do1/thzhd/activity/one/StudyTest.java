package com.do1.thzhd.activity.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.mine.box.down.CondimentDialog;
import com.do1.thzhd.activity.mine.box.down.DownLoadAsyncTask;
import com.do1.thzhd.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		DownLoadAsyncTask.savePath = folder.getRoot().getPath() + "/";
	}

	private static Intent list(Class<? extends Activity> screen, String type, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type).putExtra("title", title);
	}

	/** Each menu opens the list of the type it sends, as the study server lists it. */
	@Test
	public void menusOpenTheListOfTheirType() {
		AppDriver app = AppDriver.launch(dangguiTypeActivity.class).tap("办法").idle(1500);
		assertTrue(app.screen(), app.screen().startsWith("[tiaoliActivity] | 返回 | 办法 |")
				&& app.screen().contains("| 办法（1）.txt | 预  览 | 办法（2）.txt"));
		// The speeches menu's video entry sends a type the video list has a page for.
		app = AppDriver.launch(xjpHuaActivity.class).tap("与时俱进话党章").idle(1500);
		assertTrue(app.screen(), app.screen().contains("讲话视频（1）.mp4 | 预  览"));
		// A chapter page whose path holds spaces and Chinese text.
		app = AppDriver.launch(dangzhangTypeActivity.class).tap("组工干部读党章").tap("10.第十章").idle(1500);
		assertTrue(app.screen(), app.screen().contains("| 党章第10章（1）.mp4 | 预  览"));
	}

	/** A row downloads its file from the study server; once on disk the row offers to open it. */
	@Test
	public void aRowDownloadsItsFileThenOffersToOpenIt() {
		AppDriver app = AppDriver.launch(list(tiaoliActivity.class, "2", "办法")).idle(1500);
		app.tap("预  览").idle(2000);
		assertTrue(new File(DownLoadAsyncTask.savePath + "办法（1）.txt").length() > 200 * 1024);
		app = AppDriver.launch(list(tiaoliActivity.class, "2", "办法")).idle(1500);
		assertTrue(app.screen(), app.screen().contains("办法（1）.txt | 已下载 | 办法（2）.txt | 预  览"));
		app.tap("办法（2）.txt");
		assertFalse(app.screen(), app.screen().contains("[dialog] | 打开"));
		app.tap("办法（1）.txt");
		assertTrue(app.screen(), app.screen().contains("[dialog] | 打开 | 是否打开该文件？ | 取消 | 确定"));

		// A video is kept under its address's last part and found there again.
		app = AppDriver.launch(list(TopVedioActivity.class, null, "专题")).idle(1500);
		app.tap("预  览").idle(2000);
		assertFalse(app.screen(), app.screen().contains("[dialog]"));
		app.tap("预  览");
		assertTrue(app.screen(), app.screen().contains("[dialog] | 打开 | 是否打开该文件？"));
	}

	/** Sizes within 0.1 MB count as downloaded, recycled rows lose the mark, failures keep nothing. */
	@Test
	public void downloadedRules() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row("a.txt", "0.50"));
		rows.add(row("b.txt", "0.50"));
		TempListAdapter adapter = new TempListAdapter(activity, rows);
		FrameLayout parent = new FrameLayout(activity);
		size("a.txt", 0.45);
		size("b.txt", 0.35);
		View view = adapter.getView(0, null, parent);
		TextView image = (TextView) view.findViewById(R.id.image);
		assertEquals("已下载", image.getText().toString());
		assertEquals(9, image.getTag());
		adapter.getView(1, view, parent);
		assertEquals("预  览", image.getText().toString());
		assertNull(image.getTag());

		// A file the server does not have leaves nothing behind.
		new DownLoadAsyncTask(activity, 2).execute(Constants.SERVER_URL + "study/gui/none.txt", "none.txt");
		for (int i = 0; i < 100 && folder.getRoot().list().length < 3 && !activity.isFinishing(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(2, folder.getRoot().list().length);

		// Opening hands the file to a viewer for its kind.
		CondimentDialog dialog = new CondimentDialog(activity, R.style.dialog, 3);
		dialog.updateDialog2("打开", "是否打开该文件？", "a.txt");
		dialog.show();
		dialog.findViewById(R.id.dialog_ok).performClick();
		Intent view2 = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view2.getAction());
		assertEquals("text/plain", view2.getType());
		assertEquals(new File(DownLoadAsyncTask.savePath, "a.txt").getPath(), view2.getData().getPath());
	}

	private static Map<String, Object> row(String name, String size) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("name", name);
		row.put("size", size);
		row.put("url", "/gui/" + name);
		return row;
	}

	private void size(String name, double mb) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(new File(DownLoadAsyncTask.savePath, name), "rw")) {
			f.setLength((long) (mb * 1024 * 1024));
		}
	}
}
