package com.seltara.mapView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.map.AroundSearchActivity;
import com.seltara.map.BusSearchActivity;
import com.seltara.map.EntityInfoActivity;
import com.seltara.map.LineOfSiteActivity;
import com.seltara.mapData.EntityData;
import com.seltara.mapData.EntityMark;
import com.seltara.mapData.JsData;
import com.seltara.mapData.OcnMapJs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Map coordinates exist per display level; level 1 is the finest, and each step up halves them
 * (see tansPoint and formatPoint). The marker state is static, so it is shared by every instance.
 */
public class OcnMapView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable, View.OnTouchListener, GestureDetector.OnGestureListener {
	private int mapCount;
	private static boolean flag = false;
	private static boolean entityMove = false;
	private static Point ptMark = new Point();
	private static String entityName = null;
	private static int level = 2;						//地图显示级别

	public static int scrW = 480;						//手机屏幕的宽度
	public static int scrH = 800;						//手机屏幕的高度

	private Context context;
	private int baseX;									//屏幕中心对应的地图横坐标
    private int baseY;									//屏幕中心对应的地图纵坐标

	private static int entityId = 0;
	private static int entityType = 35;
	private MapViewResponse mapViewResponse;
	private String busId;
	/**
	 * Only a successful request 24 is passed on to the thread handler; any failure, whatever its
	 * id, goes to the common error handler.
	 */
	private class MapViewResponse implements Interfaces.IServerResponseListener {

		@Override
		public void handleResponse(final int reqId, boolean bOK) {
			if (bOK) {
				switch (reqId) {
				case 24:
						mThreadHandler.sendEmptyMessage(reqId);
					break;

				default:
					break;
				}
			}
			else {
				int statusCode = mapData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(context, statusCode);
			}
		}
		
	}
	public Interfaces.IServerResponseListener getResponse()
	{
		if(mapViewResponse == null) {
			mapViewResponse = new MapViewResponse();
		}
		return mapViewResponse;
	}
	/**
	 * Returns the screen centre in level-1 coordinates, e.g. level 3 and base (300,200) give
	 * (1200,800).
	 */
	public Point getBasePt()
	{
	    Point pt = new Point(baseX,baseY);
		Point ptLv1 = formatPoint(pt, level);
		return ptLv1;
	}
	public void setEntityPts(ArrayList<EntityMark> pts, boolean enPtsMove)
	{
	    // Locked so the list is not rebuilt while it is being read under the same lock.
	    synchronized (entityPts) {
			entityPts.clear();
			entityPtsMove = enPtsMove;
			int len = pts.size();
			for (int i = 0; i < len; i++) {
				Point p = new Point(pts.get(i).x, pts.get(i).y);
				// Input is in level-1 coordinates. The copy p is mutated, so the caller's marks
				// stay unchanged.
				Point pt = tansPoint(p, level);
				EntityMark eMark = new EntityMark(pt.x, pt.y, pts.get(i).name,pts.get(i).id);
				entityPts.add(eMark);
				Log.i("setEntityPts", "setEntityPts -------------");
			}
	    }
	}
	public static void setEntityData(Point enPt, String name,int id, int type)
	{
		// tansPoint halves enPt in place, so the caller's point is changed too.
		Point pt = tansPoint(enPt, level);
		ptMark.x = pt.x;
		// The mark is stored 58 pixels above the entity point, the same offset used when a mark is
		// picked by touch.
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
        int n=Xs.size();
        int bcs=0;       //binary crossing stage
        int i=n-1;
        for(int j=0;j<n;i=j++)
        {
            int k=(int) ((pt.x-Xs.get(i))*(Ys.get(j)-Ys.get(i))-(Xs.get(j)-Xs.get(i))*(pt.y-Ys.get(i)));
            if (((pt.y>=Ys.get(i)) && (pt.y<=Ys.get(j))) || ((pt.y<=Ys.get(i)) && (pt.y>=Ys.get(j))))
            {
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
	 * Mutates and returns pt, doubling level-1 times (level 1 leaves it unchanged). Level 3:
	 * (250,100) becomes (1000,400).
	 */
	private Point formatPoint(Point pt, int level) {
		for (int i = 0; i < level - 1; i++) {
			pt.x = pt.x * 2;
			pt.y = pt.y * 2;
		}
		return pt;
	}
	/**
	 * The inverse of formatPoint, also in place. Integer division drops remainders: 1001 at level
	 * 3 gives 250, which maps back to 1000.
	 */
	private static Point tansPoint(Point pt, int level) {
		for (int i = 0; i < level - 1; i++) {
			pt.x = pt.x / 2;
			pt.y = pt.y / 2;
		}
		return pt;
	}

	/**
	 * Rescales the list in place from the given level to the current one. Current level 4 with
	 * level-2 x=800 gives 200. A null list comes back null.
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
		// Tiles are filtered by inclusive bounds and hotspots by exclusive bounds before the
		// polygon test. The first match wins, and it also sets the static entityId and entityType.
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
						entityType = 35;
						return name;
					}
				}
			}
		}
		return null;
	}

	private int midScrX;
	private int midScrY;
	private OcnMapJs mapJs;
	private GestureDetector mGestureDetector;

	private boolean showMap;
	private Bitmap scrBitmap;
	public static ArrayList<EntityMark> entityPts = new ArrayList<EntityMark>();
	private boolean entityPtsMove;
	private boolean isClickMarkArea;
	private boolean isClickAroundArea;
	private boolean isClickBusArea;
	private int clickX;
	private int clickY;

	private static int countX;
	private static int countY;
	private static int onex = -2;
	private static int oney = -3;
	private static int overx;
	private static int overy;

	private static ArrayList<Integer> competeValue4flag = new ArrayList<Integer>();

	private float moveStartX;
	private float moveStartY;
	private int mode; // 拖拽标记
	private float zoomBX;    //放大后左上角的点坐标系
	private float zoomBY;    //放大后左上角的点坐标系
	private float zoomW;     //平铺的宽度
	private float zoomH;     //平铺的高度
	private float oldDist;
	private float newDist;
	private float oldMidX;
	private float oldMidY;
	private float newMidX;
	private float newMidY;
	private int zoomType;
	private float scale;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("scrW="+scrW);
    	midScrX = scrW / 2;
    	midScrY = scrH / 2;

		Log.i("surfaceChanged", "is in the surfaceChanged ------");
	}

	// 根据屏幕尺寸计算需要显示的地图块数（每块256像素）
	public static void setShowbitMapCount()
	{
		// Count is ceil(screen/256)+1. For 480x800: ceil(1.875)=2, so countX=3 and onex=-1,
		// overx=1; ceil(3.125)=4, so countY=5 and oney=-2, overy=2. It must run after scrW and
		// scrH are set.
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
	
	private boolean mbLoop;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		
		// The mask strips the pointer index so second-finger events match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:

		oldDist = spacing(event);

		// Very close fingers are ignored so that oldDist, the divisor for scale, is never tiny.
		if (oldDist < 10f)
		return true;

		scrBitmap = Bitmap
		.createBitmap(scrW, scrH, Bitmap.Config.ARGB_8888);
		try {
		scrBitmap = getScrMap();
		Log.i("MotionEvent", "MotionEvent.ACTION_POINTER_DOWN");
		} catch (OutOfMemoryError e) {
		e.printStackTrace();
		System.gc();
		}
		// showMap false blocks dragging until ACTION_POINTER_UP. moveStartX=-1 makes the next drag
		// re-anchor instead of jumping.
		showMap = false;
		zoomType = 7;
		moveStartX = -1;
		oldMidX = getMidX(event);
		oldMidY = getMidY(event);
		mode = 10;
		break;
		case MotionEvent.ACTION_DOWN: //按屏幕
			mbLoop = false;
			mode = 9;
			moveStartX = event.getX();
			moveStartY = event.getY();
			
			Log.i("MotionEvent", "ACTION_DOWN");
			// Hit priority is mark, around, bus, then flags, then entity points.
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
				int pos = ptInFlagPtArea(entityPts, moveStartX, moveStartY);
				if (pos == -1) {
					pos = ptInEntityPtArea(entityPts, moveStartX, moveStartY);
				}
				if (pos != -1) {
					ptMark.x = entityPts.get(pos).x;
					ptMark.y = entityPts.get(pos).y - 58;
					entityName = entityPts.get(pos).name;
					entityId = entityPts.get(pos).id;
					entityMove = true;
					break;
				} else {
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
			if (mode == 9) {
				if (!showMap)
				return true;
				if (moveStartX == -1) {
				moveStartX = event.getX();
				moveStartY = event.getY();
				}
				int moveX = (int) (event.getX() - moveStartX);
				int moveY = (int) (event.getY() - moveStartY);
				Log.i("moveX", String.valueOf(moveX));
				Log.i("moveY", String.valueOf(moveY));
				// Base moves opposite to the finger so the map follows it. The anchor is reset
				// each event, so the deltas are incremental.
				baseX -= moveX;
				baseY -= moveY;
				Log.i("ACTION_MOVE", "isMoving");
				
				moveStartX = event.getX();
				moveStartY = event.getY();

			} else if (mode == 10) {
				newDist = spacing(event);
				newMidX = getMidX(event);
				newMidY = getMidY(event);

				scale = newDist / oldDist;

				// Scale is clamped to 0.5..2.
				if (scale > 2) {
					scale = 2f;
				} else if (scale < 0.5f) {
					scale = 0.5f;
				}

				// Keeps the old midpoint content under the new midpoint. With both mids at 240 and
				// scale 2, zoomBX=-240, and 240 maps to -240+480=240.
				zoomBX = newMidX - oldMidX * scale;
				zoomBY = newMidY - oldMidY * scale;

				zoomW = scrW * scale;
				zoomH = scrH * scale;
				
			}
			break;
		case MotionEvent.ACTION_UP: //松屏幕
			new Thread(this).start();
        	mbLoop = true;
			if (entityName != null && ptInMarkArea(moveStartX, moveStartY)) {
				isClickMarkArea = false;
				Bundle bundle = new Bundle();
				bundle.putInt("ActType", 35);

				if (entityType == 36) {

					bundle.putInt("ActType", entityType);
					bundle.putString("shopName", entityName);
					bundle.putInt("shopId", entityId);
					PublicFunctions.startNewActivity(context, EntityInfoActivity.class, bundle);
				}
				else if (entityType == 41) {
					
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
				Point enPt = formatPoint(ptMark, level);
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
			if (level < 1 || level > 5)
				return true;
		     
		    // A tap only counts within 4 pixels of the down point; larger moves are drags.
		    if (!(event.getX() < clickX-4) && !(event.getX() > clickX+4) &&
		    		!(event.getY() < clickY - 4) && !(event.getY() > clickY +4)) {
				Point p = new Point();
				// Screen to current-level map coordinates, then formatPoint converts to level 1
				// for the hotspot lookup.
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
			// A drag release returns without passing the event to the gesture detector.
			return true;
		
		case MotionEvent.ACTION_POINTER_UP:
		// Only scales below 0.8 or above 1.3 snap to half or double size; anything between leaves
		// the level as it is. The shift centres the snapped image on the scaled one. With scrW 480
		// and scale 0.6, zoomW is 288, and zoomBX moves by (288-240)/2=24.
		if (scale < 0.8) {
			zoomBX += ((zoomW - scrW / 2) / 2);
			zoomBY += ((zoomH - scrH / 2) / 2);

			zoomW = scrW / 2;
			zoomH = scrH / 2;

			Log.i("MotionEvent", "ACTION_POINTER_UP");

			setZoomOutByTwoPt();

		} else if (scale > 1.3) {
			zoomBX -= (((scrW * 2) - zoomW) / 2);
			zoomBY -= (((scrH * 2) - zoomH) / 2);

			zoomW = scrW * 2;
			zoomH = scrH * 2;

			setZoomInByTwoPt();
		}
		mode = 9;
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
	 * entityPts and competeValue4flag grow together, so each index matches a flag to its value.
	 * competeValue is truncated to int.
	 */
	private static void addFlag(int x,int y,String name, int id, double competeValue)
	{
		entityPts.add(new EntityMark(x, y, name,id));
		competeValue4flag.add((int)competeValue);	
	}
	public static void setFlags(boolean on)
	{
		// Both lists are cleared together in either branch to keep them aligned.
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
}
