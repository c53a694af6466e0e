/*
 * Lists a survey's questions either as radio-button choices or as vote tallies, chosen by mode. In
 * answering mode each row's answer lives in the shared PeopleWillQuestionActivity.ids list at the
 * row's own position, and a check listener writes the chosen option_id there as soon as the user
 * taps. In results mode the rows come from the server's results, and the person's earlier choices,
 * parsed into mine, are marked. getView rebuilds a row's buttons or text from scratch every time,
 * because ListView reuses row views.
 */
package com.do1.thzhd.activity.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.masses.PeopleWillQuestionActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The questions of a survey (民意调查), each row a question and its options.
 * Mode 0 (answering): one option is chosen per question; PeopleWillQuestionActivity.ids holds one
 * {exam_id, option_id} per question (option_id empty until chosen) and Total_pages the number of
 * questions (the screen empties ids first). Mode 1 (results): the rows of the server's results, each option with the count and
 * share of the answers kept, and the person's own choices (answered, the ids as JSON) marked.
 */
public class PeopleWillAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, Object>> rows;
	/**
	 * Maps exam_id to the option_id the person chose; it stays empty unless the results
	 * constructor is asked to mark answers.
	 */
	private final Map<String, String> mine = new HashMap<String, String>();
	private final int layoutRes;
	private final int mode;

	public PeopleWillAdapter(Context context, List<Map<String, Object>> questions, int layoutRes, int mode) {
		this.context = context;
		this.rows = questions;
		this.layoutRes = layoutRes;
		this.mode = mode;
		// Entries are appended in the order of the questions, so ids.get(position) in getView is
		// the answer for the row at that position.
		for (Map<String, Object> q : questions) {
			Map<String, Object> id = new HashMap<String, Object>();
			id.put("exam_id", String.valueOf(q.get("exam_id")));
			id.put("option_id", "");
			PeopleWillQuestionActivity.ids.add(id);
		}
		PeopleWillQuestionActivity.Total_pages = String.valueOf(questions.size());
	}

	public PeopleWillAdapter(Context context, List<Map<String, Object>> questions, List<Map<String, Object>> results,
			String answered, boolean markAnswered, int layoutRes, int mode) {
		this.context = context;
		this.rows = results;
		this.layoutRes = layoutRes;
		this.mode = mode;
		if (markAnswered && answered != null && answered.length() > 0) {
			try {
				JSONArray a = new JSONArray(answered);
				for (int i = 0; i < a.length(); i++) {
					// If the text is not a JSON array, or an element is not an object, the
					// exception stops the loop; any entries read before it stay in mine.
					mine.put(a.getJSONObject(i).optString("exam_id"), a.getJSONObject(i).optString("option_id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
		Map<String, Object> row = rows.get(position);
		String examId = String.valueOf(row.get("exam_id"));
		((TextView) view.findViewById(R.id.question)).setText((position + 1) + ". " + row.get("title"));
		RadioGroup group = (RadioGroup) view.findViewById(R.id.options);
		TextView results = (TextView) view.findViewById(R.id.results);
		// The listener is removed first, so that clearCheck on a reused view does not write an
		// empty choice into the answer of the row it showed before.
		group.setOnCheckedChangeListener(null);
		group.clearCheck();
		// A reused view still holds the previous row's buttons.
		group.removeAllViews();
		JSONArray options = options(row.get("options"));
		if (mode == 1) {
			group.setVisibility(View.GONE);
			results.setVisibility(View.VISIBLE);
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < options.length(); i++) {
				JSONObject o = options.optJSONObject(i);
				if (b.length() > 0) b.append('\n');
				b.append(o.optString("content")).append("：").append(o.optInt("count")).append("票（")
						.append(o.optString("percent")).append("%）");
				// With no choice recorded for this question, mine.get gives null and no option is
				// marked; a line reads like "content：12票（40%）".
				if (o.optString("option_id").equals(mine.get(examId))) b.append(" ← 我的选择");
			}
			results.setText(b);
			return view;
		}
		group.setVisibility(View.VISIBLE);
		results.setVisibility(View.GONE);
		final Map<String, Object> answer = PeopleWillQuestionActivity.ids.get(position);
		for (int i = 0; i < options.length(); i++) {
			JSONObject o = options.optJSONObject(i);
			RadioButton button = new RadioButton(context);
			// Ids 1..n are distinct inside the group, which the listener needs in order to find
			// the checked button by its id.
			button.setId(i + 1);
			button.setText(o.optString("content"));
			button.setTag(o.optString("option_id"));
			group.addView(button);
			// The saved choice is restored while no listener is attached, so restoring it writes
			// nothing back.
			if (o.optString("option_id").equals(answer.get("option_id"))) button.setChecked(true);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				// The tag is the option's option_id; storing it in the shared map makes the choice
				// visible to PeopleWillQuestionActivity.
				answer.put("option_id", g.findViewById(checkedId).getTag());
			}
		});
		return view;
	}

	/** A question's options: the JSON array as read, or its text. */
	private static JSONArray options(Object value) {
		// Any other value, including null (read as "null"), is parsed as text; text that is not a
		// JSON array gives an empty array, so the row shows no options.
		if (value instanceof JSONArray) return (JSONArray) value;
		try {
			return new JSONArray(String.valueOf(value));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
