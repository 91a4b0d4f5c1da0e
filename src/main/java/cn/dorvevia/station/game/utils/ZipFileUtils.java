package cn.dorvevia.station.game.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileUtils {
	private static final boolean DBG = true;
	private static final String TAG = "ZQ_17StationGame_ZipFileUtils";
	private static final String THEME_DIR = "/StationGame/theme/";

	/**
	 * Unpacks zipPath into destDir (created when missing); false when either is null or it fails.
	 */
	public static boolean Unzip(String zipPath, String destDir) {
		if (zipPath == null || destDir == null) {
			return false;
		}
		try {
			File dest = new File(destDir);
			dest.mkdirs();
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				FileUtils.copy(zis, fos);
				fos.close();
			}
			zis.close();
			return true;
		} catch (Exception e) {
			LOG.e(DBG, TAG, "Unzip " + zipPath + ": " + e);
			return false;
		}
	}

	/**
	 * "<path below the theme folder>&<label>" of a skin file; the label is its file name
	 * without the extension.
	 */
	public static String getSkinInfo(String absPath) {
		int at = absPath.indexOf(THEME_DIR);
		String relative = at < 0 ? new File(absPath).getName() : absPath.substring(at + THEME_DIR.length());
		String label = new File(absPath).getName();
		if (label.lastIndexOf('.') > 0) {
			label = label.substring(0, label.lastIndexOf('.'));
		}
		return relative + "&" + label;
	}
}
