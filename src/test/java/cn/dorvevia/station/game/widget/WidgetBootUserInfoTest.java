/*
 * Starts components the way Android would: the home-screen widget created through
 * ShadowAppWidgetManager, the boot-completed broadcast, and a client binding to UserInfoService
 * over its AIDL interface. The widget test waits for the timed data service to finish before
 * reading the widget images, then sends a balance broadcast and clicks images to check the texts
 * and the started activities. The boot test checks which services and activities start with
 * autorun off and with it on. The bind test calls getUserInfo while the StandIn server runs and
 * again after it is stopped.
 */
package cn.dorvevia.station.game.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashSet;
import java.util.Set;

import cn.dorvevia.station.game.LogoStartActivity;
import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.GameDetailsActivity;
import cn.dorvevia.station.game.appwidget.MainWidget;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.host.AndroidHost;
import cn.dorvevia.station.game.host.StandIn;
import cn.dorvevia.station.game.service.CustomMouseService;
import cn.dorvevia.station.game.service.GameMappingService;
import cn.dorvevia.station.game.service.MobileConnectService;
import cn.dorvevia.station.game.service.MultiTouchService;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBService;
import cn.dorvevia.station.game.thirdparty.IUserInfoService;
import cn.dorvevia.station.game.thirdparty.UserInfoService;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

/** The widget, the boot receiver and the user-info service, each as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetBootUserInfoTest {
	@Rule
	public final StandIn standIn = new StandIn();
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void widgetShowsDisneyGamesAndBalanceAndOpensDetailsOrTheSplash() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(MainWidget.class, R.layout.appwidget_layout);
		// The wait holds until the timed data service exists and has stopped itself, up to 60
		// seconds, before the images are checked.
		AndroidHost.run(60000, () -> AndroidHost.service(TimingUpdateDataToDBService.class) != null
				&& shadowOf(AndroidHost.service(TimingUpdateDataToDBService.class)).isStoppedBySelf());
		// Idling runs widget updates posted to the main looper before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		View widget = widgets.getViewFor(id);
		assertTrue(((ImageView) widget.findViewById(R.id.widget_img1)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) widget.findViewById(R.id.widget_img2)).getDrawable() instanceof BitmapDrawable);

		// The broadcast carries a double balance and a user name; the widget shows each after its
		// label, with 12.5 printed as 12.5.
		app.sendBroadcast(new Intent("cn.dorvevia.station.game.net.balance.change").putExtra("balance", 12.5d)
				.putExtra("gamecenter_username", "tv_box"));
		shadowOf(Looper.getMainLooper()).idle();
		// The view is fetched again after the broadcast so that it reflects the latest update.
		widget = widgets.getViewFor(id);
		assertEquals("用户：tv_box", ((TextView) widget.findViewById(R.id.appwidget_username)).getText().toString());
		assertEquals("余额：12.5", ((TextView) widget.findViewById(R.id.appwidget_balance)).getText().toString());

		// The second image opens game details for the game with id 102, while the sixth opens the
		// splash instead.
		widget.findViewById(R.id.widget_img2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(102, ((GameListBeanAll) details.getSerializableExtra("gamebean")).getId());
		widget.findViewById(R.id.widget_img6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LogoStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheServicesAndTheSplashOnlyWithAutorun() {
		// With autorun off, boot must still start every listed service but no activity.
		SystemSettingHelper.SetAutoRun(app, false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Set<String> started = new HashSet<String>();
		// Drains all started-service intents into a set, so their order and duplicates do not
		// matter.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
		}
		for (Class<?> c : new Class<?>[] {TimingUpdateDataToDBService.class, GameMappingService.class,
				CustomMouseService.class, MultiTouchService.class, MobileConnectService.class}) {
			assertTrue(c.getName(), started.contains(c.getName()));
		}
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// With autorun on, the same broadcast must also start LogoStartActivity.
		SystemSettingHelper.SetAutoRun(app, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LogoStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boundClientGetsTheSignInJsonOrTheError() throws Exception {
		standIn.refresh();
		// Registers UserInfoService with AndroidHost before binding, so that the bind below gets a
		// binder.
		AndroidHost.serveBinds(UserInfoService.class);
		// A one-element array lets the anonymous connection hand the binder out for use after the
		// looper idles.
		final IBinder[] bound = new IBinder[1];
		app.bindService(new Intent(app, UserInfoService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = service;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback is posted to the main looper, so the looper is idled before
		// bound[0] is read.
		shadowOf(Looper.getMainLooper()).idle();
		// asInterface wraps the raw binder in the AIDL client whose calls reach the service.
		IUserInfoService client = IUserInfoService.Stub.asInterface(bound[0]);
		Intent answer = client.getUserInfo();
		// On success, result is true and the data JSON contains the user name prefix served after
		// refresh.
		assertTrue(answer.getBooleanExtra("result", false));
		assertTrue(answer.getStringExtra("data"), answer.getStringExtra("data").contains("tv_"));

		// With the server stopped, the same call must report result false and still fill data with
		// a message.
		standIn.server.stop();
		answer = client.getUserInfo();
		assertFalse(answer.getBooleanExtra("result", true));
		assertNotNull(answer.getStringExtra("data"));
	}
}
