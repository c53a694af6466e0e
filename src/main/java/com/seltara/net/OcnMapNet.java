/*
 * Fetches map tiles, map script data and service query results over HTTP, and hands the parsed
 * results to the shared MapPic, OcnMapJs and OcnMapData singletons. Tiles and script blocks each
 * load on a short-lived thread of their own, reading the SD-card cache through OcnMapCache before
 * going to the network. Every other query follows one pattern: a public sendReq... method packs
 * its arguments into a Bundle and posts it to a single looper thread. ServerHandler then
 * dispatches it through handleMsg to a private handle... method, which calls sendReq, stores the
 * parsed data in OcnMapData, and reports success or failure to the caller's listener. Error codes
 * are recorded per request id in OcnMapData, but only for work done on that looper thread.
 */
package com.seltara.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.map.R;
import com.seltara.mapData.MapPic;
import com.seltara.mapData.OcnMapCache;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapData.OcnMapJs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is built through getInstance; its constructor starts the looper thread that
 * serves all queued requests for the life of the process.
 */
public class OcnMapNet {

    private final String tag = "OcnMapNet";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static OcnMapNet _self = null;
    /**
     * Overwritten on every getInstance call; the constructor reads it to build the cache, and
     * loadOcnPics reads it for the placeholder tile.
     */
    private static Context context = null;

    private MapPic mapPic = null;
    private OcnMapJs mapJs = null;
    private OcnMapData mapData = null;
    private OcnMapCache mapCache = null;

    //请求底图的线程和消息处理
    private Thread mThread = null;
    /**
     * Handler bound to mThread's looper; it stays null until that thread has run Looper.prepare,
     * which is why sendMsg and sendMessage wait on it.
     */
    private Handler mThreadHandler = null;
    /**
     * Id of the request that ServerHandler is currently running, set before handleMsg so that
     * setFailure files error codes under the right request.
     */
    private int mReqId = -1;

    /**
     * Used as both the connection timeout and the socket read timeout in sendReq, so a single
     * request can block the queue for up to about 40 seconds.
     */
    private static final int MAX_TIMEOUT = 20 * 1000;

    /**
     * Stores the context before the instance exists, because the constructor builds OcnMapCache
     * from the static field; fills PublicFunctions.serverUrl from resources only when it has not
     * been set yet.
     */
    public static OcnMapNet getInstance(Context c) {
        context = c;
        if (PublicFunctions.serverUrl == null) {
            PublicFunctions.serverUrl = c.getString(com.do1.thzhd.R.string.server_url);
        }
        if (_self == null) {
            _self = new OcnMapNet();
        }
        return _self;
    }

    /**
     * Every construction starts another looper thread, so callers go through getInstance to keep a
     * single request queue.
     */
    public OcnMapNet() {
        mapPic = MapPic.getInstance();
        mapJs = OcnMapJs.getInstance();
        mapData = OcnMapData.getInstance();
        mapCache = new OcnMapCache(context);

        // Requests are handled one at a time, in the order they were posted, on this thread, so
        // listeners are called here and not on the UI thread.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepare must come first so that the Handler created next attaches to this
                // thread's looper rather than failing for lack of one.
                Looper.prepare();
                if (mThreadHandler == null) {
                    // 创建Handler
                    mThreadHandler = new ServerHandler();
                }
                // Blocks for the life of the thread, dispatching queued messages to ServerHandler;
                // nothing here ever quits the loop.
                Looper.loop();
            }
        });
        mThread.start();
    }

    // 图片加载
    public void loadOcnPics(final Point bmIdx, final int mapId, final int level, final int newPicIdx) {
        // Each tile request gets its own thread, and the tile is keyed as "x,y" plus level and
        // mapId, for example bmIdx (12,7) at level 3 gives name "12,7" and level "3". The cache is
        // tried first; on a miss the tile is downloaded and written back on yet another thread.
        new Thread(){
            public void run(){
                Bitmap cacheBm = null;
                // Without an SD card the cache is skipped in both directions and every tile comes
                // from the network.
                if (mapCache.isSdCardExist()) {
                    cacheBm = mapCache.getBimmapFromCache(String.valueOf(bmIdx.x) + "," + bmIdx.y, String.valueOf(level), mapId);
                }
                Bitmap bm = cacheBm;
                if (bm == null) {
                	String url = "http://tiles.mapservice.example/resource/mappic/%1$s/3/lv%2$s/%3$s.jpg?v=m";
                	// Positional format arguments: map id, level, then the "x,y" tile name.
                	url = String.format(url, mapId, level, bmIdx.x + "," + bmIdx.y);
                    bm = loadImageFromUrl2(url);
                    Log.i("loadMap", "\ufffd\ufffd\ufffd\ufffd\u037c\u01ac");
                    if (mapCache.isSdCardExist()) {
                        // A null bitmap is passed here as well; savePicCache ignores it, so failed
                        // downloads are never cached.
                        savePicCache(bm, String.valueOf(bmIdx.x) + "," + bmIdx.y, String.valueOf(level), mapId);
                    }
                }
                // Three outcomes: a loaded tile is shown; after five or more retries of this slot
                // the bundled nopic placeholder is shown instead; otherwise the slot is reset
                // through MapPic.
                if (bm != null) {
                    mapPic.addNewPic(bm, bmIdx.x, bmIdx.y, newPicIdx);
                } else if(mapPic.getRetryTime(newPicIdx) >= 5) {
                    bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic);
                    mapPic.addNewPic(bm, bmIdx.x, bmIdx.y, newPicIdx);
                } else {
                    mapPic.resetPic(newPicIdx);
                }
            }
        }.start();
    }

    /**
     * Writes the bitmap on a separate thread, so the same Bitmap object is used by the cache
     * writer and by MapPic at the same time; final copies of the arguments are needed because the
     * anonymous thread captures them.
     */
    private void savePicCache(Bitmap bm, String picName, String level, int mapId) {
        final Bitmap saveBm = bm;
        final String picName2 = picName;
        final String level2 = level;
        final int mapId2 = mapId;
        new Thread() {
            public void run() {
                if (saveBm != null) {
                    mapCache.saveBmpToSd(saveBm, picName2, level2, mapId2);
                }
            }
        }.start();
    }

    /**
     * Writes script text to the SD cache on its own thread, skipping null data; any exception from
     * the cache is printed and dropped.
     */
    private void saveJsCache(String jsName, String jsData, int mapId) {
        final String jsName2 = jsName;
        final String jsData2 = jsData;
        final int mapId2 = mapId;
        new Thread() {
            public void run() {
                if (jsData2 != null) {
                    try {
                        mapCache.saveJsToSDCard(jsName2, jsData2, mapId2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Decodes straight from the connection stream; every failure returns null except
     * FileNotFoundException, which URLConnection raises for a missing resource such as an HTTP 404
     * and which is rethrown to the caller.
     */
    public Bitmap loadImageFromUrl(String imageUrl) throws FileNotFoundException {
        Bitmap bitmap = null;
        URL connUrl = null;
        InputStream is = null;
        try {
            // The URL goes through PublicFunctions.onServer before it is opened, the same as in
            // loadImageFromUrl2 and sendReq.
            connUrl = new URL(PublicFunctions.onServer(imageUrl));
            is = (InputStream) connUrl.getContent();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Caught after the specific exceptions, so it only sees runtime failures such as a bad
            // cast of the content object.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Out-of-memory while decoding is absorbed: a collection is requested and null is
            // returned, so the caller treats it like a failed download.
            System.gc();
        }

        return bitmap;
    }


    /**
     * Reads the whole response into memory before decoding, so a partial body can be detected and
     * discarded (see the IOException branch). Returns null when the URL is malformed, the read
     * fails, or the bytes are not a decodable image.
     */
    public static Bitmap loadImageFromUrl2(String url) {
        URL connUrl;
        InputStream is = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream out = null;
        try {
            connUrl = new URL(PublicFunctions.onServer(url));
            is = (InputStream) connUrl.getContent();
            // 8 KB buffered stream, drained 1 KB at a time into the byte array stream.
            bis = new BufferedInputStream(is, 8192);
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = bis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            bis.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A tile cut off partway is not decoded, so it is neither shown nor cached.
            out = null;
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        Bitmap bm = null;
        // out is null both when URL parsing failed before it was created and when the IOException
        // branch cleared it.
        if (out != null) {
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Purgeable decoding lets the system reclaim the pixel memory of tiles that are not
            // being drawn.
            options.inPurgeable = true;
            bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return bm;
    }


    /**
     * URL-encodes one query value as UTF-8, for example "Tian He" becomes "Tian+He". A null value
     * stays null, and String.format then writes the text "null" into the query.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always present on the platform, so this fallback to the raw value is not
            // expected to run.
            return value;
        }
    }

    /**
     * Runs one HTTP request and returns the body text. It returns null for a null URL, a non-200
     * status, any I/O or protocol failure, or out-of-memory. On the looper thread it also records
     * the outcome through setFailure.
     */
    private String sendReq(String url, boolean shouldDoPost) throws OutOfMemoryError {
        if (url == null) {
            return null;
        }

        // A new client is built for each call and shut down in finally, so no connections are
        // reused between requests.
        HttpParams httpParameters = new BasicHttpParams();
        // Set the socket and connection timeouts in milliseconds.
        HttpConnectionParams.setSoTimeout(httpParameters, MAX_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParameters, MAX_TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        // The URL goes through PublicFunctions.onServer first; only then are raw spaces and
        // newlines escaped. Values already run through encodeParam contain neither, so this
        // touches unencoded parts such as the feedback text.
        url = PublicFunctions.onServer(url);
        url = url.replace(" ", "%20");
        url = url.replace("\n", "%0a");
        HttpResponse resp = null;

        try {
            // No caller in this class asks for POST; the POST branch also sends without the
            // platform header that GET adds.
            if (shouldDoPost) {
                final HttpPost requestPost = new HttpPost(url);
                resp = httpClient.execute(requestPost);
            } else {
                final HttpGet requestGet = new HttpGet(url);
                requestGet.addHeader("OCNPlatform", "androidMap");
                resp = httpClient.execute(requestGet);
            }
            final int statusCode = resp.getStatusLine().getStatusCode();
            // The status is recorded before the body is read: a 200 clears any earlier error for
            // this request, and a later read failure replaces it with an I/O code.
            setFailure(statusCode);
            if (HttpStatus.SC_OK == statusCode) {
                InputStream is = resp.getEntity().getContent();
                StringBuilder sb = new StringBuilder();
                // Each line gets "\n" appended, so "\r\n" endings come back as "\n". For example,
                // a body "a\r\nb" is built as "a\nb\n", and the last newline is then stripped
                // below, giving "a\nb".
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 512 * 1024);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();
                String result = sb.toString();
                if (result != null) {
                    if (result.endsWith("\n")) {
                        result = result.substring(0, result.length() - "\n".length());
                    }
                    return result;
                } else {
                    return null;
                }
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException caught first, so protocol
            // errors return null without recording a failure code.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A timeout surfaces as InterruptedIOException (SocketTimeoutException extends it) and
            // is recorded as CONNECTION_TIME_OUT; other I/O errors such as a refused connection
            // are recorded as IO_EXCEPTION.
            setFailure(e instanceof InterruptedIOException ? OcnMapConstant.CONNECTION_TIME_OUT : OcnMapConstant.IO_EXCEPTION);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            // Runs on every path, including the early return of a successful body, releasing the
            // connection.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    /** Keeps why the current request failed (20 time-out, 21 no connection, else the HTTP status) for getErrorCode. */
    private void setFailure(int code) {
        // Only the looper thread records codes, so sendReq calls from the script loader threads
        // leave OcnMapData's error codes alone; mReqId is only meaningful on that thread.
        if (Thread.currentThread() == mThread) {
            if (code == HttpStatus.SC_OK) {
                mapData.removeErrorCode(mReqId);
            } else {
                mapData.setErrorCode(mReqId, code);
            }
        }
    }

    /**
     * Fetches the script block that covers one level-5 area on its own thread, keyed by "x,y" of
     * lv5pt; for example lv5pt (123,45) reads cache entry "123,45" or downloads from folder 12.
     * Only the part from the first {"hotspot": onward is parsed and stored in OcnMapJs slot jsIdx.
     */
    public void loadOcnJs(final Point lv5pt, final int mapId, int level, final int jsIdx) {
        new Thread(){
            public void run(){
                String jsData = null;
                String lv5Idx = String.valueOf(lv5pt.x) + "," + lv5pt.y;
                // The cache read can throw; any exception counts as a miss and falls through to
                // the network.
                if (mapCache.isSdCardExist()) {
                    try {
                        jsData = mapCache.readJsFile(lv5Idx, mapId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (jsData == null) {
                    // Integer division groups areas by tens of x: x from 120 to 129 all map to
                    // folder 12.
                    int lvFolder = lv5pt.x/10;
                    String url = "http://js.mapservice.example/resource/js/%1$s/mapex/3/5/%2$s/%3$s.js";
                    url = String.format(url, mapId, lvFolder, lv5Idx);
                    // Runs on this loader thread, not the looper thread, so setFailure records
                    // nothing for script downloads; downloaded text is not written back to the
                    // cache here.
                    jsData = sendReq(url, false);
                } else {
                    Log.i("OcnMapNet", "\ufffd\u04fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00f5\ufffdJSJSJSJ\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + lv5Idx);
                }

                if (jsData != null) {
                    String hotsPot = null;
                    // Text before the marker is dropped; if the marker is missing, nothing is
                    // added and jsIdx is left as it was.
                    int index = jsData.indexOf("{\"hotspot\":");
                    if (index != -1) {
                        hotsPot = jsData.substring(index);
                        if (hotsPot != null) {
                            try {
                                // A malformed block is printed and skipped, again leaving jsIdx
                                // without data.
                                mapJs.addNewJs(lv5pt, new JSONObject(hotsPot), jsIdx);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Halves both coordinates once per level below 5 to reach the level-5 area that contains them;
     * for example (37,20) at level 3 becomes (18,10) and then (9,5). At level 5 or above the loop
     * does not run and the input is returned unchanged.
     */
    public Point getLv5AreaIdx(int ocnX, int ocnY, int level) {
        int idx = ocnX;
        int idy = ocnY;
        // Integer division truncates toward zero, so negative coordinates round toward zero rather
        // than down (-3 becomes -1).
        for (int i = 0; i < 5 - level; ++i) {
            idx = idx / 2;
            idy = idy / 2;
        }
        Point lv5Pt = new Point();
        lv5Pt.x = idx;
        lv5Pt.y = idy;
        return lv5Pt;
    }

    @SuppressWarnings("unused")
    private int getLv5Idx(int ocnX, int level) {
        int idx = ocnX;
        // Same halving as getLv5AreaIdx for x alone, then divided by 10 to give the script folder
        // number, as in loadOcnJs.
        for (int i = 0; i < 5 - level; ++i) {
            idx = idx / 2;
        }
        return idx / 10;
    }

    /**
     * Created on mThread inside its run method, so handleMessage always runs on that looper
     * thread.
     */
    private class ServerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // The request id travels as msg.what; the "reqId" value that senders put in the
                // Bundle is not read here.
                int reqId = msg.what;
                // Must be set before handleMsg, because sendReq's setFailure files codes under
                // mReqId.
                mReqId = reqId;
                Bundle bundle = msg.getData();
                // Callers must supply a listener: it is invoked below without a null check.
                Interfaces.IServerResponseListener serverListener = (Interfaces.IServerResponseListener) msg.obj;
                boolean result = handleMsg(reqId, bundle);
                // The listener is told only success or failure; it reads the actual data from
                // OcnMapData afterwards.
                serverListener.handleResponse(reqId, result);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Unpacks the Bundle keys that the matching sendReq... method wrote and calls the handler for
     * that request id; an unknown id falls to default and returns false. The local variables are
     * shared across cases, and mapId2, x, y and pageNo are declared in the REQ_SEARCH case but
     * reused by REQ_TYPE_SEARCH.
     */
    private boolean handleMsg(int reqId, Bundle bundle) {
        boolean result = false;
        int id = -1;
        String startId = null;
        String startName = null;
        String startType = null;
        String startX = null;
        String startY = null;
        String endId = null;
        String endName = null;
        String endType = null;
        String endX = null;
        String endY = null;
        String keyName = null;
        String cityId = null;
        String lng = null;
        String lat = null;
        String dist = null;
        String lineName = null;
        String direction = null;
        switch (reqId) {
            case OcnMapConstant.REQ_ENTITY_INFO:
                id = bundle.getInt("id");
                int mapId = bundle.getInt("mapId");
                result = handleReqEntityInfo(reqId, mapId, id);
                break;
            case OcnMapConstant.REQ_SITE_NAME_LIST:
                keyName = bundle.getString("keyName");
                cityId = bundle.getString("cityId");
                result = handleReqSiteNameList(reqId, keyName, cityId);
                break;
            case OcnMapConstant.REQ_NEARBY_STATIONS:
                lng = bundle.getString("lng");
                lat = bundle.getString("lat");
                dist = bundle.getString("dist");
                cityId = bundle.getString("cityId");
                result = handleReqNearByStations(reqId, lng, lat, dist, cityId);
                break;
            case OcnMapConstant.REQ_LINE_SEARCH:
                lineName = bundle.getString("lineName");
                direction = bundle.getString("direction");
                cityId = bundle.getString("cityId");
                result = handleReqLineSearch(reqId, lineName, direction, cityId);
                break;
            case OcnMapConstant.REQ_TWO_POINT_SEARCH:
                startId = bundle.getString("startId");
                startName = bundle.getString("startName");
                startType = bundle.getString("startType");
                startX = bundle.getString("startX");
                startY = bundle.getString("startY");
                endId = bundle.getString("endId");
                endName = bundle.getString("endName");
                endType = bundle.getString("endType");
                endX = bundle.getString("endX");
                endY = bundle.getString("endY");
                cityId = bundle.getString("cityId");
                result = handleReqTwoPoint(reqId, startId, startName, startType, startX, startY,
                        endId, endName, endType, endX, endY, cityId);
                break;
            case OcnMapConstant.REQ_OCNXY:
                lng = bundle.getString("lng");
                lat = bundle.getString("lat");
                result = handleReqOcnXY(reqId, lng, lat);
                break;
            case OcnMapConstant.REQ_FEEDBACK_SUBMIT:
                String content = bundle.getString("content");
                String userEmail = bundle.getString("userEmail");
                result = handleFeedbackSubmitReq(content, userEmail);
                break;
            // Manual and automatic version checks run the same request; only the id reported to
            // the listener differs.
            case OcnMapConstant.REQ_CHECK_VERSION:
                String versionId = bundle.getString("versionId");
                result = handleCheckVersionReq(versionId);
                break;
            case OcnMapConstant.REQ_AUTO_CHECK_VERSION:
                String versionId2 = bundle.getString("versionId");
                result = handleCheckVersionReq(versionId2);
                break;
            case OcnMapConstant.REQ_ALL_CITY:
                result = handleAllCityReq();
                break;
            case OcnMapConstant.REQ_LINE_OF_SITE:
                result = handleLineOfSiteReq(bundle.getString("id"));
                break;
            case OcnMapConstant.REQ_GPS_CITY:
                lng = bundle.getString("lng");
                lat = bundle.getString("lat");
                result = handleGpsCityReq(lng, lat);
                break;
            case OcnMapConstant.REQ_GET_CITY:
                String province = bundle.getString("province");
                result = handleReqCityData(province);
                break;
            case OcnMapConstant.REQ_CHANGE_CITY:
                int cityId2 = bundle.getInt("cityId");
                result = handleChangeCityReq(cityId2);
                break;
            case OcnMapConstant.REQ_SEARCH:
                String keyword = bundle.getString("keyword");
                int mapId2 = bundle.getInt("mapId");
                int x = bundle.getInt("x");
                int y = bundle.getInt("y");
                int pageNo = bundle.getInt("pageNo");
                result = handleSearchReq(keyword, mapId2, x, y, pageNo);
                break;
            case OcnMapConstant.REQ_TYPE_SEARCH:
                mapId2 = bundle.getInt("mapId");
                int typeId = bundle.getInt("typeId");
                x = bundle.getInt("x");
                y = bundle.getInt("y");
                pageNo = bundle.getInt("pageNo");
                int distance = bundle.getInt("distance");
                result = handleTypeSearchReq(mapId2, typeId, x, y, pageNo, distance);
                break;
            case OcnMapConstant.REQ_SUB_TYPE:
                int pTypeId = bundle.getInt("pTypeId");
                result = handleSubTypeReq(pTypeId);
                break;
            case OcnMapConstant.REQ_SHOP_DETIAL:
                int shopId = bundle.getInt("shopId");
                result = handleShopDetailReq(shopId);
                break;
            case OcnMapConstant.REQ_SAVE_DEVICE_ID:
                String deviceId = bundle.getString("deviceId");
                result = handleReqSaveDeviceId(reqId, deviceId);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Waits in 200 ms sleeps until the looper thread has created its handler, so the first
     * requests made right after construction are queued rather than lost; calling this on the UI
     * thread blocks it for that time.
     */
    private void sendMsg(int reqId, Bundle data, Interfaces.IServerResponseListener listener) {
        while (mThreadHandler == null) {
            SystemClock.sleep(200);
        }
        // obtainMessage stores reqId as msg.what, which ServerHandler reads as the request id.
        Message msg = mThreadHandler.obtainMessage(reqId);
        if (data != null) {
            msg.setData(data);
        }
        // The listener rides in msg.obj and is cast back in ServerHandler.
        msg.obj = listener;
        mThreadHandler.sendMessage(msg);
    }

    /**
     * Queues an entity lookup; the result is stored with mapData.setEntityInfo.
     */
    public void sendReqEntityInfo(int id, int mapId, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_ENTITY_INFO;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putInt("mapId", mapId);
        data.putInt("id", id);
        sendMsg(reqId, data, listener);
    }

    /**
     * The id picks a folder by thousands, for example id 12345 reads file 12345 from folder 12.
     * The response may carry a prefix before the JSON, so parsing starts at the first "{".
     */
    private boolean handleReqEntityInfo(int reqId, int mapId, int id) {
        String url = "http://js.mapservice.example/resource/js/%1$s/entityex/%2$s/%3$s.js";
        url = String.format(url, mapId, id / 1000, id);
        String res = sendReq(url, false);

        // Empty text, no "{" (which leaves an empty string that fails to parse), or bad JSON all
        // return false.
        if (!PublicFunctions.isStringNullorEmpty(res)) {
            int jsStart = res.indexOf("{");
            String jsonRes = "";
            if (jsStart != -1) {
                jsonRes = res.substring(jsStart);
            }

            try {
                mapData.setEntityInfo(new JSONObject(jsonRes));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Queues the version check under REQ_AUTO_CHECK_VERSION, letting the listener tell it apart
     * from a manual check.
     */
    public void sendReqAutoCheckVersion(String versionId, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_AUTO_CHECK_VERSION;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("versionId", versionId);
        sendMsg(reqId, data, listener);
    }

    public void sendReqCheckVersion(String versionId, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_CHECK_VERSION;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("versionId", versionId);
        sendMsg(reqId, data, listener);
    }

    /**
     * The flag is true only when the body is exactly "update"; any other non-null body clears it
     * and still returns true. A null body returns false and leaves the flag unchanged.
     */
    private boolean handleCheckVersionReq(String versionId) {
        String url = "http://api.mapservice.example/version.shtml?act=checkVersion&t=json&version=%1$s&plat=ANDROID_MAP";
        url = String.format(url, encodeParam(versionId));
        String res = sendReq(url, false);
        if (res != null) {
            mapData.setUpdateFlag(res.equals("update"));
            mapData.getUpdateFlag();
            return true;
        }
        return false;
    }

    public void sendReqSiteNameList(String keyName, String cityId, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_SITE_NAME_LIST;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("keyName", keyName);
        data.putString("cityId", cityId);
        sendMsg(reqId, data, listener);
    }

    /**
     * Returns true only for a non-empty body that setSiteNameList accepts. A "none" body is
     * non-empty and is still passed to setSiteNameList after the error code is set.
     */
    private boolean handleReqSiteNameList(int reqId, String keyName, String cityId) {
        String url = "http://api.mapservice.example/traffic.shtml?t=json&act=trafficPointFuzzySearch&name=%1$s&cityId=%2$s";
        url = String.format(url, encodeParam(keyName), encodeParam(cityId));
        String res = sendReq(url, false);
        // No such stop: a search then reads "no data" for this side.
        if ("none".equals(res)) mapData.setErrorCode(reqId, OcnMapConstant.NOT_DATA_FOUND);
        return !PublicFunctions.isStringNullorEmpty(res) && mapData.setSiteNameList(res);
    }

    /**
     * Queues a nearby-stop query; coordinates and distance are passed as strings and URL-encoded
     * by the handler.
     */
    public void sendReqNearByStations(String lng, String lat, String dist, String cityId, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_NEARBY_STATIONS;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("lng", lng);
        data.putString("lat", lat);
        data.putString("dist", dist);
        data.putString("cityId", cityId);
        sendMsg(reqId, data, listener);
    }

    /**
     * "none" marks NOT_DATA_FOUND and returns false; any other non-empty body is stored as-is. The
     * error code set here overrides the one sendReq cleared on the 200 response, which depends on
     * sendReq running first.
     */
    private boolean handleReqNearByStations(int reqId, String lng, String lat, String dist, String cityId) {
        String url = "http://api.mapservice.example/traffic.shtml?t=json&act=trafficNearbyStations&lng=%1$s&lat=%2$s&dist=%3$s&cityId=%4$s";
        url = String.format(url, encodeParam(lng), encodeParam(lat), encodeParam(dist), encodeParam(cityId));
        String res = sendReq(url, false);

        if (!PublicFunctions.isStringNullorEmpty(res)) {
            if (res.equals("none")) {
                mapData.setErrorCode(reqId, OcnMapConstant.NOT_DATA_FOUND);
            } else {
                mapData.setNearByStations(res);
                return true;
            }
        }
        return false;
    }

    /**
     * Queues a line lookup by name and direction within one city.
     */
    public void sendReqLineSearch(String lineName, String direction, String cityId, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_LINE_SEARCH;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("lineName", lineName);
        data.putString("direction", direction);
        data.putString("cityId", cityId);
        sendMsg(reqId, data, listener);
    }

    /**
     * Same pattern as handleReqNearByStations: "none" becomes NOT_DATA_FOUND, and any other
     * non-empty body is stored unparsed.
     */
    private boolean handleReqLineSearch(int reqId, String lineName, String direction, String cityId) {
        String url = "http://api.mapservice.example/traffic.shtml?t=json&act=trafficLineSearch&name=%1$s&direction=%2$s&cityId=%3$s";
        url = String.format(url, encodeParam(lineName), encodeParam(direction), encodeParam(cityId));
        String res = sendReq(url, false);

        if (!PublicFunctions.isStringNullorEmpty(res)) {
            if (res.equals("none")) {
                mapData.setErrorCode(reqId, OcnMapConstant.NOT_DATA_FOUND);
            } else {
                mapData.setLineSearch(res);
                return true;
            }
        }
        return false;
    }

    /**
     * Queues a route search between two points, each described by id, name, type and coordinates;
     * all eleven values travel as strings.
     */
    public void sendReqTwoPoint(String startId, String startName, String startType, String startX, String startY,
                                String endId, String endName, String endType, String endX, String endY, String cityId,
                                Interfaces.IServerResponseListener listener)
    {
        int reqId = OcnMapConstant.REQ_TWO_POINT_SEARCH;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("startId", startId);
        data.putString("startName", startName);
        data.putString("startType", startType);
        data.putString("startX", startX);
        data.putString("startY", startY);
        data.putString("endId", endId);
        data.putString("endName", endName);
        data.putString("endType", endType);
        data.putString("endX", endX);
        data.putString("endY", endY);
        data.putString("cityId", cityId);
        sendMsg(reqId, data, listener);
    }

    /**
     * Both "none" and "Error" bodies are reported as NOT_DATA_FOUND; any other body must parse as
     * JSON to succeed, and a parse failure returns false without an error code.
     */
    private boolean handleReqTwoPoint(int reqId, String startId, String startName, String startType, String startX, String startY,
                                      String endId, String endName, String endType, String endX, String endY, String cityId)
    {
        // Positional arguments run from %1$s to %11$s in the order of the encodeParam calls below;
        // the two string halves must stay in that order.
        String url = "http://api.mapservice.example/traffic.shtml?t=json&act=trafficTwoPointSearch&startId=%1$s&startName=%2$s&startType=%3$s" +
                "&startX=%4$s&startY=%5$s&endId=%6$s&endName=%7$s&endType=%8$s&endX=%9$s&endY=%10$s&cityId=%11$s";
        url = String.format(url, encodeParam(startId), encodeParam(startName), encodeParam(startType),
                encodeParam(startX), encodeParam(startY), encodeParam(endId), encodeParam(endName),
                encodeParam(endType), encodeParam(endX), encodeParam(endY), encodeParam(cityId));
        String res = sendReq(url, false);

        if (!PublicFunctions.isStringNullorEmpty(res)) {
            if (res.equals("none") || res.equals("Error")) {
                mapData.setErrorCode(reqId, OcnMapConstant.NOT_DATA_FOUND);
            } else {
                try {
                    mapData.setTwoPoint(new JSONObject(res));
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Queues a conversion from longitude and latitude to the service's own x and y.
     */
    public void sendReqOcnXY(String lng, String lat, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_OCNXY;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("lng", lng);
        data.putString("lat", lat);
        sendMsg(reqId, data, listener);
    }

    /**
     * "none" becomes NOT_DATA_FOUND; otherwise the body must be a JSON object, which is stored
     * through setOcnXY.
     */
    private boolean handleReqOcnXY(int reqId, String lng, String lat) {
        String url = "http://api.mapservice.example/getxy.shtml?lng=%1$s&lat=%2$s";
        url = String.format(url, encodeParam(lng), encodeParam(lat));
        String res = sendReq(url, false);
        if (!PublicFunctions.isStringNullorEmpty(res)) {
            if (res.equals("none")) {
                mapData.setErrorCode(reqId, OcnMapConstant.NOT_DATA_FOUND);
            } else {
                try {
                    mapData.setOcnXY(new JSONObject(res));
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Behaves the same as sendMsg: it waits for the handler, then posts what as the request id
     * with the listener in msg.obj.
     */
    private void sendMessage(int what, Bundle data, Interfaces.IServerResponseListener listener) {
        while (mThreadHandler == null) {
            SystemClock.sleep(200);
        }
        Message msg = mThreadHandler.obtainMessage(what);
        if (data != null) {
            msg.setData(data);
        }
        msg.obj = listener;
        mThreadHandler.sendMessage(msg);
    }

    /**
     * The caller chooses reqId; it must be OcnMapConstant.REQ_ALL_CITY, or handleMsg falls to
     * default and the listener gets false.
     */
    public void sendReqAllCity(int reqId, Interfaces.IServerResponseListener listener) {
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        sendMessage(reqId, data, listener);
    }

    /**
     * Any non-null body that parses as a JSON object succeeds; the whole object is stored.
     */
    private boolean handleAllCityReq() {
        String url = "http://api.mapservice.example/shenbian.shtml?t=json&act=cityList";
        String res = sendReq(url, false);
        if (res != null) {
            try {
                mapData.setAllCity(new JSONObject(res));
                return true;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }


    /**
     * The caller must pass REQ_CHANGE_CITY as reqId for handleMsg to route it here.
     */
    public void changeCityReq(int reqId, int cityId, Interfaces.IServerResponseListener listener) {
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putInt("cityId", cityId);
        sendMessage(reqId, data, listener);
    }

    /**
     * Succeeds for any non-null body; the content is ignored. When called directly on a thread
     * other than the looper thread, no error code is recorded.
     */
    public boolean handleChangeCityReq(int cityId) {
        String url = "http://api.mapservice.example/shenbian.shtml?act=changeYpSearchCity&cityId=%1$s&t=json";
        url = String.format(url, cityId);
        String res = sendReq(url, false);
        if (res != null) {
            return true;
        }
        return false;
    }

    /**
     * A null province is replaced with "GUANGDONG" before queuing; reqId must be REQ_GET_CITY.
     */
    public void sendReqCity(int reqId, String province, Interfaces.IServerResponseListener listener) {
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        if (province == null) {
            data.putString("province", "GUANGDONG");
        } else {
            data.putString("province", province);
        }
        sendMessage(reqId, data, listener);
    }

    /**
     * Only the "cityList" array of the response is kept; a missing key throws JSONException and
     * returns false.
     */
    private boolean handleReqCityData(String province) {
        String url = "http://api.mapservice.example/map.shtml?act=cityList&t=json&province=";
        // Mirrors the null fallback in sendReqCity, so a null province here also queries
        // "GUANGDONG".
        if (province != null) {
            url += encodeParam(province);
        } else {
            url += "GUANGDONG";
        }
        String res = sendReq(url, false);
        if (res != null) {
            try {
                JSONObject result = new JSONObject(res);
                mapData.setCityDataArray(result.getJSONArray("cityList"));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //搜索底图数据
    public void sendReqSearch(String keyword, int mapId, int x, int y, int pageNo, Interfaces.IServerResponseListener listener) {
        // Sent through sendMessage under the fixed REQ_SEARCH id.
        int reqId = OcnMapConstant.REQ_SEARCH;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("keyword", keyword);
        data.putInt("mapId", mapId);
        data.putInt("x", x);
        data.putInt("y", y);
        data.putInt("pageNo", pageNo);
        sendMessage(reqId, data, listener);
    }

    /**
     * The query is built by concatenation: the keyword is encoded, while mapId and pageNo are
     * integers and need no encoding.
     */
    private boolean handleSearchReq(String keyword, int mapId, int x, int y, int pageNo) {
        String url = "http://api.mapservice.example/map.shtml?t=json&act=search";
        url = url + "&keyword=" + encodeParam(keyword) + "&mapId=" + mapId + "&pageNo=" + pageNo;
        String res = sendReq(url, false);
        if (res != null) {
            try {
                mapData.setSearchResultData(new JSONObject(res));
                return true;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Queues a category search around a point with a distance and page number, all as integers.
     */
    public void sendReqTypeSearch(int mapId, int typeId, int x, int y, int pageNo, int distance, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_TYPE_SEARCH;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putInt("mapId", mapId);
        data.putInt("typeId", typeId);
        data.putInt("x", x);
        data.putInt("y", y);
        data.putInt("distance", distance);
        data.putInt("pageNo", pageNo);
        sendMessage(reqId, data, listener);
    }

    /**
     * Same endpoint and act as handleSearchReq but filtered by typeId, position and distance; the
     * result goes to setTypeSearchData instead.
     */
    private boolean handleTypeSearchReq(int mapId, int typeId, int x, int y, int pageNo, int distance) {
        String url = "http://api.mapservice.example/map.shtml?t=json&act=search";
        url = url + "&mapId=" + mapId + "&typeId=" + typeId + "&x=" + x + "&y=" + y + "&distance=" + distance + "&pageNo=" + pageNo;
        String res = sendReq(url, false);
        if (res != null) {
            try {
                mapData.setTypeSearchData(new JSONObject(res));
                return true;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Queues a lookup of the child categories of parentTypeId, stored in the bundle under
     * "pTypeId".
     */
    public void sendReqSubType(int parentTypeId, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_SUB_TYPE;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putInt("pTypeId", parentTypeId);
        sendMessage(reqId, data, listener);
    }

    /**
     * Only unitType.subTypes is kept; either key missing makes the JSON call throw and the method
     * return false.
     */
    private boolean handleSubTypeReq(int pTypeId) {
        String url = "http://api.mapservice.example/shenbian.shtml?t=json&act=unitType&t=json&parentTypeId=%1$s";
        url = String.format(url, pTypeId);
        String res = sendReq(url, false);
        if (res != null) {
            try {
                mapData.setSubTypeList(new JSONObject(res).getJSONObject("unitType").getJSONArray("subTypes"));
                return true;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Queues a feedback post; the values are inserted into the query without encodeParam.
     */
    public void sendReqFeedbackSubmit(String content, String userEmail, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_FEEDBACK_SUBMIT;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("content", content);
        data.putString("userEmail", userEmail);
        sendMsg(reqId, data, listener);
    }

    /**
     * Succeeds for any non-null body; the reply content is not checked.
     */
    private boolean handleFeedbackSubmitReq(String content, String userEmail) {
        String url = "http://api.mapservice.example/quanuser.shtml?act=feedbackSubmit&content=%1$s&email=%2$s";
        // FeedBackActivity sends both URL-encoded already.
        url = String.format(url, content, userEmail);
        String res = sendReq(url, false);
        if (res != null) {
            return true;
        }
        return false;
    }

    //获取周边搜索某商铺的详细信息
    public void sendReqShopDetail(int mapId, int shopId, Interfaces.IServerResponseListener listener) {
        // Only shopId goes into the bundle; the handler needs nothing else to build its URL.
        int reqId = OcnMapConstant.REQ_SHOP_DETIAL;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putInt("shopId", shopId);
        sendMessage(reqId, data, listener);
    }

    /**
     * The shop id alone selects the record; a body that parses as a JSON object is stored through
     * setShopDeatil.
     */
    private boolean handleShopDetailReq(int shopId) {
        String url = "http://api.mapservice.example/map.shtml?t=json&act=searchDetail&id=%1$s";
        url = String.format(url, shopId);
        String res = sendReq(url, false);
        if (res != null) {
            try {
                mapData.setShopDeatil(new JSONObject(res));
                return true;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    // 根据经纬度获取所在城市
    public void sendReqGpsCity(int reqId, String lng, String lat, Interfaces.IServerResponseListener listener) {
        // The caller supplies reqId, which must be REQ_GPS_CITY for handleMsg to route it.
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("lng", lng);
        data.putString("lat", lat);
        sendMessage(reqId, data, listener);
    }

    /**
     * Looks up the city that contains the given longitude and latitude; any non-null JSON object
     * body is stored as the GPS city.
     */
    private boolean handleGpsCityReq(String lng, String lat) {
        String url = "http://api.mapservice.example/shenbian.shtml?t=json&act=cityByCoor&lng=%1$s&lat=%2$s";
        url = String.format(url, encodeParam(lng), encodeParam(lat));
        String res = sendReq(url, false);
        if (res != null) {
            try {
                mapData.setGpsCity(new JSONObject(res));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    //根据“地图标注点的ID”来获取其经过的线路（公交，地铁），因为经过的线路数，未必是1，所以是一个数组
    public void sendReqLineOfSite(String id, Interfaces.IServerResponseListener listener) {
        // Unlike the other senders, the bundle holds only "id"; the request id still reaches the
        // handler as msg.what.
        int reqId = OcnMapConstant.REQ_LINE_OF_SITE;
        Bundle data = new Bundle();
        data.putString("id", id);
        sendMessage(reqId, data, listener);
    }

    /**
     * A JSON object body is stored through setLineOfSite and succeeds.
     */
    private boolean handleLineOfSiteReq(String id) {
        String url = "http://api.mapservice.example/traffic.shtml?act=trafficPointSearch&t=json&id=%1$s";
        url = String.format(url, encodeParam(id));
        String res = sendReq(url, false);
        if (res != null) {
            try {
                mapData.setLineOfSite(new JSONObject(res));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                // A "none" body cannot parse as JSON; it is still reported as success, with
                // nothing stored, so the listener sees true for a site with no lines.
                if (res.equals("none")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Queues a device id report under REQ_SAVE_DEVICE_ID.
     */
    public void sendReqSaveDeviceId(String deviceId, Interfaces.IServerResponseListener listener) {
        int reqId = OcnMapConstant.REQ_SAVE_DEVICE_ID;
        Bundle data = new Bundle();
        data.putInt("reqId", reqId);
        data.putString("deviceId", deviceId);
        sendMsg(reqId, data, listener);
    }

    /**
     * Succeeds only when the body is exactly "ok"; "error", an empty body or any other text
     * returns false.
     */
    private boolean handleReqSaveDeviceId(int reqId, String deviceId) {
        String url = "http://api.mapservice.example/stat.shtml?act=appStat&deviceId=%1$s&plat=ANDROID_MAP";
        url = String.format(url, encodeParam(deviceId));
        String res = sendReq(url, false);
        if (!PublicFunctions.isStringNullorEmpty(res)) {
            if (!res.equals("error")) {
                if (res.equals("ok")) {
                    return true;
                }
            }
        }
        return false;
    }
}
