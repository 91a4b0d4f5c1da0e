package cn.dorvevia.station.game.gamecenter;


import android.content.Context;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.db.InitDBData;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

/** Seeds the games from the app's first-run data, starts the server stand-in and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCenterBase {
	static final String USER = "tester";
	Context ctx;
	StubServer server;

	@Before
	public void seed() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		InitDBData.getGameTypeFromXML(ctx);
		InitDBData.getGameListFromXML(ctx);
		server = StubServer.start();
		Common.SERVICENAMESPACE = Common.SERVICEURL = server.url(StubServer.SOAP_PATH);
	}

	@After
	public void stop() {
		Common.USERBEAN = null;
		server.stop();
	}

	static void signIn() {
		LoginBean user = new LoginBean();
		user.setUserName(USER);
		Common.USERBEAN = user;
	}

	GameListBeanAll game(int id) {
		return GameListModel.getAllMyGameListById(id, ctx);
	}

}
