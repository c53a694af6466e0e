/*
 * Walks the legal screens against the stub server, pairing each action with a text handed to
 * LawyersTest.until along with the driver, which it returns for chaining. The first test goes from
 * the latest case to past cases, then filters them by type. It then opens one case and shows its
 * law text. The second test loads a further page of legal knowledge, opens a question, then
 * searches.
 */
package com.do1.thzhd.activity.law;

import static com.do1.thzhd.activity.law.LawyersTest.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.law.caselist.CaseDetailActivity;
import com.do1.thzhd.activity.law.caselist.CaseHomeActivity;
import com.do1.thzhd.activity.law.caselist.CaseListActivity;

@RunWith(RobolectricTestRunner.class)
public class CasesTest {

	@Test
	public void latestCaseThenPastCasesByTypeAndOneCasesLawText() throws Exception {
		AppDriver.server();
		AppDriver app = until(AppDriver.launch(CaseHomeActivity.class), "某公司以经营困难为由拖欠员工工资三个月");
		until(app.tap("往期案例"), "工伤认定案");
		assertTrue(app.current() instanceof CaseListActivity);
		// The type filter opens a chooser; the choice applies only after the confirm tap.
		until(app.tap("类型"), "婚姻家庭").tap("婚姻家庭").tap("确定");
		until(app, "婚前房产分割案");
		assertFalse(app.screen().contains("工伤认定案"));
		until(app.tap("婚前房产分割案"), "一方主张分割另一方婚前购买的房产");
		assertTrue(app.current() instanceof CaseDetailActivity);
		// The law text stays hidden until its own tab is tapped.
		assertFalse(app.screen().contains("第一千零六十三条"));
		until(app.tap("法规条文"), "第一千零六十三条");
	}

	@Test
	public void legalKnowledgePagesAndSearches() throws Exception {
		AppDriver.server();
		AppDriver app = until(AppDriver.launch(LawKnowledgeList.class), "租房押金何时退还？");
		assertFalse(app.screen().contains("交通事故如何处理？"));
		// The "load more" footer has its own click listener, which AppDriver's click prefers over
		// the list's item click.
		until(app.tap("加载更多"), "消费者有哪些权利？");
		until(app.tap("租房押金何时退还？"), "出租人应按约定退还押金");
		until(app.type(R.id.edit_search, "诉讼").tap("搜索"), "诉讼时效是多久？");
		// The search results replace the paged list, so a question outside them must not show.
		assertFalse(app.screen().contains("交通事故如何处理？"));
	}
}
