/*
 * Decorates another adapter: every count, item, id and view-type query goes straight to it, and
 * only getView adds a step, running the optional handler on the view the inner adapter returned.
 */
package cn.com.do1.component.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the rows of another adapter and lets a handler finish each row after it is bound.
 */
public class BaseAdapterWrapper extends BaseAdapter {

	public interface ItemViewHandler {
		void handleItemView(BaseAdapter adapter, int position, View itemView, ViewGroup parent);
	}

	private final BaseAdapter adapter;
	private final ItemViewHandler handler;

	public BaseAdapterWrapper(BaseAdapter adapter, ItemViewHandler handler) {
		this.adapter = adapter;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	/**
	 * Passing the view types through keeps recycled convert views matched to the inner adapter's
	 * row layouts.
	 */
	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		// A null handler leaves rows exactly as the inner adapter built them.
		if (handler != null) {
			// The handler receives the inner adapter, not this wrapper.
			handler.handleItemView(adapter, position, view, parent);
		}
		return view;
	}
}
