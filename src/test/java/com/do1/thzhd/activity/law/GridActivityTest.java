/*
 * Drives the grid screen end to end. It first checks the portal URL loaded into the WebView. It
 * then calls the JavaScript bridge registered as AppJs to open an outside browser, turn off
 * pull-to-refresh and ask for two photos. Two JPEG files are handed back to the picker through
 * ClipData. The test then waits until the page receives an uploadCallback and the portal lists two
 * more grid_ entries.
 */
package com.do1.thzhd.activity.law;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.do1.thzhd.AppDriver;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.util.Constants;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridActivityTest {

	/**
	 * Counts uploads by splitting the portal page on the "<li>grid_" marker: a page with two
	 * markers splits into three pieces, giving 2. An IOException is rethrown as an AssertionError,
	 * so the idleUntil lambda below can call this without a checked exception.
	 */
	private static int uploads(String portal) {
		try {
			return BaseActivity.http(portal, null, null).split("<li>grid_").length - 1;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Writes a solid 800x600 bitmap as a JPEG at quality 90 into the activity's cache directory,
	 * so the picker result points at a real file.
	 */
	private static File photo(Activity a, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 40, 40));
		File f = new File(a.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void portalLoadsAndPickedPhotosAreCompressedAndUploaded() throws Exception {
		AppDriver.server();
		AppDriver.signIn("dy1001", "123456");
		AppDriver app = AppDriver.launch(GridActivity.class);
		WebView web = app.webView();
		String portal = Constants.SERVER_URL.replaceFirst("(//[^/]+/).*", "$1") + "thwg/portal/homepage.jsp?userName=dy1001";
		assertEquals(portal, shadowOf(web).getLastLoadedUrl());
		assertTrue(BaseActivity.http(portal, null, null).contains("张明"));

		GridActivity.JsInterface bridge = (GridActivity.JsInterface) shadowOf(web).getJavascriptInterface("AppJs");
		bridge.openBrowser("http://127.0.0.1/help");
		app.idle(200);
		// app.outside holds intents sent outside the app; the last one must be the VIEW intent
		// produced by openBrowser.
		assertEquals(Intent.ACTION_VIEW, app.outside.get(app.outside.size() - 1).getAction());
		bridge.swipeRefresh(false);
		app.idle(200);
		assertFalse(((com.do1.thzhd.widght.web.FinestWebView) app.current().findViewById(com.do1.thzhd.R.id.finestWebView))
				.getSwipeRefreshLayout().isEnabled());

		// The count is taken before uploading, so the later check is relative to entries already
		// on the portal.
		int before = uploads(portal);
		bridge.uploadPhotos(2);
		app.idle(300);
		assertTrue(app.current() instanceof MultiImageSelectorActivity);
		Intent pick = app.outside.get(app.outside.size() - 1);
		// The first URI becomes the ClipData's own item and the second is added after it, so the
		// result carries two photos to match uploadPhotos(2).
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(photo(app.current(), "a.jpg")));
		clip.addItem(new ClipData.Item(Uri.fromFile(photo(app.current(), "b.jpg"))));
		Intent picked = new Intent();
		picked.setClipData(clip);
		shadowOf(app.current()).receiveResult(pick, Activity.RESULT_OK, picked);
		// Both conditions must hold within 20000 ms: the WebView has been told to run
		// uploadCallback, and the portal shows exactly two new entries.
		app.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadCallback") && uploads(portal) == before + 2, 20000);
		assertEquals(before + 2, uploads(portal));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"success\":true"));
	}
}
