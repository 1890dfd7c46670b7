/*
 * Turns a list of InfoBean messages into rows showing title, time, content and read state.
 */
package com.rallevik.idog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevik.idog.activity.R;
import com.rallevik.idog.bean.InfoBean;

import java.util.ArrayList;

//消息列表的适配器
public class InfoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<InfoBean> list;

	public InfoAdapter(Context context, ArrayList<InfoBean> list) {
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
		// The row position doubles as the id, because the beans have no numeric key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is given. A recycled row gets all four texts
		// overwritten, so nothing from an earlier message remains.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_info_item, parent, false);
		InfoBean info = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_info_name)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.tv_info_time)).setText(info.getAdd_time());
		((TextView) convertView.findViewById(R.id.tv_info_content)).setText(info.getContent());
		((TextView) convertView.findViewById(R.id.tv_info_status))
				.setText("1".equals(info.getStatus()) ? "已读" : "未读");
		return convertView;
	}
}
