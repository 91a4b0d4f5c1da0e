/*
 * Tests the settings screen's switches, skin choice and download path through Robolectric clicks,
 * reading the results back from SystemSettingHelper and from freshly built SystemsetActivity
 * instances. THEME and SKIN are fixed paths inside the app's data folder: the skin test writes a
 * zip into THEME and expects the unpacked image in SKIN. clean removes both files and resets the
 * static MainActivity.layoutGamecenter that the skin code paints. The update-switch test runs the
 * whole program twice through StartProgram.startToMain and counts UpdateSoftActivity starts to
 * tell whether the switches are honored at startup.
 */
package cn.dorvevia.station.game.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.MainActivity;
import cn.dorvevia.station.game.activity.SystemsetActivity;
import cn.dorvevia.station.game.host.AndroidHost;
import cn.dorvevia.station.game.host.StandIn;
import cn.dorvevia.station.game.start.StartProgram;
import cn.dorvevia.station.game.update.UpdateSoftActivity;
import cn.dorvevia.station.game.utils.SystemSettingHelper;

/** The settings screen: switches, skins and the download path. */
@RunWith(RobolectricTestRunner.class)
public class SystemsetActivityTest {
	@Rule
	public final StandIn standIn = new StandIn();
	/**
	 * Absolute paths under the app package's data directory; they must match where the app looks
	 * for skin zips and where it unpacks them.
	 */
	private static final String THEME = "/data/data/cn.dorvevia.station.game/StationGame/theme/";
	private static final String SKIN = "/data/data/cn.dorvevia.station.game/skin/";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clean() {
		new File(THEME + "blue.zip").delete();
		new File(SKIN + "hall_title_bg.9.png").delete();
		// The skin code paints this static layout, so clearing it keeps one test's layout out of
		// the next.
		MainActivity.layoutGamecenter = null;
	}

	/**
	 * Each call builds a new activity that reads the stored settings again, so a second start
	 * shows whether a choice was persisted.
	 */
	private SystemsetActivity start() {
		return Robolectric.buildActivity(SystemsetActivity.class).setup().get();
	}

	private boolean checked(SystemsetActivity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void switchesAreStoredAndShownAgainAndTieAutoLoginToSavePassword() {
		SystemsetActivity a = start();
		// Clicking the row, not the CheckBox, toggles the switch; turning auto login on must also
		// turn save password on.
		a.findViewById(R.id.layout_autorun).performClick();
		a.findViewById(R.id.layout_autologin).performClick();
		assertTrue(SystemSettingHelper.getAutoLogin(app));
		assertTrue("auto login turns save password on", SystemSettingHelper.getSavePassword(app));
		// A fresh activity must show all three switches checked, which proves they were read back
		// from storage.
		SystemsetActivity again = start();
		assertTrue(checked(again, R.id.cb_autorun));
		assertTrue(checked(again, R.id.cb_auto_login));
		assertTrue(checked(again, R.id.cb_savepassword));
		// Turning save password off must also drop auto login, so the two stay tied in both
		// directions.
		again.findViewById(R.id.layout_savepassword).performClick();
		assertFalse(SystemSettingHelper.getSavePassword(app));
		assertFalse("save password off turns auto login off", SystemSettingHelper.getAutoLogin(app));
		assertFalse(checked(start(), R.id.cb_auto_login));
	}

	@Test
	public void updateSwitchesOfTheSettingsTabStayAsChosenAndBothOffOpenNoUpdateAtTheNextStart() throws Exception {
		// Starts the full program; with default settings it opens an update screen at startup,
		// which the wait below consumes.
		MainActivity main = StartProgram.startToMain();
		AndroidHost.waitFor(() -> updateScreens() > 0); // auto update is on at first
		main.findViewById(R.id.bt_systemsetting).performClick();
		// The settings tab is an activity hosted by MainActivity's LocalActivityManager, so the
		// same instance stays alive across tab switches.
		SystemsetActivity a = (SystemsetActivity) main.getLocalActivityManager().getCurrentActivity();
		a.findViewById(R.id.layout_autoUpdate).performClick();
		// Switching away and back checks that the unchecked auto-update state survives a tab
		// change instead of being reset.
		main.findViewById(R.id.bt_gamecenter).performClick();
		main.findViewById(R.id.bt_systemsetting).performClick();
		assertFalse(checked(a, R.id.auto_update));

		// Auto update is turned on again and then remind update; the two exclude each other, so
		// remind clears auto, and clicking remind again leaves both off.
		a.findViewById(R.id.layout_autoUpdate).performClick();
		a.findViewById(R.id.layout_remindUpdate).performClick();
		assertTrue(checked(a, R.id.remind_update));
		assertFalse("remind update turns auto update off", checked(a, R.id.auto_update));
		a.findViewById(R.id.layout_remindUpdate).performClick();
		assertFalse(SystemSettingHelper.getRemindUpdate(app));

		// Second start with both switches off; running 5 seconds with no stop condition gives the
		// update check time to act, and no update screen may open.
		StartProgram.startToMain();
		AndroidHost.run(5000, null);
		assertEquals(0, updateScreens());
	}

	/** How many update screens the app opened since the last call. */
	private int updateScreens() {
		int n = 0;
		// Drains the started-activity queue; each get removes an intent, so a later call counts
		// only newer starts.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			n += UpdateSoftActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aSkinZipIsListedUnpackedAndTakenByTheMainTitleAndTheDefaultComesBack() throws Exception {
		// skins live in the app's own data folder, so a box without an SD card takes them too
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Builds blue.zip holding a single 8x8 PNG named as the title background image the skin
		// code applies.
		new File(THEME).mkdirs();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(THEME + "blue.zip"));
		zip.putNextEntry(new ZipEntry("hall_title_bg.9.png"));
		zip.write(png.toByteArray());
		zip.close();
		ActivityController<SystemsetActivity> c = Robolectric.buildActivity(SystemsetActivity.class).setup();
		// The skin code paints this static layout when a skin is chosen, so the test gives it one
		// to paint and checks its background afterwards.
		MainActivity.layoutGamecenter = new RelativeLayout(c.get());

		c.get().findViewById(R.id.layout_mytheme).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The list has two items: the default skin at 0 and blue.zip at 1.
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(1);
		// Unpacking and applying finish on the main looper, so it is idled before the file and the
		// background are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(SKIN + "hall_title_bg.9.png").exists());
		assertTrue(MainActivity.layoutGamecenter.getBackground() instanceof BitmapDrawable);

		c.get().findViewById(R.id.layout_mytheme).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing item 0 restores the built-in drawable, while the stored theme value stays ZIP.
		assertEquals(R.drawable.hall_title_bg, shadowOf(MainActivity.layoutGamecenter.getBackground()).getCreatedFromResId());
		assertEquals("ZIP", SystemSettingHelper.getTheme(app));
	}

	@Test
	public void downloadPathStoresSdCardOrInternalMemory() {
		// With the card mounted, choosing SD card stores 0 and internal memory stores 1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SystemsetActivity a = start();
		a.findViewById(R.id.layout_downloadPath).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.radio_sdcard).performClick();
		assertEquals(0, SystemSettingHelper.getSavePath(app));
		a.findViewById(R.id.layout_downloadPath).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.radio_rom).performClick();
		assertEquals(1, SystemSettingHelper.getSavePath(app));
	}

	@Test
	public void sdCardWithoutACardGivesSdcardDisabled() {
		// With the card removed, the SD card choice is refused with a toast and the stored value
		// stays 1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SystemsetActivity a = start();
		a.findViewById(R.id.layout_downloadPath).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.radio_sdcard).performClick();
		assertEquals(app.getString(R.string.sdcard_disabled), ShadowToast.getTextOfLatestToast());
		assertEquals(1, SystemSettingHelper.getSavePath(app));
	}
}
