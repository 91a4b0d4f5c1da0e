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

import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.connection.ConnectManager;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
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

import stub.StubPhone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InjectedEvents.class)
public class GameMappingServiceTest {
	private static final String MAPPED = "com.example.mapped";
	private static final String KEYMAP = "<Game><ControllerType type=\"0\"><Button id=\"103\">"
			+ "<Down><C action=\"KeyDown\" key=\"28\" extend=\"\"/><C action=\"Wait\" time=\"150\"/>"
			+ "<C action=\"TouchDown\" gx=\"100\" gy=\"200\"/></Down>"
			+ "<Up><C action=\"TouchUp\" gx=\"100\" gy=\"200\"/><C action=\"KeyUp\" key=\"28\" extend=\"\"/></Up>"
			+ "</Button></ControllerType></Game>";

	private final Context context = RuntimeEnvironment.getApplication();
	private final ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
	private StubPhone phone;
	private ServiceController<GameMappingService> service;
	private final File keymap = new File(Common.SAVEXML_ROOT_PATH + MAPPED + ".xml");
	private final File zip = new File(Common.SAVEZIP_ROOT_PATH + "2.zip");

	@Before
	public void setUp() throws Exception {
		InjectedEvents.EVENTS.clear();
		InjectedEvents.TIMES.clear();
		top.topActivity = new ComponentName(context, GameMappingService.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		ServerSocket free = new ServerSocket(0); // a free port: other test runs may hold 33233
		int port = free.getLocalPort();
		free.close();
		phone = new StubPhone(port, "TestPhone");
		ConnectManager.removeDevice("127.0.0.1");
		ConnectManager.addDeviceWifi("127.0.0.1", port, ConnectManager.REQUESTSRC.UI);
		assertEquals(Common.TCP_CMD_CONNECT, phone.nextCommand(20000));
		// started as LogoStartActivity starts it
		service = Robolectric.buildService(GameMappingService.class, new Intent(context, GameMappingService.class))
				.create().startCommand(0, 1);
	}

	@After
	public void tearDown() throws Exception {
		service.destroy();
		ConnectManager.removeDevice("127.0.0.1");
		phone.close();
		keymap.delete();
		zip.delete();
	}

	/** puts pkg in front and waits until the service has seen it (it polls every 500 ms) */
	private void foreground(final String pkg) throws Exception {
		top.topActivity = new ComponentName(pkg, pkg + ".Main");
		waitFor(20000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return pkg.equals(field("packageName"));
			}
		});
	}

	private Object field(String name) throws Exception {
		Field field = GameMappingService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(service.get());
	}

	private static void awaitEvents(final int n) throws Exception {
		waitFor(20000, new Callable<Boolean>() {
			public Boolean call() {
				return InjectedEvents.EVENTS.size() >= n;
			}
		});
	}

	@Test
	public void phoneButtonRunsMappedDownAndUpCommands() throws Exception {
		keymap.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(keymap);
		out.write(KEYMAP.getBytes("UTF-8"));
		out.close();
		foreground(MAPPED);
		waitFor(20000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field("xmlMap") != null;
			}
		});

		phone.press(103);
		awaitEvents(4);
		KeyEvent keyDown = (KeyEvent) InjectedEvents.EVENTS.get(0);
		MotionEvent touchDown = (MotionEvent) InjectedEvents.EVENTS.get(1);
		MotionEvent touchUp = (MotionEvent) InjectedEvents.EVENTS.get(2);
		KeyEvent keyUp = (KeyEvent) InjectedEvents.EVENTS.get(3);
		assertEquals(KeyEvent.KEYCODE_ENTER, keyDown.getKeyCode());
		assertEquals(KeyEvent.ACTION_DOWN, keyDown.getAction());
		assertTrue(InjectedEvents.TIMES.get(1) - InjectedEvents.TIMES.get(0) >= 150);
		assertEquals(MotionEvent.ACTION_DOWN, touchDown.getAction());
		assertEquals(100f, touchDown.getX(), 0f);
		assertEquals(200f, touchDown.getY(), 0f);
		assertEquals(MotionEvent.ACTION_UP, touchUp.getAction());
		assertEquals(KeyEvent.ACTION_UP, keyUp.getAction());
		assertEquals(KeyEvent.KEYCODE_ENTER, keyUp.getKeyCode());

		phone.press(108); // a button the map leaves out still goes through raw
		awaitEvents(6);
		assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, ((KeyEvent) InjectedEvents.EVENTS.get(4)).getKeyCode());
	}

	@Test
	public void gameWithoutKeyMapGetsTheRawKey() throws Exception {
		foreground("com.example.plain");

		phone.press(103);
		awaitEvents(2);
		KeyEvent down = (KeyEvent) InjectedEvents.EVENTS.get(0);
		KeyEvent up = (KeyEvent) InjectedEvents.EVENTS.get(1);
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, down.getKeyCode());
		assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
		assertEquals(KeyEvent.ACTION_UP, up.getAction());
	}

	@Test
	public void gameInFrontSendsItsControllerZipAndLeavingSendsExit() throws Exception {
		GameListBeanAll game = new GameListBeanAll();
		game.setId(101);
		game.setName("测试游戏");
		game.setPackagename("com.example.zipgame");
		game.setOperationtype(2);
		GameListModel.insertSingleGame(game, context);
		zip.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(zip);
		out.write(new byte[] { 'P', 'K', 3, 4, 9 });
		out.close();

		foreground("com.example.zipgame");
		assertEquals(Common.TCP_CMD_STARTGAME, phone.nextCommand(20000));
		assertEquals(2, phone.gameTypeId);
		assertEquals(5, phone.zipSize);

		foreground("com.example.other");
		assertEquals(Common.TCP_CMD_EXIT_GAME, phone.nextCommand(20000));
	}
}
