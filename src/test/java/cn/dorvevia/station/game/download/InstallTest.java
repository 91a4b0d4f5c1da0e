/*
 * Tests the downloaded tab of DownLoadMain against one game that start() stores both in
 * GameListModel and as a GameDB row, with a three-byte file at the row's download path. Each test
 * either clicks a button of the first list row or delivers a package-added intent to
 * PackageAddReceiver. It then checks the started activities, broadcasts, toasts, the file and the
 * GameDB row. The activity is built lazily by list() and cached in main, and stop() destroys it if
 * it was built. stop() also deletes both the download file and temp.apk, so every test starts from
 * the same state.
 */
package cn.dorvevia.station.game.download;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowToast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.broadcast.PackageAddReceiver;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.utils.CalculateDownloadId;
import cn.dorvevia.station.game.utils.Common;

/** A downloaded game in DownLoadMain's downloaded tab: install, delete, and the clean-up once it is installed. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	private static final String PKG = "com.example.mickeyrace";
	/**
	 * GameDB key built from game id 101 and version code 1, the same pair the bean in start()
	 * carries; every query and update in this class goes through it.
	 */
	private final int track = CalculateDownloadId.getNewId(101, 1);
	/**
	 * Download file named after the game id; start() records it as the row's downloadpath and
	 * writes its content.
	 */
	private final File file = new File(Common.DOWNLOAD_SELF_PATH + 101);
	/**
	 * Where the install test expects the installer broadcast's Fileurl to point, and the copy of
	 * the download to land.
	 */
	private final File temp = new File(Common.DOWNLOAD_SELF_PATH + "temp.apk");
	private Application app;
	private GameDB db;
	private ActivityController<DownLoadMain> main;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GameListBeanAll bean = new GameListBeanAll();
		bean.setId(101);
		bean.setCategoryId(1);
		bean.setName("米奇赛车");
		bean.setPackagename(PKG);
		bean.setVersionCode(1);
		// Registers game 101 with package PKG; the install assertions expect PKG in the started
		// activity and the install broadcast, and this bean is where it is set.
		GameListModel.insertSingleGame(bean, app);
		db = new GameDB(app);
		GameObject game = new GameObject();
		game.setId(track);
		game.setName("米奇赛车");
		db.insert(game);
		// Status 1 plus a download path on the row is the state the downloaded tab is expected to
		// list.
		ContentValues cv = new ContentValues();
		cv.put("downloadstatus", 1);
		cv.put("downloadpath", file.getPath());
		db.update(track, cv);
		// mkdirs runs first because DOWNLOAD_SELF_PATH may not exist yet; the content only needs a
		// nonzero length for the temp-copy comparison.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write("apk".getBytes());
		out.close();
	}

	@After
	public void stop() {
		// main is null unless a test went through list(); teardown runs pause, stop and destroy in
		// that order.
		if (main != null) {
			main.pause().stop().destroy();
		}
		// Both deletes run even when a test already removed the file; delete then just returns
		// false.
		file.delete();
		temp.delete();
	}

	@Test
	public void installStartsTheInstallerForTheGamesPackage() {
		row().findViewById(R.id.install_btn).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TclInstallingActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(PKG, started.getStringExtra(TclInstallingActivity.PACKAGE_NAME));
		// Only the newest broadcast with the install action counts; the equal lengths, 3 bytes
		// each here, show the download was copied to temp.apk.
		Intent install = last("android.intent.action.APPSTORE_INSTALL_APK");
		assertEquals(PKG, install.getStringExtra("PackageName"));
		assertEquals(temp.getPath(), install.getStringExtra("Fileurl"));
		assertEquals(file.length(), temp.length());
	}

	@Test
	public void installOfAMissingFileSaysSo() {
		// Removing the file after start() leaves the row pointing at nothing, so install should
		// toast file_notexists and start no activity.
		file.delete();
		row().findViewById(R.id.install_btn).performClick();
		assertEquals(app.getString(R.string.file_notexists), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesFileAndRow() {
		row().findViewById(R.id.delete_btn).performClick();
		// Delete asks for confirmation first; clicking hx_ensure on the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.hx_ensure).performClick();
		assertFalse(file.exists());
		assertNull(db.queryById(track));
		// list() reuses the cached activity, so the count is read from the same adapter the delete
		// acted on.
		assertEquals(0, list().getCount());
		assertEquals("已删除 “米奇赛车” ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void packageAddedRemovesTheInstalledGamesFileAndRow() throws Exception {
		// as Android delivers it to the manifest's receiver (Robolectric registers manifest receivers without their data scheme)
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG));
		// The lookup only confirms the manifest routes this action to PackageAddReceiver first;
		// the receiver is then called directly with the same intent.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(PackageAddReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new PackageAddReceiver().onReceive(app, added);
		// The checks wait for the toast, polling the main looper through waitFor for up to 10 s,
		// before reading the row and the file.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertNull(db.queryById(track));
		assertFalse(file.exists());
		assertEquals(app.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
	}

	private ListView list() {
		if (main == null) {
			// Built once, so row(), list() and stop() share one activity; setup() takes it through
			// create, start and resume.
			main = Robolectric.buildActivity(DownLoadMain.class, new Intent(app, DownLoadMain.class)).setup();
		}
		// The downloaded tab is a child activity that the LocalActivityManager holds under the id
		// DOWNLOADED, so the list is looked up there rather than in DownLoadMain's own views.
		return (ListView) main.get().getLocalActivityManager().getActivity("DOWNLOADED").findViewById(R.id.listview_download);
	}

	private View row() {
		ListView list = list();
		// Idling lets posted layout and adapter work run so the list has children; the assertion
		// fails before getChildAt(0) could return null.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	private Intent last(String action) {
		// Keeps overwriting found, so the last matching broadcast wins; null when none matched.
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}
}
