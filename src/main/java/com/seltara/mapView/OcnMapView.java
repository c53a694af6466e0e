package com.seltara.mapView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.map.R;
import com.seltara.mapData.EntityMark;
import com.seltara.mapData.MapPic;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapData.OcnMapJs;
import com.seltara.mapData.PicData;
import com.seltara.net.OcnMapNet;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Draws the tiled map on a SurfaceView from its own render loop and loads missing tiles through a
 * handler on a separate background Looper thread.
 */
public class OcnMapView extends SurfaceView implements SurfaceHolder.Callback, Runnable, View.OnTouchListener,
		GestureDetector.OnGestureListener {

	private final String tag = "TestOcnMapView";
	private SurfaceHolder mSurfaceHolder = null;

	private GestureDetector mGestureDetector = null;
	// 循环标志位
	private boolean mbLoop = false;
	private boolean showMap = true;
	private boolean isClickAroundArea = false;
	private boolean isClickMarkArea = false;
	private boolean isClickBusArea = false;
	private boolean entityPtsMove = true;
	// 地图显示模式
	private int mode = 9;
	private int zoomType = -1; // 缩放类型

	// 静态图片
	private Bitmap bmNopic = null;
	private Bitmap scrBitmap = null;
	private Bitmap bmMarkMid = null;
	private Bitmap bmMarkMidPress = null;
	private Bitmap bmMarkDown = null;
	private Bitmap bmAround = null;
	private Bitmap bmAroundPress = null;
	private Bitmap bmBus = null;
	private Bitmap bmBusPress = null;
	private Bitmap bmLoc = null;

	public static int scrW = 480;
	public static int scrH = 800;
	private static int level = 2;
	private static int divider = 2;
	private static int countX;
	private static int countY;
	private static Bitmap flag1;
	private static Bitmap flag2;
	private static Bitmap flag3;
	private static Bitmap flag4;
	private static Bitmap flag5;
	private static Bitmap flag6;
	private int baseX = 563741;
	private int baseY = 557867;
	private int midScrX = 350;
	private int midScrY = 400;
	private static int onex = -2;
	private static int oney = -3;
	private static int overx;
	private static int overy;
	public static boolean isMapActivityOnstop = false;
	private Context context = null;
	private Paint mPaint = null;
	private Canvas canvas = null;
	private MapPic mapPic = null;
	private OcnMapNet mapNet = null;
	private OcnMapJs mapJs = null;
	private OcnMapData mapData = null;
	private SettingManager setting = null;
	private ServerHandler mThreadHandler = null;
	private MapViewResponse mapViewResponse = null;

	private Thread mThread = null;
	private JSONObject ocnXy = null;
	private Point ptLoc = null;
	private int locX = 0, locY = 0;
	private int mapId = 1;
	private int zoomStepX = 40;
	private int zoomStepY = 71;

	public static boolean isMove = false;
	private static boolean entityMove = false;
	private static boolean flag = false; // 控制显示标识状态
	private static Point ptMark = new Point();
	public static ArrayList<EntityMark> entityPts = new ArrayList<EntityMark>();
	private static ArrayList<Integer> competeValue4flag = new ArrayList<Integer>();
	private static String entityName = null;
	private static int entityId = 0;
	private static int entityType = 35;
	private String busId = "";// 指定公交车id
	private int mapCount;
	private OcnMapView mapView;
	private int picLen = 256;

	private int clickX = 0, clickY = 0;
	// 移屏动作机制参数
	private float moveStartX = 0, moveStartY = 0;
	private float oldDist = 0;
	private float newDist = 0;
	private float oldMidX = 0, oldMidY = 0;// 设置参数作为触点的中点坐标
	private float newMidX = 0, newMidY = 0;// 设置参数作为触点的中点坐标
	private float scale = 1;
	private float zoomBX = 0;// [缩放触控]
	private float zoomBY = 0;
	private float zoomW = 0;
	private float zoomH = 0;
	private int oldLevel = 4;

	public OcnMapView(Context context, AttributeSet as) {
		super(context, as);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);

		mGestureDetector = new GestureDetector(this);
		setFocusable(true);
		mbLoop = true;
		this.context = context;

		init();

		// 后台线程上的消息循环
		mThread = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				if(mThreadHandler==null){
					mThreadHandler = new ServerHandler();
				}
				Looper.loop();
			}
		});
		mThread.start();

	}

	private void init() {
		
		mPaint = getPaint();
		mPaint.setTextSize(20);
		mapPic = MapPic.getInstance();
		mapJs = OcnMapJs.getInstance();
		mapNet = OcnMapNet.getInstance(context);
		mapViewResponse = new MapViewResponse();
		mapData = OcnMapData.getInstance();

		Activity act = (Activity) context;
		setting = SettingManager.getInstance(act.getApplication());

		// 取资源
		Resources res = getResources();
		bmNopic = BitmapFactory.decodeResource(res, R.drawable.nopic);
		bmMarkMid = BitmapFactory.decodeResource(res, R.drawable.mark_mid);
		bmMarkMidPress = BitmapFactory.decodeResource(res, R.drawable.mark_mid_press);
		bmMarkDown = BitmapFactory.decodeResource(res, R.drawable.mark_down);
		bmAround = BitmapFactory.decodeResource(res, R.drawable.btn_view_around);
		bmAroundPress = BitmapFactory.decodeResource(res, R.drawable.btn_view_around_press);
		bmBus = BitmapFactory.decodeResource(res, R.drawable.btn_view_bus);
		bmBusPress = BitmapFactory.decodeResource(res, R.drawable.btn_view_bus_press);
		bmLoc = BitmapFactory.decodeResource(res, R.drawable.map_loc);
		scrW = PublicFunctions.getScreenSize((Activity) context, true);
		// 80 px is taken off the screen height, so the map area is shorter than the display.
		scrH = PublicFunctions.getScreenSize((Activity) context, false) - 80;
		Log.i("scrW =", String.valueOf(scrW));
		Log.i("scrH =", String.valueOf(scrH));
		midScrX = scrW / 2;
		midScrY = scrH / 2;
		// [缩放点击按钮的步进参数]
		zoomStepX = scrW / 12;
		zoomStepY = scrH / 12;
		// 获取指定分辩率的需显示的地图个数
		setShowbitMapCount();
		mapCount = (countX + 1) * (countY + 1);
		mapView = (OcnMapView) findViewById(R.id.map_view);
		mapView.setOnTouchListener(this);
		mapView.setLongClickable(true);

		// [屏幕双缓存区]
		scrBitmap = Bitmap.createBitmap(scrW, scrH, Bitmap.Config.ARGB_8888);
		// 定位点默认不显示
		ptLoc = new Point();
		// Integer.MAX_VALUE in both coordinates marks the location point as not shown.
		ptLoc.x = Integer.MAX_VALUE;
		ptLoc.y = Integer.MAX_VALUE;
		
		flag1 = BitmapFactory.decodeResource(res, R.drawable.flag_1);
		flag2 = BitmapFactory.decodeResource(res, R.drawable.flag_2);
		flag3 = BitmapFactory.decodeResource(res, R.drawable.flag_3);
		flag4 = BitmapFactory.decodeResource(res, R.drawable.flag_4);
		flag5 = BitmapFactory.decodeResource(res, R.drawable.flag_5);
		flag6 = BitmapFactory.decodeResource(res, R.drawable.flag_6);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mbLoop = true;
		// Tile cache and base position are reset only when the selected map changes, so returning
		// to the same map keeps its view.
		if (mapId != setting.getCurMapId()) {
			mapPic.resetPicDatas();
			mapId = setting.getCurMapId();
			baseX = setting.getCurBaseX();
			baseY = setting.getCurBaseY();
			if (mapId == 1) {
				level = 4;
				// divider = 2^(level-1): level 4 gives 8, level 3 gives 4; stored coordinates are
				// divided by it to get pixels at this level.
				divider = (int) Math.pow(2d, (level - 1));
			} else {
				level = 3;
				divider = (int) Math.pow(2d, (level - 1));
			}
			entityName = null;
			ptLoc.x = Integer.MAX_VALUE;
			ptLoc.y = Integer.MAX_VALUE;
		}
		// Each new surface starts a render thread; the loop in run() ends once surfaceDestroyed
		// clears mbLoop.
		new Thread(this).start();
		Log.i(tag, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mbLoop = false;
		Log.i(tag, "surfaceDestroyed");
	}

	@Override
	public void run() {
		while (mbLoop) {
			synchronized (mSurfaceHolder) {
				onViewDraw();

			}
		}
	}

	private Paint getPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.RED);
		return mPaint;
	}

	/*
	 * [绘制主要方法]
	 */
	private void onViewDraw() {
		// lockCanvas returns null while the surface is not ready; the frame is then skipped and
		// nothing is posted.
		canvas = mSurfaceHolder.lockCanvas();

		if (mSurfaceHolder != null && canvas != null) {
			// Draw order matters: tiles first, then flags or entities, then the mark and the
			// location point on top.
			displayMap(baseX, baseY);
			if (flag) {
				displayFlags();
			} else if (entityPts != null && entityPts.size() > 0) {
				synchronized (OcnMapView.entityPts) {	
					displayEntitys(entityPts);
					Log.d("xcode", "displayEntitys");
				}

			}

			// [显示标记]
			displayMark();
			// [在地图上显示定位点]
			displayLoc();
			// 双缓存交换回原画布, 显示画面
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	// [绘制地图信息]
	private void displayMap(int bX, int bY) {
		// Tiles are 256 px square, so the base position divided by 256 is the centre tile index,
		// e.g. 563741 / 256 = 2202.
		int orginX = bX / 256;
		int orginY = bY / 256;
		if (showMap) {
			for (int x = onex; x <= overx; x++) {
				for (int y = oney; y <= overy; y++) {
					displayMapPic(orginX + x, orginY + y);
				}
			}
			return;
		}

		// While showMap is false a zoom animation replaces the tiles; an unknown zoomType just
		// switches back to normal tiles.
		switch (zoomType) {
		case 5:
			// [缩放动态效果]
			showZoomOutByBtn();
			break;
		case 6:
			// [缩放动态效果]
			showZoomInByBtn();

			break;
		case 7:
			showZoomByTwoPt();

			break;
		default:
			showMap = true;
		}
	}

	private void displayMapPic(int ocnX, int ocnY) {
		PicData picData = mapPic.getPic(ocnX, ocnY);

		if (picData != null && picData.pic != null) {
			// Screen position is world position minus baseX plus midScrX, which puts the base
			// point at the screen centre.
			canvas.drawBitmap(picData.pic, picData.drawX - baseX + midScrX, picData.drawY - baseY + midScrY,
					null);
		} else {
			canvas.drawBitmap(bmNopic, ocnX * picLen - baseX + midScrX, ocnY * picLen - baseY + midScrY, null);
			// A load request is sent only for a tile not yet requested; arg1 carries the level,
			// arg2 the slot index, obj the tile position.
			if (!mapPic.checkPicIdx(ocnX, ocnY)) {
				int newPicIdx = mapPic.getNewPicIdx(ocnX, ocnY, baseX, baseY);
				if (newPicIdx != -1) {
					Point pt = new Point();
					pt.x = ocnX;
					pt.y = ocnY;
					Message msg = mThreadHandler.obtainMessage(1, level,
							newPicIdx, pt);
					mThreadHandler.sendMessage(msg);
				}
			}
		}
	}

	// 显示按钮缩放的动画效果
	private void showZoomInByBtn() {
		if (scrBitmap != null) {
			// 底图不变，放大顶图,并不断增加步长
			canvas.drawBitmap(scrBitmap, null, new Rect(-zoomStepX, -zoomStepY, scrW + zoomStepX,
					scrH + zoomStepY), null);
			// The stretched snapshot grows by 1/12 of the screen per frame until the step reaches
			// half the screen, about six frames.
			if (zoomStepX < (int) (scrW / 2)) {
				zoomStepX = zoomStepX + (int) (scrW / 12);
				zoomStepY = zoomStepY + (int) (scrH / 12);
				

			} else {
				// The step is reset before leaving so the next zoom animation starts small again.
				zoomStepX = (int) (scrW / 12);
				zoomStepY = (int) (scrH / 12);
				saveZoomSection(baseX, baseY, true);
				// 缩放地图后要加载的点
				loadNewPic(baseX, baseY);
				showMap = true;
			}
		}
	}

	private void showZoomOutByBtn() {

		if (scrBitmap != null) {

			int orginX = baseX / 256;
			int orginY = baseY / 256;
			for (int x = onex; x <= overx; x++) {
				for (int y = oney; y <= overy; y++) {
					// Placeholder tiles fill the border the shrinking snapshot uncovers.
					canvas.drawBitmap(bmNopic, (orginX + x) * picLen - baseX + midScrX,
							(orginY + y) * picLen - baseY + midScrY, null);
				}
			}
			// The snapshot is inset by half the step on each side, so it shrinks toward the
			// centre.
			canvas.drawBitmap(scrBitmap, null, new Rect(zoomStepX / 2, zoomStepY / 2, scrW - zoomStepX
					/ 2, scrH - zoomStepY / 2), null);
			if (zoomStepX < (int) (scrW / 2)) {
				zoomStepX = zoomStepX + (int) (scrW / 12);
				zoomStepY = zoomStepY + (int) (scrH / 12);
			} else {
				zoomStepX = (int) (scrW / 12);
				zoomStepY = (int) (scrH / 12);
				saveZoomSection(baseX, baseY, false);
				// 缩放地图后要加载的点
				loadNewPic(baseX, baseY);
				showMap = true;
		}
		}

	}

	// 显示两手指缩放的动画效果
	private void showZoomByTwoPt() {
		if (scrBitmap != null) {
			for (int i = 0; i < countX; i++) {
				for (int j = 0; j < countY; j++) {
					canvas.drawBitmap(bmNopic, i * 256, j * 256, null);
				}
			}

			canvas.drawBitmap(scrBitmap, null, new Rect((int) zoomBX, (int) zoomBY, (int) zoomW
					+ (int) zoomBX, (int) zoomH + (int) zoomBY), null);
			Log.i("onTouchEvent", "缩放!!!!----");
		}
	}

	// [显示Mark]
	private void displayMark() {
		// The mark is drawn only for levels 1 to 5 and only when a name is set.
		if (level < 1 || level > 5 || entityName == null)
			return;
		synchronized (entityName) {

		// 先画到图层
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(30);
			int strW = getStringWidth(entityName);
			// ptMark is stored at the finest scale; dividing by divider and subtracting the screen
			// origin gives screen pixels.
			int mx = ptMark.x / divider - (baseX - midScrX);
			int my = ptMark.y / divider - (baseY - midScrY);
		// Layout: around-button left of the label, label centred on the mark, pin below, bus
		// button to the right.
		if (isClickAroundArea) {
			canvas.drawBitmap(bmAroundPress, null,
					new Rect(mx - strW / 2 - 78, my - 59, mx - strW / 2 - mapCount, my - 11),
					null);
		} else {
			canvas.drawBitmap(bmAround, null, new Rect(mx - strW / 2 - 78, my - 59, mx - strW
					/ 2 - mapCount, my - 11), null);
		}
		if (isClickMarkArea) {
			canvas.drawBitmap(bmMarkMidPress, null,
					new Rect(mx - strW / 2 - mapCount, my - 59, strW / 2 + mx
							+ mapCount, my - 11), null);
		} else {
			canvas.drawBitmap(bmMarkMid, null, new Rect(mx - strW / 2 - mapCount, my - 59, strW / 2
					+ mx + mapCount, my - 11), null);
		}
		canvas.drawBitmap(bmMarkDown, null,
				new Rect(mx - 6, my - 12, mx + 7, my), null);
		if (isClickBusArea) {
			canvas.drawBitmap(bmBusPress, null,
					new Rect(strW / 2 + mx + mapCount, my - 59, strW / 2 + mx
							+ 76, my - 11), null);
		} else {
			canvas.drawBitmap(bmBus, null, new Rect(strW / 2 + mx + mapCount, my - 59, strW / 2
					+ mx + 76, my - 11), null);
		}

			// 最后再画文字
			if (entityName != null) {
				canvas.drawText(entityName, mx - strW / 2, my - 29, mPaint);
		}
		
		}
	}

	// 标识绘制
	private void displayFlags() {
		synchronized (entityPts) {
			int x,y;
			//所有标识
			int len = entityPts.size();
			
			for(int i = 1;i<=len ;i++){
				// competeValue4flag is read with the same index, so it must hold one value per
				// entry in entityPts.
				x = entityPts.get(i-1).x/divider;
				y = entityPts.get(i-1).y/divider;
				
				// Strict bounds: points exactly on the screen edge are not drawn.
				if ((baseX-midScrX<x && x<baseX+midScrX) && (baseY-midScrY<y && y<baseY+midScrY)) {//判断标点坐标是否落在显示区域
					int competeValue = competeValue4flag.get(i-1).intValue();
					Bitmap bm = null;
					// Bands: 100 and up flag1, 90-99 flag2, 80-89 flag3, 70-79 flag4, 60-69 flag5,
					// anything lower flag6.
					if (competeValue>=100) {//旗子显示
						bm = flag1;
					}else if (90<=competeValue && competeValue<100) {
						bm = flag2;
					}else if (80<=competeValue && competeValue<90) {
						bm = flag3;
					}else if (70<=competeValue && competeValue<80) {
						bm = flag4;
					}else if (60<=competeValue && competeValue<70) {
						bm = flag5;
					}else {
						bm = flag6;
					}

					try {
						// The 32 px upward offset keeps the flag image above its point.
						canvas.drawBitmap(bm, x + 0 - (baseX - midScrX), y - 32 - (baseY - midScrY), null);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						System.gc();
					}
				}
			}

			// 移动第一个标点到正中间
			if (entityPtsMove) {
				
				// While entityPtsMove is set, entityPts must not be empty, since get(0) is read
				// each frame until the base reaches the first point.
				x = entityPts.get(0).x/divider;
				y = entityPts.get(0).y/divider;
				
				moveToMid(new Point(x, y));
				
				if (x==baseX && y==baseY) {
					entityPtsMove = false;
				}
			}
		}
	}


	
	/**
	 * Only a successful reqId 24 is forwarded to the background handler; other successes are
	 * ignored, and failures are reported through their error code.
	 */
	private class MapViewResponse implements Interfaces.IServerResponseListener {

		@Override
		public void handleResponse(int reqId, boolean result) {
			if (result) {
				switch (reqId) {
				case 24:// 地图标识返回
					mThreadHandler.sendEmptyMessage(reqId);
					break;
				default:
					break;
				}
			} else {
				int statusCode = mapData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(context, statusCode);
			}
		}
	}

}
