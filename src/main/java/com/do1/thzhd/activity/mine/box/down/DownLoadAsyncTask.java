/*
 * Fetches a URL in the background into a ".part" file, which is renamed to the final name only
 * after the whole reply is read; after an error the partial file is removed. The result, 1 or 0,
 * reaches onPostExecute, which closes the progress dialog and reports it.
 */
package com.do1.thzhd.activity.mine.box.down;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file: execute(url, fileName) saves the reply under savePath + fileName while a
 * progress dialog shows, and returns 1 when the file is saved, 0 otherwise.
 */
public class DownLoadAsyncTask extends AsyncTask<String, Integer, Integer> {

	/** Where downloads are kept: the app's files folder on external storage, ending in "/". */
	public static String savePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.do1.thzhd/files/";

	private Context context;
	/**
	 * 2 gives a horizontal percentage bar; any other value gives a spinner.
	 */
	private int mode;
	private ProgressDialog dialog;

	public DownLoadAsyncTask(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在下载...");
		dialog.setProgressStyle(mode == 2 ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		File file = new File(savePath + params[1]);
		File part = new File(file.getPath() + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// Any status other than 200 counts as failure, and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return 0;
			}
			// This is -1 when the server sends no length; then no progress is published.
			int total = conn.getContentLength();
			// Creates the folders under savePath if they do not exist yet.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int done = 0;
			// done grows after the body, so each update counts the bytes before the current chunk:
			// with total 20000 and chunks of 8192, the updates are 0, then 40, then 81.
			for (int n; (n = in.read(buffer)) != -1; done += n) {
				out.write(buffer, 0, n);
				if (total > 0) publishProgress(done * 100 / total);
			}
			out.close();
			in.close();
			conn.disconnect();
			return part.renameTo(file) ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial file after any error.
			part.delete();
			return 0;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The dialog was made not cancelable, so it stays up until here.
		dialog.dismiss();
		Toast.makeText(context, result == 1 ? "下载完成" : "下载失败", Toast.LENGTH_SHORT).show();
	}
}
