/*
 * Collects feedback text and an optional email, checks the length, URL-encodes both values and
 * submits them through OcnMapNet. onCreate binds the views, sets up the title bar and a
 * remaining-character counter, then schedules a one-shot timer that toggles the soft keyboard. The
 * title bar's right button submits the form behind a progress dialog. FeedBackListener passes
 * success to FeedBackHandler, which thanks the user and finishes; a failure cancels the dialog and
 * shows the server error.
 */
package com.seltara.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.control.TitleBar;
import com.seltara.mapData.ConfigurationChanger;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapView.OcnMapView;
import com.seltara.net.OcnMapNet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class FeedBackActivity extends Activity {
	private TitleBar titleBar = null;
	private EditText etFeedBack = null;
	private TextView tvDelwords = null;
	private OcnMapData mapData = null;
	private OcnMapNet mapNet = null;
	private FeedBackHandler feedBackHandler = null;
	private FeedBackListener feedBackResponse = null;
	private ProgressDialog progressDialog = null;
	private EditText etUserEmail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.feedback_layout);
		init();
		setupTitleBar();
		setupView();

		// Show the soft keyboard shortly after the screen opens
		final Timer timer = new Timer();
		// The task runs on the Timer's own background thread after 500 ms. Cancelling the timer
		// from inside its task ends that thread once the task returns.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) FeedBackActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}

		}, 500);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigurationChanger.onConfigurationChanged(newConfig, this,
				OcnMapView.scrH, OcnMapView.scrW);
	}

	/**
	 * The view lookups depend on onCreate calling setContentView first.
	 */
	private void init() {
		etFeedBack = (EditText) findViewById(R.id.edit_feedback);
		etUserEmail = (EditText) findViewById(R.id.et_user_email);
		tvDelwords = (TextView) findViewById(R.id.tv_feedback_delwords);
		mapData = OcnMapData.getInstance();
		mapNet = OcnMapNet.getInstance(this);
		feedBackHandler = new FeedBackHandler();
		feedBackResponse = new FeedBackListener();
	}

	private void setupTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleButtonBackground(R.id.btn_refresh,
				R.drawable.btn_submit_bg);
		titleBar.setTitleTextViewVisiable(View.VISIBLE);
		titleBar.setTitlebarText(R.string.str_feedback);

		titleBar.setOnTitleBarButtonClickListener(new Interfaces.OnTitleBarButtonClickListener() {

			@Override
			public void OnLeftButtonClickListener(View v) {
				finish();
			}

			@Override
			public void OnRightButtonClickListener(View v) {
				String content = etFeedBack.getText().toString();
				String userEmail = etUserEmail.getText().toString();
				// Feedback must be non-empty and 5 to 500 characters long, counted before
				// encoding. For example, 4 characters are rejected, while 500 pass.
				if (PublicFunctions.isStringNullorEmpty(content)) {
					Toast.makeText(FeedBackActivity.this,
							R.string.str_pls_input_your_feedback, Toast.LENGTH_LONG).show();
				} else if (!(content.length() >= 5) || !(content.length() <= 500)) {
					Toast.makeText(FeedBackActivity.this,
							R.string.str_text_provision,
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Encoding happens after the length check, so the limit applies to the
						// typed text rather than the longer encoded form, where for example a
						// space becomes "+". If encoding fails, the raw text is sent.
						content = URLEncoder.encode(content, "UTF8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// An empty email is sent as it is; only a non-empty address is encoded.
					if (!PublicFunctions.isStringNullorEmpty(userEmail)) {
						try {
							userEmail = URLEncoder.encode(userEmail, "UTF8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					
					progressDialog = PublicFunctions.creatProgressDialog(
							FeedBackActivity.this, null,
							R.string.str_submitting_feedback, true, true,
							progressDialog);
					progressDialog.show();

					// The request is asynchronous; the reply arrives in
					// feedBackResponse.handleResponse.
					mapNet.sendReqFeedbackSubmit(content, userEmail,
							feedBackResponse);
				}
			}

		});
	}

	private void setupView() {
		etFeedBack.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows 500 minus the current length, which can go negative: 503 characters
				// display "-3", and submitting then shows the length-rule toast.
				String content = s.toString();
				if (content != null) {
					int length = content.length();
					int delLength = 500 - length;
					tvDelwords.setText(String.valueOf(delLength));
				} else {
					tvDelwords.setText(String
							.valueOf("500"));
				}
			}
		});
	}

	/**
	 * Runs on the UI thread because it is created in init; only a successful submit reaches it,
	 * and it closes the screen.
	 */
	private class FeedBackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OcnMapConstant.REQ_FEEDBACK_SUBMIT:
				PublicFunctions.dismissDialog(progressDialog);
				Toast.makeText(FeedBackActivity.this, R.string.str_thank_participate,
						Toast.LENGTH_LONG).show();
				FeedBackActivity.this.finish();

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Forwards success to feedBackHandler by request id. On failure the dialog is cancelled and
	 * the screen stays open, so the user can retry.
	 */
	private class FeedBackListener implements Interfaces.IServerResponseListener {

		@Override
		public void handleResponse(int reqId, boolean result) {
			if (result) {
				switch (reqId) {
				case OcnMapConstant.REQ_FEEDBACK_SUBMIT:
					feedBackHandler.sendEmptyMessage(reqId);
					break;

				default:
					break;
				}
			} else {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				int statusCode = mapData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(FeedBackActivity.this,
						statusCode);
			}
		}
	}
}
