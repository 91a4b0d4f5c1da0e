package cn.dorvevia.station.game.host;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * Host part: plays the Android system for a whole run. It starts the services and activities that
 * the app asked for (Robolectric only records those requests) and lets the main looper run while the
 * app's own threads work.
 */
public final class AndroidHost {
	private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();
	private static final List<Service> CREATED = new ArrayList<>();

	private AndroidHost() {
	}

	/** Starts every service the app asked to start since the last call: onCreate once, then onStartCommand. */
	@SuppressWarnings("unchecked")
	public static void startRequestedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls;
			try {
				cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ServiceController<? extends Service> c = SERVICES.get(cls);
			if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
				c.destroy();
				c = null;
			}
			if (c == null) {
				c = Robolectric.buildService(cls, intent).create();
				SERVICES.put(cls, c);
				CREATED.add(c.get());
			}
			c.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Creates a service, as BIND_AUTO_CREATE would, and hands its binder to the app's bindService calls. */
	public static <T extends Service> T serveBinds(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		if (!SERVICES.containsKey(cls)) {
			SERVICES.put(cls, Robolectric.buildService(cls).create());
			CREATED.add(SERVICES.get(cls).get());
		}
		Intent intent = new Intent(app, cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
				SERVICES.get(cls).get().onBind(intent));
		return service(cls);
	}

	/** The running instance of a service class, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = SERVICES.get(cls);
		return c == null ? null : (T) c.get();
	}

	/** Ends the run as the app's process ends: its services are destroyed and their timers stop. */
	public static void reset() {
		for (ServiceController<? extends Service> c : SERVICES.values()) {
			c.destroy();
		}
		for (Service s : CREATED) {
			for (Field f : s.getClass().getDeclaredFields()) {
				if (f.getType() == Timer.class) {
					((Timer) ReflectionHelpers.getField(s, f.getName())).cancel();
				}
			}
		}
		SERVICES.clear();
		CREATED.clear();
	}

	/** Lets the app run for up to millis: the main looper, the services it starts, its own threads. */
	public static void run(long millis, Until until) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && (until == null || !until.done())) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			startRequestedServices();
			Thread.sleep(50);
		}
	}

	/** Runs the main looper, while the app's threads work, until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(10000, condition);
	}

	/** The same, failing after millis. */
	public static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Builds and shows the next activity the app started, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launchNext(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (intent != null && !cls.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		foreground(intent.getComponent());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The task list that ActivityManager reports: the given activity on top. */
	public static void foreground(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = top;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	/** A condition the run waits for. */
	public interface Until {
		boolean done();
	}
}
