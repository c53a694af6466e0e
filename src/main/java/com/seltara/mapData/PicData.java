package com.seltara.mapData;

import android.graphics.Bitmap;

public class PicData {
	public Bitmap pic = null;
	public int ocnX = 0; // Map coordinates X
	public int ocnY = 0; // Map coordinates Y
	public int drawX = 0; // Draw position X
	public int drawY = 0; // Draw position Y
}
