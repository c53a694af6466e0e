/*
 * Works in two requests: request 0 fetches the questions into the list the adapter shows, each
 * radio choice is written into its question map as answer, and request 1 sends all answers and
 * receives the right answers and the score. After scoring, each row shows whether its answer was
 * right and its options are disabled. The question maps are shared by the adapter, the submit step
 * and the scoring merge, so all three see the same answer and right_answer entries.
 */
package com.do1.thzhd.activity.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ListenerHelper;
import cn.com.do1.component.util.ToastUtil;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The quiz: takes the questions of the category or topic in the "flag" extra from the server, lets
 * the user answer each one, sends the answers and shows the score and the right answers.
 */
public class DuesTestActivity extends BaseActivity {
	/**
	 * Letters and option ids pair by index: A goes with test_option_a, and its lower-cased form
	 * builds the key option_a that holds the option text.
	 */
	private static final String[] LETTERS = {"A", "B", "C", "D"};
	private static final int[] OPTION_IDS = {R.id.test_option_a, R.id.test_option_b, R.id.test_option_c, R.id.test_option_d};

	private String flag;
	private List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
	private QuestionAdapter adapter;
	/**
	 * Once true, options are locked and every row shows its verdict; nothing on this screen sets
	 * it back.
	 */
	private boolean scored = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dues_test);
		// A missing flag becomes an empty string, so both requests always send a flag value.
		flag = getIntent().getStringExtra("flag") == null ? "" : getIntent().getStringExtra("flag");
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "",
				getIntent().getStringExtra("title"), 0, "", null, null);
		// The activity itself is the click listener, handled in onClick.
		ListenerHelper.bindOnCLickListener(this, this, R.id.test_submit);
		adapter = new QuestionAdapter();
		((ListView) findViewById(R.id.test_list)).setAdapter(adapter);

		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", flag);
		map.put("user_id", constants.userInfo.getUserId());
		doRequest(0, SERVER_URL + getString(R.string.dues_test_questions), map);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.test_submit) return;
		StringBuilder answers = new StringBuilder();
		for (Map<String, Object> q : questions) {
			// A single unanswered question stops the submit before anything is sent.
			if (q.get("answer") == null) {
				ToastUtil.showShortMsg(this, "请答完全部题目再提交");
				return;
			}
			// Answers are joined as id:letter pairs separated by commas; e.g. questions 7 and 9
			// answered B and D give 7:B,9:D.
			answers.append(answers.length() == 0 ? "" : ",").append(q.get("question_id")).append(":").append(q.get("answer"));
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", flag);
		map.put("user_id", constants.userInfo.getUserId());
		map.put("answers", answers.toString());
		doRequest(1, SERVER_URL + getString(R.string.dues_test_submit), map);
	}

	@Override
	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
		super.onExecuteSuccess(requestId, resultObject);
		if (requestId == 0) {
			// The list is replaced by the result's own list, so the adapter reads the reply rows
			// directly and answers are stored in them.
			questions = resultObject.getListMap();
			if (questions.isEmpty()) {
				ToastUtil.showShortMsg(this, "暂无测试题目");
			}
		} else if (requestId == 1) {
			// The reply's list holds each question's right answer.
			for (Map<String, Object> row : resultObject.getListMap()) {
				for (Map<String, Object> q : questions) {
					// Ids are compared as text, so a number and a string with the same digits
					// match; every reply row is checked against every question.
					if (("" + q.get("question_id")).equals("" + row.get("question_id"))) {
						q.put("right_answer", row.get("right_answer"));
					}
				}
			}
			Map<String, Object> data = resultObject.getDataMap();
			TextView result = (TextView) findViewById(R.id.test_result);
			// Values are shown as the data object gives them; a missing one prints as null.
			result.setText("答对 " + data.get("right") + " / " + data.get("total") + " 题，本次获得积分 " + data.get("points") + " 分");
			result.setVisibility(View.VISIBLE);
			findViewById(R.id.test_submit).setVisibility(View.GONE);
			scored = true;
		}
		// Runs after both requests so the rows redraw with the new questions or with the verdicts.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onExecuteFail(int requestId, ResultObject resultObject) {
		super.onExecuteFail(requestId, resultObject);
		// Any failed request, load or submit, shows the reply's description.
		ToastUtil.showShortMsg(this, resultObject.getDesc());
	}

	/** One row a question: its text, its four options as radio buttons and, once scored, the right answer. */
	class QuestionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every part of the view is reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(DuesTestActivity.this).inflate(R.layout.dues_test_item, parent, false);
			}
			final Map<String, Object> q = questions.get(position);
			((TextView) convertView.findViewById(R.id.test_question)).setText((position + 1) + ". " + q.get("question"));
			RadioGroup group = (RadioGroup) convertView.findViewById(R.id.test_options);
			// The listener is removed before clearing and re-checking; otherwise the old listener,
			// still bound to the question this view last showed, would receive the check and write
			// this question's answer into that one.
			group.setOnCheckedChangeListener(null);
			group.clearCheck();
			for (int i = 0; i < LETTERS.length; i++) {
				RadioButton option = (RadioButton) convertView.findViewById(OPTION_IDS[i]);
				option.setText(LETTERS[i] + ". " + q.get("option_" + LETTERS[i].toLowerCase()));
				option.setEnabled(!scored);
				// Restores the stored answer, so a row scrolled back into view shows its choice.
				if (LETTERS[i].equals(q.get("answer"))) group.check(OPTION_IDS[i]);
			}
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					for (int i = 0; i < OPTION_IDS.length; i++) {
						// A cleared group reports -1, which matches no id and leaves answer
						// unchanged.
						if (OPTION_IDS[i] == checkedId) q.put("answer", LETTERS[i]);
					}
				}
			});
			TextView answer = (TextView) convertView.findViewById(R.id.test_answer);
			answer.setVisibility(scored ? View.VISIBLE : View.GONE);
			if (scored) {
				// right_answer is turned into text before it is compared with the stored letter; a
				// missing right answer shows as null and counts as wrong.
				boolean right = ("" + q.get("right_answer")).equals(q.get("answer"));
				answer.setText((right ? "回答正确" : "回答错误") + "，正确答案：" + q.get("right_answer"));
				answer.setTextColor(getResources().getColor(right ? R.color.test_right : R.color.test_wrong));
			}
			return convertView;
		}
	}
}
