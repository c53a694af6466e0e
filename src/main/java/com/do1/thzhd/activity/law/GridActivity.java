/*
 * Hosts a web portal page inside an embedded web view and connects it to native features. onCreate
 * builds the start URL from the user's id and prepares a Sonic session that, when created, serves
 * cached resources through the web view client and starts the page load once its client is bound.
 * Page scripts reach native code through the AppJs object, which can toggle pull-to-refresh, open
 * a URL externally or start a multi-image picker. Picked files come back through onActivityResult:
 * single-file choices answer the web view's pending callbacks, while picked images are compressed
 * and uploaded one after another, each server reply being handed to the page's uploadCallback
 * function.
 */
package com.do1.thzhd.activity.law;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import cn.com.do1.component.util.ToastUtil;

import com.androidquery.AQuery;
import com.do1.thzhd.R;
import com.do1.thzhd.activity.parent.BaseActivity;
import com.do1.thzhd.info.UserInfo;
import com.do1.thzhd.sonic.SonicRuntimeImpl;
import com.do1.thzhd.sonic.SonicSessionClientImpl;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.widght.X5WebView;
import com.do1.thzhd.widght.web.FinestWebView;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import cz.msebera.android.httpclient.Header;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 网格页面
 */
public class GridActivity extends BaseActivity {

    private AsyncHttpClient client;
    private AQuery aq;
    FinestWebView finestWebView;

    private Context context;
    private SonicSession sonicSession;

    /**
     * Compressed image being uploaded now; it is written on a worker thread in uploadMany, then
     * read and deleted on the main thread once the upload responds.
     */
    private File outFile;

    /**
     * Stays null when no Sonic session was created, and initView uses that to choose between
     * Sonic-driven loading and a direct loadUrl.
     */
    private SonicSessionClientImpl sonicSessionClient = null;
    /**
     * Pending single-file callback from the openFileChooser hooks; onActivityResult answers and
     * clears it.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Pending multi-file callback from onShowFileChooser; onActivityResult answers and clears it
     * the same way.
     */
    private ValueCallback<Uri[]> uploadFiles;
    private String indexUrl = Constants.SERVER_URL.replaceFirst("(//[^/]+/).*", "$1") + "thwg/portal/homepage.jsp?userName=%s";
    private X5WebView webView;

    /**
     * Uses the same host reduction as indexUrl, aimed at the endpoint that uploadMany posts each
     * compressed image to.
     */
    private String uploadUrl = Constants.SERVER_URL.replaceFirst("(//[^/]+/).*", "$1") + "thwg/portal/upload/uploadfileAction!uploadFile.action";

    /**
     * Progress dialog shown while a batch of images uploads; it is dismissed when the batch ends
     * or at the first failure.
     */
    private ProgressDialog diag;

    /**
     * Runs on the main thread, so a compression failure on the upload worker thread can still show
     * its toast and close the progress dialog; message 0 is the only one handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ToastUtil.showShortMsg(context, "上传失败");
                dismissDialog();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userName=UserInfo.getInstance().getUserId();
        Log.e("TAG","userinfo="+UserInfo.getInstance().toString());
        // The start URL must be formatted before initTbsSonic runs, because the Sonic session is
        // created for exactly this URL.
        indexUrl=String.format(indexUrl,userName);
        // Sonic setup errors are only logged, so the screen still opens; if the error came before
        // bindClient, sonicSessionClient stays null and initView loads the URL directly.
        try {
            initTbsSonic();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_grid);
        finestWebView = findViewById(R.id.finestWebView);
        context = this;
        client = new AsyncHttpClient();
        setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back_thzhd, "", "网格", 0, "", null, null);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtains the shared Sonic engine, creates a session keyed on indexUrl with local-server
     * support, and binds a new session client to it; initView later attaches that client to the
     * web view.
     */
    private void initTbsSonic() throws Exception {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The engine is created only when an instance cannot yet be obtained, so later openings of
        // this screen reuse it.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(getApplication()), new SonicConfig.Builder().build());
        }
        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.setSupportLocalServer(true);
        //创建sonic session并且绑定UI和sonic内核
        sonicSession = SonicEngine.getInstance().createSession(indexUrl, sessionConfigBuilder.build());
        if (null != sonicSession) {
            sonicSession.bindClient(sonicSessionClient = new SonicSessionClientImpl());
        } else {
            Log.e("TAG", "create sonic session fail!");
        }
    }

    /**
     * 初始化
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void initView() throws Exception {
        // Configures the web view, installs the JavaScript bridge, the chrome client, the download
        // handler and the page client, and only after all of that starts the first load.
        webView = finestWebView.getWebView();
        WebSettings webSetting = finestWebView.getWebView().getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation stores go in private app directories returned by getDir.
        webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Page scripts see JsInterface as window.AppJs.
        finestWebView.addJavascriptInterface(new JsInterface(), "AppJs");
        // Each openFileChooser overload and onShowFileChooser only stores the web view's callback
        // and opens the system picker; the answer arrives later in onActivityResult under request
        // code 0.
        finestWebView.setWebChromeClient(finestWebView.new MyWebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                uploadFile = uploadMsgs;
                openFileChooseProcess();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }


            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                // Returning true tells the web view that the callback will be answered, which
                // onActivityResult does.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                final NormalDialog dialog = new NormalDialog(view.getContext());
                dialog.setCancelable(false);
                dialog.content(message).contentGravity(Gravity.CENTER).isTitleShow(false)
                        .btnNum(1)
                        .btnText("确定")
                        .setOnBtnClickL(
                                new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                    }
                                });
                dialog.show();
                // The script is released straight away, so the page goes on running while the
                // dialog is still visible; the dialog's button only closes it.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                // Unlike the alert, the script stays blocked here until one of the two buttons
                // answers result with confirm or cancel.
                final NormalDialog dialog = new NormalDialog(view.getContext());
                dialog.setCancelable(false);
                dialog.content(message).contentGravity(Gravity.CENTER).isTitleShow(false)
                        .btnNum(2)
                        .btnText("确定",
                                "取消")
                        .setOnBtnClickL(
                                new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                        result.confirm();
                                    }
                                },
                                new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                        result.cancel();
                                    }
                                });
                dialog.show();
                return true;
            }
        });
        finestWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to whatever app handles the URL rather than being saved by
                // the web view.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        finestWebView.setWebViewClient(finestWebView.new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The header's centre title follows the loaded page's document title.
                String centerTitle = view.getTitle();
                ((TextView) findViewById(R.id.centerTitle)).setText(centerTitle);
                super.onPageFinished(view, url);
                if (sonicSession != null) {
                    // Tells the Sonic session client that this URL finished loading.
                    sonicSession.getSessionClient().pageFinish(url);
                }
            }

            @TargetApi(21)
            @Override
            public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Routes the request-object overload into the URL overload, so both paths go
                // through Sonic.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (null != sonicSession) {

                    // Sonic gives back a platform WebResourceResponse or null. A hit is copied
                    // field by field into the X5 response type; null lets the web view fetch the
                    // resource from the network.
                    Object res = sonicSession.getSessionClient().requestResource(url);
                    if((res!=null)){
                        WebResourceResponse  response = new WebResourceResponse(((android.webkit.WebResourceResponse) res).getMimeType(),((android.webkit.WebResourceResponse) res).getEncoding(),((android.webkit.WebResourceResponse) res).getData());
                        return response;
                    }

                }
                return null;
            }
        });

        // With a Sonic client present, binding plus clientReady make Sonic drive the page load;
        // without one, the page is loaded directly.
        if (sonicSessionClient != null) {
            sonicSessionClient.bindWebView(finestWebView.getWebView());
            sonicSessionClient.clientReady();
        } else {
            finestWebView.loadUrl(indexUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only when the web view has history. On the start URL the screen closes; anywhere
        // else the page's own goBack runs if it is defined, and browser history back is used when
        // that throws.
        if (keyCode == KeyEvent.KEYCODE_BACK && finestWebView.canGoBack()) {
            if (finestWebView.getUrl().equals(indexUrl)) {
                finish();
            } else {
                finestWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        finestWebView
                                .loadUrl("javascript:try{if(typeof(eval(goBack))=='function')goBack();}catch(e){window.history.back();}");
                    }
                });
            }
            // Consumes the key so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 answers the file chooser callbacks; request 1009 is the multi-image picker
        // started by mulitImageSelector.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (uploadFile != null) {
                        // Only the single Uri from data.getData is passed on; missing data gives a
                        // null Uri.
                        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                        // The array callback receives a one-element array, and that element may be
                        // null.
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles = null;
                    }
                    break;

                case 1009: {
                    try {
                        // The picker returns the chosen paths under select_result; an absent or
                        // empty list starts no upload.
                        List<String> imgList = data.getStringArrayListExtra("select_result");
                        if (imgList != null && imgList.size() != 0) {
                            // The dialog cannot be cancelled and stays until uploadMany runs out
                            // of paths or an upload fails.
                            diag = ProgressDialog.show(this, "", "正在上传文件...", true, false);
                            Iterator<String> iterator = imgList.iterator();
                            uploadMany(iterator);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                default:
                    break;
            }

        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling answers each pending callback with null and then clears it.
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The Sonic session is destroyed before super.onDestroy, and the web view after it;
        // finestWebView is cleared last.
        if (sonicSession != null) {
            sonicSession.destroy();
            sonicSession = null;
        }
        super.onDestroy();
        if (finestWebView.getWebView() != null) {
            finestWebView.getWebView().destroy();
        }
        finestWebView = null;
    }

    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Request code 0 sends the result into the file-callback branch of onActivityResult.
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 0);
    }

    /**
     * Opens the multi-image picker with a camera entry and a limit of num images; the result comes
     * back under request 1009.
     */
    private void mulitImageSelector(int num) {
        MultiImageSelector.create().multi().count(num).showCamera(true)
                .start(this, 1009);
    }

    /**
     * Scales the image down to at most 480x320 and writes it as JPEG at quality 100 into the
     * public Pictures directory; uploadMany deletes the copy after the upload step.
     */
    private File imageCompress(File actualImage) throws Exception {
        return new Compressor(this)
                .setMaxWidth(480)
                .setMaxHeight(320)
                .setQuality(100)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .compressToFile(actualImage);
    }

    /**
     * Uploads the iterator's paths one at a time. Each step compresses on a new thread and posts
     * from the main thread, and only a successful response calls this method again for the next
     * path, so uploads never overlap. An empty iterator closes the dialog. Any failure closes the
     * dialog and ends the chain, so remaining paths are not sent.
     */
    private void uploadMany(final Iterator<String> iterator) {
        if (iterator.hasNext()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path = iterator.next();
                    Log.e("TAG", "path=" + path);
                    try {
                        outFile = imageCompress(new File(path));
                        Log.e("TAG", "outFile=" + outFile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This thread cannot touch the UI, so the compression failure is reported
                        // through mHandler.
                        mHandler.sendEmptyMessage(0);
                        return;
                    }
                    // The request is built and sent from the main thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            final RequestParams params = new RequestParams();

                            try {
                                params.put("file", outFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                ToastUtil.showShortMsg(context, "上传失败");
                                dismissDialog();
                                return;
                            }
                            client.post(uploadUrl, params,
                                    new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers,
                                                              byte[] responseBody) {
                                            try {
                                                // The response bytes are decoded with the platform
                                                // default charset.
                                                final String body = new String(responseBody);
                                                Log.e("TAG", "====" + body);
                                                // 转义后再拼入脚本中的单引号字符串
                                                final String jsBody = body.replace("\\", "\\\\")
                                                        .replace("'", "\\'")
                                                        .replace("\n", "\\n")
                                                        .replace("\r", "\\r");
                                                finestWebView.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // The page must define uploadCallback; it is called
                                                        // once per uploaded image with the escaped response
                                                        // text as a single string argument.
                                                        finestWebView.loadUrl("javascript:uploadCallback('"
                                                                + jsBody + "');");
                                                    }
                                                });
                                                // The next path is processed only after this upload
                                                // has succeeded.
                                                uploadMany(iterator);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ToastUtil.showShortMsg(context, "上传失败");
                                                dismissDialog();
                                            } finally {
                                                // The compressed copy is deleted whether or not the
                                                // steps above threw.
                                                if (outFile != null) {
                                                    outFile.delete();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers,
                                                              byte[] responseBody, Throwable error) {
                                            // A failed upload closes the dialog and does not go on
                                            // with the remaining paths.
                                            ToastUtil.showShortMsg(context, "上传失败");
                                            dismissDialog();
                                        }
                                    });
                        }

                    });
                }
            }).start();
        } else {
            dismissDialog();
        }
    }

    private void dismissDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if (diag != null && diag.isShowing()) {
            diag.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                // Unlike the back key, there is no canGoBack check here, and a null URL also
                // closes the screen.
                if (finestWebView.getUrl() == null || finestWebView.getUrl().equals(indexUrl)) {
                    finish();
                } else {
                    finestWebView.post(new Runnable() {

                        @Override
                        public void run() {
                            finestWebView
                                    .loadUrl("javascript:try{if(typeof(eval(goBack))=='function')goBack();}catch(e){window.history.back();}");
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    public class JsInterface {

        @JavascriptInterface
        public void swipeRefresh(boolean flag) {
            // Turns pull-to-refresh on or off; the change is posted to the refresh layout rather
            // than applied on the calling thread.
            finestWebView.getSwipeRefreshLayout().post(new Runnable() {

                @Override
                public void run() {
                    finestWebView.getSwipeRefreshLayout().setEnabled(flag);
                }
            });
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            // Opens the given URL in an external app chosen by the system.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void uploadPhotos(int num) {
            // Starts the picker; the chosen images are then uploaded and reported back through
            // uploadCallback.
            mulitImageSelector(num);
        }
    }


}
