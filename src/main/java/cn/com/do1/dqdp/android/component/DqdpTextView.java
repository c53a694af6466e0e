/*
 * A plain TextView subclass with the code and XML constructors, adding no behaviour of its own.
 */
package cn.com.do1.dqdp.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The row holders' text view.
 */
public class DqdpTextView extends TextView {

	public DqdpTextView(Context context) {
		super(context);
	}

	public DqdpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
