package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.entity.FileSortModel;
import com.evratia.ledmanager.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter listing files. Picture files get cached thumbnails, and each regular file gets a
 * selection checkbox.
 */
public class FileListAdapter extends BaseAdapter {
	/**
	 * files shown in the list
	 */
	protected List<FileSortModel> files;
	/**
	 * Holds one flag per entry in files. It is reallocated only when a non-empty list is set.
	 */
	private boolean[] checked;
	private Context context;
	private ThumbnailTask thumbTask; 
	private Map<String, Bitmap> thumbCache;
	private FileSelectListener listener;
	public FileListAdapter(Context context, List<FileSortModel> files) {
		this.context = context;
		// Written by the thumbnail tasks' worker thread and read on the UI thread.
		thumbCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		setFiles(files);
	}
	
	public FileSortModel getFileAt(int position) {
		return files.get(position);
	}
	
	public void setSelectListener(FileSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * A null or empty list becomes a new empty list, and checked keeps its previous array.
	 */
	public void setFiles(List<FileSortModel> files) {
		if (files != null && files.size() > 0) {
			this.files = files;
			checked = new boolean[files.size()];
		} else {
			this.files = new ArrayList<FileSortModel>();
		}
	}
	
	public void updateFiles(List<FileSortModel> files) {
		setFiles(files);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int index) {
		return getFileAt(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.file_view_item, null);
			holder = new FileViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_file_image);
			holder.selectCheck = (CheckBox) convertView.findViewById(R.id.cb_chose_file);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder)convertView.getTag();
		}
		
		FileSortModel model = getFileAt(position);
		holder.nameText.setText(model.getFileName());
		holder.iconView.setImageResource(model.getImgResId());
		holder.iconView.setTag(model.getFilePath());
		
		File file = new File(model.getFilePath());
		// Recycled rows get a new listener on every bind, so the captured position always matches
		// the current row. A flag in checked is updated only while a listener is set, and only on a
		// change, so restoring a row's own state below tells the listener nothing.
		holder.selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(listener != null && checked[position] != isChecked) {
					if (isChecked)
						listener.onFileSelected(files.get(position));
					else
						listener.onFileDeselected(files.get(position));
					checked[position] = isChecked;
				}
			}
		});
		
		// Only regular files can be selected, so directories hide their checkbox.
		if (file.isFile()) {
			if (checked[position])
				holder.selectCheck.setChecked(true);
			else 
				holder.selectCheck.setChecked(false);
			holder.selectCheck.setVisibility(View.VISIBLE);
		} else
			holder.selectCheck.setVisibility(View.GONE);
		
		// picture files get a thumbnail instead of the type icon
		if (model.getFileType() == 1) {
			// Thumbnails are keyed by path, so each picture is decoded only once.
			if (thumbCache.containsKey(model.getFilePath())) {
				holder.iconView.setImageBitmap(thumbCache.get(model.getFilePath()));
			} else {
				thumbTask = new ThumbnailTask();
				thumbTask.setTarget(holder.iconView, model.getFilePath());
				thumbTask.execute();
			}
		}
		
		return convertView;
	}
	
	/**
	 * Decodes on a background thread, stores the result in thumbCache, then sets the image on the
	 * UI thread if the target view still shows the same file.
	 */
	private class ThumbnailTask extends AsyncTask
	{
		private String path;
		private ImageView imageView;
		
		public ThumbnailTask() {
		}
		
		protected Bitmap loadThumbnail(Object... params)
		{
			// Scaled with 36 by 36 as the target size.
			Bitmap bitmap = CommonUtils.decodeScaledBitmap(path, 36.0F, 36.0F);
			thumbCache.put(path, bitmap);
			return bitmap;
		}
		
		protected void showThumbnail(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
			// A recycled row shows another file by now; its tag names the file it shows.
			if (imageView != null && path.equals(imageView.getTag()))
				imageView.setImageBitmap(bitmap);
		}
		
		// Setter
		public void setTarget(ImageView thumbView, String thumbPath)
		{
			path = thumbPath;
			imageView = thumbView;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadThumbnail(params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showThumbnail((Bitmap)result);
		}
	}

	
	class FileViewHolder {
		private TextView nameText;
		private ImageView iconView;
		private CheckBox selectCheck;
	}
	
	/**
	 * <p>file select listener.</p>
	 */
	public interface FileSelectListener {
		
		public void onFileSelected(FileSortModel file);
		
		public void onFileDeselected(FileSortModel file);
	}
	
}
