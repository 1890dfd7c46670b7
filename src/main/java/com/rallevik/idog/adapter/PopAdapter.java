/*
 * Adapts a list of strings to single-text rows for a popup list, each row showing one string.
 */
package com.rallevik.idog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevik.idog.activity.R;

import java.util.List;

//弹出列表的适配器
public class PopAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PopAdapter(Context context, List<String> list, String selected) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no view is given to reuse. The text is set on every call, so recycled
		// rows show the right item.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_item, parent, false);
		((TextView) convertView.findViewById(R.id.tv_item_content)).setText(list.get(position));
		return convertView;
	}
}
