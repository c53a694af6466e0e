package com.do1.thzhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.activity.StartActivity;

/**
 * The README's start command: starts the stand-in server on the setting's port, runs the app from
 * its launcher, and prints (and saves as target/screens/N.png) what each screen shows. Optional
 * steps, separated by ';', act as a person would: "tap:TEXT", "tap:TEXT@N" (the N-th view showing TEXT),
 * "tap:#ID_NAME", "type:ID_NAME=TEXT", "back",
 * "scroll" (the first list to its end), "menu:TITLE", "drag:ID_NAME=X1,Y1,X2,Y2..",
 * "pinch:ID_NAME=CX,CY,FROM,TO", "location:LNG,LAT" (the host's fix),
 * "network:wifi|mobile|none", "enter:ID_NAME" (the keyboard's action key), "wait:SECONDS".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		stubserver.StubServer.start(18080);
		AppDriver app = AppDriver.launch(StartActivity.class);
		int n = 0;
		show(app, n++);
		app.idle(2500);
		show(app, n++);
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) continue;
			System.out.println("> " + step);
			if (step.startsWith("tap:#")) {
				app.tap(app.current().getResources().getIdentifier(step.substring(5), "id", "com.do1.thzhd"));
			} else if (step.matches("tap:.*@\\d+")) {
				app.tap(step.substring(4, step.lastIndexOf('@')), Integer.parseInt(step.substring(step.lastIndexOf('@') + 1)));
			} else if (step.startsWith("tap:")) {
				app.tap(step.substring(4));
			} else if (step.startsWith("type:")) {
				String[] kv = step.substring(5).split("=", 2);
				int id = app.current().getResources().getIdentifier(kv[0], "id", "com.do1.thzhd");
				app.type(id, kv[1]);
			} else if (step.startsWith("js:")) {
				js(app, step.substring(3));
			} else if (step.startsWith("pick:")) {
				pick(app, Integer.parseInt(step.substring(5)));
			} else if (step.startsWith("drag:") || step.startsWith("pinch:")) {
				String[] kv = step.substring(step.indexOf(':') + 1).split("=", 2);
				int id = app.current().getResources().getIdentifier(kv[0], "id", "com.do1.thzhd");
				String[] v = kv[1].split(",");
				float[] xy = new float[v.length];
				for (int i = 0; i < v.length; i++) xy[i] = Float.parseFloat(v[i].trim());
				if (step.startsWith("drag:")) app.drag(id, xy);
				else app.pinch(id, xy[0], xy[1], xy[2], xy[3]);
			} else if (step.startsWith("location:")) {
				String[] v = step.substring(9).split(",");
				AppDriver.location(Double.parseDouble(v[0]), Double.parseDouble(v[1]));
			} else if (step.startsWith("network:")) {
				AppDriver.network(step.substring(8));
			} else if (step.startsWith("enter:")) {
				app.enter(app.current().getResources().getIdentifier(step.substring(6), "id", "com.do1.thzhd"));
			} else if (step.startsWith("menu:")) {
				app.menu(step.substring(5));
			} else if (step.equals("scroll")) {
				app.scroll();
			} else if (step.equals("back")) {
				app.back();
			} else if (step.startsWith("wait:")) {
				app.idle((long) (Double.parseDouble(step.substring(5)) * 1000));
			}
			app.idle(1500);
			show(app, n++);
		}
	}

	private static int toasts, outside;

	/** The page of the screen's web view calls method(arg) of the bridge the app gave it as name. */
	private static void js(AppDriver app, String call) throws Exception {
		Matcher m = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)").matcher(call);
		if (!m.matches()) throw new IllegalArgumentException(call);
		Object bridge = shadowOf(app.webView()).getJavascriptInterface(m.group(1));
		String arg = m.group(3);
		for (Method method : bridge.getClass().getMethods()) {
			if (!method.getName().equals(m.group(2))) continue;
			Class<?> type = method.getParameterTypes()[0];
			method.invoke(bridge, type == int.class ? Integer.valueOf(arg) : type == boolean.class ? Boolean.valueOf(arg) : arg);
			return;
		}
	}

	/** The person picks n photos (made here, as a camera would) in the picker the screen asked for. */
	private static void pick(AppDriver app, int n) throws Exception {
		ClipData clip = null;
		for (int i = 0; i < n; i++) {
			Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFF3060A0 + i * 0x2020);
			File f = new File(app.current().getCacheDir(), "photo" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			Uri uri = Uri.fromFile(f);
			if (clip == null) clip = ClipData.newRawUri("", uri);
			else clip.addItem(new ClipData.Item(uri));
		}
		Intent picked = new Intent();
		picked.setClipData(clip);
		shadowOf(app.current()).receiveResult(app.outside.get(app.outside.size() - 1), Activity.RESULT_OK, picked);
	}

	private static void show(AppDriver app, int n) throws Exception {
		System.out.println("SCREEN " + n + ": " + app.screen());
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
		}
		// What the app handed to other apps (a dialer, SMS, a browser, a file's viewer).
		for (; outside < app.outside.size(); outside++) {
			Intent i = app.outside.get(outside);
			System.out.println("INTENT: " + i.getAction() + (i.getData() != null ? " " + i.getData() : "")
					+ (i.getType() != null ? " type=" + i.getType() : "")
					+ (i.hasExtra("sms_body") ? " sms_body=" + i.getStringExtra("sms_body") : ""));
		}
		app.screenshot(new File("target/screens/" + n + ".png"));
	}
}
