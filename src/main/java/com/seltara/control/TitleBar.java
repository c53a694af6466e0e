/*
 * A title bar layout with a back button on the left, a refresh button on the right and a title
 * text. onFinishInflate finds the buttons once the XML children exist and wires their clicks to
 * whatever listener is stored at click time, so the listener may be set after inflation. The
 * button setters pick a button by comparing the given id with each button's id and leave both
 * buttons unchanged for any other id.
 */
package com.seltara.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltara.common.Interfaces;
import com.seltara.map.R;

public class TitleBar extends LinearLayout {
	
	private Context currentContext = null;
	
	private Button btnRefresh = null;
	private Button btnBack = null;
	private TextView tvTitleText = null;
	private LinearLayout realtimeTitleBar = null;
	
	private Interfaces.OnTitleBarButtonClickListener onTitleBarButtonClickListener = null;
	
	public TitleBar(Context context) 
	{
		super(context);
		currentContext = context;
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
	}
	
	@Override
	protected void onFinishInflate()
	{
		// Children exist only once inflation finishes, so the lookups happen here rather than in
		// the constructors. A button missing from the layout stays null and gets no click
		// listener.
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnBack = (Button) findViewById(R.id.btn_back);
		realtimeTitleBar = (LinearLayout) findViewById(R.id.realtime_title_bar);
		setupButtons();
	    super.onFinishInflate();
	}
	
	private void setupButtons()
	{
		if (btnBack != null)
		{
			btnBack.setOnClickListener(new OnClickListener()
			{
				@Override
			    public void onClick(View v) 
			    {
					// The listener is read on each click, so one set or replaced later still takes
					// effect. Clicks made while none is set are ignored.
					if (onTitleBarButtonClickListener != null)
					{
						onTitleBarButtonClickListener.OnLeftButtonClickListener(v);
					}
				}
			});
		}
		if (btnRefresh != null)
		{
			btnRefresh.setOnClickListener(new OnClickListener()
			{
				@Override
			    public void onClick(View v) 
			    {
					if (onTitleBarButtonClickListener != null)
					{
						onTitleBarButtonClickListener.OnRightButtonClickListener(v);
					}
				}
			});
		}
	}
	
	/**
	 * 设置标题栏按钮背景资源
	 */
	public void setTitleButtonBackground(int btnId, int resId)
	{
		Button btn = null;
		if (btnId == btnBack.getId())
		{
			btn = btnBack;
		}
		else if (btnId == btnRefresh.getId())
		{
			btn = btnRefresh;
		}
		if (btn != null)
		{
			btn.setBackgroundResource(resId);
		}
	}
	
	/**
	 * 设置按钮的是否可见
	 */
	public void setButtonVisiable(int id, int iVisiable)
	{
		// Any value other than the three visibility constants is ignored.
		if (iVisiable != View.GONE && iVisiable != View.INVISIBLE && iVisiable != View.VISIBLE)
		{
			return;
		}
		Button btn = null;
		if (id == btnBack.getId())
		{
			btn = btnBack;
		}
		else if (id == btnRefresh.getId())
		{
			btn = btnRefresh;
		}
		if (btn != null)
		{
			// GONE becomes INVISIBLE, so a hidden button still keeps its space in the layout.
			if (iVisiable == View.GONE || iVisiable == View.INVISIBLE)
			{
				btn.setVisibility(View.INVISIBLE);
			}
			else
			{
				btn.setVisibility(iVisiable);
			}
		}
	}
	
	/**
	 * 设定标题栏的标题
	 * 
	 * @param resId
	 */
	public void setTitlebarText(int resId)
	{
		setTitlebarText(currentContext.getResources().getString(resId));
	}
	/**
	 * 设定标题栏的标题
	 * 
	 * @param text
	 */
	public void setTitlebarText(CharSequence text)
	{
		// The title view is looked up on first use and then cached in the field.
		if (tvTitleText == null)
		{
			tvTitleText = (TextView) findViewById(R.id.title_text);
		}
		tvTitleText.setText(text);
	}
	
	/**
	 * 设置标题栏文字是否可见
	 * 
	 * @param visiable
	 */
	public void setTitleTextViewVisiable(int visiable)
	{
		if (tvTitleText == null)
		{
			tvTitleText = (TextView) findViewById(R.id.title_text);
		}
		if (visiable == View.GONE || visiable == View.INVISIBLE || visiable == View.VISIBLE)
		{
			tvTitleText.setVisibility(visiable);
		}
	}
	
	/**
	 * 设置title bar按钮点击事件处理类
	 * 
	 * @param listener
	 */
	public void setOnTitleBarButtonClickListener(Interfaces.OnTitleBarButtonClickListener listener)
	{
		onTitleBarButtonClickListener = listener;
	}
	
	/**
	 * 设置按钮文字，目前仅设置了左右两个按钮
	 * 
	 * @param btnId	按钮ID
	 * @param sResId	文字资源ID
	 */
	public void setButtonText(int btnId, int sResId)
	{
		Button btn = null;
		if (btnId == btnRefresh.getId())
		{
			btn = btnRefresh;
		}
		else if (btnId == btnBack.getId())
		{
			btn = btnBack;
		}
		if (btn != null)
		{
			btn.setText(sResId);
		}
	}
	
	/**
	 * 设置标题栏的背景图
	 * @param drawable
	 */
	public void setTitleBarBg(Drawable drawable)
	{
		// The background goes on the inner realtime_title_bar layout, not on this view itself.
		realtimeTitleBar.setBackgroundDrawable(drawable);
	}
}
