package com.do1.thzhd;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.do1.thzhd.activity.StartActivity;

/**
 * The README's start command: starts the stand-in server on the setting's port, runs the app from
 * its launcher, and prints (and saves as target/screens/N.png) what each screen shows. Optional
 * steps, separated by ';', act as a person would: "tap:TEXT", "tap:#ID_NAME", "type:ID_NAME=TEXT", "back",
 * "scroll" (the first list to its end), "wait:SECONDS".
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
			} else if (step.startsWith("tap:")) {
				app.tap(step.substring(4));
			} else if (step.startsWith("type:")) {
				String[] kv = step.substring(5).split("=", 2);
				int id = app.current().getResources().getIdentifier(kv[0], "id", "com.do1.thzhd");
				app.type(id, kv[1]);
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

	private static int toasts;

	private static void show(AppDriver app, int n) throws Exception {
		System.out.println("SCREEN " + n + ": " + app.screen());
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
		}
		app.screenshot(new File("target/screens/" + n + ".png"));
	}
}
