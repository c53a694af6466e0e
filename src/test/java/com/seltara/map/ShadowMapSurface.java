package com.seltara.map;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowView;

/**
 * The host's surface for a SurfaceView (Robolectric's gives no canvas): created when the view is
 * attached and again when its screen starts, ended when its screen stops or the view is detached,
 * drawn into a bitmap at about 20 frames a second, and shown when the view is drawn.
 * Surfaces left by an earlier test end when the next one's surface is made, or on reset().
 */
@Implements(SurfaceView.class)
public class ShadowMapSurface extends ShadowView {

	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();
	private static final List<Holder> LIVE = new ArrayList<Holder>();
	/** As Android does when a screen is hidden and shown again: the surface ends and is made anew. */
	private final Application.ActivityLifecycleCallbacks screen = new Application.ActivityLifecycleCallbacks() {
		public void onActivityStarted(Activity a) { holder.create(); }
		public void onActivityStopped(Activity a) { holder.destroy(); }
		public void onActivityCreated(Activity a, Bundle b) {}
		public void onActivityResumed(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		public void onActivityDestroyed(Activity a) {}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		synchronized (LIVE) {
			// Surfaces left by an earlier run of the app (an earlier test) end now.
			for (Holder h : new ArrayList<Holder>(LIVE)) {
				if (h.app() != RuntimeEnvironment.getApplication()) {
					h.destroy();
					LIVE.remove(h);
				}
			}
			LIVE.add(holder);
		}
		if (view.getContext() instanceof Activity) ((Activity) view.getContext()).registerActivityLifecycleCallbacks(screen);
		holder.create();
	}

	@Implementation
	protected void onDetachedFromWindow() {
		synchronized (LIVE) {
			LIVE.remove(holder);
		}
		if (view.getContext() instanceof Activity) ((Activity) view.getContext()).unregisterActivityLifecycleCallbacks(screen);
		holder.destroy();
	}

	/** Ends every surface (a test's start, as when the app's process ends). */
	@Resetter
	public static void reset() {
		synchronized (LIVE) {
			for (Holder h : LIVE) h.destroy();
			LIVE.clear();
		}
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		synchronized (holder) {
			if (holder.shown != null) canvas.drawBitmap(holder.shown, 0, 0, null);
		}
	}

	/** The last frame posted. */
	public Bitmap frame() {
		synchronized (holder) {
			return holder.shown;
		}
	}

	private class Holder implements SurfaceHolder {
		final List<Callback> callbacks = new ArrayList<Callback>();
		Bitmap drawing, shown;
		volatile boolean live;

		Object app() {
			return view.getContext().getApplicationContext();
		}

		void create() {
			if (live) return;
			live = true;
			for (Callback c : new ArrayList<Callback>(callbacks)) {
				c.surfaceCreated(this);
				c.surfaceChanged(this, 0, width(), height());
			}
		}

		void destroy() {
			if (!live) return;
			live = false;
			for (Callback c : new ArrayList<Callback>(callbacks)) {
				c.surfaceDestroyed(this);
			}
		}

		int width() {
			DisplayMetrics dm = view.getResources().getDisplayMetrics();
			return view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
		}

		int height() {
			DisplayMetrics dm = view.getResources().getDisplayMetrics();
			return view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (!live) return null;
			if (drawing == null) drawing = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				shown = drawing.copy(Bitmap.Config.ARGB_8888, false);
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, width(), height());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
