/*
 * Keeps a fixed pool of tile slots, each a PicData plus a retry counter, sized (countX + 1) *
 * (countY + 1) from OcnMapView when an instance is built. The arrays are static, so building a new
 * instance resizes the pool for every holder, while getInstance keeps returning the first instance
 * it made. getNewPicIdx claims a slot for a tile, addNewPic fills it with a bitmap, and resetPic
 * empties it and counts a retry. Lookups scan the slots in order and return the first match.
 */
package com.seltara.mapData;

import android.graphics.Bitmap;
import android.util.Log;

import com.seltara.mapView.OcnMapView;

public class MapPic {
	private static MapPic _self = null;
	private static int onex;
	private static int oney;
	private static int mapCount;

	private static PicData[] picDatas;
	private static int[] retryTiems;

	private int picLen = 256;

	public MapPic() {
		onex = OcnMapView.getOnex();
		oney = OcnMapView.getOney();
		mapCount = (OcnMapView.getCountX() + 1)
				* (OcnMapView.getCountY() + 1);
		Log.i("MapPicmapCount",String.valueOf(mapCount));
		picDatas = new PicData[mapCount];
		retryTiems = new int[mapCount];
		for (int i = 0; i < mapCount; i++)
			picDatas[i] = new PicData();

		for (int i = 0; i < mapCount; i++)
			retryTiems[i] = 0;

	}

	public static MapPic getInstance() {
		if (_self == null)
			_self = new MapPic();
		return _self;
	}

	public PicData getPic(int ocnX, int ocnY) {
		int i = 0;
		for (i = 0; i < mapCount; i++)
			if (picDatas[i].ocnX == ocnX && picDatas[i].ocnY == ocnY)
				return picDatas[i];
		return null;
	}

	public boolean checkPicIdx(int ocnX, int ocnY) {
		int i = 0;
		for (i = 0; i < mapCount; i++)
			if (picDatas[i].ocnX == ocnX && picDatas[i].ocnY == ocnY)
				return true;
		return false;
	}

	public int getNewPicIdx(int ocnX, int ocnY, int bX, int bY) {
		int i = 0;
		// Integer division turns the base pixel into a tile offset, e.g. bX 600 gives 2.
		int orginX = bX / 256;
		int orginY = bY / 256;
		for (i = 0; i < mapCount; i++) {
			// Slots whose tile is still inside the visible range are kept
			if (picDatas[i].ocnX >= (onex + orginX)
					&& picDatas[i].ocnX <= (orginX - onex)

					&& picDatas[i].ocnY >= (oney + orginY)
					&& picDatas[i].ocnY <= (orginY - oney)) {
			} else {
				picDatas[i].pic = null;
				picDatas[i].ocnX = ocnX;
				picDatas[i].ocnY = ocnY;
				// The draw position is the tile index times 256 pixels, e.g. ocnX 3 draws at 768.
				picDatas[i].drawX = picLen * ocnX;
				picDatas[i].drawY = picLen * ocnY;
				return i;
			}
		}
		// -1 when every slot is kept.
		return -1;
	}

	public void addNewPic(Bitmap bm, int ocnX, int ocnY, int idx) {
		// Stores the bitmap only if the slot still holds that tile; otherwise it is not stored and
		// the retry count stays as it is.
		if (idx != -1 && picDatas[idx].ocnX == ocnX && picDatas[idx].ocnY == ocnY) {
			picDatas[idx].pic = bm;
			resetRetryTime(idx);
		}
	}

	public void resetPic(int idx) {
		picDatas[idx].pic = null;
		picDatas[idx].ocnX = onex;
		picDatas[idx].ocnY = onex;
		picDatas[idx].drawX = onex;
		picDatas[idx].drawY = onex;
		addRetryTime(idx);
	}

	public void recyclePic() {
		for (int i = 0; i < mapCount; i++)
			if (picDatas[i]!=null && picDatas[i].pic != null) {
				picDatas[i].pic.recycle();
				resetPic(i);
			}
	}

	public void addRetryTime(int idx) {
		retryTiems[idx]++;
	}

	public void resetRetryTime(int idx) {
		if (retryTiems[idx] != 0)
			retryTiems[idx] = 0;
	}

	public int getRetryTime(int idx) {
		return retryTiems[idx];
	}

	/**
	 * resetPic bumps each counter, so the zeroing loop must run after it.
	 */
	public void resetPicDatas() {
		for (int i = 0; i < mapCount; i++)
			resetPic(i);
		for (int i = 0; i < mapCount; i++)
			retryTiems[i] = 0;
	}
}
