/*
 * Loads the IKeyConvertjni native library when the class initializes and declares instance native
 * methods to send and receive key data, send a heartbeat and read a property. loadLibState starts
 * true and turns false on a caught load failure.
 */
package com.welberel.station.jni;

import cn.dorvevia.station.game.utils.LOG;

public class KeyBoardParseJni {
	private static final boolean DBG = true;
	private static final String TAG= "LY_17StationGame_KeyBoardParseJni";
	public static boolean loadLibState = true;//表示该类中所有库是否被正确加载进来
	/**
	 * Plain public-field holder; recvKeyInfo returns this type.
	 */
	public static class KeyInfo {
		public int action;
		public int device_id;
		public int type;
		public int scancode;
	}

	public native int sendKeyInfo(int action, int scancode, int type,
			int device_id);
	public native KeyInfo recvKeyInfo();
	public native int sendHeartBeat();
	public native int getProperty();



	static {
		LOG.d(DBG, TAG, "loadLibrary in");
		try {
			System.loadLibrary("IKeyConvertjni");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			loadLibState = false;
			LOG.d(DBG, TAG, "UnsatisfiedLinkError");
		} catch (SecurityException e) {
			loadLibState = false;
			e.printStackTrace();
			LOG.d(DBG, TAG, "SecurityException");
		} catch (Exception e) {
			loadLibState = false;
			e.printStackTrace();
			LOG.d(DBG, TAG, "load IKeyConvertjni  library fail");
		}
		LOG.d(DBG, TAG, "loadLibrary out");
	}

}
