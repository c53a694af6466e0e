/*
 * Draws a pannable, zoomable tiled map on a SurfaceView and turns touches into pans, zooms and
 * taps on map features. A render thread repeatedly draws the 256-pixel tiles around baseX/baseY
 * from the MapPic cache. It then draws flags or entity icons, the selected-feature callout and the
 * location marker; a tile missing from the cache gets a placeholder and is requested from a Looper
 * thread whose ServerHandler fetches it through OcnMapNet. Zooming, by buttons or a pinch,
 * snapshots the screen into scrBitmap, animates it and changes level, each level halving the
 * coordinates of the one below, then cuts provisional tiles from the snapshot until fresh ones
 * load. A tap converts the screen point to level-1 coordinates and searches the loaded hot-spot
 * polygons for a name, and the callout's buttons open other screens. Much state is static and
 * shared across threads: level, the grid bounds, the mark and the entity/flag lists, which drawing
 * locks through entityPts.
 */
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.seltara.bean.Organize;
import com.seltara.common.Interfaces;
import com.seltara.common.OrganizeData;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.map.AroundSearchActivity;
import com.seltara.map.BusSearchActivity;
import com.seltara.map.EntityInfoActivity;
import com.seltara.map.LineOfSiteActivity;
import com.seltara.map.R;
import com.seltara.mapData.EntityData;
import com.seltara.mapData.EntityMark;
import com.seltara.mapData.JsData;
import com.seltara.mapData.MapPic;
import com.seltara.mapData.OcnMapConstant;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapData.OcnMapJs;
import com.seltara.mapData.PicData;
import com.seltara.net.OcnMapNet;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class OcnMapView extends SurfaceView implements SurfaceHolder.Callback, Runnable, View.OnTouchListener,
		GestureDetector.OnGestureListener {

	private final String tag = "TestOcnMapView";
	private SurfaceHolder mSurfaceHolder = null;

	private GestureDetector mGestureDetector = null;
	// 循环标志位
	private boolean mbLoop = false;
	/**
	 * True while tiles are drawn normally; false while a zoom animation or pinch shows scrBitmap
	 * instead, which also blocks dragging and further button zooms.
	 */
	private boolean showMap = true;
	private boolean isClickAroundArea = false;
	private boolean isClickMarkArea = false;
	private boolean isClickBusArea = false;
	/**
	 * When true, displayFlags or displayEntitys pans toward the first point each frame; it turns
	 * false once the base equals that point.
	 */
	private boolean entityPtsMove = true;
	// 地图显示模式
	private int mode = OcnMapConstant.DRAG_MODE;
	/**
	 * Chooses which animation displayMap runs while showMap is false; -1 or any unlisted value
	 * makes the next frame return to plain tiles.
	 */
	private int zoomType = -1; // 缩放类型

	// 静态图片
	private Bitmap bmNopic = null;
	/**
	 * Snapshot of the screen taken before a zoom; the animations stretch it and getZoomSection
	 * cuts provisional tiles from it.
	 */
	private Bitmap scrBitmap = null;
	private Bitmap bmMarkMid = null;
	private Bitmap bmMarkMidPress = null;
	private Bitmap bmMarkDown = null;
	private Bitmap bmAround = null;
	private Bitmap bmAroundPress = null;
	private Bitmap bmBus = null;
	private Bitmap bmBusPress = null;
	private Bitmap bmLoc = null;

	/**
	 * Screen width and height in pixels, set in init; the height is the reported screen height
	 * less 80 pixels.
	 */
	public static int scrW = 480;
	public static int scrH = 800;
	/**
	 * Zoom level: coordinates at level L are level-1 coordinates divided by 2 to the power L-1, so
	 * a larger level shows more area. Static, so getLevel and the static helpers read the same
	 * value.
	 */
	private static int level = 2;
	/**
	 * Kept equal to 2^(level-1), e.g. 8 at level 4; divides level-1 flag positions down to the
	 * current level.
	 */
	private static int divider = 2;
	/**
	 * Tile counts from setShowbitMapCount; the tile loops and mapCount are sized from them.
	 */
	private static int countX;
	private static int countY;
	private static Bitmap flag1;
	private static Bitmap flag2;
	private static Bitmap flag3;
	private static Bitmap flag4;
	private static Bitmap flag5;
	private static Bitmap flag6;
	/**
	 * Map pixel, at the current level, shown at the screen centre (midScrX, midScrY); a map x is
	 * drawn at screen x = mapX - baseX + midScrX.
	 */
	private int baseX = 563741;
	private int baseY = 557867;
	private int midScrX = 350;
	private int midScrY = 400;
	/**
	 * Tile offsets, relative to the tile under baseX/baseY, of the first and last columns and rows
	 * drawn; set by setShowbitMapCount.
	 */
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
	/**
	 * Created on mThread once its Looper is prepared; volatile because the render thread reads it,
	 * and displayMapPic sends nothing while it is still null.
	 */
	private volatile ServerHandler mThreadHandler = null;
	private MapViewResponse mapViewResponse = null;

	private Thread mThread = null;
	private Thread mRenderThread = null;
	private JSONObject ocnXy = null;
	/**
	 * Location marker at the current level; Integer.MAX_VALUE in both coordinates means no marker.
	 */
	private Point ptLoc = null;
	/**
	 * Last located position at level 1 from the server reply; (0, 0) means none yet, and each zoom
	 * re-derives ptLoc from it.
	 */
	private int locX = 0, locY = 0;
	private int mapId = 1;
	/**
	 * Per-frame growth of the button-zoom animation, reset to one twelfth of the screen after each
	 * animation.
	 */
	private int zoomStepX = 40;
	private int zoomStepY = 71;

	/**
	 * Set when a location arrives; displayLoc then pans toward ptLoc each frame until baseX/baseY
	 * reach it.
	 */
	public static boolean isMove = false;
	private static boolean entityMove = false;
	/**
	 * Flag mode: when true, entityPts holds level-1 organisation positions drawn as flags instead
	 * of entity icons.
	 */
	private static boolean flag = false; // 控制显示标识状态
	/**
	 * Anchor of the callout at the current level; entity and flag selections place it 58 pixels
	 * above the point, taps place it at the tap.
	 */
	private static Point ptMark = new Point();
	/**
	 * Shared by the render, UI and loader threads; drawing and setEntityPts lock on the list
	 * itself.
	 */
	public static ArrayList<EntityMark> entityPts = new ArrayList<EntityMark>();
	/**
	 * Compete value of each flag, at the same index as its entry in entityPts; addFlag appends to
	 * both.
	 */
	public static ArrayList<Integer> competeValue4flag = new ArrayList<Integer>();
	private static String entityName = null;
	private static int entityId = 0;
	private static int entityType = OcnMapConstant.ENTITY_ACT_TYPE;
	private String busId = "";// 指定公交车id
	/**
	 * (countX + 1) * (countY + 1): the number of hot-spot slots getClickName scans; displayMark
	 * and the hit tests also use it as a pixel margin around the callout text.
	 */
	private int mapCount;
	private OcnMapView mapView;
	/**
	 * Tile side in pixels; much of the code uses the literal 256 for the same size.
	 */
	private int picLen = 256;

	/**
	 * Screen point of the last ACTION_DOWN that hit no callout button or point; ACTION_UP treats a
	 * release within 4 pixels of it as a tap.
	 */
	private int clickX = 0, clickY = 0;
	// 移屏动作机制参数
	private float moveStartX = 0, moveStartY = 0;
	private float oldDist = 0;
	private float newDist = 0;
	private float oldMidX = 0, oldMidY = 0;// 设置参数作为触点的中点坐标
	private float newMidX = 0, newMidY = 0;// 设置参数作为触点的中点坐标
	/**
	 * Pinch scale newDist/oldDist, clamped to 0.5..2 while moving; ACTION_POINTER_UP reads it to
	 * choose zoom out (below 0.8), zoom in (above 1.3) or neither.
	 */
	private float scale = 1;
	/**
	 * Top-left and size of the rectangle showZoomByTwoPt stretches scrBitmap into, recomputed from
	 * the pinch on each move.
	 */
	private float zoomBX = 0;// [缩放触控]
	private float zoomBY = 0;
	private float zoomW = 0;
	private float zoomH = 0;
	private int oldLevel = 4;

	/**
	 * Registers for surface callbacks and starts the loader thread before any surface exists.
	 */
	public OcnMapView(Context context, AttributeSet as) {
		super(context, as);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);

		mGestureDetector = new GestureDetector(this);
		setFocusable(true);
		mbLoop = true;
		this.context = context;

		// init casts context to Activity for the screen size and settings, so the view must be
		// built with an Activity.
		init();

		// 后台线程上的消息循环
		mThread = new Thread(new Runnable() {
			public void run() {
				// Looper.prepare must come before the Handler is created so it binds to this
				// thread; loop() then blocks, handling tile and location messages until the Looper
				// is quit.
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
		// The screen size and tile counts come first: the tile and hot-spot pools are sized from them.
		scrW = PublicFunctions.getScreenSize((Activity) context, true);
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
		// E.g. with a 480 x 720 area, countX = 3 and countY = 4, so mapCount = 4 * 5 = 20.
		mapCount = (countX + 1) * (countY + 1);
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
		// When this view carries the id map_view, findViewById returns the view itself, which
		// becomes its own touch listener.
		mapView = (OcnMapView) findViewById(R.id.map_view);
		mapView.setOnTouchListener(this);
		mapView.setLongClickable(true);

		// [屏幕双缓存区]
		scrBitmap = Bitmap.createBitmap(scrW, scrH, Bitmap.Config.ARGB_8888);
		// 定位点默认不显示
		ptLoc = new Point();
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
		// Switching maps drops all cached tiles and restarts from the saved base point: level 4
		// for map 1, otherwise level 3, with divider 8 or 4 to match.
		if (mapId != setting.getCurMapId()) {
			mapPic.resetPicDatas();
			mapId = setting.getCurMapId();
			baseX = setting.getCurBaseX();
			baseY = setting.getCurBaseY();
			if (mapId == 1) {
				level = 4;
				divider = (int) Math.pow(2d, (level - 1));
			} else {
				level = 3;
				divider = (int) Math.pow(2d, (level - 1));
			}
			entityName = null;
			ptLoc.x = Integer.MAX_VALUE;
			ptLoc.y = Integer.MAX_VALUE;
		}
		// A new render thread starts each time a surface is created; surfaceDestroyed ends its
		// loop and joins it.
		mRenderThread = new Thread(this);
		mRenderThread.start();
		Log.i(tag, "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mbLoop = false;
		// The surface may not be drawn on once this returns: the render thread ends its frame first.
		try {
			if (mRenderThread != null) mRenderThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Log.i(tag, "surfaceDestroyed");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Screens lend the view to each other, so it is detached on the way too; the loader's
		// Looper ends only once the screen that built the view is gone.
		if (((Activity) context).isDestroyed() && mThreadHandler != null) {
			mThreadHandler.getLooper().quit();
		}
	}

	@Override
	public void run() {
		// The loop ends at the next check after mbLoop goes false, which happens on ACTION_DOWN
		// and in surfaceDestroyed.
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
		// lockCanvas returns null when the surface cannot be drawn on; nothing is drawn that
		// frame.
		canvas = mSurfaceHolder.lockCanvas();

		if (mSurfaceHolder != null && canvas != null) {
			// Draw order sets the layering: tiles, then flags or (outside flag mode) entity icons,
			// then the callout, then the location marker on top.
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
		// Index of the tile holding the base point, e.g. baseX 1000 gives column 3, which spans
		// pixels 768..1023.
		int orginX = bX / 256;
		int orginY = bY / 256;
		// Normal mode draws columns onex..overx and rows oney..overy around that tile and skips
		// the animations.
		if (showMap) {
			for (int x = onex; x <= overx; x++) {
				for (int y = oney; y <= overy; y++) {
					displayMapPic(orginX + x, orginY + y);
				}
			}
			return;
		}

		switch (zoomType) {
		case OcnMapConstant.ZOOM_OUT_BY_BUTTON:
			// [缩放动态效果]
			showZoomOutByBtn();
			break;
		case OcnMapConstant.ZOOM_IN_BY_BUTTON:
			// [缩放动态效果]
			showZoomInByBtn();

			break;
		case OcnMapConstant.ZOOM_BY_TWO_POINT:
			showZoomByTwoPt();

			break;
		// Unknown zoom type: this frame draws no tiles and the next one shows them again.
		default:
			showMap = true;
		}
	}

	private void displayMapPic(int ocnX, int ocnY) {
		// A cached tile is drawn at its stored drawX/drawY shifted by the screen origin; a missing
		// one gets the placeholder at its grid position.
		PicData picData = mapPic.getPic(ocnX, ocnY);

		if (picData != null && picData.pic != null) {
			canvas.drawBitmap(picData.pic, picData.drawX - baseX + midScrX, picData.drawY - baseY + midScrY,
					null);
		} else {
			canvas.drawBitmap(bmNopic, ocnX * picLen - baseX + midScrX, ocnY * picLen - baseY + midScrY, null);
			// A load request is sent only for a tile not yet requested, once the loader thread has
			// its handler; arg1 carries the level, arg2 the slot index, obj the tile position.
			if (mThreadHandler != null && !mapPic.checkPicIdx(ocnX, ocnY)) {
				// -1 means no cache slot was given to this tile, so no request is sent and the
				// placeholder stays.
				int newPicIdx = mapPic.getNewPicIdx(ocnX, ocnY, baseX, baseY);
				if (newPicIdx != -1) {
					Point pt = new Point();
					pt.x = ocnX;
					pt.y = ocnY;
					Message msg = mThreadHandler.obtainMessage(OcnMapConstant.REQ_GET_DATA, level,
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
			// Each frame enlarges the snapshot by zoomStep on every side; on a 480-wide screen the
			// margin goes 40, 80, ... 240, and at 240 the snapshot spans 960 pixels, twice the
			// screen, after which the step resets.
			if (zoomStepX < scrW / 2) {
				zoomStepX = zoomStepX + scrW / 12;
				zoomStepY = zoomStepY + scrH / 12;
				

			} else {
				zoomStepX = scrW / 12;
				zoomStepY = scrH / 12;
				// The last frame stores provisional tiles cut from the doubled snapshot at the new
				// level; loadNewPic then fetches real tiles for the same grid.
				saveZoomSection(baseX, baseY, true);
				// 缩放地图后要加载的点
				loadNewPic(baseX, baseY);
				showMap = true;
			}
		}
	}

	private void showZoomOutByBtn() {

		if (scrBitmap != null) {

			// Placeholders fill the area the shrinking snapshot no longer covers.
			int orginX = baseX / 256;
			int orginY = baseY / 256;
			for (int x = onex; x <= overx; x++) {
				for (int y = oney; y <= overy; y++) {
					canvas.drawBitmap(bmNopic, (orginX + x) * picLen - baseX + midScrX,
							(orginY + y) * picLen - baseY + midScrY, null);
				}
			}
			// The snapshot is inset by half a step on each side; at the final step of 240 on a 480
			// screen it is 240 wide, half the screen.
			canvas.drawBitmap(scrBitmap, null, new Rect(zoomStepX / 2, zoomStepY / 2, scrW - zoomStepX
					/ 2, scrH - zoomStepY / 2), null);
			if (zoomStepX < scrW / 2) {
				zoomStepX = zoomStepX + scrW / 12;
				zoomStepY = zoomStepY + scrH / 12;
			} else {
				zoomStepX = scrW / 12;
				zoomStepY = scrH / 12;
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
			// These placeholders are laid out from the screen's top-left in 256-pixel cells, not
			// from map tile positions.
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
		// No callout outside levels 1..5 or with nothing selected.
		if (level < 1 || level > 5 || entityName == null)
			return;
		synchronized (entityName) {

		// 先画到图层
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(30);
			// Text width sets the callout: the middle bubble spans the text plus mapCount pixels
			// each side, the around button sits to its left and the bus button to its right.
			int strW = getStringWidth(entityName);
			// ptMark is stored at the current level, as the hit tests read it; subtracting the
			// screen origin gives screen pixels.
			int mx = ptMark.x - (baseX - midScrX);
			int my = ptMark.y - (baseY - midScrY);
		// The pressed bitmap shows while the finger that went down on that button stays down.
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
		// Pointer below the bubble, its tip at the anchor.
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
		// Flag positions are level-1 coordinates, divided down to the current level for both the
		// visibility test and the draw.
		synchronized (entityPts) {
			int x,y;
			//所有标识
			int len = entityPts.size();
			
			for(int i = 1;i<=len ;i++){
				x = entityPts.get(i-1).x/divider;
				y = entityPts.get(i-1).y/divider;
				
				if ((baseX-midScrX<x && x<baseX+midScrX) && (baseY-midScrY<y && y<baseY+midScrY)) {//判断标点坐标是否落在显示区域
					// Buckets of ten: 100 or more gives flag1, 90..99 flag2, and so on to flag5
					// for 60..69; anything lower, including negatives, gives flag6. E.g. 85
					// selects flag3.
					int competeValue = competeValue4flag.get(i-1).intValue();
					Bitmap bm = null;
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
						// Each flag is drawn with its top-left 32 pixels above its point.
						canvas.drawBitmap(bm, x + 0 - (baseX - midScrX), y - 32 - (baseY - midScrY), null);
					} catch (OutOfMemoryError e) {
						// An out-of-memory error drops this one flag for the frame instead of
						// ending the render thread.
						e.printStackTrace();
						System.gc();
					}
				}
			}

			// 移动第一个标点到正中间
			if (entityPtsMove && len > 0) {
				
				// Centring stops once the base equals the first flag; setEntityPts with enPtsMove
				// true turns it back on.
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
	 * Receives OcnMapNet results: a successful location reply is passed to the loader thread,
	 * where ServerHandler reads it, and any failure shows the message for its status code.
	 */
	private class MapViewResponse implements Interfaces.IServerResponseListener {

		@Override
		public void handleResponse(int reqId, boolean result) {
			if (result) {
				switch (reqId) {
				case OcnMapConstant.REQ_OCNXY:// 地图标识返回
					// The request id doubles as the message code ServerHandler switches on.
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


	/**
	 * Entity points are already at the current level, converted in setEntityPts. Each icon is
	 * chosen by list position through posToImg, decoded on each draw and placed 21 pixels left and
	 * 56 above its point, the same box ptInEntityPtArea tests.
	 */
	private void displayEntitys(ArrayList<EntityMark> pts) {
		int len = pts.size();
		for (int i = 1; i <= len; i++) {
			try {
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						PublicFunctions.posToImg(i - 1));
				canvas.drawBitmap(bm, pts.get(i - 1).x - 21
						- (baseX - midScrX),
						pts.get(i - 1).y - 56 - (baseY - midScrY), null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}

		// pts is not empty here, since onViewDraw calls this only with a non-empty list.
		if (entityPtsMove) {
			moveToMid(new Point(pts.get(0).x, pts.get(0).y));
			if (pts.get(0).x == baseX && pts.get(0).y == baseY) {
				entityPtsMove = false;
			}
		}
	}

	private void displayLoc() {

		if (ptLoc.x != Integer.MAX_VALUE || ptLoc.y != Integer.MAX_VALUE) {

			if (ptLoc != null) {
				if (ptLoc.x != Integer.MAX_VALUE
						|| ptLoc.y != Integer.MAX_VALUE) {
					// The marker bitmap is drawn 71 pixels up and left of the location.
					canvas.drawBitmap(bmLoc, ptLoc.x - 71
							- (baseX - midScrX), ptLoc.y - 71
							- (baseY - midScrY), null);
				}
			}

			// Panning toward the location stops once the base reaches it exactly.
			if (isMove) {
				moveToMid(ptLoc);
				Log.i("isMove", "isMove is true");
				if (ptLoc.x == baseX && ptLoc.y == baseY) {
					isMove = false;
				}
			}
		}

	}

	/**
	 * Moves the base one step toward pt on each axis: a target more than half a screen away is
	 * first jumped so it sits at the screen edge, then the base steps 40 pixels per frame and
	 * snaps when within 40. E.g. baseX 1000, midScrX 240, pt.x 1500 gives 1260, then 1300, 1340,
	 * ... 1460, then 1500.
	 */
	private void moveToMid(Point pt) {

		if (baseX + midScrX < pt.x) {
			baseX = pt.x - midScrX;
		} else if (baseX - midScrX > pt.x) {
			baseX = pt.x + midScrX;
		} else if (baseX + 40 < pt.x) {
			baseX += 40;
		} else if (baseX - 40 > pt.x) {
			baseX -= 40;
		} else {
			baseX = pt.x;
		}

		if (baseY + midScrY < pt.y) {
			baseY = pt.y - midScrY;
		} else if (baseY - midScrY > pt.y) {
			baseY = pt.y + midScrY;
		} else if (baseY + 40 < pt.y) {
			baseY += 40;
		} else if (baseY - 40 > pt.y) {
			baseY -= 40;
		} else {
			baseY = pt.y;
		}

	}

	private int getStringWidth(String str) {
		return (int) mPaint.measureText(str);
	}

	/**
	 * Fills the (countX + 1) x (countY + 1) grid around the new base with tiles cut from
	 * scrBitmap; the first tile getZoomSection cannot make, being outside the snapshot or out of
	 * memory, ends the whole fill.
	 */
	private void saveZoomSection(int bX, int bY, boolean isZoomIn) {
		int oX, oY;

		oX = bX / 256;
		oY = bY / 256;

		for (int i = 0; i <= countX; i++) {
			for (int j = 0; j <= countY; j++) {
				Bitmap bm = getZoomSection(onex + oX + i, oney + oY + j, bX,
						bY, isZoomIn);
				if (bm == null) {
					return;
				}
				int idx = mapPic.getNewPicIdx(onex + oX + i, oney + oY + j, bX,
						bY);
				mapPic.addNewPic(bm, onex + oX + i, oney + oY + j, idx);
			}
		}

	}

	/**
	 * As saveZoomSection, but snapshot coverage is tested around (midX, midY) while cache slots
	 * are still given relative to (bX, bY).
	 */
	private void saveZoomByTwoPtSection(int bX, int bY, int midX, int midY,
			boolean isZoomIn) {
		int oX, oY;

		oX = bX / 256;
		oY = bY / 256;

		for (int i = 0; i <= countX; i++) {
			for (int j = 0; j <= countY; j++) {
				Bitmap bm = getZoomSection(onex + oX + i, oney + oY + j, midX,
						midY, isZoomIn);
				if (bm == null) {
					return;
				}
				int idx = mapPic.getNewPicIdx(onex + oX + i, oney + oY + j, bX,
						bY);
				mapPic.addNewPic(bm, onex + oX + i, oney + oY + j, idx);
			}
		}

	}

	/**
	 * Returns null when the tile lies outside what the resized snapshot covers: a scrW*2 x scrH*2
	 * area around (bX, bY) when zooming in, scrW/2 x scrH/2 when zooming out.
	 */
	private Bitmap getZoomSection(int ocnX, int ocnY, int bX, int bY,
			boolean isZoomIn) {
		Bitmap bm;
		Canvas cvZS;

		if (!isZoomIn && !isInRect(ocnX, ocnY, bX, bY, scrW / 2, scrH / 2)) {
			bm = null;
		} else if (isZoomIn && !isInRect(ocnX, ocnY, bX, bY, scrW * 2, scrH * 2)) {
			bm = null;
		} else {
			try {
				bm = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				return null;
			}

			cvZS = new Canvas(bm);

			if (isZoomIn) {
				// The snapshot is drawn doubled, 2*scrW wide and centred on baseX at the new
				// level, offset so the tile's own corner is at (0, 0).
				cvZS.drawBitmap(scrBitmap, null, new Rect(baseX - scrW - ocnX
						* 256, baseY - scrH - ocnY * 256, baseX + scrW - ocnX
						* 256, baseY + scrH - ocnY * 256), null);
			} else {
				// Zooming out, the snapshot covers only part of some tiles, so the placeholder
				// fills the tile first.
				cvZS.drawBitmap(bmNopic, 0, 0, null);
				cvZS.drawBitmap(scrBitmap, null, new Rect(baseX - scrW / 4
						- ocnX * 256, baseY - scrH / 4 - ocnY * 256, baseX
						+ scrW / 4 - ocnX * 256, baseY + scrH / 4 - ocnY * 256),
						null);
			}

			cvZS.save();
			cvZS.restore();
		}

		return bm;
	}

	public static int getLevel() {
		return level;
	}

	/**
	 * True when the tile spanning 256 pixels from ocnX*256 overlaps the rW x rH rectangle centred
	 * on (rBx, rBy); touching edges do not count. E.g. tile 2 (512..768) against centre 600, width
	 * 240 (480..720) overlaps.
	 */
	private boolean isInRect(int ocnX, int ocnY, int rBx, int rBy, int rW, int rH) {
		boolean isIn = false;

		isIn = ocnX * 256 < rW / 2 + rBx && ocnY * 256 < rH / 2 + rBy
				&& (ocnX + 1) * 256 > rBx - rW / 2 && (ocnY + 1) * 256 > rBy - rH / 2;

		return isIn;
	}

	/**
	 * Requests every tile of the grid around (bX, bY), each on its own thread; slots run column by
	 * column, e.g. with countY = 4, i = 1 and j = 2 give slot 7.
	 */
	private void loadNewPic(int bX, int bY) {
		int oX, oY;

		oX = bX / 256;
		oY = bY / 256;

		Log.i("loadNewPic", "oX = " + oX + "; oY = " + oY + ";countX="
				+ countX + ";countY=" + countY);

		for (int i = 0; i <= countX; i++) {
			for (int j = 0; j <= countY; j++) {
				Point pt = new Point();
				pt.x = onex + oX + i;
				pt.y = oney + oY + j;
				getNewPic(pt, level, (countY + 1) * i + j);
			}
		}

	}

	/**
	 * Does on a new thread what ServerHandler does for REQ_GET_DATA: fetch the tile at level lv,
	 * then at levels 3..5 fetch hot-spot data for the level-5 area holding the tile if not yet
	 * held. The level test and area lookups read the static level when the thread runs, not lv.
	 */
	private void getNewPic(final Point bmIdx, final int lv,
			final int newPicIdx) {

		new Thread() {
			@Override
			public void run() {
				super.run();

				mapNet.loadOcnPics(bmIdx, mapId, lv, newPicIdx);

				if (level >= 3 && level <= 5) {
					Point lv5pt = mapNet.getLv5AreaIdx(bmIdx.x, bmIdx.y, level);

					if (!mapJs.checkJsIdx(lv5pt)) {
						Point lv5BasePt = mapNet.getLv5AreaIdx(baseX / 256,
								baseY / 256, level);
						int newJsIdx = mapJs.getAddJsIdx(lv5pt, lv5BasePt);

						if (newJsIdx != -1) {
							mapNet.loadOcnJs(lv5pt, mapId, lv, newJsIdx);
						}
					}
				}

			}
		}.start();

	}

	/**
	 * Adds the screen origin to turn the touch into map pixels at the current level, then tests
	 * the bubble box: text half-width plus mapCount each side, 64 to 16 pixels above the anchor.
	 */
	private boolean ptInMarkArea(float x, float y) {
		int strW = getStringWidth(entityName);
		float fx = x + (baseX - midScrX);
		float fy = y + (baseY - midScrY);
		return fx > ptMark.x - strW / 2 - mapCount
				&& fx < ptMark.x + strW / 2 + mapCount && fy > ptMark.y - 64
				&& fy < ptMark.y - 16;
	}

	/**
	 * Box left of the bubble, from 78 to mapCount pixels beyond the text's left half-width, at the
	 * same height.
	 */
	private boolean ptInAroundArea(float x, float y) {
		int strW = getStringWidth(entityName);
		float fx = x + (baseX - midScrX);
		float fy = y + (baseY - midScrY);
		return fx > ptMark.x - strW / 2 - 78
				&& fx < ptMark.x - strW / 2 - mapCount && fy > ptMark.y - 64
				&& fy < ptMark.y - 16;
	}

	/**
	 * Box right of the bubble, from mapCount to 76 pixels beyond the text's right half-width, at
	 * the same height.
	 */
	private boolean ptInBusArea(float x, float y) {
		int strW = getStringWidth(entityName);
		float fx = x + (baseX - midScrX);
		float fy = y + (baseY - midScrY);
		return fx > ptMark.x + strW / 2 + mapCount
				&& fx < ptMark.x + strW / 2 + 76 && fy > ptMark.y - 64
				&& fy < ptMark.y - 16;
	}

	/**
	 * Returns the first point whose 42 x 56 icon box, centred horizontally and above the point,
	 * holds the touch, or -1.
	 */
	private int ptInEntityPtArea(ArrayList<EntityMark> pts, float x, float y) {
		int len;
		float fx, fy;

		fx = x + (baseX - midScrX);
		fy = y + (baseY - midScrY);
		len = pts.size();
		System.out.println("EntityMarkLen=" + len);
		for (int i = 0; i < len; i++) {
			if (fx >= pts.get(i).x - 21 && fx <= pts.get(i).x + 21
					&& fy >= pts.get(i).y - 56 && fy <= pts.get(i).y) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Same box test for flags, each level-1 position divided by divider first.
	 */
	private int ptInFlagPtArea(ArrayList<EntityMark> pts, float x, float y) {
		int len;
		float fx, fy;

		fx = x + (baseX - midScrX);
		fy = y + (baseY - midScrY);
		len = pts.size();
		for (int i = 0; i < len; i++) {
			if (fx >= pts.get(i).x / divider - 21
					&& fx <= pts.get(i).x / divider + 21
					&& fy >= pts.get(i).y / divider - 56
					&& fy <= pts.get(i).y / divider) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Ignored while an animation runs (showMap false). The snapshot is taken before level and base
	 * change so it shows the old view; if it runs out of memory the previous snapshot stays.
	 */
	public void setZoomOut() {
		// Level 7 is the widest view; zooming out past it is refused with a message.
		if (level != 7) {
			if (showMap) {
				try {
					scrBitmap = getScrMap();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				}
				showMap = false;

				isMove = false;

				zoomType = OcnMapConstant.ZOOM_OUT_BY_BUTTON;
				oldLevel = level;
				level++;
				divider = (int) Math.pow(2, level - 1);
				// Halving the base keeps the same place centred one level up, e.g. 1000 becomes
				// 500.
				baseX = baseX / 2;
				baseY = baseY / 2;
				Point p = new Point();
				// (0, 0) means no location yet; otherwise the level-1 location is converted afresh
				// into a new Point, since tansPoint changes the point it is given.
				if ((locX == 0) && (locY == 0)) {
					ptLoc.x = Integer.MAX_VALUE;
					ptLoc.y = Integer.MAX_VALUE;
				} else {
					p.x = locX;
					p.y = locY;
					ptLoc = tansPoint(p, level);
				}
			}
		} else {
			Toast.makeText(context, R.string.str_small_end, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Mirror of setZoomOut: level 2 is the closest view, and the base doubles, e.g. 500 becomes
	 * 1000.
	 */
	public void setZoomIn() {
		if (level == 2) {
			Toast.makeText(context, R.string.str_big_end, Toast.LENGTH_LONG)
					.show();
		} else {
			if (showMap) {
				try {

					scrBitmap = getScrMap();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				}
				showMap = false;

				isMove = false;

				zoomType = OcnMapConstant.ZOOM_IN_BY_BUTTON;
				oldLevel = level;
				level--;
				divider = (int) Math.pow(2, level - 1);
				baseX = baseX * 2;
				baseY = baseY * 2;
				Point p = new Point();
				if ((locX == 0) && (locY == 0)) {
					ptLoc.x = Integer.MAX_VALUE;
					ptLoc.y = Integer.MAX_VALUE;
				} else {
					p.x = locX;
					p.y = locY;
					ptLoc = tansPoint(p, level);
				}
			}
		}

	}

	/**
	 * Changes level at once, without the button animation, then shifts the halved base: it
	 * subtracts half the old pinch centre's offset from the screen middle and adds the centre's
	 * movement. E.g. scrW 480, baseX 1000, oldMidX 340, newMidX 300: 500 - 50 + 40 = 490.
	 */
	private void setZoomOutByTwoPt() {
		if (level == 7) {
			Toast.makeText(context, R.string.str_small_end, Toast.LENGTH_LONG)
					.show();
		} else {
			oldLevel = level;
			level++;
			divider = (int) Math.pow(2, level - 1);
			baseX = baseX / 2;
			baseY = baseY / 2;

			baseX = baseX - (int) (oldMidX - (scrW / 2)) / 2
					+ (int) (oldMidX - newMidX);
			baseY = baseY - (int) (oldMidY - (scrH / 2)) / 2
					+ (int) (oldMidY - newMidY);

			entityName = null;

			Point p = new Point();
			if ((locX == 0) && (locY == 0)) {
				ptLoc.x = Integer.MAX_VALUE;
				ptLoc.y = Integer.MAX_VALUE;
			} else {
				p.x = locX;
				p.y = locY;
				ptLoc = tansPoint(p, level);
			}

			// Provisional tiles are cut from the snapshot, coverage tested around (zoomBX -
			// scrW/4, zoomBY - scrH/4); real tiles are then requested for the new grid.
			saveZoomByTwoPtSection(baseX, baseY, (int) zoomBX - scrW / 4,
					(int) zoomBY - scrH / 4, false);
			loadNewPic(baseX, baseY);
		}
	}

	/**
	 * Doubles the base, then adds the old pinch centre's offset from the screen middle and the
	 * centre's movement. E.g. baseX 1000, scrW 480, oldMidX 340, newMidX 300: 2000 + 100 + 40 =
	 * 2140.
	 */
	private void setZoomInByTwoPt() {

		if (level == 2) {
			Toast.makeText(context, R.string.str_big_end, Toast.LENGTH_LONG)
					.show();
		} else {
			oldLevel = level;

			level--;
			divider = (int) Math.pow(2, level - 1);
			baseX = baseX * 2;
			baseY = baseY * 2;

			baseX = baseX + (int) (oldMidX - (scrW / 2))
					+ (int) (oldMidX - newMidX);
			baseY = baseY + (int) (oldMidY - (scrH / 2))
					+ (int) (oldMidY - newMidY);

			entityName = null;

			Point p = new Point();
			if ((locX == 0) && (locY == 0)) {
				ptLoc.x = Integer.MAX_VALUE;
				ptLoc.y = Integer.MAX_VALUE;
			} else {
				p.x = locX;
				p.y = locY;
				ptLoc = tansPoint(p, level);
			}

			saveZoomByTwoPtSection(baseX, baseY, (int) zoomBX - scrW,
					(int) zoomBY - scrH, true);
			loadNewPic(baseX, baseY);

		}
	}

	/**
	 * Renders the current tiles, placeholder where missing, into a new screen-sized bitmap placed
	 * as displayMapPic places them, with scrW/2 and scrH/2 as the centre. The allocation can throw
	 * OutOfMemoryError, which each caller catches.
	 */
	private Bitmap getScrMap() {
		Canvas cv;
		int orginX, orginY;
		int ocnX, ocnY;

		Bitmap newb = Bitmap.createBitmap(scrW, scrH, Bitmap.Config.ARGB_8888);
		cv = new Canvas(newb);

		orginX = baseX / 256;
		orginY = baseY / 256;

		PicData picData;

		for (int x = onex; x <= overx; x++) {
			for (int y = oney; y <= overy; y++) {
				ocnX = orginX + x;
				ocnY = orginY + y;
				picData = mapPic.getPic(ocnX, ocnY);
				if (picData != null && picData.pic != null) {

					cv.drawBitmap(picData.pic, picData.drawX - baseX + scrW
							/ 2, picData.drawY - baseY + scrH / 2, null);
				} else {

					cv.drawBitmap(bmNopic, ocnX * 256 - baseX + scrW / 2, ocnY
							* 256 - baseY + scrH / 2, null);
				}

			}
		}

		cv.save();
		cv.restore();

		return newb;
	}

	public Bitmap BitmapClipBitmap(Bitmap bitmap, int x, int y, int w, int h) {
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	/**
	 * 
	 * 触碰两点间距离
	 * 
	 */
	private float spacing(MotionEvent event) {
		// E.g. pointers at (0, 0) and (30, 40) are 50 apart.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 
	 * 取手势中心点
	 * 
	 */
	private float getMidX(MotionEvent event) {
		// E.g. pointer x values 100 and 300 give 200.
		float x = event.getX(0) + event.getX(1);
		return x / 2;
	}

	private float getMidY(MotionEvent event) {
		float y = event.getY(0) + event.getY(1);
		return y / 2;
	}
	
	/**
	 * Winding-number test. Each edge that crosses pt's row adds or removes one turn by the sign
	 * of its cross product; pt is inside when the total is not zero. With an empty array the loop
	 * never runs and the result is false.
	 */
	public static boolean checkInPloy(Point[] pts, Point pt)
	{
		// Only a zero total turns this false.
		boolean inside = true;		   // start by assuming the point is inside
	    int n = pts.length;        // the number of vertices
	    int wn = 0;                // winding number
	    int i, j;

	    // loop through all edges of the polygon
	    for (i = n-1, j = 0; j < n; i = j, j++) {    // edge from i to j
	        // Cross product of pt - Pi with the edge Pj - Pi: negative when pt is left of the edge
	        // from i to j, zero when on its line.
	        int cross = (pt.x - pts[i].x) * (pts[j].y - pts[i].y) - (pts[j].x - pts[i].x) * (pt.y - pts[i].y);
	        // Both endpoints are inclusive for the on-line test; a vertex at pt.y is counted only by
	        // the edge that runs on to a larger y, so the two edges meeting there count it once.
	        if (((pt.y >= pts[i].y) && (pt.y <= pts[j].y)) || ((pt.y <= pts[i].y) && (pt.y >= pts[j].y)))
	        {
	        	if (cross != 0 && pt.y == Math.max(pts[i].y, pts[j].y))
	        		continue;
	        	// E.g. square (0,0), (10,0), (10,10), (0,10): for pt (5,5) both vertical edges
	        	// give -50, wn ends at 2 and the result is true; for pt (15,5) they give -150 and
	        	// +50, wn is 0, false.
	        	if(cross<0)
	        		wn++;
	        	else if(cross>0)
	        		wn--;
	        	else //在线上
	        	{
		            // pt is on the edge's line; lying within the edge's bounding box puts it on
		            // the edge, which counts as inside at once.
		            if (((pt.y <= pts[i].y) && (pt.y >= pts[j].y)) && ((pt.x <= pts[i].x) && (pt.x >= pts[j].x))
		              ||((pt.y <= pts[i].y) && (pt.y >= pts[j].y)) && ((pt.x >= pts[i].x) && (pt.x <= pts[j].x))
		              ||((pt.y >= pts[i].y) && (pt.y <= pts[j].y)) && ((pt.x <= pts[i].x) && (pt.x >= pts[j].x))
		              ||((pt.y >= pts[i].y) && (pt.y <= pts[j].y)) && ((pt.x >= pts[i].x) && (pt.x <= pts[j].x)))
		            	return true;
	        	}
	        }
	    }

	    if (wn == 0)
	    	inside = false;

		return inside;
	}

	/**
	 * init already creates the listener, so this normally returns that one.
	 */
	public Interfaces.IServerResponseListener getResponse()
	{
		if(mapViewResponse == null) {
			mapViewResponse = new MapViewResponse();
		}
		return mapViewResponse;
	}
	/**
	 * Returns the centre converted to level-1 coordinates, e.g. base 100 at level 4 gives 800.
	 */
	public Point getBasePt()
	{
	    Point pt = new Point(baseX,baseY);
		Point ptLv1 = formatPoint(pt, level);
		return ptLv1;
	}
	/**
	 * Replaces the list under its lock with copies converted from level-1 to the current level, so
	 * the caller's marks keep their coordinates; enPtsMove decides whether the view pans to the
	 * first one.
	 */
	public void setEntityPts(ArrayList<EntityMark> pts, boolean enPtsMove)
	{
	    synchronized (entityPts) {
			entityPts.clear();
			entityPtsMove = enPtsMove;
			int len = pts.size();
			for (int i = 0; i < len; i++) {
				Point p = new Point(pts.get(i).x, pts.get(i).y);
				Point pt = tansPoint(p, level);
				EntityMark eMark = new EntityMark(pt.x, pt.y, pts.get(i).name,pts.get(i).id);
				entityPts.add(eMark);
				Log.i("setEntityPts", "setEntityPts -------------");
			}
	    }
	}
	/**
	 * Selects one feature from a level-1 point, placing the callout anchor 58 pixels above its
	 * converted position; tansPoint changes enPt itself.
	 */
	public static void setEntityData(Point enPt, String name,int id, int type)
	{
		Point pt = tansPoint(enPt, level);
		ptMark.x = pt.x;
		ptMark.y = pt.y - 58;
		entityName = name;
		entityId = id;
		entityType = type;
		entityMove = true;
		Log.i("setEntityData", "setEntityData -------------");
	}
	public void clearEntityMark()
	{
		entityName = null;
		entityPts.clear();
	}
	public void setBusId(String id)
	{
		busId = id;
	}

	// 判断点是否在多边形内（环绕数法，点在边上也算在内）
	public static boolean checkInPloy2(ArrayList<Double> Xs,ArrayList<Double> Ys, Point pt)
	{
        // Same test as checkInPloy on parallel coordinate lists; empty lists give false.
        int n=Xs.size();
        int bcs=0;       //binary crossing stage
        int i=n-1;
        for(int j=0;j<n;i=j++)
        {
            // The (int) cast truncates toward zero, so k is 0 whenever the exact product lies
            // strictly between -1 and 1, and that case takes the on-edge branch.
            int k=(int) ((pt.x-Xs.get(i))*(Ys.get(j)-Ys.get(i))-(Xs.get(j)-Xs.get(i))*(pt.y-Ys.get(i)));
            if (((pt.y>=Ys.get(i)) && (pt.y<=Ys.get(j))) || ((pt.y<=Ys.get(i)) && (pt.y>=Ys.get(j))))
            {
                // A vertex on pt's row counts only for the edge that runs on to a larger y.
                if (k != 0 && pt.y == Math.max(Ys.get(i), Ys.get(j)))
                    continue;
                if (k<0)
                {
                    bcs++;
                }
                else if(k>0)
                {
                    bcs--;
                }
                else if( ((pt.y<=Ys.get(i)) && (pt.y>=Ys.get(j)) && (pt.x<=Xs.get(i)) && (pt.x>=Xs.get(j)))
                    || ((pt.y<=Ys.get(i)) && (pt.y>=Ys.get(j)) && (pt.x>=Xs.get(i)) && (pt.x<=Xs.get(j)))
                    || ((pt.y>=Ys.get(i)) && (pt.y<=Ys.get(j)) && (pt.x<=Xs.get(i)) && (pt.x>=Xs.get(j)))
                    || ((pt.y>=Ys.get(i)) && (pt.y<=Ys.get(j)) && (pt.x>=Xs.get(i)) && (pt.x<=Xs.get(j))) )
                {
                    return true;
                }
            }
        }

        if(bcs==0)
            return false;
        else
            return true;
    }

	/**
	 * Converts a point at the given level to level 1 by doubling level-1 times, changing and
	 * returning the same Point; e.g. (100, 50) at level 4 becomes (800, 400).
	 */
	private Point formatPoint(Point pt, int level) {
		for (int i = 0; i < level - 1; i++) {
			pt.x = pt.x * 2;
			pt.y = pt.y * 2;
		}
		return pt;
	}
	/**
	 * Reverse of formatPoint with integer halving, so low bits are lost: 803 at level 4 becomes
	 * 401, 200, then 100. The argument itself is changed.
	 */
	private static Point tansPoint(Point pt, int level) {
		for (int i = 0; i < level - 1; i++) {
			pt.x = pt.x / 2;
			pt.y = pt.y / 2;
		}
		return pt;
	}

	/**
	 * Converts points given at level to the current OcnMapView.level in place, halving once per
	 * level up or doubling once per level down; e.g. from level 1 to level 4, x 800 becomes 100. A
	 * null list is returned as is.
	 */
	public static List<Point> getThisLevelArrayPoint(int level, List<Point> points) {
		if (points != null) {
			Point point=null;
			if(OcnMapView.level > level)
			{
				for (int i=0; i<points.size(); i++) {
					for (int j = 0; j < OcnMapView.level - level; j++) {
						point=points.get(i);
						point.x = (point.x) / 2;
						point.y = (point.y) / 2;
					}
					points.set(i, point);
				}
				Log.i("pointLevel", "PointLevel has changers" + "-------------------------------");
			}
			else{
				for (int i=0; i<points.size(); i++) {
					point=points.get(i);
					for (int j = 0; j < level - OcnMapView.level; j++) {
						point=points.get(i);
						point.x = (point.x) *2;
						point.y = (point.y) * 2;
					}
					points.set(i, point);
				}
				Log.i("pointLevel", "PointLevel has changers" + "+++++++++++++++++++++++++++++++++++");
			}
			return points;
		}
		return points;
	}

	/**
	 * 从地图数据中获取点击位置所在的热点区域，找到则返回区域名称，否则返回null
	 */
	private String getClickName(Point pt)
	{
		// pt is in level-1 coordinates. A slot is searched only if its bounds hold pt; the first
		// feature whose box strictly holds pt and whose polygon holds it wins, and its id and the
		// entity type are stored for the callout actions.
		for (int i = 0; i < mapCount; i++) {
			JsData jsdata = mapJs.getJsData(i);
			if (jsdata != null && jsdata.hotPots != null && pt.x >= jsdata.minX && pt.x <= jsdata.maxX
					&& pt.y >= jsdata.minY && pt.y <= jsdata.maxY) {
				for (int j = 0; j < jsdata.hotPots.size(); j++) {
					EntityData entitydata = jsdata.hotPots.get(j);
					if (pt.x > entitydata.minX && pt.x < entitydata.maxX && pt.y > entitydata.minY
							&& pt.y < entitydata.maxY && checkInPloy2(entitydata.Xs, entitydata.Ys, pt)) {
						String name = entitydata.name;
						entityId = entitydata.id;
						entityType = OcnMapConstant.ENTITY_ACT_TYPE;
						return name;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The centre is recomputed from the stored scrW and scrH, not from the width and height
		// passed here.
		System.out.println("scrW="+scrW);
    	midScrX = scrW / 2;
    	midScrY = scrH / 2;

		Log.i("surfaceChanged", "is in the surfaceChanged ------");
	}

	// 根据屏幕尺寸计算需要显示的地图块数（每块256像素）
	public static void setShowbitMapCount()
	{
		// Divides with rounding up, adds one, then spreads the span around 0. E.g. scrW 480: 2 + 1
		// = 3 (odd), onex -1, overx 1; scrH 720: 3 + 1 = 4 (even), oney -2, overy 2, so five rows
		// are drawn.
		BigDecimal parm = new BigDecimal(String.valueOf(256));
		BigDecimal bdx = new BigDecimal(String.valueOf(scrW)).divide(parm, RoundingMode.UP);
		BigDecimal bdy = new BigDecimal(String.valueOf(scrH)).divide(parm, RoundingMode.UP);
		countX = bdx.intValue() + 1;
		if (countX % 2 == 0) {
			onex = -(countX / 2);
			overx = -onex;
		}
		else {
			onex = -((countX - 1) / 2);
			overx = -onex;
		}
		countY = bdy.intValue() + 1;
		if (countY % 2 == 0) {
			oney = -(countY / 2);
			overy = -oney;
		}
		else {
			oney = -((countY - 1) / 2);
			overy = -oney;
		}
	}

	public static int getCountX()
	{
		return countX;
	}

	public static int getCountY()
	{
		return countY;
	}

	public static int getOnex()
	{
		return onex;
	}

	public static int getOney()
	{
		return oney;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		
		// Cases that break pass the event on to the gesture detector; early returns of true skip
		// it.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:

		// A second finger starts a pinch; fingers under 10 pixels apart are ignored.
		oldDist = spacing(event);

		if (oldDist < 10f)
		return true;

		// If getScrMap runs out of memory, the blank bitmap made just before stays as the
		// snapshot.
		scrBitmap = Bitmap
		.createBitmap(scrW, scrH, Bitmap.Config.ARGB_8888);
		try {
		scrBitmap = getScrMap();
		Log.i("MotionEvent", "MotionEvent.ACTION_POINTER_DOWN");
		} catch (OutOfMemoryError e) {
		e.printStackTrace();
		System.gc();
		}
		showMap = false;
		zoomType = OcnMapConstant.ZOOM_BY_TWO_POINT;
		// -1 tells the next drag move to take a fresh start point.
		moveStartX = -1;
		oldMidX = getMidX(event);
		oldMidY = getMidY(event);
		mode = OcnMapConstant.ZOOM_MODE;
		break;
		case MotionEvent.ACTION_DOWN: //按屏幕
			// Ends the render loop while a finger is down; drags are drawn through onScroll, and
			// ACTION_UP starts a new render thread.
			mbLoop = false;
			mode = OcnMapConstant.DRAG_MODE;
			moveStartX = event.getX();
			moveStartY = event.getY();
			
			Log.i("MotionEvent", "ACTION_DOWN");
			// A press on a callout button only marks it pressed here; its action runs on
			// ACTION_UP.
			if (entityName != null && ptInMarkArea(moveStartX, moveStartY)) {
				isClickMarkArea = true;
				break;
			} else if (entityName != null && ptInAroundArea(moveStartX, moveStartY)) {
				isClickAroundArea = true;
				break;
			} else if (entityName != null && ptInBusArea(moveStartX, moveStartY)) {
				isClickBusArea = true;
				break;
			}
			if (entityPts != null) {
				// Flags are tested first at level-1 scale (divider); with no flag hit the same
				// list is tested as entity icons at the current level.
				int pos = ptInFlagPtArea(entityPts, moveStartX, moveStartY);
				int scale = divider;
				if (pos == -1) {
					pos = ptInEntityPtArea(entityPts, moveStartX, moveStartY);
					scale = 1;
				}
				if (pos != -1) {
					// Anchor goes 58 pixels above the point, as setEntityData places it.
					ptMark.x = entityPts.get(pos).x / scale;
					ptMark.y = entityPts.get(pos).y / scale - 58;
					entityName = entityPts.get(pos).name;
					entityId = entityPts.get(pos).id;
					entityMove = true;
					break;
				} else {
					// No point hit: remember the spot so ACTION_UP can tell a tap from a drag.
					clickX = (int)event.getX();
					clickY = (int)event.getY();
				}
			}
			else {
				clickX = (int)event.getX();
				clickY = (int)event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == OcnMapConstant.DRAG_MODE) {
				// Dragging is ignored while a zoom animation shows the snapshot.
				if (!showMap)
				return true;
				if (moveStartX == -1) {
				moveStartX = event.getX();
				moveStartY = event.getY();
				}
				// The base moves opposite to the finger: a 30-pixel drag right lowers baseX by 30,
				// bringing map to the left into view.
				int moveX = (int) (event.getX() - moveStartX);
				int moveY = (int) (event.getY() - moveStartY);
				Log.i("moveX", String.valueOf(moveX));
				Log.i("moveY", String.valueOf(moveY));
				baseX -= moveX;
				baseY -= moveY;
				Log.i("ACTION_MOVE", "isMoving");
				
				moveStartX = event.getX();
				moveStartY = event.getY();

			} else if (mode == OcnMapConstant.ZOOM_MODE) {
				newDist = spacing(event);
				newMidX = getMidX(event);
				newMidY = getMidY(event);

				// Clamped between 0.5 and 2.
				scale = newDist / oldDist;

				if (scale > 2) {
					scale = 2f;
				} else if (scale < 0.5f) {
					scale = 0.5f;
				}

				// Places the stretched snapshot so the point under the old centre follows the new
				// centre: e.g. oldMidX 200, newMidX 220, scale 1.5 give zoomBX -80 and zoomW 720
				// on a 480 screen, and snapshot x 200 lands at -80 + 300 = 220.
				zoomBX = newMidX - oldMidX * scale;
				zoomBY = newMidY - oldMidY * scale;

				zoomW = scrW * scale;
				zoomH = scrH * scale;
				
			}
			break;
		case MotionEvent.ACTION_UP: //松屏幕
        	// A new render thread starts on every release, since ACTION_DOWN ended the previous
        	// loop.
        	mbLoop = true;
			mRenderThread = new Thread(this);
			mRenderThread.start();
			// Release tests use moveStartX/Y: the down point or, after a drag, the last move
			// point.
			if (entityName != null && ptInMarkArea(moveStartX, moveStartY)) {
				isClickMarkArea = false;
				Bundle bundle = new Bundle();
				bundle.putInt("ActType", OcnMapConstant.ENTITY_ACT_TYPE);

				// Shops open the info screen with shop keys, bus stations the station-lines screen
				// with busId, and anything else the info screen with name and id.
				if (entityType == OcnMapConstant.SHOP_ACT_TYPE) {

					bundle.putInt("ActType", entityType);
					bundle.putString("shopName", entityName);
					bundle.putInt("shopId", entityId);
					PublicFunctions.startNewActivity(context, EntityInfoActivity.class, bundle);
				}
				else if (entityType == OcnMapConstant.BUS_STATION_ACT_TYPE) {
					
					bundle.putString("siteName", entityName);
					bundle.putString("id", busId);
					PublicFunctions.startNewActivity(context, LineOfSiteActivity.class, bundle);
				}
				else {
					bundle.putInt("ActType", entityType);
					bundle.putString("name", entityName);
					bundle.putInt("id", entityId);
					PublicFunctions.startNewActivity(context, EntityInfoActivity.class, bundle);
				}

			}
			else if (entityName != null && ptInAroundArea(moveStartX, moveStartY)) {
				isClickAroundArea = false;
				// A copy is converted, so ptMark stays at the current level while the around
				// search gets level-1 coordinates.
				Point enPt = formatPoint(new Point(ptMark), level);
				Bundle bundle = new Bundle();
				bundle.putString("entityName", entityName);
				bundle.putInt("entityX", enPt.x);
				bundle.putInt("entityY", enPt.y);
				PublicFunctions.startNewActivity(context, AroundSearchActivity.class, bundle);
			}
			else if (entityName != null && ptInBusArea(moveStartX, moveStartY)) {
				isClickBusArea = false;
				Bundle bundle = new Bundle();
				bundle.putString("bundleType", "GO_THERE");
				bundle.putString("entityName", entityName);
				
				PublicFunctions.startNewActivity(context, BusSearchActivity.class, bundle);
			}
			else {
				isClickMarkArea = false;
				isClickAroundArea = false;
				isClickBusArea = false;
			}
			Log.i("ACTION_UP", "ACTION_UP");
			// Taps look up hot spots only at levels 1..5.
			if (level < 1 || level > 5)
				return true;
		     
		    // A release within 4 pixels of the down point on both axes counts as a tap, e.g. down
		    // at (100, 200) and up at (103, 196).
		    if (!(event.getX() < clickX-4) && !(event.getX() > clickX+4) &&
		    		!(event.getY() < clickY - 4) && !(event.getY() > clickY +4)) {
				Point p = new Point();
				// Screen to map pixels at the current level, then to level 1 for the hot-spot
				// search; the anchor goes at the tap, and a null name leaves the callout hidden.
				p.x = baseX - scrW / 2 + (int) event.getX();
				p.y = baseY - scrH / 2 + (int) event.getY();
				Point pt = new Point();
				pt = formatPoint(p, level);
				entityName = getClickName(pt);
				ptMark.x = (int) event.getX() + (baseX - midScrX);
				ptMark.y = (int) event.getY() + (baseY - midScrY);
				entityMove = true;
				break;
			}
			// A release that is not a tap returns without reaching the gesture detector.
			return true;
		
		case MotionEvent.ACTION_POINTER_UP:
		// Under 0.8 zooms out a level: the rectangle shrinks to half the screen about its own
		// centre, e.g. zoomW 300 on a 480 screen moves zoomBX right by 30 to a width of 240.
		if (scale < 0.8) {
			zoomBX += ((zoomW - scrW / 2) / 2);
			zoomBY += ((zoomH - scrH / 2) / 2);

			zoomW = scrW / 2;
			zoomH = scrH / 2;

			Log.i("MotionEvent", "ACTION_POINTER_UP");

			setZoomOutByTwoPt();

		} else if (scale > 1.3) {
			// Above 1.3 zooms in: the rectangle widens to twice the screen about its centre.
			zoomBX -= (((scrW * 2) - zoomW) / 2);
			zoomBY -= (((scrH * 2) - zoomH) / 2);

			zoomW = scrW * 2;
			zoomH = scrH * 2;

			setZoomInByTwoPt();
		}
		// Scales from 0.8 to 1.3 change no level; plain tiles return either way.
		mode = OcnMapConstant.DRAG_MODE;
		showMap = true;

		break;
		default:
		break;
		}
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	/**
	 * With the render loop stopped during a drag, each scroll draws a frame here on the UI thread.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		onViewDraw();
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Appends to both parallel lists; the compete value is truncated, e.g. 89.9 becomes 89 and so
	 * flag3.
	 */
	private static void addFlag(int x,int y,String name, int id, double competeValue)
	{
		entityPts.add(new EntityMark(x, y, name,id));
		competeValue4flag.add((int)competeValue);	
	}
	/**
	 * Puts a flag on each organisation of the list loaded last (at its level-1 place); with none
	 * loaded yet, loads it in the background and adds the flags when it comes, if still shown.
	 */
	private static void addFlags() {
		if (OrganizeData.loaded != null) {
			for (Organize o : OrganizeData.loaded) {
				addFlag(o.getX(), o.getY(), o.getName(), o.getId(), o.getCompeteValue());
			}
			return;
		}
		// Loading runs on a new thread; under the list's lock it adds flags only if flag mode is
		// still on and none were added meanwhile, and the recursive call then takes the loaded
		// branch.
		new Thread() {
			@Override
			public void run() {
				try {
					OrganizeData.getNewsList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				synchronized (entityPts) {
					if (flag && entityPts.isEmpty() && OrganizeData.loaded != null) {
						addFlags();
					}
				}
			}
		}.start();
	}

	/**
	 * Both ways empty both lists first, so flags are rebuilt from OrganizeData each time they are
	 * turned on.
	 */
	public static void setFlags(boolean on)
	{
		if (on) {
			flag = true;
			entityPts.clear();
			competeValue4flag.clear();
			addFlags();
		}
		else {
			flag = false;
			entityPts.clear();
			competeValue4flag.clear();
		}
	}

	/**
	 * Runs on mThread's Looper, so tile fetching and location handling happen off the render and
	 * UI threads.
	 */
	private class ServerHandler extends Handler
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
			case OcnMapConstant.REQ_GET_DATA:
				{
					// arg1 is the level when the request was made, arg2 the cache slot and obj the
					// tile position, as packed in displayMapPic.
					int lv = msg.arg1;
					int newPicIdx = msg.arg2;
					Point bmIdx = (Point)msg.obj;
					
					//加载图片
					mapNet.loadOcnPics(bmIdx, mapId, lv, newPicIdx);
					
					if(level>=3 && level<=5){
						//如果有新的五级坐标，加载下级js坐标文件
						Point lv5pt = mapNet.getLv5AreaIdx(bmIdx.x, bmIdx.y, level);
						if(!mapJs.checkJsIdx(lv5pt)){
							Point lv5BasePt = mapNet.getLv5AreaIdx((baseX/256), (baseY/256), level);
							int newJsIdx = mapJs.getAddJsIdx(lv5pt, lv5BasePt);
							if(newJsIdx != -1){
								mapNet.loadOcnJs(lv5pt, mapId, lv, newJsIdx);
							}
						}
					}
				}
				break;
			//获取定位坐标
		    case OcnMapConstant.REQ_OCNXY:
		    	// Location reply: x and y are level-1 coordinates; city 6 is shown on map 1.
		    	ocnXy = mapData.getOcnXY();
				if(ocnXy != null){
					try {
						locX = ocnXy.getInt("x");
						locY = ocnXy.getInt("y");
						int id = ocnXy.getJSONObject("city").getInt("id");			//城市Id
						String name = ocnXy.getJSONObject("city").getString("name");	//城市名
						
						System.out.println("+++++++++++++++=ocnXy=" + ocnXy);

						// City 6 while another map is shown: drop cached tiles, jump to map 1 at a
						// fixed base at level 4 and save city and map in settings.
						if(id == 6 && mapId != 1)
						{
							Toast.makeText(context, "你所在城市为"+name+", 正在为您切换...", Toast.LENGTH_LONG).show();
							
							//切换城市数据并跳转到定位坐标
							mapPic.resetPicDatas();
							
							mapId = 1;
							baseX = 139860;
							baseY = 137712;
							level = 4;
							divider = (int) Math.pow(2, level-1);
							
							//设置当前城市id和名字
							setting.setCurrentCityIdAndName("6", name);	
							//设置当前地图信息，地图id, baseX, baseY
							setting.setCurrMapInfo(mapId, baseX, baseY);		
						} else {
							// Any other city shows a message and no location marker.
							if(id != 6){
								Toast.makeText(context, "你所在城市为"+name+", 此功能正在开发。。。", Toast.LENGTH_LONG).show();
								return;
							}
						}
						
						//定位坐标
						Point p = new Point();
						p.x = locX;
						p.y = locY;
						// Convert to the current level and set isMove so displayLoc pans toward
						// it.
						ptLoc = tansPoint(p, level);
						
						isMove = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}		//class ServerHandler
}
