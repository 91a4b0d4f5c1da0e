/*
 * Loads the ActionRecognition-jni native library when the class initializes and exposes three
 * static native methods. loadStatus reports whether loading succeeded.
 */
package com.welberel.station.jni;

import cn.dorvevia.station.game.utils.LOG;

public class ActionParseJni {
	private static final boolean DBG = true;
	private static final String TAG= "LY_17StationGame_ActionParseJni";
	public static boolean loadStatus = false;
	public static native boolean  startJavaCom();
	public static native boolean  endJavaCom();
	public static native int  actionRecognition(float x, float y, float z);
	 	
	static 
	{
		try
		{
			System.loadLibrary("ActionRecognition-jni");
			loadStatus = true;
		} catch (Exception  e) {
			loadStatus = false;
			e.printStackTrace();
			LOG.d(DBG, TAG, "load ActionRecognition-jni library fail");
		} catch (Error e) {
			loadStatus = false;
			e.printStackTrace();
			LOG.d(DBG, TAG, "load ActionRecognition-jni library fail");
		}
	}
}
