/*
 * Lists downloadable documents from maps that hold name, size and url, and marks each row as
 * downloaded or not. getView looks for a local file named by the row's title under
 * DownLoadAsyncTask.savePath and compares its size in megabytes with the server size. A row that
 * matches is labelled "已下载" and tagged 9; any other row is labelled "预  览" and gets a click
 * listener that starts a DownLoadAsyncTask for it.
 */
package com.do1.thzhd.activity.one;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.do1.component.util.Log;

import com.do1.thzhd.R;
import com.do1.thzhd.activity.mine.box.down.DownLoadAsyncTask;
import com.do1.thzhd.util.Constants;
import com.do1.thzhd.util.ValidUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class TempListAdapter extends BaseAdapter {
	private List<Map<String, Object>> maps;
	private LayoutInflater inflater;	
	private Context context;
	/**
	 * Base server address; each download URL is this plus "study" plus the row's url value.
	 */
	private String url = "";

	public TempListAdapter(Context context, List<Map<String, Object>> maps) {
		this.context = context;
		this.maps = maps;
		inflater = LayoutInflater.from(this.context);
		url = Constants.SERVER_URL;
	}

	@Override
	public int getCount() {
		return maps.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view is inflated only when none is passed in, and its holder is
		// kept as the tag so later calls skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.temp_list_item, parent, false);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			holder.image = (TextView) convertView.findViewById(R.id.image);
			 convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = (String)getItem(position).get("name");
		holder.tvTitle.setText(title);
		String path = DownLoadAsyncTask.savePath + holder.tvTitle.getText();
		String size = (String)getItem(position).get("size");
		
		 File file = new File(path);
		 // Clears the tag that a recycled view may still carry from an earlier downloaded row.
		 holder.image.setTag(null);
		 // An empty size string is read as 0.
		 float serverSize = Float.valueOf(!"".equals(size)? size : "0");
		 Log.i("========返回来的文件大小："+serverSize);

		if (file != null && file.exists() ) {
			float localSize = getFileM(file);
			Log.i("========获取的文件大小："+localSize);
			// A file counts as downloaded when the server size is less than 0.1 MB above the local
			// size, e.g. 1.25 against 1.20 gives a gap of 0.05. A larger local file gives a
			// negative gap and also counts.
			if (!ValidUtil.isNullOrEmpty(size) && (serverSize - localSize) < 0.1) {
				holder.image.setText("已下载");
				// findViewById on the view itself returns that same view, so this tags the label.
				// The click checks compare the Integer 9 as the string "9".
				holder.image.findViewById(R.id.image).setTag(9);
				holder.image.findViewById(R.id.image).setVisibility(View.VISIBLE);
			}else{
				holder.image.setText("预  览");
				//点击下载
				holder.image.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows tagged 9 return early, which matters because a recycled view keeps
						// any listener set for an earlier row.
						if (v.getTag() != null && "9".equals(v.getTag().toString())) {
							return;
						}
						String fileUrl = url + "study" + getItem(position).get("url");
						String name = getItem(position).get("name")+"";
						// Spaces in the URL are replaced with %20 before the download starts, and
						// the row's title is passed as the name.
						new DownLoadAsyncTask(context, 2).execute(fileUrl.replaceAll(" ", "%20"), name);
					}
				});
			}
		}else { // 没有下载 
			holder.image.setText("预  览");
			//点击下载
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null && "9".equals(v.getTag().toString())) {
						return;
					}
					String fileUrl = url + "study" + getItem(position).get("url");
					String name = getItem(position).get("name")+"";
					new DownLoadAsyncTask(context, 2).execute(fileUrl.replaceAll(" ", "%20"), name);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Returns the file size in megabytes rounded to two decimals, e.g. 1,572,864 bytes gives 1.50;
	 * on any exception it returns 0.
	 */
	private float getFileM(File file){
		float sizeM =0;
		try {
			FileInputStream fis =new FileInputStream(file);
			int length =fis.available();
			fis.close();
			double megabytes = length/(double)1024/(double)1024;
			DecimalFormat df=new DecimalFormat("0.00");
			String rounded = df.format(megabytes);
			Log.i("文件大小:"+rounded);
			sizeM = Float.valueOf(rounded);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizeM;
	}
	
	class ViewHolder {
		private TextView image;
		private TextView tvTitle;
	}
}
