package com.calravio.pickit.common;

import android.content.Context;
import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * True when the photo, turned by its EXIF rotation, is at least as high as it is wide.
	 */
	public static boolean isPortraitImage(Context context, String path) {
		BitmapFactory.Options options = LargeImageOpener.getImageSize(path);
		if (Utils.getOrientation(path) % 180 == 0) {
			return options.outHeight >= options.outWidth;
		}
		return options.outWidth >= options.outHeight;
	}
}
