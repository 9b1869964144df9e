package com.calravio.pickit.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.calravio.pickit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * The rotation in degrees that the photo's EXIF orientation asks for; 0 when it has none.
	 */
	public static int getOrientation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Writes the print file: the photo turned by orientation, scaled to cover the print size and
	 * cropped to its centre. A landscape photo gets the size turned too (h x w), which the border
	 * code run after this expects. Method 1 sharpens the result.
	 */
	public static void preparePrint1(String src, String dst, int width, int height, int orientation, int sharpenMethod) throws IOException {
		BitmapFactory.Options options = LargeImageOpener.getImageSize(src);
		boolean landscape = orientation % 180 == 0 ? options.outWidth > options.outHeight : options.outHeight > options.outWidth;
		if (landscape) {
			int temp = width;
			width = height;
			height = temp;
		}

		Bitmap scaled = LargeImageOpener.getScaledAndRotatedBitmap(src, orientation, width, height, false);
		Bitmap print = Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
		if (sharpenMethod == 1) {
			print = sharpen(print);
		}

		FileOutputStream out = new FileOutputStream(dst);
		print.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Applies the 3x3 kernel 0,-1,0 / -1,5,-1 / 0,-1,0 to every pixel but the outer ones.
	 */
	static Bitmap sharpen(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] in = new int[w * h];
		bitmap.getPixels(in, 0, w, 0, 0, w, h);
		int[] out = in.clone();
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				int i = y * w + x;
				int pixel = 0xFF000000;
				for (int shift = 0; shift <= 16; shift += 8) {
					int value = 5 * (in[i] >> shift & 0xFF) - (in[i - 1] >> shift & 0xFF) - (in[i + 1] >> shift & 0xFF)
							- (in[i - w] >> shift & 0xFF) - (in[i + w] >> shift & 0xFF);
					pixel |= Math.max(0, Math.min(255, value)) << shift;
				}
				out[i] = pixel;
			}
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The file path that the media store holds for the image, or null.
	 */
	public static String getUriFromImageID(Context context, long id) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=?", new String[] { String.valueOf(id) }, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * When the photo has fewer pixels than the print, asks whether to print it anyway, sends the
	 * handler 0 for print or 1 for cancel, and returns true. Returns false for a large enough photo.
	 */
	public static boolean showLowResolutionWarningIfApplicableWithCancel(Context context, Uri uri, final Handler handler) {
		BitmapFactory.Options options = LargeImageOpener.getImageSize(uri.getPath());
		if ((long) options.outWidth * options.outHeight >= (long) Constants.PRINT_WIDTH * Constants.PRINT_HEIGHT) {
			return false;
		}

		new AlertDialog.Builder(context)
				.setMessage(R.string.low_resolution_warning)
				.setCancelable(false)
				.setPositiveButton(R.string.print, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(0);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(1);
					}
				})
				.show();
		return true;
	}

	/**
	 * The photo turned by its EXIF rotation and scaled to fit the screen.
	 */
	public static Bitmap getSharedBitmap(Context context, Uri uri) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return LargeImageOpener.getScaledAndRotatedBitmap(context, uri, metrics.widthPixels, metrics.heightPixels, true);
	}

	public static String getTempPreviewFilePath(Context context) {
		return new File(context.getCacheDir(), Constants.PREVIEW_FILE_NAME).getAbsolutePath();
	}

	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static void setCornerRadius(GradientDrawable drawable, float topLeft, float topRight, float bottomRight, float bottomLeft) {
		drawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft });
	}
}
