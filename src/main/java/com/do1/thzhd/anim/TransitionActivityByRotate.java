/*
 * Runs a step when a view animation ends, picked by the order value given at construction. For
 * order 1 it calls naviToIndex on the activity as a StartActivity; any other value does nothing.
 */
package com.do1.thzhd.anim;

import android.app.Activity;
import android.view.animation.Animation;

import com.do1.thzhd.activity.StartActivity;

/**
 * 另外个界面跳入主界面的翻转动画实现类文件
 */
public class TransitionActivityByRotate implements Animation.AnimationListener {
	private Activity activity;
	
	private int order;
	
	public TransitionActivityByRotate(Activity activity, int order) {
		this.activity = activity;
		this.order = order;
	}

	public void onAnimationEnd(Animation animation) {
		doAnimationEnd(order);
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * Order 1 casts the activity, so it must then be a StartActivity or a ClassCastException
	 * occurs.
	 */
	public void doAnimationEnd(int _order){
		switch (_order) {
			case 1: 
				((StartActivity)activity).naviToIndex();				
				break;
			default:				
				break;
		}
	}

}
