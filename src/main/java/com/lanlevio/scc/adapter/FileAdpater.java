/*
 * List adapter over an array of FileExplorer.Item, where each row is inflated from file_item and
 * shows the item's file text and icon drawable. Rows are recycled through a ViewWrapper kept in
 * the view's tag. updateDatas swaps the array and refreshes the list.
 */
package com.lanlevio.scc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.FileExplorer;

public class FileAdpater extends BaseAdapter {
	private Context context = null;
	private FileExplorer.Item[] datas = null;

	public FileAdpater(Context context, FileExplorer.Item[] datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null array is shown as an empty list.
		return (datas != null) ? datas.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return (datas != null) ? datas[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileExplorer.Item data = datas[position];
		ViewWrapper wrapper = null;
		// A new row gets a wrapper stored in its tag; a recycled row reuses the wrapper from its
		// tag and only rebinds the data.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.file_item, null);
			wrapper = new ViewWrapper(convertView, data);
			wrapper.setData(data);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ViewWrapper) convertView.getTag();
			wrapper.setData(data);
		}
		return convertView;
	}

	public void updateDatas(FileExplorer.Item[] datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	class ViewWrapper {
		private View base = null;
		private FileExplorer.Item item = null;

		public ViewWrapper(View base, FileExplorer.Item item) {
			this.base = base;
			this.item = item;
		}

		/**
		 * Looks up both views on each bind; item.icon must be a drawable resource id.
		 */
		public void setData(FileExplorer.Item item) {
			this.item = item;
			TextView textView = (TextView) base.findViewById(R.id.txt1);
			textView.setText(item.file);
			ImageView imgIcon = (ImageView) base.findViewById(R.id.img);
			Drawable drawable = imgIcon.getResources().getDrawable(item.icon);
			imgIcon.setImageDrawable(drawable);
		}
	}
}
