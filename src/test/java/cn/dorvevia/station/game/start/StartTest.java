/*
 * Runs the program from its launcher through StartProgram.startToMain and checks the main screen's
 * tab switching by buttons and arrow keys, the help and exit dialogs, the stopping of services on
 * exit, and the ads shown on the following start. A second test drives LogoStartActivity directly,
 * broadcasting the data service's progress twice before the splash resumes, and checks that it
 * still opens MainActivity. Results are read from Robolectric shadows of the application, the
 * dialogs and the main looper; press advances the looper 600 ms before each key.
 */
package cn.dorvevia.station.game.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.dorvevia.station.game.LogoStartActivity;
import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.MainActivity;
import cn.dorvevia.station.game.host.AndroidHost;
import cn.dorvevia.station.game.host.StandIn;
import cn.dorvevia.station.game.service.GameMappingService;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBService;

/** The program from its launcher: splash, refresh from the stand-in, the main screen and its menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final StandIn standIn = new StandIn();

	@Test
	public void startShowsGameCenterThenMenuKeysHelpAdsAndExitWork() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = StartProgram.startToMain();
		assertEquals("gameCenter", main.getTabHost().getCurrentTabTag());
		// Waits up to 60 seconds until the timed data service has stopped itself, so the tab
		// checks run after its work is over.
		AndroidHost.run(60000, () -> shadowOf(AndroidHost.service(TimingUpdateDataToDBService.class)).isStoppedBySelf());

		// Buttons and expected tab tags are paired by index; the last pair returns to the game
		// center.
		int[] buttons = {R.id.bt_personalcenter, R.id.bt_devicesmanager, R.id.bt_systemsetting, R.id.bt_gamecenter};
		String[] tabs = {"personalCenter", "devices", "syssetting", "gameCenter"};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(tabs[i], main.getTabHost().getCurrentTabTag());
		}
		// the game center shown again holds the refreshed games
		AndroidHost.run(1000, null);
		// Searches only the visible texts that describe gathers, for a game name expected in the
		// refreshed list.
		assertTrue(StartProgram.describe(main.getWindow().getDecorView()).contains("米奇赛车"));
		// From the game center, DPAD_DOWN must move to the settings tab and DPAD_UP must move
		// back.
		press(main, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("syssetting", main.getTabHost().getCurrentTabTag());
		press(main, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("gameCenter", main.getTabHost().getCurrentTabTag());

		main.findViewById(R.id.bt_help).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Back on the main screen opens the exit confirmation; confirming finishes the activity,
		// and once the looper idles GameMappingService must have stopped itself.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hx_dialog_msg);
		assertEquals(app.getString(R.string.exitMessage), message.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.hx_ensure).performClick();
		assertTrue(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(AndroidHost.service(GameMappingService.class)).isStoppedBySelf());

		// The next start shows the ads that the first run's refresh stored.
		main = StartProgram.startToMain();
		ImageView ad = (ImageView) main.findViewById(R.id.ads);
		assertNotNull(ad.getDrawable());
		ad.performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Clicking the ad must open a VIEW intent for the ad page URL served by StandIn.
		assertEquals(standIn.server.url("/files/ad/left.html"), opened.getDataString());
		// After 3.6 seconds of looper time, the right-hand ad popup must be showing with non-empty
		// text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(((TextView) popup.getContentView().findViewById(R.id.rightAdsText)).getText().length() > 0);
	}

	@Test
	public void splashOpensTheMainScreenAlsoWhenTheDataServiceReportedTwice() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<LogoStartActivity> splash = Robolectric.buildActivity(LogoStartActivity.class,
				new Intent(Intent.ACTION_MAIN)).create().start();
		// the data service's run that the splash started and its timer's run, before the splash's own 1
		for (int i = 0; i < 2; i++) {
			// Progress value 2 is sent twice before the splash resumes; the splash must still open
			// MainActivity within the 4 seconds idled below.
			app.sendBroadcast(new Intent("com.welberel.17veegame.runFirst").putExtra("process", 2));
		}
		shadowOf(Looper.getMainLooper()).idle();
		splash.resume().visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	private static void press(MainActivity main, int keyCode) {
		// Advances the main looper 600 ms first, so delayed work from the previous key or click
		// has run before the next key is handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Event times use SystemClock uptime, which under Robolectric moves only as the looper is
		// advanced.
		long now = SystemClock.uptimeMillis();
		main.onKeyDown(keyCode, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
	}
}
