package cn.dorvevia.station.game.net;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.bean.StatisticsGameBean;
import cn.dorvevia.station.game.handler.StatisticsHandler;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

/** A download report (603), sent to the StatisticsHandler as MainActivity makes it, reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private StubServer stub;

	@After
	public void stop() {
		stub.stop();
	}

	@Test
	public void downloadReportReachesTheStatisticsUrl() throws Exception {
		stub = StubServer.start();
		Common.STATISTICSNAMESPACE = Common.STATISTICSURL = stub.url(StubServer.STATISTICS_PATH);
		HandlerThread thread = new HandlerThread("StatisticsHandler");
		thread.start();
		StatisticsHandler handler = new StatisticsHandler(thread.getLooper(), RuntimeEnvironment.getApplication());
		StatisticsGameBean game = new StatisticsGameBean();
		game.gameName = "米奇赛车";
		game.gameId = "101";
		game.brand = "StubTV";
		game.model = "S1";
		game.userName = "tv_user";
		Message msg = new Message();
		msg.what = 603;
		Bundle bundle = new Bundle();
		bundle.putParcelable("DOWNLOADGAMEINFO_FLAG", game);
		msg.setData(bundle);
		handler.sendMessage(msg);
		waitFor(() -> !StubServer.reports().isEmpty());
		thread.quit();
		assertEquals("[downloadgameinfo {gamename=米奇赛车, gameid=101, username=tv_user, brand=StubTV, model=S1}]",
				StubServer.reports().toString());
	}
}
