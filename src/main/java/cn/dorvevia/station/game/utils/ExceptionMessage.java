/*
 * Returns the text of the string resource errorId through the context's resources.
 */
package cn.dorvevia.station.game.utils;

import android.content.Context;

public class ExceptionMessage {
	
	public static String getExceptionMsg(Context ctx,int errorId) {
		return ctx.getResources().getString(errorId);
	}

}
