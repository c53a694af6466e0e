// Stand-in for MultiImageSelector (me.nereo.multi_image_selector), which no registry serves as a jar:
// picks up to `count` images and returns their file paths under EXTRA_RESULT ("select_result").
// It hands the picking on to the system's image picker (MultiImageSelectorActivity).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {

	public static final String EXTRA_RESULT = "select_result";

	private int count = 9;
	private boolean multi = true;
	private boolean showCamera = true;

	public static MultiImageSelector create() {
		return new MultiImageSelector();
	}

	public MultiImageSelector multi() {
		multi = true;
		return this;
	}

	public MultiImageSelector count(int count) {
		this.count = count;
		return this;
	}

	public MultiImageSelector showCamera(boolean show) {
		showCamera = show;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, multi ? count : 1);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		activity.startActivityForResult(intent, requestCode);
	}
}
