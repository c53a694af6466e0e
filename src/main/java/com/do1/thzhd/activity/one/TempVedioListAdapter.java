/*
 * Lists video files from maps that hold name, size and url, and decides for each row whether the
 * file is already on disk. The local path is DownLoadAsyncTask.savePath plus the last "/" segment
 * of the url. If that file exists and measures above 0 MB, tapping the label opens a dialog
 * offering to open it. Otherwise tapping starts a download, and its completion calls
 * notifyDataSetChanged so the row is rebuilt and switches to the open dialog.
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
import com.do1.thzhd.activity.mine.box.down.CondimentDialog;
import com.do1.thzhd.activity.mine.box.down.DownLoadAsyncTask;
import com.do1.thzhd.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class TempVedioListAdapter extends BaseAdapter {
	private List<Map<String, Object>> maps;
	private LayoutInflater inflater;	
	private Context context;

	public TempVedioListAdapter(Context context, List<Map<String, Object>> maps) {
		this.context = context;
		this.maps = maps;
		inflater = LayoutInflater.from(this.context);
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
		String saved = getItem(position).get("url") + "";
		// The url must contain a "/". The segment kept includes the slash, e.g. "/a/b.mp4" gives
		// "/b.mp4".
		String path = DownLoadAsyncTask.savePath + saved.substring(saved.lastIndexOf("/"));
		String size = (String)getItem(position).get("size");
		
		 File file = new File(path);
		 // An empty size string is read as 0.
		 float serverSize = Float.valueOf("".equals(size)? "0" : size);
		 Log.i("========返回来的文件大小："+serverSize);

		// Sizes are rounded to two decimals, so a very small file is treated as not downloaded,
		// e.g. 4,000 bytes rounds to 0.00.
		if (file != null && file.exists() && getFileM(file) > 0 ) {
			holder.image.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					final CondimentDialog dialog=new CondimentDialog(context, R.style.dialog, 3);
					dialog.setCanceledOnTouchOutside(false);
					String url = getItem(position).get("url")+"";
					// The dialog receives the file name with its leading slash, the same segment
					// used as the name when downloading.
					dialog.updateDialog2("打开", "是否打开该文件？", url.substring(url.lastIndexOf("/")));
					dialog.show();
				}
			});
		}else { // 没有下载 
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String fileUrl = Constants.SERVER_URL + "study" + getItem(position).get("url");
					String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
					// An anonymous subclass of the task refreshes the list once the download
					// finishes.
					new DownLoadAsyncTask(context, 2){
						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							notifyDataSetChanged();
						}
					}.execute(fileUrl.replaceAll(" ", "%20"), fileName);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Divides the byte count from available() by 1024 twice and rounds to two decimals; on any
	 * exception it returns 0.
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
