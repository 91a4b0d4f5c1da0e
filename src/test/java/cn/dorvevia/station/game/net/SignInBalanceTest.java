package cn.dorvevia.station.game.net;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.activity.TopUserControl;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

/** TopUserControl signs the device in at the stand-in and broadcasts the balance it keeps. */
@RunWith(RobolectricTestRunner.class)
public class SignInBalanceTest {
	private StubServer stub;
	private final List<Intent> changes = new ArrayList<Intent>();

	@Before
	public void start() throws Exception {
		stub = StubServer.start();
		Common.SERVICENAMESPACE = Common.SERVICEURL = stub.url(StubServer.SOAP_PATH);
		Common.USERBEAN = null;
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changes.add(intent);
			}
		}, new IntentFilter(PayInfo.BALANCE_CHANGE));
	}

	@After
	public void stop() {
		Common.USERBEAN = null;
		stub.stop();
	}

	@Test
	public void signsInAndBroadcastsTheStubBalance() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new TopUserControl(app).onResume();
		Intent first = next();
		String user = Common.USERBEAN.getUserName();
		assertTrue(user, user.startsWith("tv_"));
		assertEquals(user, first.getStringExtra("gamecenter_username"));
		assertEquals(0.0, first.getDoubleExtra("balance", -1), 0);

		StubServer.giveBalance(user, 25.5);
		new TopUserControl(app).onResume();
		assertEquals(25.5, next().getDoubleExtra("balance", -1), 0);
		assertEquals(user, Common.USERBEAN.getUserName());
	}

	private Intent next() throws Exception {
		waitFor(() -> !changes.isEmpty());
		return changes.remove(0);
	}
}
