package cn.dorvevia.station.game.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.LogoStartActivity;
import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.MainActivity;
import cn.dorvevia.station.game.download.DownloadService;
import cn.dorvevia.station.game.host.AndroidHost;
import cn.dorvevia.station.game.host.StandIn;

/**
 * The README's start command (host part only): starts the stand-in server, writes station.xml pointing
 * at it, runs LogoStartActivity under Robolectric until MainActivity shows, clicks each button of the main
 * screen's menu and prints what the tab it opens shows. Run it with: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	private static final int[] MENU = {R.id.bt_gamecenter, R.id.bt_personalcenter, R.id.bt_devicesmanager, R.id.bt_systemsetting};
	@Rule
	public final StandIn standIn = new StandIn();

	@Test
	public void start() throws Exception {
		MainActivity main = startToMain();
		System.out.println("== main screen shown; stand-in server at " + standIn.server.url("/"));
		for (int button : MENU) {
			main.findViewById(button).performClick();
			AndroidHost.run(3000, null);
			Activity shown = main.getLocalActivityManager().getCurrentActivity();
			System.out.println("== " + main.getResources().getResourceEntryName(button) + ": tab "
					+ main.getTabHost().getCurrentTabTag() + " (" + shown.getClass().getSimpleName() + "):");
			System.out.println(describe(shown.getWindow().getDecorView()));
		}
	}

	/** Starts the program at its launcher and lets it run until it opens its main screen. */
	public static MainActivity startToMain() throws InterruptedException {
		AndroidHost.foreground(new ComponentName(RuntimeEnvironment.getApplication(), LogoStartActivity.class));
		LogoStartActivity logo = Robolectric.buildActivity(LogoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		AndroidHost.run(60000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				&& MainActivity.class.getName().equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName()));
		AndroidHost.serveBinds(DownloadService.class);
		MainActivity main = AndroidHost.launchNext(MainActivity.class);
		if (main == null) {
			throw new IllegalStateException("MainActivity was not opened by " + logo);
		}
		AndroidHost.run(2000, null);
		return main;
	}

	/** The texts that a view tree shows, in order. */
	public static String describe(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("  ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
