/*
 * Drives the mouse and multi-touch services from a StubPhone over a real local TCP connection and
 * checks their effects through Robolectric: the cursor view the mouse service adds to the window
 * manager, and the MotionEvents captured by the InjectedEvents shadow. setUp clears the shared
 * static event lists, opens a phone on a free port, registers it with ConnectManager and waits
 * until the phone receives the connect command, so each test starts connected and with no recorded
 * events. Each test starts its service, sends phone input, polls with waitFor until enough events
 * arrive, then destroys the service; tearDown removes the device and closes the phone.
 */
package cn.dorvevia.station.game.service;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.utils.Common;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.StubPhone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InjectedEvents.class)
public class InputServicesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private StubPhone phone;

	@Before
	public void setUp() throws Exception {
		// The lists are static and shared across tests in the JVM, so events left from an earlier
		// test would shift the indexes 0 and 1 read below.
		InjectedEvents.EVENTS.clear();
		InjectedEvents.TIMES.clear();
		ServerSocket free = new ServerSocket(0); // a free port: other test runs may hold 33233
		int port = free.getLocalPort();
		// Only the number is kept; the socket is closed before the StubPhone is made so the port
		// is not held here.
		free.close();
		phone = new StubPhone(port, "TestPhone");
		// Removing first clears any entry for this address left by an earlier test before the new
		// one is added.
		ConnectManager.removeDevice("127.0.0.1");
		ConnectManager.addDeviceWifi("127.0.0.1", port, ConnectManager.REQUESTSRC.UI);
		// Blocks up to 20 seconds for the first command the phone receives; anything but the
		// connect command fails setup before a test body runs.
		assertEquals(Common.TCP_CMD_CONNECT, phone.nextCommand(20000));
	}

	@After
	public void tearDown() throws Exception {
		ConnectManager.removeDevice("127.0.0.1");
		phone.close();
	}

	/**
	 * Builds a waitFor condition that holds once at least n events were injected; with n = 2 it
	 * turns true when EVENTS reaches size 2.
	 */
	private static Callable<Boolean> events(final int n) {
		return () -> InjectedEvents.EVENTS.size() >= n;
	}

	@Test
	public void phoneMouseMovesTheCursorAndAClickTapsThere() throws Exception {
		ServiceController<CustomMouseService> service = Robolectric.buildService(CustomMouseService.class,
				new Intent(context, CustomMouseService.class)).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The cursor is taken as the first view the shadow window manager holds, which relies on
		// the mouse service adding it during create or startCommand.
		final View cursor = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
		final WindowManager.LayoutParams params = (WindowManager.LayoutParams) cursor.getLayoutParams();
		// The expected position is the cursor's starting layout position plus the move sent next,
		// so a start at (100, 50) gives (110, 70).
		final int x = params.x + 10, y = params.y + 20;

		phone.move(10, 20);
		// Polls for up to 5 seconds because the move arrives on another thread; the cursor must
		// both sit at the new position and be visible.
		waitFor(5000, () -> {
			WindowManager.LayoutParams now = (WindowManager.LayoutParams) cursor.getLayoutParams();
			return now.x == x && now.y == y && cursor.getVisibility() == View.VISIBLE;
		});

		phone.press(1); // left button down and up: a click
		waitFor(5000, events(2));
		MotionEvent down = (MotionEvent) InjectedEvents.EVENTS.get(0);
		MotionEvent up = (MotionEvent) InjectedEvents.EVENTS.get(1);
		assertEquals(MotionEvent.ACTION_DOWN, down.getAction());
		assertEquals(MotionEvent.ACTION_UP, up.getAction());
		// The click lands where the cursor is: the up event's coordinates must equal the moved
		// cursor position, with zero tolerance.
		assertEquals(x, up.getX(), 0f);
		assertEquals(y, up.getY(), 0f);
		service.destroy();
	}

	@Test
	public void phoneTouchIsInjected() throws Exception {
		ServiceController<MultiTouchService> service = Robolectric.buildService(MultiTouchService.class,
				new Intent(context, MultiTouchService.class)).create().startCommand(0, 1);

		// Two touches at (300, 400) and then (310, 420); the assertions below expect them injected
		// in that order, as a down and then a move.
		phone.touch(4, 1, 300, 400);
		phone.touch(6, 1, 310, 420);
		waitFor(5000, events(2));
		MotionEvent down = (MotionEvent) InjectedEvents.EVENTS.get(0);
		MotionEvent move = (MotionEvent) InjectedEvents.EVENTS.get(1);
		assertEquals(MotionEvent.ACTION_DOWN, down.getAction());
		assertEquals(300f, down.getX(), 0f);
		assertEquals(400f, down.getY(), 0f);
		assertEquals(MotionEvent.ACTION_MOVE, move.getAction());
		assertEquals(420f, move.getY(), 0f);
		service.destroy();
	}
}
