package cn.dorvevia.station.game.net;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.bean.BuyListBean;
import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.model.BuyListModel;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBUserMsgService;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

/** TimingUpdateDataToDBUserMsgService, started as the game details screen starts it, fills buylist from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoughtGamesTest {
	private StubServer stub;

	@After
	public void stop() {
		Common.USERBEAN = null;
		stub.stop();
	}

	@Test
	public void signedInUsersBoughtGamesLandInBuylist() throws Exception {
		stub = StubServer.start();
		Common.SERVICENAMESPACE = Common.SERVICEURL = stub.url(StubServer.SOAP_PATH);
		Common.USERBEAN = new LoginBean();
		Common.USERBEAN.setUserName("tester");
		StubServer.addPurchase("tester", 201);
		Application app = RuntimeEnvironment.getApplication();
		TimingUpdateDataToDBUserMsgService service = Robolectric.buildService(TimingUpdateDataToDBUserMsgService.class)
				.create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		List<BuyListBean> bought = BuyListModel.getBuyGameList(app);
		assertEquals(1, bought.size());
		assertEquals(201, bought.get(0).getGameid());
		assertEquals("街头快打", bought.get(0).getName());
	}
}
