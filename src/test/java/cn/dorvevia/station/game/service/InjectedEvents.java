package cn.dorvevia.station.game.service;

import android.hardware.input.InputManager;
import android.view.InputEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;

/** Test host: records the input events the app injects (Robolectric's own shadow drops them). */
@Implements(InputManager.class)
public class InjectedEvents extends ShadowInputManager {
	public static final List<InputEvent> EVENTS = Collections.synchronizedList(new ArrayList<InputEvent>());
	/** wall-clock time of each injection (Robolectric's SystemClock stands still) */
	public static final List<Long> TIMES = Collections.synchronizedList(new ArrayList<Long>());

	@Implementation
	@Override
	protected boolean injectInputEvent(InputEvent event, int mode) {
		TIMES.add(System.currentTimeMillis());
		EVENTS.add(event);
		return true;
	}
}
