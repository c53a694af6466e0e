/*
 * A confirm/cancel dialog whose confirm button, in mode 3, opens a downloaded file in another app.
 * updateDialog2 must be called before the user confirms, since it sets the file name that onClick
 * joins to DownLoadAsyncTask.savePath; in other modes both buttons only close the dialog.
 */
package com.do1.thzhd.activity.mine.box.down;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.do1.thzhd.R;

import java.io.File;

/**
 * A two-button prompt. In mode 3 it asks to open a downloaded file: confirming hands
 * DownLoadAsyncTask.savePath + fileName to an app that views that kind of file.
 */
public class CondimentDialog extends Dialog implements View.OnClickListener {

	private int mode;
	private String fileName;

	public CondimentDialog(Context context, int theme, int mode) {
		super(context, theme);
		this.mode = mode;
		setContentView(R.layout.condiment_dialog);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	public void updateDialog2(String title, String message, String fileName) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		this.fileName = fileName;
	}

	@Override
	public void onClick(View v) {
		// Either button closes the dialog first.
		dismiss();
		if (v.getId() == R.id.dialog_ok && mode == 3) {
			File file = new File(DownLoadAsyncTask.savePath + fileName);
			// For "report.PDF" the extension is "PDF", lowered to "pdf"; with no dot, lastIndexOf
			// gives -1 and the whole name is used.
			String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
			// Needed because the dialog's context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getContext(), "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
