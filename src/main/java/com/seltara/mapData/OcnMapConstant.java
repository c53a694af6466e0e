/*
 * Shared constants: integer request, mode, error and act-type codes, server URL templates filled
 * by String.format positional arguments, string keys, and arrays of drawable resource IDs.
 * Templates are built by concatenation at class load, so a change to host or ShenBianHost carries
 * into every template built from it.
 */
package com.seltara.mapData;

import com.seltara.map.R;

public class OcnMapConstant {
	/**
	 * Codes 1 to 42 other than 8 are each used once across the request, mode, error and act-type
	 * constants, so one switch can tell any two apart; a new code needs an unused value.
	 */
	public static final int REQ_GET_DATA = 1;
	public static final int REMOVE_OLD_PIC = 2;
	public static final int REMOVE_OLD_JS_DATA = 3;
	public static final int CLEAR_OLD_DATA = 4;
	public static final int ZOOM_OUT_BY_BUTTON = 5;
	public static final int ZOOM_IN_BY_BUTTON = 6;
	public static final int ZOOM_BY_TWO_POINT = 7;//双点缩放
	
	public static final int DRAG_MODE = 9;// 拖动放大模式
	public static final int ZOOM_MODE = 10;// 区间放大模式
	
	public static final int REQ_ENTITY_INFO = 11;//加载热点信息
	public static final int REQ_LOAD_ENTITY_PHOTO = 12;//加载热点照片
	public static final int REQ_SAVE_PIC_TO_SD = 13;//加载图片保存到本地
	public static final int REQ_SAVE_JS_TO_SD = 14;//加载热点文件保存到本地
	
	public static final int REQ_CHECK_VERSION = 15;// 检查更新
	public static final int REQ_SITE_NAME_LIST = 16;// 站点列表
	public static final int REQ_LINE_SEARCH = 17;// 线路结果
	public static final int REQ_NEARBY_STATIONS = 18;// 周边搜索
	public static final int REQ_TWO_POINT_SEARCH = 19;// 双点换乘
	public static final int REQ_GET_ALL_CURRENT_DATA = 23;//解析网页上所有城市信息
	public static final int REQ_OCNXY = 24;//获取地图坐标
	public static final int REQ_ALL_CITY = 25;//获取所有城市
	public static final int REQ_GET_CITY = 26;//根据经纬度获取当前城市名字
	public static final int REQ_CHANGE_CITY = 27;//更改城市
	public static final int REQ_GPS_CITY = 28;//GPS定位更改城市
	public static final int REQ_SEARCH = 29;//查询
	public static final int REQ_TYPE_SEARCH = 30;//类别查询
	public static final int REQ_SUB_TYPE = 31;//查询子类别
	public static final int REQ_AUTO_CHECK_VERSION = 32;//检查更新
	public static final int REQ_FEEDBACK_SUBMIT = 33;//用户反馈
	public static final int REQ_SHOP_DETIAL = 34;//商铺详细
	
	/**
	 * Error codes sit at 20 to 22, between request codes 19 and 23.
	 */
	public static final int CONNECTION_TIME_OUT = 20;
	public static final int IO_EXCEPTION = 21;
	public static final int NOT_DATA_FOUND = 22;
	
	public static final String host = "http://api.citymap.example";
	/**
	 * Ends with an ampersand so the act= parameters appended below form a valid query.
	 */
	public static final String ShenBianHost = "http://api.citymap.example/shenbian.shtml?t=json&";
	public static final String OcnWebSiteApi = "http://m.citymap.example/m/";
	public static final String OcnWebMblogApi = "http://weibo.com/citymapapp";
	
	
	/**
	 * Act types use 35, 36 and 39; 37 and 38 go to the cache-deletion requests below.
	 */
	public static final int ENTITY_ACT_TYPE = 35;
	public static final int SHOP_ACT_TYPE = 36;
	public static final int OTHER_ACT_TYPE = 39;
	
	public static final String CURRENT_BASE_X = "CURRENT_BASE_X";
	public static final String CURRENT_BASE_Y = "CURRENT_BASE_Y";
	public static final String SAVE_DEVICE_ID_STAT = "SAVE_DEVICE_ID_STAT";
	
	public static final int REQ_DELETE_ALL_CACHE  = 37;
	public static final int REQ_DELETE_CUR_CITY_CACHE  = 38;
	
	public static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	public static final String FlagApi = "";
	
	public static final int CACHE_SIZE = 100;//存储jsData的list
	
	/**
	 * Each row is a pair with the uppercase key at index 0 and a second string at index 1.
	 */
	public static final String[][] province = {
		{ "BEIJING", "\ufffd\ufffd\ufffd\ufffd" }, { "SHANGHAI", "\ufffd\u03fa\ufffd" },
		{ "LIAONING", "\ufffd\ufffd\ufffd\ufffd" },
		{ "SHANDONG", "\u027d\ufffd\ufffd" }, { "SHANXI", "\u027d\ufffd\ufffd" },
		{ "ANHUI", "\ufffd\ufffd\ufffd\ufffd" }, { "JIANGSU", "\ufffd\ufffd\ufffd\ufffd" }, { "ZHEJIANG", "\ufffd\u3f6d" },
		{ "HUBEI", "\ufffd\ufffd\ufffd\ufffd" }, { "HUNAN", "\ufffd\ufffd\ufffd\ufffd" },
		{ "FUJIAN", "\ufffd\ufffd\ufffd\ufffd" }, { "GUANGDONG", "\ufffd\u3dab" },
		{ "YUNNAN", "\ufffd\ufffd\ufffd\ufffd" }, { "GUIZHOU", "\ufffd\ufffd\ufffd\ufffd" },
		{ "XINJIANG", "\ufffd\u00bd\ufffd" },
		{ "MACAU", "\ufffd\ufffd\ufffd\ufffd" } };
	
	
	/**
	 * Ends with province= so the caller's value is appended straight after it.
	 */
	public static final String CityDataApi = "http://api.citymap.example/map.shtml?act=cityList&t=json&province=";
	/**
	 * Filled with String.format: %1$s follows js/, %2$s follows entityex/, and %3$s names the .js
	 * file.
	 */
	public static final String jsEntityInfoUrl = "http://js.citymap.example/resource/js/%1$s/entityex/%2$s/%3$s.js";
	/**
	 * Takes the same three arguments, with %2$s after the fixed mapex/3/5 path.
	 */
	public static final String jsDataUrl = "http://js.citymap.example/resource/js/%1$s/mapex/3/5/%2$s/%3$s.js";
	/**
	 * %2$s is placed right after lv, so passing 5 yields lv5; %3$s names the jpg.
	 */
	public static final String netPhotoUrl = "http://img.citymap.example/resource/mappic/%1$s/3/lv%2$s/%3$s.jpg?v=m";
	
	/**
	 * Ten markers, a to j, at indexes 0 to 9; index 10 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] idxImg = { R.drawable.mark_a, R.drawable.mark_b,
		R.drawable.mark_c, R.drawable.mark_d, R.drawable.mark_e,
		R.drawable.mark_f, R.drawable.mark_g, R.drawable.mark_h,
		R.drawable.mark_i, R.drawable.mark_j,};
	
	public static final int[] sortTypeList = { R.drawable.meal,
		R.drawable.fun, R.drawable.traffic, R.drawable.bank,
		R.drawable.lodging, R.drawable.shop, R.drawable.life };
	
	/**
	 * Seven entries, the same count as sortTypeList.
	 */
	public static final int[] sortTypeIds = {351, 353, 364, 360, 357, 352, 363};
	
	// 接口
	public static final String GetAllCityApi = ShenBianHost + "act=cityList";
	/**
	 * Built from host, so it spells out the shenbian.shtml path and t=json itself.
	 */
	public static final String ChangeCityApi = host + "/shenbian.shtml?act=changeYpSearchCity&cityId=%1$s&t=json";
	/**
	 * Coordinate templates put longitude first: lng is %1$s and lat is %2$s, as in
	 * NearbyStationsApi and getOcnxy.
	 */
	public static final String CityByCoorApi = ShenBianHost + "act=cityByCoor&lng=%1$s&lat=%2$s";
	public static final String SubTypesApi = ShenBianHost + "act=unitType&t=json&parentTypeId=%1$s";
	public static final String searchApi = host + "/map.shtml?t=json&act=search";
	public static final String TrafficLineSearchApi = host + "/traffic.shtml?t=json&act=trafficLineSearch&name=%1$s&direction=%2$s&cityId=%3$s";
	/**
	 * Needs all eleven arguments in order: start id, name, type, x, y, the same five for the end,
	 * then city id; fewer makes String.format throw MissingFormatArgumentException.
	 */
	public static final String TrafficTwoPointSearchApi = host + "/traffic.shtml?t=json&act=trafficTwoPointSearch&startId=%1$s&startName=%2$s&startType=%3$s&startX=%4$s&startY=%5$s&endId=%6$s&endName=%7$s&endType=%8$s&endX=%9$s&endY=%10$s&cityId=%11$s";
	public static final String NearbyStationsApi = host + "/traffic.shtml?t=json&act=trafficNearbyStations&lng=%1$s&lat=%2$s&dist=%3$s&cityId=%4$s";
	public static final String TrafficPointFuzzySearchApi = host + "/traffic.shtml?t=json&act=trafficPointFuzzySearch&name=%1$s&cityId=%2$s";
	public static final String shopDetailApi = host + "/map.shtml?t=json&act=searchDetail&id=%1$s";
	public static final String CheckVerisonApi = host + "/version.shtml?act=checkVersion&t=json&version=%1$s&plat=ANDROID_MAP";
	public static final String SaveDeviceIdApi = host + "/stat.shtml?act=appStat&deviceId=%1$s&plat=ANDROID_MAP";
	public static final String DownLoadNewVersionApi = host + "/version.shtml?act=download&plat=ANDROID_MAP";
	/**
	 * String.format does no URL encoding, so content and email must be encoded before they are
	 * passed.
	 */
	public static final String FeedbackSubmitApi = host + "/quanuser.shtml?act=feedbackSubmit&content=%1$s&email=%2$s";
	public static final String getOcnxy = host+"/getxy.shtml?lng=%1$s&lat=%2$s";
	public static final String lineOfSiteApi = host + "/traffic.shtml?act=trafficPointSearch&t=json&id=%1$s";
	
	public static final int BUS_STATION_ACT_TYPE = 41;//公交点
	public static final int REQ_LINE_OF_SITE = 40;//查看站点详细
	public static final int REQ_SAVE_DEVICE_ID = 42;//获取id
	
	public static final String All_CITY_NAME = "All_CITY_NAME";
	public static final String All_CITY_ID = "All_CITY_ID";
	
	public static final String GO_THERE = "GO_THERE";
	public static final String FROM_HERE = "FROM_HERE";
}
