/*
 * Exercises the app's self-update paths against the update description served by the StandIn rule:
 * the manual check from the settings screen, the update dialog opened by a broadcast, the update
 * screen opened without extras, and the about screen. Worker threads post back to the main looper,
 * so the tests use waitFor or nextActivity to run it until the expected toast or started activity
 * appears. They then read started services and broadcasts from the application shadow. clean
 * deletes the download folder and the temp APK after each test, so a downloaded file does not
 * carry over into the next one.
 */
package cn.dorvevia.station.game.settings;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.AboutActivity;
import cn.dorvevia.station.game.activity.SystemsetActivity;
import cn.dorvevia.station.game.activity.UpdateDialogActivity;
import cn.dorvevia.station.game.download.TclInstallingActivity;
import cn.dorvevia.station.game.host.StandIn;
import cn.dorvevia.station.game.update.DownloadService;
import cn.dorvevia.station.game.update.UpdateSoftActivity;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.FileUtils;

/** Check for updates, the update dialog and about, against the stand-in's update description. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
	/**
	 * The rule supplies the server the update check and the download reach; the tests that check
	 * for updates call refresh first.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clean() {
		// Removes what the download test writes, so each test starts without a downloaded APK on
		// disk.
		FileUtils.delAllFile(Common.SAVEDOWNLOAD_ROOT_PATH);
		new File(Common.DOWNLOAD_SELF_PATH + "temp.apk").delete();
	}

	/** Runs the main looper until the application has started an activity (worker threads post to it). */
	private Intent nextActivity() throws Exception {
		// peek leaves the intent queued, so the following get returns that same intent and removes
		// it from the queue.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void checkForUpdatesOpensUpdateSoftAndConfirmingDownloadsAndHandsTheApkToTheInstaller() throws Exception {
		standIn.refresh();
		// Clicking the manual update row starts the check; the served version code is 2, and the
		// next test raises the installed code to 2 to reach the other branch.
		Robolectric.buildActivity(SystemsetActivity.class).setup().get().findViewById(R.id.hand_update).performClick();
		Intent update = nextActivity();
		assertEquals(UpdateSoftActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(2, update.getIntExtra("newVersion", 0));
		UpdateSoftActivity soft = Robolectric.buildActivity(UpdateSoftActivity.class, update).setup().get();
		assertEquals(app.getString(R.string.app_newVersionname, "1.1"),
				((TextView) soft.findViewById(R.id.app_new_version)).getText().toString());
		soft.findViewById(R.id.ok_bt).performClick();
		// The OK button starts DownloadService at once, so its intent is read right away without
		// waiting.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());

		// Robolectric does not run a started service by itself, so the test builds DownloadService
		// from the captured intent to carry out the download.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		Intent installing = nextActivity();
		assertEquals(TclInstallingActivity.class.getName(), installing.getComponent().getClassName());
		// The last broadcast sent is the install request; it must name this package and point
		// Fileurl at the downloaded file.
		Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("android.intent.action.APPSTORE_INSTALL_APK", install.getAction());
		assertEquals(app.getPackageName(), install.getStringExtra("PackageName"));
		// The file is opened as a zip and its first entry and first line are compared with the
		// served APK, which shows the bytes were downloaded and not just a path passed on.
		ZipInputStream apk = new ZipInputStream(new FileInputStream(install.getStringExtra("Fileurl")));
		assertEquals("AndroidManifest.txt", apk.getNextEntry().getName());
		assertEquals("stand-in StationGame.apk", new BufferedReader(new InputStreamReader(apk)).readLine());
		apk.close();
	}

	@Test
	public void checkForUpdatesWithTheSameVersionSaysLatestVersion() throws Exception {
		standIn.refresh();
		// Raising the installed version code to the served value 2 makes the check find nothing
		// newer, so only a toast appears and no activity starts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(SystemsetActivity.class).setup().get().findViewById(R.id.hand_update).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void dialogReceiverOpensUpdateDialogWhoseEnsureStartsTheDownload() throws Exception {
		Bundle b = new Bundle();
		// These extras are what the update receiver reads from the broadcast: download URL, file
		// name and version.
		b.putString("apkurl", standIn.server.url("/files/apk/StationGame.apk"));
		b.putString("softname", "StationGame.apk");
		b.putInt("version", 1);
		// The broadcast is handled asynchronously, hence nextActivity to run the looper until the
		// dialog activity is started.
		app.sendBroadcast(new Intent(Common.DIALOGRECEIVER).putExtras(b));
		Intent dialog = nextActivity();
		assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
		Robolectric.buildActivity(UpdateDialogActivity.class, dialog).setup().get().findViewById(R.id.hx_ensure).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// The file name travels from the broadcast through the dialog into the DownloadService
		// intent unchanged.
		assertEquals("StationGame.apk", service.getStringExtra("softname"));
	}

	@Test
	public void updateScreenOpenedFromTheNotificationStillShows() {
		// Built without an intent, as when opened from the notification; it must still show the
		// download hint, and its OK button must start no download.
		UpdateSoftActivity soft = Robolectric.buildActivity(UpdateSoftActivity.class).setup().get();
		assertEquals(app.getString(R.string.app_download_hint), ((TextView) soft.findViewById(R.id.app_introduce)).getText().toString());
		soft.findViewById(R.id.ok_bt).performClick();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aboutShowsTheInstalledVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The about screen shows the installed version name 1.0, while the update screen above
		// shows the served 1.1.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version_number)).getText().toString());
	}
}
