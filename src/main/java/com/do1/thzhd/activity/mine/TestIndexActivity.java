/*
 * Shows the study-test entry screen: four description texts get a red notice about the daily
 * points cap, and six buttons each open DuesTestActivity for one test topic. Before wiring the
 * buttons, onCreate reads the user's test ability from constants.userInfo. A value of 0 puts up a
 * custom dialog whose button closes both the dialog and this screen. Each button sends a numeric
 * string "flag" from "1" to "6" and a Chinese "title" to DuesTestActivity.
 */
package com.do1.thzhd.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

public class TestIndexActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_index);
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd,
				"", "学习测试", 0, "", this, null);
		getResources().getString(R.string.test_title);
		String test_content2 = getResources().getString(R.string.test_content2);
		// Html.fromHtml turns the appended font tag into styled text, so the sentence about
		// gaining at most one point a day shows in red after the resource text; the same suffix is
		// appended to all four texts.
		aq.id(R.id.text_content2).text(
				Html.fromHtml(test_content2
						+ "<font color='#FF0033'>每天增加积分不超过1分</font>，答题超出部分不记入当天积分！"));
		String test_content4 = getResources().getString(R.string.test_content4);
		aq.id(R.id.text_content4).text(
				Html.fromHtml(test_content4
						+ "<font color='#FF0033'>每天增加积分不超过1分</font>，答题超出部分不记入当天积分！"));
		String baike_content = getResources().getString(R.string.baike_content);
		aq.id(R.id.baike_content).text(
				Html.fromHtml(baike_content
						+ "<font color='#FF0033'>每天增加积分不超过1分</font>，答题超出部分不记入当天积分！"));
		String sanyansanshi = getResources().getString(R.string.yanshi_content);
		aq.id(R.id.sanyansanshi_content).text(
				Html.fromHtml(sanyansanshi
						+ "<font color='#FF0033'>每天增加积分不超过1分</font>，答题超出部分不记入当天积分！"));
		// 用户现在的测试能力 1 表示可测试，0 表示不可测试
		int testNum = Integer.valueOf(constants.userInfo.getIs_can_test());
		// Ability 1 leaves the screen as it is.
		if (testNum == 1) {
		} else if (testNum == 0) {
			// 使用构造器 创建一个 对话框

			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			// 控制显示与取消对话框
			dlg.show();
			// AlertDialog installs its own content when first shown, so the custom layout is set
			// on the window after show(); otherwise the dialog's own content would replace it.
			Window window = dlg.getWindow();
			// 在对话框中 设置 需要显示的布局
			window.setContentView(R.layout.dialog);
			Button bt = (Button) window
					.findViewById(R.id.dialog_button_cancel);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling only the dialog would leave a user who may not test on this
					// screen, so finish() closes the activity too.
					dlg.cancel();
					finish();
				}
			});
		}
		// Each listener follows the same pattern: a fixed flag string selects the topic and the
		// title names it, for example enter gives flag "1" and "党建知识测试".
		Button bt = (Button) findViewById(R.id.enter);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestIndexActivity.this,
						DuesTestActivity.class);
				intent.putExtra("flag", "1");
				intent.putExtra("title", "党建知识测试");
				// With FLAG_ACTIVITY_CLEAR_TOP, if a DuesTestActivity is already in the task, the
				// activities above it are cleared instead of stacking another test screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		Button bt2 = (Button) findViewById(R.id.enter2);
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestIndexActivity.this,
						DuesTestActivity.class);
				intent.putExtra("flag", "2");
				intent.putExtra("title", "群众路线专题测试");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		Button bt3 = (Button) findViewById(R.id.enter3);
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestIndexActivity.this,
						DuesTestActivity.class);
				intent.putExtra("flag", "3");
				intent.putExtra("title", "团建知识测试");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		Button bt4 = (Button) findViewById(R.id.enter4);
		bt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestIndexActivity.this,
						DuesTestActivity.class);
				intent.putExtra("flag", "4");
				intent.putExtra("title", "法律知识测试");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// The encyclopedia test uses flag "5".
		Button baike_enter = (Button) findViewById(R.id.baike_enter);
		baike_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestIndexActivity.this,
						DuesTestActivity.class);
				intent.putExtra("flag", "5");
				intent.putExtra("title", "百科知识测试");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// The three-stricts topic uses flag "6", the last of the six entries.
		Button sanyansanshi_enter = (Button) findViewById(R.id.sanyansanshi_enter);
		sanyansanshi_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestIndexActivity.this,
						DuesTestActivity.class);
				intent.putExtra("flag", "6");
				intent.putExtra("title", "三严三实专题测试");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
}
