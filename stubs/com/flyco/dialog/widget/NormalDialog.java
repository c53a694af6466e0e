// Stand-in for FlycoDialog's NormalDialog (com.flyco.dialog.widget), which no registry serves as a
// jar: a plain message dialog on the platform's AlertDialog, with one to three buttons, each
// running its OnBtnClickL. Only the members the app calls.
package com.flyco.dialog.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends AlertDialog {

	private static final int[] BUTTONS = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };

	private String content;
	private int contentGravity = -1;
	private boolean titleShow = true;
	private int btnNum = 2;
	private String[] btnTexts = { "确定", "取消", "继续" };
	private OnBtnClickL[] listeners = new OnBtnClickL[0];

	public NormalDialog(Context context) {
		super(context);
	}

	public NormalDialog content(String content) {
		this.content = content;
		return this;
	}

	public NormalDialog contentGravity(int gravity) {
		this.contentGravity = gravity;
		return this;
	}

	public NormalDialog isTitleShow(boolean show) {
		this.titleShow = show;
		return this;
	}

	public NormalDialog btnNum(int num) {
		// Clamped to 1..3 here; FlycoDialog throws an IllegalStateException instead.
		this.btnNum = Math.max(1, Math.min(3, num));
		return this;
	}

	public NormalDialog btnText(String... texts) {
		System.arraycopy(texts, 0, btnTexts, 0, Math.min(texts.length, btnTexts.length));
		return this;
	}

	public void setOnBtnClickL(OnBtnClickL... listeners) {
		this.listeners = listeners;
	}

	@Override
	public void show() {
		setMessage(content);
		if (!titleShow) setTitle(null);
		for (int i = 0; i < btnNum; i++) {
			final OnBtnClickL l = i < listeners.length ? listeners[i] : null;
			// Each tap also closes the dialog, as AlertDialog buttons do; FlycoDialog closes it
			// only when that button has no listener.
			setButton(BUTTONS[i], btnTexts[i], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (l != null) l.onBtnClick();
				}
			});
		}
		super.show();
		TextView message = (TextView) findViewById(android.R.id.message);
		if (message != null && contentGravity != -1) message.setGravity(contentGravity);
	}
}
