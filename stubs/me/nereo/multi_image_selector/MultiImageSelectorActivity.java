// Stand-in for MultiImageSelector's picking screen (me.nereo.multi_image_selector), which no registry
// serves as a jar: it asks the system's image picker for images, copies at most EXTRA_SELECT_COUNT
// of them to files of this app and returns their paths under "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		// EXTRA_SHOW_CAMERA is never read and picking goes to the system's content picker, so no
		// camera tile appears, unlike the library's own image grid, which offers one when that
		// extra is true.
		pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9) > 1);
		startActivityForResult(pick, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		List<Uri> uris = new ArrayList<Uri>();
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		int max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < uris.size() && paths.size() < max; i++) {
			File copy = new File(getCacheDir(), "selected_" + System.currentTimeMillis() + "_" + i + ".jpg");
			try (InputStream in = getContentResolver().openInputStream(uris.get(i));
					OutputStream out = new FileOutputStream(copy)) {
				in.transferTo(out);
				paths.add(copy.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
		finish();
	}
}
