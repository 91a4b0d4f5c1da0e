/*
 * Runs the app's start path until the data service stops itself, then brings a game package to the
 * front and waits for StubServer to record the reports. The test expects two reports: one for the
 * game center and one for the game, both with a username starting "tv_".
 */
package cn.dorvevia.station.game.net;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dorvevia.station.game.host.AndroidHost;
import cn.dorvevia.station.game.host.StandIn;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBService;
import cn.dorvevia.station.game.start.StartProgram;
import stub.StubServer;

/** After the start, a game brought to the front is reported at the statistics URL that station.xml names. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/**
	 * Starts the server and writes station.xml, so the statistics URL resolves to the local
	 * server.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	@Test
	public void leavingTheGameCenterForAGameReportsBoth() throws Exception {
		StartProgram.startToMain();
		// Drives the app for at most 60 s, until the data service has stopped itself, so the game
		// tables are filled first.
		AndroidHost.run(60000, () -> shadowOf(AndroidHost.service(TimingUpdateDataToDBService.class)).isStoppedBySelf());
		// This package belongs to game 101 in the catalogue, as the gameid in the expected report
		// shows.
		AndroidHost.foreground(new ComponentName("com.example.mickeyrace", "com.example.mickeyrace.MainActivity"));
		// The gameinfo report is sent asynchronously, so the test waits for it before reading all
		// reports.
		waitFor(20000, () -> StubServer.reports().toString().contains("gameinfo {"));
		String reports = StubServer.reports().toString();
		assertTrue(reports, reports.contains("gamecenterinfo {versionname=1.0, type=20, username=tv_"));
		assertTrue(reports, reports.contains("gameinfo {gamename=米奇赛车, gameid=101, type=10, username=tv_"));
	}
}
