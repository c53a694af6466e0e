package com.seltara.mapView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;
import com.seltara.common.PublicFunctions;
import com.seltara.map.R;
import com.seltara.mapData.EntityMark;
import com.seltara.mapData.MapPic;
import com.seltara.mapData.OcnMapJs;
import com.seltara.mapData.PicData;
import com.seltara.net.OcnMapNet;
import java.util.ArrayList;

public class OcnMapView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable, View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private Paint mPaint;
	private Canvas canvas;

	private Context context;

	private MapPic mapPic;
	private OcnMapNet mapNet;
	private OcnMapJs mapJs;

	private Bitmap bmNopic;
	private Bitmap scrBitmap;
	private Bitmap bmLoc;

	public static boolean isMove = false;
	private boolean showMap;

	private Point ptLoc;
	private static Point ptMark = new Point();
	private static String entityName = null;
	private int baseX;
	private int baseY;
	private int midScrX;
	private int midScrY;

	private int mapCount;
	private int mapId;

	private static int level = 2;

	private static int divider = 2;

	private static int onex = -2;
	private static int oney = -3;
	private static int overx;
	private static int overy;

	public static int scrW = 480;
	public static int scrH = 800;

	private int zoomType;
	private static int countX;
	private static int countY;
	private boolean entityPtsMove;
	private int locX;
	private int locY;

	private float oldMidX, oldMidY;
	private float newMidX, newMidY;
	private float zoomBX, zoomBY;
	private int oldLevel;

	private void displayEntitys(ArrayList<EntityMark> pts) {
		int len = pts.size();
		for (int i = 1; i <= len; i++) {
			try {
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						PublicFunctions.posToImg(i - 1));
				// Convert to screen coordinates: screen = map - (baseX - midScrX). Each icon is
				// drawn 21 px left and 56 px up from its point, the same box that ptInEntityPtArea
				// hit-tests.
				canvas.drawBitmap(bm, pts.get(i - 1).x - 21
						- (baseX - midScrX),
						pts.get(i - 1).y - 56 - (baseY - midScrY), null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
		}

		// Keeps stepping toward the first mark on each draw until base reaches it.
		if (entityPtsMove) {
			moveToMid(new Point(pts.get(0).x, pts.get(0).y));
			if (pts.get(0).x == baseX && pts.get(0).y == baseY) {
				entityPtsMove = false;
			}
		}
	}

	private void displayLoc() {

		// The MAX_VALUE pair marks that no location is set.
		if (ptLoc.x != Integer.MAX_VALUE || ptLoc.y != Integer.MAX_VALUE) {

			if (ptLoc != null) {
				if (ptLoc.x != Integer.MAX_VALUE
						|| ptLoc.y != Integer.MAX_VALUE) {
					canvas.drawBitmap(bmLoc, ptLoc.x - 71
							- (baseX - midScrX), ptLoc.y - 71
							- (baseY - midScrY), null);
				}
			}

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
	 * When pt is more than half a screen away, base jumps so pt sits at the screen edge; after
	 * that it steps 40 px per call, then snaps. For example, with midScrX 240, baseX 100 and pt.x
	 * 500, baseX becomes 260, then 300, 340 and so on, until it is within 40 and is set to 500.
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

	private void saveZoomSection(int bX, int bY, boolean isZoomIn) {
		int oX, oY;

		oX = bX / 256;
		oY = bY / 256;

		for (int i = 0; i <= countX; i++) {
			for (int j = 0; j <= countY; j++) {
				Bitmap bm = getZoomSection(onex + oX + i, oney + oY + j, bX,
						bY, isZoomIn);
				// The first null ends the whole fill, not just this column.
				if (bm == null) {
					return;
				}
				int idx = mapPic.getNewPicIdx(onex + oX + i, oney + oY + j, bX,
						bY);
				mapPic.addNewPic(bm, onex + oX + i, oney + oY + j, idx);
			}
		}

	}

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
	 * Builds one 256 px tile from the current screen image. Zoom-in stretches scrBitmap to twice
	 * its size and zoom-out shrinks it to half over the bmNopic fill. Returns null for tiles
	 * outside that scaled area or when memory runs out.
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
				cvZS.drawBitmap(scrBitmap, null, new Rect(baseX - scrW - ocnX
						* 256, baseY - scrH - ocnY * 256, baseX + scrW - ocnX
						* 256, baseY + scrH - ocnY * 256), null);
			} else {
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
	 * True when the 256 px tile (ocnX, ocnY) overlaps the rW×rH rectangle centred on (rBx, rBy).
	 * For example, tile 2 spans 512..768 and a 480-wide rect at 600 spans 360..840, so they
	 * overlap.
	 */
	private boolean isInRect(int ocnX, int ocnY, int rBx, int rBy, int rW, int rH) {
		boolean isIn = false;

		isIn = ocnX * 256 < rW / 2 + rBx && ocnY * 256 < rH / 2 + rBy
				&& (ocnX + 1) * 256 > rBx - rW / 2 && (ocnY + 1) * 256 > rBy - rH / 2;

		return isIn;
	}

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
				// The slot index runs column by column. For example, with countY 3, i 2 and j 1
				// the index is 9.
				getNewPic(pt, level, (countY + 1) * i + j);
			}
		}

	}

	/**
	 * Each tile loads on its own thread. The level range check reads the field when the thread
	 * runs, while the tile load uses lv captured at call time.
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
	 * The label band runs from 64 to 16 px above ptMark. It is split horizontally into around
	 * (left), mark (centre, strW plus mapCount on each side) and bus (right).
	 */
	private boolean ptInMarkArea(float x, float y) {
		int strW = getStringWidth(entityName);
		float fx = x + (baseX - midScrX);
		float fy = y + (baseY - midScrY);
		return fx > ptMark.x - strW / 2 - mapCount
				&& fx < ptMark.x + strW / 2 + mapCount && fy > ptMark.y - 64
				&& fy < ptMark.y - 16;
	}

	private boolean ptInAroundArea(float x, float y) {
		int strW = getStringWidth(entityName);
		float fx = x + (baseX - midScrX);
		float fy = y + (baseY - midScrY);
		return fx > ptMark.x - strW / 2 - 78
				&& fx < ptMark.x - strW / 2 - mapCount && fy > ptMark.y - 64
				&& fy < ptMark.y - 16;
	}

	private boolean ptInBusArea(float x, float y) {
		int strW = getStringWidth(entityName);
		float fx = x + (baseX - midScrX);
		float fy = y + (baseY - midScrY);
		return fx > ptMark.x + strW / 2 + mapCount
				&& fx < ptMark.x + strW / 2 + 76 && fy > ptMark.y - 64
				&& fy < ptMark.y - 16;
	}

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

	private int ptInFlagPtArea(ArrayList<EntityMark> pts, float x, float y) {
		int len;
		float fx, fy;

		fx = x + (baseX - midScrX);
		fy = y + (baseY - midScrY);
		len = pts.size();
		for (int i = 0; i < len; i++) {
			// Points are divided by divider to bring them to the current level's scale before the
			// same 42×56 hit box is applied.
			if (fx >= pts.get(i).x / divider - 21
					&& fx <= pts.get(i).x / divider + 21
					&& fy >= pts.get(i).y / divider - 56
					&& fy <= pts.get(i).y / divider) {
				return i;
			}
		}

		return -1;
	}

	public void setZoomOut() {
		// Level 7 is the smallest scale and level 2 the largest; beyond either end a toast is
		// shown and nothing changes.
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

				zoomType = 5;
				oldLevel = level;
				level++;
				// divider is 2^(level-1), so level 3 gives 4. Coordinates at the next level are
				// half as large, so base is halved.
				divider = (int) Math.pow(2, level - 1);
				baseX = baseX / 2;
				baseY = baseY / 2;
				Point p = new Point();
				// A stored location of (0, 0) means none; ptLoc is set to MAX_VALUE so displayLoc
				// skips it.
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

				zoomType = 6;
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

			// Halve the base, then pull it toward the pinch centre. For example, with scrW 480,
			// centre 340 and no finger drift, baseX 1000 becomes 500 - 50 = 450. Drift between the
			// old and new centre is added unscaled.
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

			saveZoomByTwoPtSection(baseX, baseY, (int) zoomBX - scrW / 4,
					(int) zoomBY - scrH / 4, false);
			loadNewPic(baseX, baseY);
		}
	}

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

			// The zoom-in mirror of the pinch offset: baseX 1000 with centre 340 becomes 2000 +
			// 100 = 2100.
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
	 * Composes the visible screen from cached 256 px tiles centred on base. Missing tiles are
	 * filled with bmNopic.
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
		// Needs at least two pointers in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 
	 * 取手势中心点
	 * 
	 */
	private float getMidX(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		return x / 2;
	}

	private float getMidY(MotionEvent event) {
		float y = event.getY(0) + event.getY(1);
		return y / 2;
	}
	
	/**
	 * Winding-number test. Each edge whose y-range covers pt adds or removes one turn by the sign
	 * of its cross product; pt is inside when the total is not zero. With an empty array the loop
	 * never runs and the result is false.
	 */
	public static boolean checkInPloy(Point[] pts, Point pt)
	{
		boolean inside = true;		   // start by assuming the point is inside
	    int n = pts.length;        // the number of vertices
	    int wn = 0;                // winding number
	    int i, j;

	    // loop through all edges of the polygon
	    for (i = n-1, j = 0; j < n; i = j, j++) {    // edge from i to j
	        int cross = (pt.x - pts[i].x) * (pts[j].y - pts[i].y) - (pts[j].x - pts[i].x) * (pt.y - pts[i].y);
	        // Both endpoints are inclusive, so a vertex at pt.y is counted by both edges that meet
	        // there.
	        if (((pt.y >= pts[i].y) && (pt.y <= pts[j].y)) || ((pt.y <= pts[i].y) && (pt.y >= pts[j].y)))
	        {
	        	if(cross<0)
	        		wn++;
	        	else if(cross>0)
	        		wn--;
	        	else //在线上
	        	{
		            // pt lies on this edge's line and inside its bounding box, so a point on the
		            // boundary counts as inside and returns at once.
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

}
