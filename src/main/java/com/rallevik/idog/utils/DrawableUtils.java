/*
 * Builds a plain colour drawable from a colour resource, used as a popup list background.
 */
package com.rallevik.idog.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

	// 弹出列表的背景
	public static Drawable getPopUpListDrawable(Context context, int colourRes) {
		return new ColorDrawable(context.getResources().getColor(colourRes));
	}
}
