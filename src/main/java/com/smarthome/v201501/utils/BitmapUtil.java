/*
 * Small static helpers for loading, darkening and scaling images; none of them keeps state.
 */
package com.smarthome.v201501.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类
 */
public class BitmapUtil {

	/**
	 * 读取assets下的图片，如 image/xxx.png；文件不存在时返回null
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		// Stays null when the file is missing, and also when the stream is read but cannot be
		// decoded.
		Bitmap image = null;
		try {
			InputStream is = context.getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			MyLog.e("BitmapUtil", "图片不存在：" + fileName);
		}
		return image;
	}

	/**
	 * 读取drawable资源，selector等xml资源也可以
	 */
	public static Drawable getDrawableFromDrawableFile(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * 按下效果：返回变暗后的图片
	 */
	public static Drawable changeBrightnessBitmap(Context context, Bitmap bitmap) {
		ColorMatrix cm = new ColorMatrix();
		// Red, green and blue are multiplied by 0.7 and alpha is left as is, so a pixel (200, 100,
		// 50) shows as (140, 70, 35). The filter sits on the drawable, so the bitmap passed in
		// keeps its pixels.
		cm.setScale(0.7f, 0.7f, 0.7f, 1f);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setColorFilter(new ColorMatrixColorFilter(cm));
		return drawable;
	}

	/**
	 * 把图片缩放到指定宽高
	 */
	public static Bitmap loadBitmap(Bitmap bitmap, int width, int height) {
		// The last argument turns on filtering, which smooths the scaled result.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
