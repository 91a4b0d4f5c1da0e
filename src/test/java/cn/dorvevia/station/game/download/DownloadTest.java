/*
 * Robolectric tests that run a real DownloadService against a local StubServer and follow it
 * through the status_change broadcasts it sends. start() binds the download helpers to that
 * service instance, stores one game row and opens DownLoadMain on its downloading tab; stop()
 * tears all of it down and deletes the file. Tests start downloads with Utils.downloadTrack, pause
 * or cancel them from the row buttons, and block on waitForStatus. StubServer.holdFiles(true)
 * stalls transfers so a download can be caught while it is running.
 */
package cn.dorvevia.station.game.download;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.utils.CalculateDownloadId;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

/** A game APK from the stand-in, downloaded by DownloadService and handled from DownLoadMain's downloading tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The track id is built from game id 101 and 1, while the file path uses the bare game id.
	 */
	private final int track = CalculateDownloadId.getNewId(101, 1);
	private final File file = new File(Common.DOWNLOAD_SELF_PATH + 101);
	/**
	 * Every status_change broadcast in arrival order, collected by the receiver registered in
	 * start().
	 */
	private final List<Intent> changes = new ArrayList<Intent>();
	private Application app;
	private StubServer stub;
	private GameDB db;
	private DownloadService service;
	private ActivityController<DownLoadMain> main;
	private String url;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		stub = StubServer.start();
		url = stub.url("/files/apk/com.example.mickeyrace.apk");
		db = new GameDB(app);
		service = Robolectric.buildService(DownloadService.class).create().get();
		// Makes bindService return this service's binder, so Utils talks to the same instance that
		// the test calls onStartCommand on.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
		Utils.bindToDownloadService(app);
		// Empties the record of started services so that getNextStartedService later returns only
		// the commands the rows issue.
		shadowOf(app).clearStartedServices();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changes.add(intent);
			}
		}, new IntentFilter("status_change"));
		GameObject game = new GameObject();
		game.setId(track);
		game.setName("米奇赛车");
		game.setUrl(url);
		// The row must exist before the screen is built so that the downloading tab lists it.
		db.insert(game);
		main = Robolectric.buildActivity(DownLoadMain.class,
				new Intent(app, DownLoadMain.class).putExtra(DownLoadMain.PARAMETER, DownLoadMain.STATE_DOWNLOADING)).setup();
	}

	@After
	public void stop() {
		StubServer.holdFiles(false);
		main.pause().stop().destroy();
		service.onDestroy();
		stub.stop();
		file.delete();
	}

	@Test
	public void downloadGoesPendingRunningDoneAndMovesToDownloadedTab() throws Exception {
		assertEquals(1, list("DOWNLOADING").getCount());
		Utils.downloadTrack(track, url);
		waitForStatus(1);
		assertEquals("[9, 3, 1]", statuses().toString());
		assertTrue(file.length() > 0);
		boolean progress = false;
		for (Intent i : changes) {
			// At least one status 3 broadcast must report 100 percent together with the final file
			// size.
			progress |= i.getIntExtra("download_status", 0) == 3 && i.getIntExtra("download_percent", 0) == 100
					&& i.getLongExtra("download_file_size", 0) == file.length();
		}
		assertTrue(progress);
		GameObject saved = db.queryById(track);
		assertEquals(file.getPath(), saved.getDownloadpath());
		assertEquals(file.length(), saved.getSize());
		// the row leaves the tab's list at once; the ListView lays the change out only when the tab switches
		assertEquals(0, list("DOWNLOADING").getAdapter().getCount());

		// After three seconds of fake time the screen is on tab 0, where the downloaded list holds
		// the finished game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, main.get().getTabHost().getCurrentTab());
		ListView downloaded = list("DOWNLOADED");
		assertEquals(1, downloaded.getCount());
		assertEquals("米奇赛车", ((TextView) row(downloaded).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void pauseAndResumeARunningDownloadFromItsRow() throws Exception {
		StubServer.holdFiles(true);
		Utils.downloadTrack(track, url);
		waitForStatus(3);
		command(0, track, "download_cmd_pause_download");
		// The server is released only after the pause command is delivered, so the pause lands
		// while the transfer is still open.
		StubServer.holdFiles(false);
		waitForStatus(6);
		assertEquals(6, db.getDownloadStatus(track));
		command(0, track, "download_cmd_pause_resume_download");
		waitForStatus(1);
		// The resumed run repeats 9 and 3 before 1, and the file reaches the full size stored in
		// the database.
		assertEquals("[9, 3, 6, 9, 3, 1]", statuses().toString());
		assertEquals(db.queryById(track).getSize(), file.length());
	}

	@Test
	public void cancelARunningDownloadFromItsRow() throws Exception {
		StubServer.holdFiles(true);
		Utils.downloadTrack(track, url);
		waitForStatus(3);
		row(list("DOWNLOADING")).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.hx_ensure).performClick();
		// Confirming the dialog only requests a service start with the cancel action, which the
		// test then delivers to the service itself.
		Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals("download_cmd_cancel_download", cancel.getAction());
		service.onStartCommand(cancel, 0, 1);
		StubServer.holdFiles(false);
		waitForStatus(2);
		// The stored status becomes -1, but the partial file disappears some time later, so its
		// removal is awaited.
		assertEquals(-1, db.getDownloadStatus(track));
		waitFor(() -> !file.exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, list("DOWNLOADING").getCount());
	}

	@Test
	public void aFinishedDownloadLeavesThePausedRowAfterItAsItWas() throws Exception {
		int paused = CalculateDownloadId.getNewId(102, 2);
		GameObject game = new GameObject();
		game.setId(paused);
		game.setName("冰雪城堡");
		game.setUrl(stub.url("/files/apk/com.example.snowcastle.apk"));
		db.insert(game);
		// Pausing and resuming the screen lets the downloading tab pick up the second row inserted
		// after start().
		main.pause().resume();
		StubServer.holdFiles(true);
		Utils.downloadTrack(paused, game.getUrl());
		// Waits for some progress as well, so the pause below stops a partly downloaded file.
		waitForStatus(paused, 3, true);
		// The paused game's row is second, below the track row.
		command(1, paused, "download_cmd_pause_download");
		StubServer.holdFiles(false);
		waitForStatus(paused, 6, false);
		Utils.downloadTrack(track, url);
		waitForStatus(track, 1, false);

		// With the finished row gone, child 0 is the paused game, and its title, bar and state
		// drawable must still match its stored partial progress.
		View row = row(list("DOWNLOADING"));
		GameObject saved = db.queryById(paused);
		assertEquals("冰雪城堡", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// Percent uses integer division: 300 of 1000 bytes gives 30.
		assertEquals(saved.getDownloadedsize() * 100 / saved.getSize(),
				((ProgressBar) row.findViewById(R.id.download_progressbar)).getProgress());
		assertTrue(saved.getDownloadedsize() < saved.getSize());
		assertEquals(R.drawable.download_pause_xml, shadowOf(row.findViewById(R.id.downloadState).getBackground()).getCreatedFromResId());
	}

	/** Clicks the row's state button and hands the service the command the row started. */
	private void command(int position, int id, String action) {
		shadowOf(Looper.getMainLooper()).idle();
		// The click only requests a service start; the test checks its action and track id, then
		// delivers the intent to the service directly.
		list("DOWNLOADING").getChildAt(position).findViewById(R.id.downloadState).performClick();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(action, intent.getAction());
		assertEquals(id, intent.getIntExtra("track_id", -1));
		service.onStartCommand(intent, 0, 1);
	}

	private ListView list(String tab) {
		return (ListView) main.get().getLocalActivityManager().getActivity(tab).findViewById(R.id.listview_download);
	}

	private View row(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		// The laid-out child exists only after the looper has run.
		return list.getChildAt(0);
	}

	private List<Integer> statuses() {
		List<Integer> seen = new ArrayList<Integer>();
		for (Intent i : changes) {
			int status = i.getIntExtra("download_status", 0);
			// Adds a status only when it differs from the one before it, so 9, 3, 3, 3, 1 becomes
			// [9, 3, 1].
			if (seen.isEmpty() || seen.get(seen.size() - 1) != status) {
				seen.add(status);
			}
		}
		return seen;
	}

	private void waitForStatus(int status) throws Exception {
		waitForStatus(track, status, false);
	}

	/** Waits until the last broadcast for the download has the status (and, if asked, some progress). */
	private void waitForStatus(int id, int status, boolean progress) throws Exception {
		waitFor(() -> {
			Intent last = null;
			for (Intent i : changes) {
				// Keeps the latest broadcast for this track id and ignores those for other
				// downloads.
				last = i.getIntExtra("track_id", -1) == id ? i : last;
			}
			return last != null && last.getIntExtra("download_status", 0) == status
					&& (!progress || last.getIntExtra("download_percent", 0) > 0);
		});
		// the screens' receivers get the same broadcast just after this test's
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
