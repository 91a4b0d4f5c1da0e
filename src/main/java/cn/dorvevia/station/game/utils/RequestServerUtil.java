/*
 * Fetches a URL with a blocking HTTP GET, using 30 second connect and read timeouts, and buffers
 * the whole body in memory as UTF-8 text. Every failure, including a status other than 200, is
 * logged and returned as null instead of thrown.
 */
package cn.dorvevia.station.game.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestServerUtil {
	private static final boolean DBG = true;
	private static final String TAG = "ZQ_17StationGame_RequestServerUtil";

	/**
	 * HTTP GET of url; the body as UTF-8 text, or null when the request fails or is not 200.
	 */
	public static String getHttpResponse(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtils.copy(is, out);
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			LOG.e(DBG, TAG, "getHttpResponse " + url + ": " + e);
			return null;
		} finally {
			// The connection is released on every path, including the early null return for a
			// status other than 200.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
