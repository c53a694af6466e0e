/*
 * Static helpers shared by the app's screens: rewriting URLs onto the configured server, reading
 * screen size, starting activities, building progress and alert dialogs, formatting times,
 * toasting messages for status codes, confirming exit, and converting between dp and pixels. None
 * of them keep state except serverUrl, which onServer reads.
 */
package com.seltara.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.seltara.map.R;
import com.seltara.mapData.OcnMapConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PublicFunctions {

    /** The app's one server (R.string.server_url), set on the first OcnMapNet.getInstance; tests point it at their own port. */
    public static String serverUrl = null;

    /** The same URL on the app's server: "http://any.host:port/a/b?q" becomes serverUrl + "a/b?q". */
    public static String onServer(String url) {
        if (url == null || serverUrl == null || !url.startsWith("http://") || url.startsWith(serverUrl)) {
            return url;
        }
        // Finds the first slash after the host; the path is appended without that slash, so
        // serverUrl must end in one, and a URL with no path maps to serverUrl itself.
        int path = url.indexOf('/', "http://".length());
        return path == -1 ? serverUrl : serverUrl + url.substring(path + 1);
    }

    public static int getScreenSize(Activity context, boolean isWidth) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills the metrics from the activity's default display; the result is in pixels, not dp.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i("displayMetrics=", String.valueOf(dm.densityDpi));
        return dm != null ? (isWidth ? dm.widthPixels : dm.heightPixels) : 0;
    }

    public static void startNewActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static boolean isStringNullorEmpty(String stringVal) {
        if (stringVal == null || stringVal.trim().equals(""))
            return true;
        else
            return false;
    }

    public static ProgressDialog creatProgressDialog(Context context, String title, int messageId, boolean inDeterminate, boolean cancelable, ProgressDialog progressDialog) {
        // Reuses the dialog passed in when there is one, only resetting its title, message and
        // flags; the dialog is not shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(getStringFromResources(context, messageId));
        progressDialog.setIndeterminate(inDeterminate);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    public static String getStringFromResources(Context context, int resourceId) {
        return context != null ? context.getResources().getString(resourceId) : null;
    }


    public static Dialog CreatDialog(Context context, int titleId, int messageId, String posButton, String negButton, String neutButton, boolean cancelable, int iconID,
                                     DialogInterface.OnClickListener listener) {
        AlertDialog.Builder CreatAndShowDailog = new AlertDialog.Builder(context);
        // An iconID of -1 means no icon, and a null label leaves that button out; all buttons
        // share one listener, which tells them apart by its which argument.
        if (iconID != -1)
            CreatAndShowDailog.setIcon(iconID);
        CreatAndShowDailog.setTitle(titleId);
        CreatAndShowDailog.setMessage(messageId);
        if (posButton != null)
            CreatAndShowDailog.setPositiveButton(posButton, listener);
        if (negButton != null)
            CreatAndShowDailog.setNegativeButton(negButton, listener);
        if (neutButton != null)
            CreatAndShowDailog.setNeutralButton(neutButton, listener);
        Dialog MyDialog = CreatAndShowDailog.create();
        MyDialog.setCancelable(cancelable);
        return MyDialog;
    }

    public static String numToLetter(int num) {
        String Letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Maps 0 to 25 onto a single letter and appends the quotient otherwise: 5 gives F, 27
        // gives B1 (27 % 26 = 1, 27 / 26 = 1) and 52 gives A2; a negative number throws
        // StringIndexOutOfBoundsException.
        return num / 26 == 0 ? Letters.substring(num % 26, num % 26 + 1) : Letters.substring(num % 26, num % 26 + 1) + num / 26;
    }

    public static String formatTime(String srcDateTime) {
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
        String timeString = "";
        try {
            // An input not matching yyyy-MM-dd HH:mm:ss leaves the empty result after the stack
            // trace is printed; otherwise only hours and minutes survive.
            Date dt = df1.parse(srcDateTime);
            timeString = df2.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeString;
    }

    public static void handleErrorMessage(Context context, int statusCode) {
        int reason = -1;
        // Case labels must be distinct constants, so the OcnMapConstant codes cannot collide with
        // the HTTP codes listed; 200 returns without a toast, and any unlisted code is shown as
        // HTTP ERROR followed by the number.
        switch (statusCode) {
            case OcnMapConstant.CONNECTION_TIME_OUT:
                reason = R.string.error_socket_timeout;
                break;
            case OcnMapConstant.IO_EXCEPTION:
                reason = R.string.error_unknown_host;
                break;
            case OcnMapConstant.NOT_DATA_FOUND:
                reason = R.string.str_not_data_found;
                break;
            case 200:
                return;
            case 404:
                reason = R.string.error_http_not_found;
                break;
            case 408:
                reason = R.string.error_socket_timeout;
                break;
            case 500:
            case 503:
                reason = R.string.error_http_internal_error;
                break;
            case Integer.MAX_VALUE:
                reason = R.string.error_unknown_host;
                break;
            default:
                break;
        }
        if (reason == -1)
            Toast.makeText(context, "HTTP ERROR " + statusCode, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
    }

    public static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    public  static void exit(final Context c){
        Dialog ad = new AlertDialog.Builder(c)
                .setTitle(R.string.app_name)
                .setMessage(R.string.str_exit_prompt)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Brings the home screen forward before System.exit ends the whole
                        // process.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c.startActivity(intent);
                        System.gc();
                        System.exit(0);
                    }
                })
                .setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        ad.show();
    }
    
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results: at density 1.5, 3 dp gives 4.5
        // + 0.5 = 5 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3 dp.
        return (int) (pxValue / scale + 0.5f);
    }

	public static int posToImg(int position) {
		// A position outside idxImg throws ArrayIndexOutOfBoundsException.
		return OcnMapConstant.idxImg[position];
	}
}
