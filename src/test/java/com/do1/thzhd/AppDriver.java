package com.do1.thzhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.activity.mine.user.LoginActivity;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.UrlManager;

import stubserver.StubServer;

/** Drives the app as a person would: starts screens, follows the ones they open, taps and types. */
public class AppDriver {

	private static StubServer server;
	/** Intents the app started for other apps (a dialer, a browser), oldest first. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Every intent the app started while driven, also those no screen of the app answers (dial, SMS). */
	public final List<Intent> started = new ArrayList<Intent>();
	/** The request code each screen was started with by startActivityForResult (none: no result goes back). */
	private final Map<Activity, Integer> requests = new HashMap<Activity, Integer>();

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
		long last = System.currentTimeMillis(), end = last + ms;
		do {
			// The main looper's clock moves with real time, so delayed posts come due.
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(1, now - last)));
			last = now;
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
			if (next != null && next.getComponent() == null) outside.add(next);
			if (next != null) started.add(next);
			// Robolectric logs every start with its request code (-1 for startActivity), newest last.
			ShadowActivity.IntentForResult asked = next == null ? null : shadowOf(a).getNextStartedActivityForResult();
			if (next != null && next.getComponent() != null) {
				open(next);
				if (asked != null && asked.intent == next && asked.requestCode >= 0) requests.put(current(), asked.requestCode);
				// A screen that finished as it started the next one is gone, as on a device (the splash).
				if (a.isFinishing()) stack.remove(stack.size() - 2).destroy();
			} else if (a.isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				Activity back = current();
				// Only the screen that asked with startActivityForResult gets the result, with its request code.
				Integer code = requests.remove(a);
				if (code != null) shadowOf(back).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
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

	/** The person leaves: every screen still open is closed, newest first. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i == stack.size() - 1) stack.get(i).pause().stop();
			stack.remove(i).destroy();
		}
	}

	/** The person presses Back: the key goes to the dialog on top, else to the screen. */
	public AppDriver back() {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			// As the key does: a screen's onKeyDown sees it before onBackPressed.
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		return idle(200);
	}

	/** The newest dialog shown over the current screen, if any. */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context c = shown.get(i).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (shown.get(i).isShowing() && c == current()) return shown.get(i);
		}
		return null;
	}

	private View root() {
		View p = popup();
		if (p != null) return p;
		Dialog d = dialog();
		if (d != null) return d.getWindow().getDecorView();
		return current().getWindow().getDecorView();
	}

	/** Taps the first shown view whose text contains the given text (a list row by its click). */
	public AppDriver tap(String text) {
		return tap(text, 1);
	}

	/** Taps the n-th (from 1, in the screen's order) shown view whose text contains the given text. */
	public AppDriver tap(String text, int n) {
		View v = find(root(), text, new int[] {n});
		if (v == null && scrollTo(root(), text)) {
			idle(300);
			v = find(root(), text, new int[] {n});
		}
		if (v == null) {
			// Not in sight: the person scrolls the lists down to their ends and looks again.
			scrollDown(root());
			idle(100);
			v = find(root(), text, new int[] {n});
		}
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
		// A label (android:labelFor) taps its control; a check box or radio button toggles itself,
		// but a checked row that takes no tap (a spinner's or a choice list's entry) is its list's item click.
		if (v.getLabelFor() != View.NO_ID && v.getParent() instanceof View) v = ((View) v.getParent()).findViewById(v.getLabelFor());
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			// A view's own click listener takes the tap before its list's item click (as a footer's does).
			if (p.hasOnClickListeners() || p instanceof Checkable && p.isClickable()) {
				p.performClick();
				return;
			}
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		v.performClick();
	}

	/** A finger pressed on the view with this id at (x1,y1), moved through the further points, and lifted. */
	public AppDriver drag(int id, float... xy) {
		View v = root().findViewById(id);
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		int n = xy.length;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * n, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
		return idle(300);
	}

	/** Two fingers on the view with this id, around (cx,cy), spread from one distance apart to another and lifted. */
	public AppDriver pinch(int id, float cx, float cy, float from, float to) {
		View v = root().findViewById(id);
		long t = android.os.SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, cx, cy, from));
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | second, 2, cx, cy, from));
		for (int k = 1; k <= 5; k++) {
			v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * k / 5));
		}
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | second, 2, cx, cy, to));
		v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, 1, cx, cy, to));
		return idle(300);
	}

	private static MotionEvent fingers(long t, int action, int count, float cx, float cy, float apart) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -apart : apart) / 2;
			coords[i].y = cy;
		}
		return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The host's location service reports this place: GPS on, with it as the last fix. */
	public static void location(double lng, double lat) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The host's network from now on: "wifi", "mobile" (data) or "none". */
	public static void network(String kind) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		int type = kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
		NetworkInfo info = kind.equals("none") ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, kind.equals("mobile") ? info : null);
	}

	/** The person presses the keyboard's action key (search, done) in the field with this id. */
	public AppDriver enter(int id) {
		((TextView) root().findViewById(id)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		return idle(300);
	}

	/** Picks the item of the screen's options menu whose title contains the given text. */
	public AppDriver menu(String title) {
		android.view.Menu m = new org.robolectric.fakes.RoboMenu(current());
		current().onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			if (String.valueOf(m.getItem(i).getTitle()).contains(title)) {
				current().onOptionsItemSelected(m.getItem(i));
				return idle(300);
			}
		}
		throw new AssertionError("no menu item \"" + title + "\" on " + screen());
	}

	/** Taps the view with this id and returns the screen it asks for, without opening it (another part's screen). */
	public Intent startedBy(int id) {
		root().findViewById(id).performClick();
		Intent next = shadowOf(current()).getNextStartedActivity();
		return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The person scrolls the first shown list to its end (a paged list then loads its next page). */
	public AppDriver scroll() {
		AbsListView list = list(root());
		if (list == null) throw new AssertionError("no list on " + screen());
		int last = list.getCount() - 1;
		if (list instanceof ListView) last -= ((ListView) list).getFooterViewsCount();
		list.setSelection(last);
		return idle(300);
	}

	private static AbsListView list(View v) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof AbsListView) return (AbsListView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AbsListView f = list(g.getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Types text into the field with this id. */
	public AppDriver type(int id, String text) {
		View e = root().findViewById(id);
		// A progress dialog still closing leaves the screen's own field in reach.
		if (e == null) e = current().findViewById(id);
		((EditText) e).setText(text);
		return this;
	}

	private static void scrollDown(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			list.setSelection(list.getCount() - 1);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollDown(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The (platform) web view the current screen shows a page in, or null. */
	public WebView webView() {
		return webView(current().getWindow().getDecorView());
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	/** The n[0]-th shown view whose text contains the text; n[0] counts down the ones passed. */
	private static View find(View v, String text, int[] n) {
		if (v.getVisibility() != View.VISIBLE) return null;
		// An image button is found by the word it stands for (its content description).
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)
				|| v.getContentDescription() != null && v.getContentDescription().toString().contains(text)) {
			return --n[0] == 0 ? v : null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text, n);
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

	/**
	 * What the screen shows: its name and the texts of its shown views, a dialog or pop-up on top,
	 * the address its web view last loaded and a new toast.
	 */
	private int toasts;

	public String screen() {
		StringBuilder b = new StringBuilder("[" + current().getClass().getSimpleName() + "]");
		texts(current().getWindow().getDecorView(), b);
		Dialog d = dialog();
		if (d != null) {
			b.append(" [dialog]");
			texts(d.getWindow().getDecorView(), b);
		}
		WebView web = webView();
		if (web != null && shadowOf(web).getLastLoadedUrl() != null) b.append(" [web] ").append(shadowOf(web).getLastLoadedUrl());
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			b.append(" [toast] ").append(ShadowToast.getTextOfLatestToast());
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
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		Dialog d = dialog();
		View top = popup() != null ? popup() : d != null ? d.getWindow().getDecorView() : null;
		if (top != null) {
			// The window on top, dimming the screen when it asks to, where its gravity puts it.
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) top.getLayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			Rect at = new Rect();
			Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, top.getWidth(), top.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, at);
			canvas.translate(at.left, at.top);
			top.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Scrolls a list to the first row whose item reads as the text (a row not shown yet), as a person would. */
	private static boolean scrollTo(View v, String text) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
					list.setSelection(i);
					return true;
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (scrollTo(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
