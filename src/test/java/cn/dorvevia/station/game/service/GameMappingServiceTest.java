/*
 * Runs GameMappingService against a StubPhone and checks the input events it injects, which the
 * InjectedEvents shadow captures along with their times. setUp connects the phone through
 * ConnectManager on a free port, waits for its connect command and only then starts the service.
 * Tests change the app in front by editing the topActivity of the single task given to the
 * ActivityManager shadow, and they read the service's private fields by reflection to know when it
 * has caught up.
 */
package cn.dorvevia.station.game.service;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.host.StandIn;
import cn.dorvevia.station.game.utils.Common;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stub.StubPhone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InjectedEvents.class)
public class GameMappingServiceTest {
	/**
	 * A package that has a key map in the catalogue.
	 */
	private static final String MAPPED = "com.example.mickeyrace";
	@Rule
	public final StandIn standIn = new StandIn();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * foreground() changes this object's topActivity, and the service sees that change as a new
	 * app in front.
	 */
	private final ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
	private StubPhone phone;
	private ServiceController<GameMappingService> service;
	/**
	 * Template 2's zip, which the phone is expected to receive for a game that uses it.
	 */
	private final File zip = new File(Common.SAVEZIP_ROOT_PATH + "2.zip");

	@Before
	public void setUp() throws Exception {
		// Both lists are static and would keep events from earlier tests.
		InjectedEvents.EVENTS.clear();
		InjectedEvents.TIMES.clear();
		// At start the app's own component is in front, so no game is.
		top.topActivity = new ComponentName(context, GameMappingService.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		ServerSocket free = new ServerSocket(0); // a free port: other test runs may hold 33233
		int port = free.getLocalPort();
		free.close();
		phone = new StubPhone(port, "TestPhone");
		// Removes a device left over from another test before adding it again.
		ConnectManager.removeDevice("127.0.0.1");
		ConnectManager.addDeviceWifi("127.0.0.1", port, ConnectManager.REQUESTSRC.UI);
		// The service is started only after the phone has confirmed its connection.
		assertEquals(Common.TCP_CMD_CONNECT, phone.nextCommand(20000));
		// started as LogoStartActivity starts it
		service = Robolectric.buildService(GameMappingService.class, new Intent(context, GameMappingService.class))
				.create().startCommand(0, 1);
	}

	@After
	public void tearDown() throws Exception {
		// The service is stopped before the device is removed and the phone is closed; the
		// downloaded zip is deleted last.
		service.destroy();
		ConnectManager.removeDevice("127.0.0.1");
		phone.close();
		zip.delete();
	}

	/** puts pkg in front and waits until the service has seen it (it polls every 500 ms) */
	private void foreground(final String pkg) throws Exception {
		top.topActivity = new ComponentName(pkg, pkg + ".Main");
		// The service polls the front app, so the test waits until its packageName field matches.
		waitFor(20000, () -> pkg.equals(field("packageName")));
	}

	private Object field(String name) throws Exception {
		// Reads a private field of the running service by name.
		Field field = GameMappingService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(service.get());
	}

	private static void awaitEvents(final int n) throws Exception {
		// At least n events, because later presses can add more.
		waitFor(20000, () -> InjectedEvents.EVENTS.size() >= n);
	}

	@Test
	public void phoneButtonRunsTheCommandsOfTheKeyMapTheRefreshSaved() throws Exception {
		// the catalogue maps phone button 103 to KeyDown 28, Wait 150, TouchDown 100 200 / TouchUp 100 200, KeyUp 28
		standIn.refresh();
		foreground(MAPPED);
		// Pressing before xmlMap is loaded would send the raw key instead.
		waitFor(20000, () -> field("xmlMap") != null);

		phone.press(103);
		// Four events: key down, touch down, touch up and key up; Wait adds no event, only delay.
		awaitEvents(4);
		KeyEvent keyDown = (KeyEvent) InjectedEvents.EVENTS.get(0);
		MotionEvent touchDown = (MotionEvent) InjectedEvents.EVENTS.get(1);
		MotionEvent touchUp = (MotionEvent) InjectedEvents.EVENTS.get(2);
		KeyEvent keyUp = (KeyEvent) InjectedEvents.EVENTS.get(3);
		assertEquals(KeyEvent.KEYCODE_ENTER, keyDown.getKeyCode());
		assertEquals(KeyEvent.ACTION_DOWN, keyDown.getAction());
		// The Wait 150 step spaces the key down and the touch down by at least 150 ms.
		assertTrue(InjectedEvents.TIMES.get(1) - InjectedEvents.TIMES.get(0) >= 150);
		assertEquals(MotionEvent.ACTION_DOWN, touchDown.getAction());
		assertEquals(100f, touchDown.getX(), 0f);
		assertEquals(200f, touchDown.getY(), 0f);
		assertEquals(MotionEvent.ACTION_UP, touchUp.getAction());
		assertEquals(KeyEvent.ACTION_UP, keyUp.getAction());
		assertEquals(KeyEvent.KEYCODE_ENTER, keyUp.getKeyCode());

		phone.press(108); // a button the map leaves out still goes through raw
		// 4 earlier events + 108's down and up = 6, and index 4 is the down.
		awaitEvents(6);
		assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, ((KeyEvent) InjectedEvents.EVENTS.get(4)).getKeyCode());
	}

	@Test
	public void gameWithoutKeyMapGetsTheRawKey() throws Exception {
		foreground("com.example.plain");

		phone.press(103);
		// Without a map, a press gives a plain down and up.
		awaitEvents(2);
		KeyEvent down = (KeyEvent) InjectedEvents.EVENTS.get(0);
		KeyEvent up = (KeyEvent) InjectedEvents.EVENTS.get(1);
		// Raw button 103 arrives as DPAD_UP, as 108 arrived as DPAD_DOWN above.
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, down.getKeyCode());
		assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
		assertEquals(KeyEvent.ACTION_UP, up.getAction());
	}

	@Test
	public void gameInFrontSendsItsControllerZipAndLeavingSendsExit() throws Exception {
		standIn.refresh(); // 冰雪城堡 uses controller template 2
		foreground("com.example.snowcastle");
		// A mapped game in front makes the service send STARTGAME, its template id 2 and a zip of
		// the same size as the local 2.zip.
		assertEquals(Common.TCP_CMD_STARTGAME, phone.nextCommand(20000));
		assertEquals(2, phone.gameTypeId);
		assertEquals(zip.length(), phone.zipSize);

		foreground("com.example.other");
		// Leaving the game sends EXIT_GAME.
		assertEquals(Common.TCP_CMD_EXIT_GAME, phone.nextCommand(20000));
	}
}
