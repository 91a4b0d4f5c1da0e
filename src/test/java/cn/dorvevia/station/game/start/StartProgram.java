package cn.dorvevia.station.game.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.dorvevia.station.game.LogoStartActivity;
import cn.dorvevia.station.game.activity.MainActivity;
import cn.dorvevia.station.game.download.DownloadService;
import cn.dorvevia.station.game.host.AndroidHost;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

/**
 * The README's start command (host part only): starts the stand-in server, writes station.xml pointing
 * at it, runs LogoStartActivity under Robolectric until MainActivity shows, and prints what each tab shows.
 * Run it with: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	private static final String[] TABS = {"游戏中心", "个人中心", "我的游戏", "设备管理", "系统设置", "游戏列表"};

	@Test
	public void start() throws Exception {
		StubServer stub = StubServer.start();
		stub.writeStationXml(Common.brand_distinguish_path[0]);
		try {
			MainActivity main = startToMain();
			System.out.println("== main screen shown; stand-in server at " + stub.url("/"));
			for (int tab = 0; tab < TABS.length; tab++) {
				main.setCurrentTab(tab);
				AndroidHost.run(3000, null);
				Activity shown = main.getLocalActivityManager().getCurrentActivity();
				System.out.println("== tab " + tab + " " + TABS[tab] + " (" + shown.getClass().getSimpleName() + "):");
				System.out.println(describe(shown.getWindow().getDecorView()));
			}
		} finally {
			AndroidHost.reset();
			stub.stop();
			new File(Common.brand_distinguish_path[0]).delete();
		}
	}

	/** Starts the program at its launcher and lets it run until it opens its main screen. */
	static MainActivity startToMain() throws InterruptedException {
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
	static String describe(View v) {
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
