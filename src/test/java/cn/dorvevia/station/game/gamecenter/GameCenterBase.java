/*
 * Shared base for the game-center tests. Before each test it takes the application context and
 * calls refresh on the StandIn rule. After each test signOut clears the static signed-in user, so
 * a signIn cannot leak into the next test. game() reads a stored game by id through GameListModel.
 * install() registers that game's package at a chosen version code, with a MAIN/LAUNCHER activity,
 * in Robolectric's package manager.
 */
package cn.dorvevia.station.game.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.host.StandIn;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.utils.Common;

/** The games of the server stand-in, as the data service stores them from station.xml's server at the first start. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCenterBase {
	/**
	 * Name that signIn sets; tests that seed balances or purchases on StubServer pass the same
	 * name.
	 */
	static final String USER = "tester";
	@Rule
	public final StandIn standIn = new StandIn();
	Context ctx;

	@Before
	public void refresh() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		standIn.refresh();
	}

	@After
	public void signOut() {
		// Common.USERBEAN is static, so it has to be reset after every test.
		Common.USERBEAN = null;
	}

	static void signIn() {
		LoginBean user = new LoginBean();
		user.setUserName(USER);
		Common.USERBEAN = user;
	}

	GameListBeanAll game(int id) {
		return GameListModel.getGameById(id, ctx);
	}

	/** Installs the game's package at the given version, with a launcher activity. */
	void install(GameListBeanAll g, int versionCode) {
		PackageInfo p = new PackageInfo();
		p.packageName = g.getPackagename();
		p.versionCode = versionCode;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		shadowOf(ctx.getPackageManager()).installPackage(p);
		// The launcher component uses the game's activity name; the MAIN/LAUNCHER filter on it
		// lets a launch intent for the package resolve.
		ComponentName main = new ComponentName(p.packageName, g.getActivityname());
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, f);
	}

}
