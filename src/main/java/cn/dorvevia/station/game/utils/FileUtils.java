package cn.dorvevia.station.game.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
	private static final boolean DBG = true;
	private static final String TAG = "ZQ_17StationGame_FileUtils";

	/**
	 * Downloads url into dir/fileName (dir is created); false when the download fails, and no
	 * partial file is left.
	 */
	public static boolean saveFileToSD(String url, String dir, String fileName) {
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			new File(dir).mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			copy(is, fos);
			fos.close();
			is.close();
			return true;
		} catch (Exception e) {
			LOG.e(DBG, TAG, "saveFileToSD " + url + ": " + e);
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies the rest of in to out; neither is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * Deletes everything inside dir, keeping dir itself.
	 */
	public static void delAllFile(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}
}
