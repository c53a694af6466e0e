package com.do1.thzhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.do1.thzhd.activity.mine.user.LoginActivity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.UrlManager;

import stubserver.StubServer;

/** Drives the app as a person would: starts screens, follows the ones they open, taps and types. */
public class AppDriver {

	private static StubServer server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	/** The stand-in server for this JVM, on a free port of this machine; the app's setting points at it. */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		String setting = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		Constants.SERVER_URL = setting.replaceFirst("//[^/]+/", "//127.0.0.1:" + server.port() + "/");
		UrlManager.SERVER_URL = Constants.SERVER_URL;
		com.seltara.common.PublicFunctions.serverUrl = Constants.SERVER_URL;
		return server;
	}

	public static AppDriver launch(Class<? extends Activity> screen) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	public static AppDriver launch(Intent intent) {
		AppDriver driver = new AppDriver();
		driver.open(intent);
		return driver;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
			if (!stack.isEmpty()) top().pause().stop();
			stack.add(c);
			c.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity current() {
		return top().get();
	}

	/** Runs the main looper for about ms milliseconds of real time, following screens opened or closed. */
	public AppDriver idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		return this;
	}

	private void follow() {
		for (int guard = 0; guard < 10 && !stack.isEmpty(); guard++) {
			Activity a = current();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				open(next);
			} else if (a.isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				Activity back = current();
				shadowOf(back).receiveResult(done.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				done.pause().stop().destroy();
				top().restart().resume();
			} else {
				return;
			}
		}
	}

	/** Runs the main looper (as idle does) until done holds or maxMs have passed. */
	public AppDriver idleUntil(BooleanSupplier done, long maxMs) {
		long end = System.currentTimeMillis() + maxMs;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) idle(50);
		return this;
	}

	/** Signs a seeded user of the stand-in in through the sign-in screen; true when it let them in. */
	public static boolean signIn(String account, String password) throws Exception {
		server();
		AppDriver app = launch(LoginActivity.class);
		app.type(R.id.login_name, account).type(R.id.login_pwd, password).tap(R.id.login_submit);
		app.idleUntil(() -> app.current().isFinishing(), 10000);
		return app.current().isFinishing();
	}

	/** The person presses Back. */
	public AppDriver back() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) d.onBackPressed();
		else current().onBackPressed();
		return idle(200);
	}

	private View root() {
		View p = popup();
		if (p != null) return p;
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) return d.getWindow().getDecorView();
		return current().getWindow().getDecorView();
	}

	/** Taps the first shown view whose text contains the given text (a list row by its click). */
	public AppDriver tap(String text) {
		View v = find(root(), text);
		if (v == null) throw new AssertionError("no \"" + text + "\" on " + screen());
		click(v);
		return idle(300);
	}

	/** Taps the view with this id. */
	public AppDriver tap(int id) {
		View v = root().findViewById(id);
		if (v == null) throw new AssertionError("no view " + id + " on " + screen());
		click(v);
		return idle(300);
	}

	private static void click(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (p.hasOnClickListeners()) {
				p.performClick();
				return;
			}
		}
		v.performClick();
	}

	/** Taps the view with this id and returns the screen it asks for, without opening it (another part's screen). */
	public Intent startedBy(int id) {
		root().findViewById(id).performClick();
		Intent next = shadowOf(current()).getNextStartedActivity();
		return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Types text into the field with this id. */
	public AppDriver type(int id, String text) {
		EditText e = (EditText) root().findViewById(id);
		e.setText(text);
		return this;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The pop-up window (PopupWindow) shown on top of the screen, or null. */
	private static View popup() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View v = windows.getRootView(names[i]);
			if (v != null && v.isShown() && v.getClass().getName().startsWith(PopupWindow.class.getName())) return v;
		}
		return null;
	}

	/** What the screen shows: its name and the texts of its shown views, and a dialog or pop-up on top. */
	public String screen() {
		StringBuilder b = new StringBuilder("[" + current().getClass().getSimpleName() + "]");
		texts(current().getWindow().getDecorView(), b);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			b.append(" [dialog]");
			texts(d.getWindow().getDecorView(), b);
		}
		if (popup() != null) {
			b.append(" [pop-up]");
			texts(popup(), b);
		}
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), b);
		}
	}

	/** Saves what the screen shows as a PNG. */
	public void screenshot(File file) throws Exception {
		View v = current().getWindow().getDecorView();
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
