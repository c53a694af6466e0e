// Stand-in for AndroidX's SwipeRefreshLayout (androidx.swiperefreshlayout), served only as an AAR
// with a chain of AARs: the frame around the grid portal's web view, which the page's script
// enables or disables. The stand-in is a plain frame with no pull-to-refresh gesture.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
