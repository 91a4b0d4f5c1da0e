/*
 * Checked exception with only a message; ThrowPublicException throws it for known error codes.
 */
package cn.dorvevia.station.game.utils;

public class MyException extends Exception {
	private static final long serialVersionUID = 1L;

	public MyException(String msg){
		super(msg);
	}
}
