package cn.dorvevia.station.game.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public class ImageUtils {

	/**
	 * Downloads the image at url into Common.SAVEIMAGE_ROOT_PATH (a file named after the url)
	 * and returns it; null when it cannot be had.
	 */
	public static Bitmap URLToBitmap(String url) {
		if (url == null || url.length() < 1) {
			return null;
		}
		if (!FileUtils.saveFileToSD(url, Common.SAVEIMAGE_ROOT_PATH, fileName(url))) {
			return null;
		}
		return BitmapFactory.decodeFile(Common.SAVEIMAGE_ROOT_PATH + fileName(url));
	}

	/**
	 * The image URLToBitmap stored for url, or null when it was never stored.
	 */
	public static Bitmap getSDToBitmap(Context context, String url) {
		if (url == null || url.length() < 1) {
			return null;
		}
		File file = new File(Common.SAVEIMAGE_ROOT_PATH + fileName(url));
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public static Drawable BitmapToDrawable(Bitmap bitmap, Context context) {
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	private static String fileName(String url) {
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
