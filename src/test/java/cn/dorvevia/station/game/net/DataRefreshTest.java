package cn.dorvevia.station.game.net;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.ADsModel;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.model.GameTypeModel;
import cn.dorvevia.station.game.model.MobileControlTPModel;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBService;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.utils.ImageUtils;
import stub.StubServer;

/** TimingUpdateDataToDBService, started as the splash starts it, refreshes the tables from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataRefreshTest {
	private StubServer stub;

	@Before
	public void start() throws Exception {
		stub = StubServer.start();
		stub.writeStationXml(Common.brand_distinguish_path[0]);
	}

	@After
	public void stop() {
		stub.stop();
		new File(Common.brand_distinguish_path[0]).delete();
		for (String dir : new String[] {Common.SAVEIMAGE_ROOT_PATH, Common.SAVEXML_ROOT_PATH, Common.SAVEZIP_ROOT_PATH}) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	@Test
	public void eachRunRefreshesCatalogueAdsTemplatesAndDropsGoneGames() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		runService();
		assertTrue(Common.SERVICEURL.startsWith("http://127.0.0.1:"));
		assertEquals(2, GameTypeModel.getAllGameType(app).size());
		assertEquals("[101 米奇赛车, 102 冰雪城堡]", games(1));
		assertEquals("[201 街头快打, 202 极速飞车]", games(2));
		GameListBeanAll game = GameListModel.getAllMyGameListById(101, app);
		assertNotNull(ImageUtils.getSDToBitmap(app, game.getResolution2()));
		assertTrue(new String(Files.readAllBytes(new File(Common.SAVEXML_ROOT_PATH + "com.example.mickeyrace.xml").toPath()),
				StandardCharsets.UTF_8).contains("KEYCODE_DPAD_CENTER"));
		assertEquals("方向盘", MobileControlTPModel.getEntityByID(app, 1).getMobiletplname());
		assertTrue(new File(Common.SAVEZIP_ROOT_PATH + "3.zip").length() > 0);
		String[] ads = {null, "ad_left.png", "ad_popup.png", "ad_details.png"};
		for (int category = 1; category <= 3; category++) {
			assertTrue(ADsModel.getADsByCategory(category, app).getContent().contains(stub.url("/files/images/" + ads[category])));
		}
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent.add(i.getAction() + (i.hasExtra("process") ? i.getIntExtra("process", 0) : ""));
		}
		assertTrue(sent.toString(), sent.contains("com.welberel.17veegame.runFirst2"));
		assertTrue(sent.toString(), sent.contains("cn.dorvevia.station.game.widget.data.change"));

		StubServer.dropGame(102);
		runService();
		assertEquals("[101 米奇赛车]", games(1));
		assertNull(GameListModel.getAllMyGameListById(102, app));
	}

	private static void runService() throws Exception {
		TimingUpdateDataToDBService service = Robolectric.buildService(TimingUpdateDataToDBService.class).create()
				.startCommand(0, 1).get();
		waitFor(30000, () -> shadowOf(service).isStoppedBySelf());
	}

	private static String games(int category) {
		List<String> names = new ArrayList<String>();
		for (GameListBeanAll g : GameListModel.getGameListByType(RuntimeEnvironment.getApplication(), category)) {
			names.add(g.getId() + " " + g.getName());
		}
		return names.toString();
	}
}
