/*
 * Tests TimingUpdateDataToDBService, started through StandIn.refresh, against StubServer by
 * checking the stored tables, downloaded files, ads and broadcasts. Before each test the StandIn
 * rule starts the server and writes station.xml. After each test clean() empties the image, XML
 * and zip folders. Each test changes the server's catalogue between two refreshes, to show what a
 * later run keeps, adds or drops.
 */
package cn.dorvevia.station.game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.host.StandIn;
import cn.dorvevia.station.game.model.ADsModel;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.model.GameTypeModel;
import cn.dorvevia.station.game.model.MobileControlTPModel;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.ImageUtils;
import stub.StubServer;

/** TimingUpdateDataToDBService, started as the splash starts it, refreshes the tables from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataRefreshTest {
	/**
	 * Runs before each test and afterwards, so each test gets its own server and station.xml.
	 */
	@Rule
	public final StandIn standIn = new StandIn();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clean() {
		// listFiles gives null for a folder that does not exist, which the loop condition guards
		// against.
		for (String dir : new String[] {Common.SAVEIMAGE_ROOT_PATH, Common.SAVEXML_ROOT_PATH, Common.SAVEZIP_ROOT_PATH}) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	@Test
	public void eachRunRefreshesCatalogueAdsTemplatesAndDropsGoneGames() throws Exception {
		clean(); // as on a new install: the first run copies the preset templates
		standIn.refresh();
		// The service URL now comes from the station.xml that StandIn wrote, which points at the
		// local server.
		assertTrue(Common.SERVICEURL.startsWith("http://127.0.0.1:"));
		assertEquals(2, GameTypeModel.getAllGameType(app).size());
		// games() gives "[id name, ...]" in the order GameListModel returns them.
		assertEquals("[101 米奇赛车, 102 冰雪城堡]", games(1));
		assertEquals("[201 街头快打, 202 极速飞车]", games(2));
		GameListBeanAll game = GameListModel.getGameById(101, app);
		// The image named by resolution2 was downloaded to storage and decodes as a bitmap.
		assertNotNull(ImageUtils.getSDToBitmap(app, game.getResolution2()));
		assertEquals("方向盘", MobileControlTPModel.getEntityByID(app, 1).getMobiletplname());
		// Template 3's zip was downloaded from the server and is not empty.
		assertTrue(new File(Common.SAVEZIP_ROOT_PATH + "3.zip").length() > 0);
		// the preset templates copied on the first run are not left writable by other apps
		for (String zip : Common.copyZipName) {
			assertFalse(zip, Files.getPosixFilePermissions(new File(Common.SAVEZIP_ROOT_PATH + zip).toPath())
					.contains(PosixFilePermission.OTHERS_WRITE));
		}
		// Index 0 is unused, so that ads[category] lines up with categories 1 to 3.
		String[] ads = {null, "ad_left.png", "ad_popup.png", "ad_details.png"};
		for (int category = 1; category <= 3; category++) {
			assertTrue(ADsModel.getADsByCategory(category, app).getContent().contains(standIn.server.url("/files/images/" + ads[category])));
		}
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// The process extra is appended when present, so an action "x" with process 50 becomes
			// "x50"; the exact matches below therefore need a broadcast that has no process extra.
			sent.add(i.getAction() + (i.hasExtra("process") ? i.getIntExtra("process", 0) : ""));
		}
		assertTrue(sent.toString(), sent.contains("cn.dorvevia.station.game.widget.data.loading"));
		assertTrue(sent.toString(), sent.contains("com.welberel.17veegame.runFirst2"));
		assertTrue(sent.toString(), sent.contains("cn.dorvevia.station.game.widget.data.change"));

		// Game 102 is removed from the catalogue, so the second refresh has to delete it locally.
		StubServer.dropGame(102);
		standIn.refresh();
		assertEquals("[101 米奇赛车]", games(1));
		assertNull(GameListModel.getGameById(102, app));
	}

	@Test
	public void newItemsListedAfterUnchangedOnesAreStoredAndAServerWithoutPopupAdEndsTheRun() throws Exception {
		standIn.refresh();
		// a new category and a new template, each older than the unchanged one listed before it
		String[] changes = {"category.ids=1,2,3", "category.3.name=益智游戏", "category.3.updatetime=1700000150",
				"game.ids=101,102,201,202,301", "game.301.category=3", "game.301.name=数独大师",
				"game.301.package=com.example.sudoku", "template.ids=1,2,3,4", "template.4.name=体感",
				"template.4.updatetime=1700000025"};
		// Each change is split at its first '=', so "game.301.category=3" sets the key
		// "game.301.category" to "3".
		for (String change : changes) {
			StubServer.setCatalogue(change.substring(0, change.indexOf('=')), change.substring(change.indexOf('=') + 1));
		}
		// A null value takes the popup ad URL out of the catalogue.
		StubServer.setCatalogue("ad.popup.url", null);
		standIn.refresh();
		assertEquals("[301 数独大师]", games(3));
		assertEquals("体感", MobileControlTPModel.getEntityByID(app, 4).getMobiletplname());
		// The category-2 ad content no longer yields a popup advertisement.
		assertNull(new Advertisement(app).parserRightAdvertisement(ADsModel.getADsByCategory(2, app).getContent()));
	}

	/**
	 * Builds a readable list such as "[101 name]" for comparing a category's games in one
	 * assertion.
	 */
	private String games(int category) {
		List<String> names = new ArrayList<String>();
		for (GameListBeanAll g : GameListModel.getGameListByType(app, category)) {
			names.add(g.getId() + " " + g.getName());
		}
		return names.toString();
	}
}
