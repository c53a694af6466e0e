package com.do1.thzhd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture from its address in the background into an image view (as its picture or as
 * its background), showing the default picture until then and when it cannot be loaded.
 */
public class ImageViewTool {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void getAsyncImageNormal(String url, ImageView view, int defRes) {
		load(url, view, defRes, false);
	}

	public static void getAsyncImageSet(String url, ImageView view, int defRes) {
		load(url, view, defRes, false);
	}

	public static void getAsyncImageBg(String url, ImageView view, int defRes) {
		load(url, view, defRes, true);
	}

	private static void load(final String url, final ImageView view, int defRes, final boolean background) {
		if (defRes > 0) {
			if (background) view.setBackgroundResource(defRes);
			else view.setImageResource(defRes);
		}
		if (url == null || !url.startsWith("http")) return;
		new Thread(new Runnable() {
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap == null) return;
					MAIN.post(new Runnable() {
						public void run() {
							if (background) view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
							else view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					cn.com.do1.component.util.Log.e("image " + url + ": " + e);
				}
			}
		}).start();
	}
}
