package cn.dorvevia.station.game.personal;


import android.app.Activity;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.stubs.PayService;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

/** Starts the server stand-in for each test, points the app at it and signs USER in. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
	static final String USER = "tester";
	StubServer server;

	@Before
	public void startStub() throws Exception {
		server = StubServer.start();
		Common.SERVICENAMESPACE = Common.SERVICEURL = server.url(StubServer.SOAP_PATH);
		LoginBean user = new LoginBean();
		user.setUserName(USER);
		Common.USERBEAN = user;
		PayService.setPaid(false);
	}

	@After
	public void stopStub() {
		Common.USERBEAN = null;
		PayService.setPaid(false);
		server.stop();
	}


	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
