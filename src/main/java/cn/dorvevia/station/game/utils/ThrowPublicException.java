/*
 * Turns a numeric error code into a localized MyException: codes 300 to 303 and 600 each throw
 * with their own string resource, and any other code returns without throwing.
 */
package cn.dorvevia.station.game.utils;

import android.content.Context;

import cn.dorvevia.station.game.R;

public class ThrowPublicException {
	
	public static void throwsException(int error,Context context) throws MyException{
		if(error==300){
			throw new MyException(context.getResources().getString(R.string.sysError));
		}else if(error==301){
			throw new MyException(context.getResources().getString(R.string.lackParam));
		}else if(error==302){
			throw new MyException(context.getResources().getString(R.string.signError));
		}else if(error==303){
			throw new MyException(context.getResources().getString(R.string.sidDue));
		}else if(error==600){
			throw new MyException(context.getResources().getString(R.string.unknownError));
		}
	}

}
