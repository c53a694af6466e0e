package com.do1.thzhd.activity.parent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.do1.component.parse.DataParser;
import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.Log;
import cn.com.do1.component.util.ToastUtil;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Base of the app's screens: the title bar, and requests to the party-service server whose replies
 * ({code, desc, data}, Entryption-encoded) come back parsed on the main thread: code 1 to
 * onExecuteSuccess, any other code or an unreadable reply to onExecuteFail, no reply to
 * onNetworkError.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	public AQuery aq;
	public Constants constants = new Constants();
	public String SERVER_URL = Constants.SERVER_URL;

	/** The content type of a form post. */
	public static final String FORM = "application/x-www-form-urlencoded; charset=utf-8";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** 1: a progress dialog shows while a request runs; 2: none. */
	private int progressMode = 1;
	/** 1: doRequest posts its parameters as a form; 2: it sends them in the address (GET). */
	private int requestMode = 1;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
	}

	/**
	 * Fills the title bar: the left button (back unless another listener is given), the title and
	 * the right button; a button with neither picture nor text is hidden.
	 */
	public void setHeadView(View headLayout, int leftRes, String leftText, String title, int rightRes,
			String rightText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		TextView left = (TextView) headLayout.findViewById(R.id.leftImage);
		TextView right = (TextView) headLayout.findViewById(R.id.rightImage);
		((TextView) headLayout.findViewById(R.id.centerTitle)).setText(title);
		button(left, leftRes, leftText, leftListener != null ? leftListener : this);
		button(right, rightRes, rightText, rightListener);
	}

	private static void button(TextView button, int res, String text, View.OnClickListener listener) {
		if (res == 0 && TextUtils.isEmpty(text)) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		if (res != 0) button.setBackgroundResource(res);
		if (!TextUtils.isEmpty(text)) button.setText(text);
		if (listener != null) button.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftImage) {
			finish();
		}
	}

	public void setProgressMode(int progressMode) {
		this.progressMode = progressMode;
	}

	public void setRequestMode(int requestMode) {
		this.requestMode = requestMode;
	}

	/** Replies are not kept, so there is nothing to clear. */
	public void clearCache() {
	}

	/** Sends the parameters to url (a form post, or the address's query in request mode 2). */
	public void doRequest(int requestId, String url, Map<String, ?> params) {
		String form = form(params);
		if (requestMode == 2) {
			send(requestId, form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form, null, null);
		} else {
			send(requestId, url, FORM, form);
		}
	}

	/** Posts a body that is already encoded (Entryption.encode of a JSON text). */
	public void doRequestPostString(int requestId, String url, String body) {
		send(requestId, url, "text/plain; charset=utf-8", body);
	}

	private void send(final int requestId, final String url, final String contentType, final String body) {
		final boolean progress = progressMode != 2;
		if (progress) {
			MAIN.post(new Runnable() {
				public void run() {
					showProgress();
				}
			});
		}
		exchange(url, contentType, body, BaseListActivity.DATAPARSER, new Reply() {
			public void done(ResultObject result) {
				if (progress && progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				if (isDestroyed()) return;
				if (result == null) onNetworkError(requestId);
				else if (result.isSuccess()) onExecuteSuccess(requestId, result);
				else onExecuteFail(requestId, result);
			}
		});
	}

	/** What to do with a parsed reply (null when none came). */
	public interface Reply {
		void done(ResultObject result);
	}

	/** Sends in the background and hands the reply, parsed, to done on the main thread. */
	public static void exchange(final String url, final String contentType, final String body,
			final DataParser<String> parser, final Reply done) {
		new Thread(new Runnable() {
			public void run() {
				String reply = null;
				try {
					reply = http(url, contentType, body);
				} catch (IOException e) {
					Log.e(url + ": " + e);
				}
				final ResultObject result = reply == null ? null : parser.parseData(reply);
				MAIN.post(new Runnable() {
					public void run() {
						done.done(result);
					}
				});
			}
		}).start();
	}

	private void showProgress() {
		if (isFinishing()) return;
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading_message));
		}
		progressDialog.show();
	}

	public void onExecuteSuccess(int requestId, ResultObject resultObject) {
	}

	public void onExecuteFail(int requestId, ResultObject resultObject) {
		if (!TextUtils.isEmpty(resultObject.getDesc())) {
			ToastUtil.showShortMsg(this, resultObject.getDesc());
		}
	}

	public void onNetworkError(int requestId) {
		ToastUtil.showShortMsg(this, getString(R.string.network_error));
	}

	/** The parameters as a form (name=value&...), UTF-8 escaped; null values are sent empty. */
	public static String form(Map<String, ?> params) {
		StringBuilder b = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (b.length() > 0) b.append('&');
				b.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue().toString(), StandardCharsets.UTF_8));
			}
		}
		return b.toString();
	}

	/** One HTTP exchange: a GET when body is null, else a POST of body; the reply's text. */
	public static String http(String url, String contentType, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		try {
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode());
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) > 0;) buffer.write(chunk, 0, n);
			}
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}
