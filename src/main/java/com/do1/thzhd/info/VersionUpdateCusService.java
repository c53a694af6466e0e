/*
 * Checks the server for a newer app version and, if the user agrees, downloads it and optionally
 * installs it. checkVersion posts the parameters through BaseActivity.exchange, and the reply
 * reaches checked. checked compares the reply's version with the installed versionName by
 * compareVersion and shows the update dialog only when the server's is higher. The dialog's button
 * starts download on a worker thread, which saves the package, calls install when autoInstall is
 * set, and posts a toast back to the main thread. force is read when the reply arrives and
 * autoInstall during the download, so set both before calling checkVersion.
 */
package com.do1.thzhd.info;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import cn.com.do1.component.parse.DataParser;
import cn.com.do1.component.parse.ResultObject;
import cn.com.do1.component.util.ToastUtil;

import com.do1.thzhd.activity.parent.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * The app's update service: its own version, and the check against the server's newest version,
 * which offers the download when the server's is newer (forced: it cannot be put off) and then
 * installs it (autoInstall).
 */
public class VersionUpdateCusService {
	/**
	 * One shared instance. Each getInstance call rebinds its context, so the most recent caller's
	 * context is the one used.
	 */
	private static VersionUpdateCusService instance;
	/**
	 * Lets the download thread show its final toast on the main thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Context context;
	private boolean autoInstall = false;
	private boolean force = false;

	public static VersionUpdateCusService getInstance(Context context) {
		if (instance == null) instance = new VersionUpdateCusService();
		instance.context = context;
		return instance;
	}

	/** The installed version (the manifest's versionName). */
	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public void autoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
	}

	public void force(boolean force) {
		this.force = force;
	}

	/** Posts params to url; the reply's data holds the newest version, its url and what changed. */
	@SuppressWarnings("unchecked")
	public void checkVersion(DataParser<?> parser, Map<String, String> params, String url) {
		// Captured now, so the reply uses this call's context even if getInstance is called again
		// with another context before the reply arrives.
		final Context context = this.context;
		BaseActivity.exchange(url, BaseActivity.FORM, BaseActivity.form(params), (DataParser<String>) parser, new BaseActivity.Reply() {
			public void done(ResultObject result) {
				checked(context, result);
			}
		});
	}

	private void checked(final Context context, ResultObject result) {
		if (result == null) {
			ToastUtil.showShortMsg(context, "网络连接失败，请稍后再试");
		} else if (!result.isSuccess()) {
			ToastUtil.showShortMsg(context, result.getDesc());
		} else {
			final Map<String, Object> data = result.getDataMap();
			// A missing key becomes the text "null", which has no digits. compareVersion then
			// reads it as 0, so against "1.2" it gives 0 - 1 < 0, and the user is told they
			// already have the newest version.
			final String version = "" + data.get("version");
			if (compareVersion(version, getVersion()) <= 0) {
				ToastUtil.showShortMsg(context, "当前已是最新版本");
				return;
			}
			// When force is set, the dialog cannot be dismissed with back or by touching outside.
			// Its only button starts the download.
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本 v" + version)
					.setMessage("" + data.get("desc")).setCancelable(!force)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							download(context, "" + data.get("url"), version);
						}
					});
			if (!force) builder.setNegativeButton("以后再说", null);
			builder.show();
		}
	}

	/** Downloads the new version, then installs it (autoInstall) or says where it is. */
	private void download(final Context context, final String url, final String version) {
		ToastUtil.showShortMsg(context, "正在下载新版本…");
		new Thread(new Runnable() {
			public void run() {
				// The file is named after the version, so a second download of the same version
				// overwrites the earlier file.
				File file = new File(context.getCacheDir(), "update-" + version + ".apk");
				String message;
				try {
					// The streams are closed before install reads the file, so the installer gets
					// the complete download.
					try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
						in.transferTo(out);
					}
					// install runs on this worker thread. Any exception it throws lands in the
					// catch below and shows the failure message.
					if (autoInstall) install(context, file);
					message = autoInstall ? "下载完成，正在安装" : "下载完成：" + file.getPath();
				} catch (Exception e) {
					e.printStackTrace();
					message = "下载失败，请稍后再试";
				}
				final String text = message;
				MAIN.post(new Runnable() {
					public void run() {
						ToastUtil.showShortMsg(context, text);
					}
				});
			}
		}).start();
	}

	/** Hands the package to the system installer, which asks the user to confirm. */
	private static void install(Context context, File file) throws Exception {
		PackageInstaller installer = context.getPackageManager().getPackageInstaller();
		// A full-install session. Its id also serves as the request code of the result broadcast
		// below, which keeps each session's PendingIntent distinct.
		int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
		try (PackageInstaller.Session session = installer.openSession(id)) {
			try (InputStream in = new FileInputStream(file); OutputStream out = session.openWrite("update", 0, file.length())) {
				in.transferTo(out);
				// fsync makes sure the written bytes are stored before the session is committed.
				session.fsync(out);
			}
			Intent done = new Intent("com.do1.thzhd.UPDATE_INSTALLED").setPackage(context.getPackageName());
			session.commit(PendingIntent.getBroadcast(context, id, done, PendingIntent.FLAG_IMMUTABLE).getIntentSender());
		}
	}

	/** Compares dotted versions part by part as numbers ("1.10" > "1.9", "1.0" = "1"). */
	public static int compareVersion(String a, String b) {
		// Returns the first nonzero difference, not just a sign. For example, "3.1" against "1.5"
		// returns 3 - 1 = 2, and "1.2-beta" against "1.2" compares 1 with 1, then 2 with 2, and
		// returns 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) return d;
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		// Non-digits are stripped, so "2b" reads as 2. A part that is missing or has no digits
		// counts as 0. A run of digits beyond int range makes parseInt throw
		// NumberFormatException.
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
