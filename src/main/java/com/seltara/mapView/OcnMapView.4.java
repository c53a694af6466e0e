package com.seltara.mapView;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.seltara.common.Interfaces;
import com.seltara.common.PublicFunctions;
import com.seltara.common.SettingManager;
import com.seltara.mapData.MapPic;
import com.seltara.mapData.OcnMapData;
import com.seltara.mapData.OcnMapJs;
import com.seltara.net.OcnMapNet;

import org.json.JSONException;
import org.json.JSONObject;

public class OcnMapView extends SurfaceView implements SurfaceHolder.Callback,
	Runnable, View.OnTouchListener, GestureDetector.OnGestureListener
{

	private class MapViewResponse implements Interfaces.IServerResponseListener {
		@Override
		public void handleResponse(int reqId, boolean result) {

			if(result) {
				switch( reqId ) {
					case 24:
					{
						mThreadHandler.sendEmptyMessage(reqId);
					}
					break;
				}

			} else {
				int statusCode = mapData.getErrorCode(reqId);
				PublicFunctions.handleErrorMessage(context, statusCode);
			}
		}

	}
	private class ServerHandler extends Handler
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
			case 1:
				{
					int lv = msg.arg1;
					int newPicIdx = msg.arg2;
					Point bmIdx = (Point)msg.obj;
					
					//加载图片
					mapNet.loadOcnPics(bmIdx, mapId, lv, newPicIdx);
					
					// Only levels 3 to 5 load coordinate JS files. The check reads the view's
					// current level, not the lv carried in the message.
					if(level>=3 && level<=5){
						//如果有新的五级坐标，加载下级js坐标文件
						Point lv5pt = mapNet.getLv5AreaIdx(bmIdx.x, bmIdx.y, level);
						boolean b = mapJs.checkJsIdx(lv5pt);
						if(b == false){
							// Integer division by 256 puts the base into the same index units as
							// bmIdx, e.g. 139860 / 256 = 546.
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
		    case 24:
		    	ocnXy = mapData.getOcnXY();
				if(ocnXy != null){
					try {
						locX = ocnXy.getInt("x");
						locY = ocnXy.getInt("y");
						int id = ocnXy.getJSONObject("city").getInt("id");			//城市Id
						String name = ocnXy.getJSONObject("city").getString("name");	//城市名
						
						System.out.println("+++++++++++++++=ocnXy=" + ocnXy);

						// Already on map 1: skip the data reset and only jump to the located
						// point.
						if(id == 6 && mapId != 1)
						{
							Toast.makeText(context, "你所在城市为"+name+", 正在为您切换...", Toast.LENGTH_LONG).show();
							
							//切换城市数据并跳转到定位坐标
							mapPic.resetPicDatas();
							
							mapId = 1;
							baseX = 139860;
							baseY = 137712;
							level = 4;
							// divider is 2^(level-1), so level 4 gives 8.
							divider = (int) Math.pow((double)2, (double)(level-1));
							
							//设置当前城市id和名字
							setting.setCurrentCityIdAndName("6", name);	
							//设置当前地图信息，地图id, baseX, baseY
							setting.setCurrMapInfo(mapId, baseX, baseY);		
						} else {
							if(id != 6){
								Toast.makeText(context, "你所在城市为"+name+", 此功能正在开发。。。", Toast.LENGTH_LONG).show();
								// Returning here leaves ptLoc and isMove unchanged, so the view
								// does not move.
								return;
							}
						}
						
						//定位坐标
						Point p = new Point();
						p.x = locX;
						p.y = locY;
						ptLoc = tansPoint(p, level);
						
						// Set only after ptLoc holds the converted point.
						isMove = true;
					} catch (JSONException e) {
						// A missing key stops before isMove is set, so no jump happens.
						e.printStackTrace();
					}
				}
			}
		}
		
	}		//class ServerHandler
	
	public static boolean isMove = false;
	private static int level = 2;
	private static int divider = 2;
	private int mapId, baseX, baseY;
	private int locX, locY;
	private Point ptLoc;		//定位点坐标转换为可以显示到当前的坐标
	
	private Context context;
	private MapPic mapPic;
	private OcnMapNet mapNet;
	private OcnMapJs mapJs;
	private OcnMapData mapData;
	private SettingManager setting;
	
	private ServerHandler mThreadHandler;	//地图png和js数据加载处理
	private JSONObject ocnXy;
}
