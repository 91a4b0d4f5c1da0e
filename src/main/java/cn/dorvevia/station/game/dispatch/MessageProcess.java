/*
 * Turns raw frames received from a phone into input callbacks. process() parses a frame into a
 * CommandCommon and either disconnects the named device (Type 106) or hands the command to
 * dispatchEvent(). dispatchEvent() uses whatEvent() to pick one of the dispose* methods. Each
 * dispose* method reads its handler from a shared static field in Common while holding that
 * field's lock, builds an event bean from the command's argument fields, and calls the handler
 * inside the lock.
 */
package cn.dorvevia.station.game.dispatch;

import android.os.SystemClock;
import android.view.KeyEvent;

import cn.dorvevia.station.game.bean.ButtonEvent;
import cn.dorvevia.station.game.bean.MouseEvent;
import cn.dorvevia.station.game.bean.MultiTouchEvent;
import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.interfaceimpl.ButtonEventImpl;
import cn.dorvevia.station.game.interfaceimpl.MouseEventImpl;
import cn.dorvevia.station.game.interfaceimpl.MultiTouchImpl;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.LOG;

import com.welberel.station.protocol.Message;

import java.io.IOException;

public class MessageProcess {
	private static final boolean DBG = true;
	private static final String TAG = MessageProcess.class.getName();
	
	/**
	 * Internal categories returned by whatEvent(); they are not the wire Type values (wire 0x0004
	 * maps to MULTITOUCHDOWN = 5).
	 */
	private static final int UNKNOWNEVENT = -1; 
	private static final int BUTTONEVENT = 1; 
	private static final int CLICKEVENT = 2;
	private static final int MOTIONEVENT = 3;
	private static final int MOTIONEVENTDIRECT = 4;
	public static final int MULTITOUCHDOWN = 5;
	public static final int MULTITOUCHUP = 6;
	public static final int MULTITOUCHMOVE = 7;
	
	/**
	 * Types 0x0000 and 0x0001 are split on Arguments1: 1 or 2 means a click (e.g. Type 1,
	 * Arguments1 2 gives CLICKEVENT), any other value means a button whose id is Arguments1.
	 */
	public static int whatEvent(Message.CommandCommon command) {
		int what = UNKNOWNEVENT;
		switch (command.Type) {
		case 0x0000:
		case 0x0001:
			if(command.Arguments1 ==1 || command.Arguments1 ==2) {
				what =CLICKEVENT;
			}else {
			    what = BUTTONEVENT;
			}
			break;
		case 0x0002:
		    what = MOTIONEVENT;
		    break;
		case 0x0003:
		    what = MOTIONEVENTDIRECT;
		    break;
		case 0x0004:
		    what = MULTITOUCHDOWN;
		    break;
		case 0x0005:
		    what = MULTITOUCHUP;
		    break;
		case 0x0006:
		    what = MULTITOUCHMOVE;
		    break;
		default:
			what = UNKNOWNEVENT;
			break;
		}
		return what;
	}
	
	/**
	 * Always returns true, even for unknown types, so callers cannot tell from the result whether
	 * a handler ran.
	 */
	public static boolean dispatchEvent(Message.CommandCommon command) {
		final int what = whatEvent(command);
		switch(what) {
		case BUTTONEVENT:
			disposeButtonEvent(command);
			break;
		case CLICKEVENT:
			disposeClickEvent(command);
			break;
		case MOTIONEVENT:
			disposeMouseEvent(command);
			break;
		// Absolute and direct motion share one path; the raw Type is copied into the event, so the
		// mouse handler can tell them apart.
		case MOTIONEVENTDIRECT:
            disposeMouseEvent(command);
            break;
		case MULTITOUCHDOWN:
		    disposeMultiTouchEvent(command);
		    break;
		case MULTITOUCHUP:
            disposeMultiTouchEvent(command);
            break;
		case MULTITOUCHMOVE:
            disposeMultiTouchEvent(command);
            break;
		default:
			LOG.e(DBG,TAG,"unkown event type"+what);
			break;
		}
		
		return true;
	}
	
	/**
	 * The lock is held across onMultiTouch(), so a slow handler blocks any other thread that needs
	 * MultiTouchImplLock.
	 */
	private static boolean disposeMultiTouchEvent(Message.CommandCommon command) {
	    boolean result = true;
	    
	    synchronized (Common.MultiTouchImplLock) {// 保护MultiTouchImpl对象不被销毁
	        final MultiTouchImpl mMultiTouchImpl = Common.multiTouchImpl;
	        if(mMultiTouchImpl == null) {
	            LOG.w(DBG,TAG,"multiTouchImpl is null");
	            result = false;
	        } else {
	            final MultiTouchEvent multiTouchEvent = new MultiTouchEvent();
	            // action carries the wire Type (0x0004 to 0x0006), not the MULTITOUCH* constants
	            // of this class.
	            multiTouchEvent.action = command.Type;
	            multiTouchEvent.pointerCount = command.Arguments1;
	            multiTouchEvent.x = command.Arguments2;
	            multiTouchEvent.y = command.ExArguments1;
	            mMultiTouchImpl.onMultiTouch(multiTouchEvent);
	        }
	    }
	    return result;
	}
	
	public static boolean disposeButtonEvent(Message.CommandCommon command) {
		boolean result = false;
	
		synchronized (Common.buttonEventImplLock) {// 保护ButtonEventImpl对象不被销毁
			final ButtonEventImpl mButtonEventImpl = Common.buttonEventImpl;
			if (mButtonEventImpl == null) {
				LOG.w(DBG, TAG, "ButtonEventImpl is null");
				result = false;
			} else {
				final ButtonEvent buttonEvent = new ButtonEvent();
				// The id is the decimal text of Arguments1, e.g. 7 becomes "7".
				buttonEvent.buttonId = Integer.toString(command.Arguments1);
				switch (command.Type) {
				case 0x0000:
					buttonEvent.action = KeyEvent.ACTION_UP;
					break;
				case 0x0001:
					buttonEvent.action = KeyEvent.ACTION_DOWN;
					break;
				// Reachable only when this public method is called directly, because
				// dispatchEvent() sends only Types 0 and 1 here; it returns false without calling
				// the handler.
				default:
					LOG.e(DBG, TAG, "unknown key action" + command.Type);
					return result;
				}
				mButtonEventImpl.onButtonEvent(buttonEvent);
				result = true;
			}
		}
	
		return result;
	}

	public static boolean disposeClickEvent(Message.CommandCommon command) {
	    boolean result = true;
        
        synchronized (Common.MouseEventImplLock) {// 保护MouseEventImpl对象不被销毁
            final MouseEventImpl mMouseEventImpl = Common.mouseEventImpl;
            if (mMouseEventImpl == null) {
                LOG.w(DBG, TAG, "MouseEventImpl is null");
                result = false;
            } else {
                LOG.e(DBG, TAG, "disposeClickEvent: " + System.currentTimeMillis());
                final MouseEvent clickEvent = new MouseEvent();
                // type stays the wire value (0 or 1) and mouseType the click code (1 or 2), so the
                // handler sees both the press state and the button.
                clickEvent.type = command.Type;
                clickEvent.mouseType = command.Arguments1;
                // uptimeMillis is the clock Android uses for input event times, unlike
                // currentTimeMillis in the log line above.
                clickEvent.timeStamp = SystemClock.uptimeMillis();
                mMouseEventImpl.onMouseEvent(clickEvent);
            }
        }
	    
        return result;
	}
	
	public static boolean disposeMouseEvent(Message.CommandCommon command) {
	    boolean result = true;
    
        synchronized (Common.MouseEventImplLock) {// 保护MouseEventImpl对象不被销毁
            final MouseEventImpl mMouseEventImpl = Common.mouseEventImpl;
            if (mMouseEventImpl == null) {
                LOG.w(DBG, TAG, "MouseEventImpl is null");
                result = false;
            } else {
                LOG.e(DBG, TAG, "disposeMouseEvent: " + System.currentTimeMillis());
                final MouseEvent motionEvent = new MouseEvent();
                motionEvent.type = command.Type;
                motionEvent.x = command.Arguments1;
                motionEvent.y = command.Arguments2;
                motionEvent.timeStamp = SystemClock.uptimeMillis();
                mMouseEventImpl.onMouseEvent(motionEvent);
            }
        }
        
        return result;
    }

	/**
	 * 处理手机发来的一帧消息(格式见 protocol.Message)
	 */
	public static boolean process(String name , byte[] frame, boolean DebugSwitch) {
		// Returns false for a null name, a null frame or an empty frame, a parse failure or a null
		// parse result; any parsed command, including one with an unknown type, gives true.
		if (frame == null || frame.length < 1 || name == null) {
			return false;
		}
		
		final Message.CommandCommon command;
		try {
			command = (Message.CommandCommon) Message.parseMessage(frame, DebugSwitch);
		} catch (IOException ie) {
			ie.printStackTrace();
			return false;
		}

		if (command == null) {
			LOG.e(DBG,TAG,"receive null data");
			return false;
		} else if(command.Type == 106 ) {
		    LOG.d(DBG,TAG,"I Recive a phone named \'"+name+"\' has exit.");
		    ConnectManager.diconnectDevice(name);
		}else {
			dispatchEvent(command);
			LOG.e(DBG, TAG, "dispatchEvent: " + System.currentTimeMillis());
		}
		return true;
	}
}
