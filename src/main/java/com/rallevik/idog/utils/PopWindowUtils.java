/*
 * Builds, shows and returns a dropdown PopupWindow whose content is an inflated layout holding a
 * ListView. The caller's adapter and item-click listener are wired to that list, the window is
 * sized from the anchor view, and it opens just below the anchor.
 */
package com.rallevik.idog.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallevik.idog.activity.R;

/**
 * 类说明
 * popupWindow
 */
public class PopWindowUtils {
	
	   /**
	     * 初始化PopupWindow
	     * 
	     * @param layoutId
	     *            内容布局文件ID
	     * @param contentView
	     *            使用这个控件参照这个控件的显示位置
	     * @param listener
	     *            ListView的监听器
	     * @param adapter
	     *            ListView的适配器
	     * @param items
	     *            ListView的Items有多少项
	     * @param change
	     *            微调参数
	     * @return 初始化好的PopupWindow
	     */
	    public static PopupWindow showListPopWindow(
	            Context context, int layoutId, View contentView,
	            AdapterView.OnItemClickListener listener, BaseAdapter adapter, int items,
	            int change) {
	        View layout = LayoutInflater.from(context).inflate(layoutId, null);

	        // The inflated layout must contain a ListView with id lv_pop_list, or the following
	        // calls have no list to work on.
	        ListView lv = (ListView) layout.findViewById(R.id.lv_pop_list);

	        lv.setOnItemClickListener(listener);
	        lv.setAdapter(adapter);

	        // Width matches the anchor, and height is the anchor height times items, so a 300×60
	        // anchor with 4 items gives 300×240. The final true makes the window focusable.
	        PopupWindow popupWindow = new PopupWindow(layout,
	                contentView.getWidth(), contentView.getHeight() * items, true);
	        popupWindow
	                .setBackgroundDrawable(DrawableUtils.getPopUpListDrawable(context,R.color.color_black));// 设置背景
	        // With the window stored as the list's tag, code that holds the ListView, such as the
	        // click listener through its parent argument, can get the window back with getTag().
	        lv.setTag(popupWindow);
	        // Shown under the anchor and shifted vertically by change pixels; a negative value
	        // moves it up.
	        popupWindow.showAsDropDown(contentView, 0, change);
	        popupWindow.update();
	        return popupWindow;
	    }
}
