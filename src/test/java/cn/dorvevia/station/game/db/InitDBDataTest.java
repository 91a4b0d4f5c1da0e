/*
 * Robolectric tests that seed the database through InitDBData before every test and read the data
 * back through the model classes. The asserted counts (three categories, three control types, five
 * games) come from that seed. The second test checks a batch insert that holds a game already
 * stored under another category: the other game still lands, and the stored game keeps its
 * original category.
 */
package cn.dorvevia.station.game.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.bean.CategoryBean;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.ADsModel;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.model.GameTypeModel;
import cn.dorvevia.station.game.model.MobileControlTPModel;
import cn.dorvevia.station.game.net.Advertisement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** First-run seeding from the shipped assets, and the model reads the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class InitDBDataTest {
	private Context ctx;

	@Before
	public void seed() {
		ctx = RuntimeEnvironment.getApplication();
		// the four calls of TimingUpdateDataToDBService's first run
		InitDBData.getADSFromXML(ctx);
		InitDBData.getGameTypeFromXML(ctx);
		InitDBData.getGameListFromXML(ctx);
		InitDBData.getGameControlTypeFromXML(ctx);
	}

	@Test
	public void firstRunSeedFillsTablesAndModelsReadThemBack() throws Exception {
		CategoryBean disney = GameTypeModel.getGameTypeByName(ctx, "迪士尼专区");
		assertNotNull(disney);
		assertEquals(3, GameTypeModel.getAllGameType(ctx).size());
		List<GameListBeanAll> hot = GameListModel.getGameListByType(ctx, disney.getCategoryid());
		assertEquals(3, hot.size());
		assertEquals("米奇跑酷", hot.get(0).getName()); // highest sort first

		GameListBeanAll paid = GameListModel.getGameListByName(ctx, "玩具赛车").get(0);
		assertEquals(5.0, paid.getGoodsPrice(), 0);
		// A lookup by package name must find the same id as the lookup by name.
		assertEquals(paid.getId(), GameListModel.getGameByPackageName(paid.getPackagename(), ctx).getId());

		// each ad is in the form its screen parses
		Advertisement adv = new Advertisement(ctx);
		assertNotNull(adv.parserInnerAdvertisement(ADsModel.getADsByCategory(1, ctx).getContent()));
		assertNotNull(adv.parserRightAdvertisement(ADsModel.getADsByCategory(2, ctx).getContent()));
		assertNotNull(adv.parserGameDetailsAds(ADsModel.getADsByCategory(3, ctx).getContent()));
		assertEquals(3, MobileControlTPModel.getAllEntity(ctx).size());
		assertNotNull(MobileControlTPModel.getEntityByID(ctx, paid.getOperationtype()));

		// a second first run adds nothing
		InitDBData.getGameListFromXML(ctx);
		// Running the seeding calls again must be idempotent, so the game and category counts stay
		// at what seed() produced.
		InitDBData.getGameTypeFromXML(ctx);
		assertEquals(5, GameListModel.getAllMyGameList(ctx).size());
		assertEquals(3, GameTypeModel.getAllGameType(ctx).size());
	}

	@Test
	public void refreshBatchKeepsTheGamesBesideOneAlreadyInAnotherCategory() {
		// the refresh re-inserts a category's games; a hot game can also be listed in category 2
		GameListBeanAll hot = GameListModel.getGameById(101, ctx);
		hot.setCategoryId(2);
		GameListBeanAll fresh = GameListModel.getGameById(201, ctx);
		fresh.setId(202);
		// The batch holds game 101 relabelled to category 2 and a copy of game 201 renumbered 202.
		// Afterwards category 2 must list two games, while game 101 read by id still has category
		// 1, so the insert does not overwrite the stored row for 101.
		GameListModel.insertMultiGames(Arrays.asList(hot, fresh), ctx);
		assertEquals(2, GameListModel.getGameListByType(ctx, 2).size());
		assertEquals(1, GameListModel.getGameById(101, ctx).getCategoryId());
	}
}
