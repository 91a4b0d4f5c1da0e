package cn.dorvevia.station.game.utils;

public class BaseFuction {
	private static final boolean DBG = true;
	private static final String TAG = "ZQ_17StationGame_BaseFuction";

	/**
	 * Runs chmod mode path; true when it exits with 0.
	 */
	public static boolean chmod(String mode, String path) {
		try {
			return Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor() == 0;
		} catch (Exception e) {
			LOG.e(DBG, TAG, "chmod " + mode + " " + path + ": " + e);
			return false;
		}
	}
}
