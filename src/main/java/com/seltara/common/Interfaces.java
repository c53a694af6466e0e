package com.seltara.common;

import android.graphics.Bitmap;
import android.view.View;

public class Interfaces
{


	public interface ImageLoader {
		void loadImage(Bitmap bp, String imagePath);
	}

	public interface OnTitleBarButtonClickListener {
		void OnLeftButtonClickListener(View view);
		void OnRightButtonClickListener(View view);		
	}

	public interface IServerResponseListener {
		/** Handles http status code and client handle result according by given param ,the first param is http status code ,
		 *  res is clients handle result，if business is success res is true ,otherwise res is false */
		void handleResponse(int statusCode, boolean res);
	}
}
