/*
 * Decodes an image file into a Bitmap, using a coarser sample size for larger files so they decode
 * at lower resolution; a null or empty path returns null.
 */
package com.rallevik.idog.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

@SuppressLint("DefaultLocale")
/**
 * 类说明:适合的大小
 * 适合的大小
 */
public class BitmapUtils {

	public static Bitmap fitSizeImg(String imgPath) {
		Bitmap showBmp = null;
		if (imgPath != null && imgPath.length() >= 1) {

			// 进行压缩
			File imgFile = new File(imgPath);
			// 使用BitmapFactory解码图片
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 按文件大小选择压缩比例
			if (imgFile.length() < 20 * 1024) {
				// Files under 20 KB decode at full size. A 100 KB file falls through to the 300 KB
				// tier and gets inSampleSize 4. A missing file reports length 0 and lands here
				// too.
				opts.inSampleSize = 1;
			} else if (imgFile.length() < 50 * 1024) {
				opts.inSampleSize = 2;
			} else if (imgFile.length() < 300 * 1024) {
				opts.inSampleSize = 4;
			} else if (imgFile.length() < 800 * 1024) {
				opts.inSampleSize = 6;
			} else if (imgFile.length() < 1024 * 1024) {
				opts.inSampleSize = 8;
			} else {
				opts.inSampleSize = 10;
			}
			showBmp = BitmapFactory.decodeFile(imgFile.getPath(), opts);
		}

		// Null for a null or empty path, and also whenever decodeFile cannot decode the file.
		return showBmp;
	}
}
