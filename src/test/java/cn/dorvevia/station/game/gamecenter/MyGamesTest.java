/*
 * Tests the My Games screens, where MyGameMainActivity hosts a MyGamesSubActivity tab for each
 * MYGAME_TYPE, chosen by the mygame_type extra. Each tab pages its games into grids. open() builds
 * a tab for a type, and shown() idles the looper and finds the current page's grid by its left
 * edge. tap() clicks a cell and returns the bean sent to GameDetailsActivity. Bought games arrive
 * through TimingUpdateDataToDBUserMsgService, which the tests start by hand and await through
 * BuyListModel before opening the tab.
 */
package cn.dorvevia.station.game.gamecenter;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.GameDetailsActivity;
import cn.dorvevia.station.game.activity.MyGameMainActivity;
import cn.dorvevia.station.game.activity.MyGameMainActivity.MYGAME_TYPE;
import cn.dorvevia.station.game.activity.MyGamesSubActivity;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.BuyListModel;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBUserMsgService;
import stub.StubServer;

public class MyGamesTest extends GameCenterBase {

	private ActivityController<MyGamesSubActivity> open(MYGAME_TYPE type) {
		// The type travels as its ordinal, so the order of the MYGAME_TYPE constants is part of
		// the contract.
		Intent i = new Intent(ctx, MyGamesSubActivity.class).putExtra("mygame_type", type.ordinal());
		return Robolectric.buildActivity(MyGamesSubActivity.class, i).setup();
	}

	private static ViewPager pager(MyGamesSubActivity a) {
		return (ViewPager) a.findViewById(R.id.mygame_child_pager);
	}

	/** The grid of the page the pager shows. */
	private static GridView shown(MyGamesSubActivity a) {
		ViewPager p = pager(a);
		// Idling first lets the pager lay out after a flip or restart, so the child offsets match
		// the current item.
		shadowOf(a.getMainLooper()).idle();
		for (int i = 0; i < p.getChildCount(); i++) {
			if (p.getChildAt(i).getLeft() == p.getCurrentItem() * p.getWidth()) {
				return (GridView) p.getChildAt(i).findViewById(R.id.myGrid);
			}
		}
		return null;
	}

	/** Taps a cell of the shown page and returns the game whose details open. */
	private static GameListBeanAll tap(MyGamesSubActivity a, int cell) {
		GridView g = shown(a);
		g.performItemClick(g.getChildAt(cell), cell, cell);
		// A cell that only toasts starts nothing, so next is null and this assertion fails with an
		// exception.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GameDetailsActivity.class.getName(), next.getComponent().getClassName());
		return (GameListBeanAll) next.getSerializableExtra("gamebean");
	}

	@Test
	public void myGamesHostsRecentBoughtAndAllInThatOrder() {
		MyGameMainActivity host = Robolectric.buildActivity(MyGameMainActivity.class).setup().get();
		// The loop indexes this array by ordinal, so the button order must match MYGAME_TYPE's
		// constant order: recent, bought, all.
		int[] buttons = { R.id.myRecentPlay, R.id.myShareGame, R.id.myAllGame };
		for (MYGAME_TYPE type : MYGAME_TYPE.values()) {
			host.findViewById(buttons[type.ordinal()]).performClick();
			Activity tab = host.getLocalActivityManager().getCurrentActivity();
			assertEquals(MyGamesSubActivity.class, tab.getClass());
			assertEquals(type.ordinal(), tab.getIntent().getIntExtra("mygame_type", -1));
		}
	}

	@Test
	public void recentGamesSixToAPageAndTapsOpenTheShownGame() {
		// seven played games: pages of 6 and 1
		List<GameListBeanAll> all = GameListModel.getAllMyGameList(ctx);
		for (int i = 0; i < 7; i++) {
			// Stored games are reused in turn; once i reaches the stored count, the bean gets id
			// 600 + i and is inserted as a new game, so seven games get last-play times 1000 to
			// 1006.
			GameListBeanAll g = all.get(i % all.size());
			if (i >= all.size()) {
				g.setId(600 + i);
				GameListModel.insertSingleGame(g, ctx);
			}
			g.setLastplaytime(1000 + i);
			GameListModel.updateGameByID(g.getId(), g, ctx);
		}
		ActivityController<MyGamesSubActivity> c = open(MYGAME_TYPE.MYGAME_TYPE_RECENT);
		MyGamesSubActivity a = c.get();
		// Seven games at six per page give 2 pages holding 6 and then 1.
		assertEquals(2, pager(a).getAdapter().getCount());
		assertEquals(6, shown(a).getAdapter().getCount());
		a.findViewById(R.id.flipright).performClick();
		assertEquals(1, shown(a).getAdapter().getCount());
		// Index 6 of the recent list is the only game on page two.
		assertEquals(GameListModel.getRecentGameList(ctx).get(6).getId(), tap(a, 0).getId());

		// back from the details on the second page: the tap opens the game in the shown cell
		c.pause().stop().restart().start().resume();
		// The expected game comes from the shown page's adapter after the restart, so the check
		// holds whichever page the pager shows then.
		GameListBeanAll expected = (GameListBeanAll) shown(a).getAdapter().getItem(0);
		assertEquals(expected.getId(), tap(a, 0).getId());
	}

	@Test
	public void boughtGamesNeedSignInAndAGoneGameSaysShopOff() throws Exception {
		// Signed out, the bought tab shows its tv message and has no pages.
		MyGamesSubActivity out = open(MYGAME_TYPE.MYGAME_TYPE_MYOWN).get();
		assertEquals(View.VISIBLE, out.findViewById(R.id.tv).getVisibility());
		assertEquals(0, pager(out).getAdapter().getCount());

		StubServer.dropGame(202); // bought earlier, then taken out of the shop
		standIn.refresh();
		signIn();
		StubServer.addPurchase(USER, 102);
		StubServer.addPurchase(USER, 202);
		// The service is started once by hand; waiting for two bought games confirms both
		// purchases, including the dropped 202, are stored before the tab opens.
		Robolectric.buildService(TimingUpdateDataToDBUserMsgService.class).create().startCommand(0, 1);
		waitFor(() -> BuyListModel.getBuyGameList(ctx) != null && BuyListModel.getBuyGameList(ctx).size() == 2);
		MyGamesSubActivity a = open(MYGAME_TYPE.MYGAME_TYPE_MYOWN).get();
		assertEquals(View.GONE, a.findViewById(R.id.tv).getVisibility());
		assertEquals(2, shown(a).getAdapter().getCount());
		// Cell 1 holds 102, so 202 sits in cell 0; tapping it should toast shop_off and start
		// nothing.
		assertEquals(102, tap(a, 1).getId());
		GridView g = shown(a);
		g.performItemClick(g.getChildAt(0), 0, 0);
		assertEquals(a.getString(R.string.shop_off), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void allGamesAreRecentThenBought() throws Exception {
		GameListBeanAll played = game(101);
		// A last-play time makes 101 a recent game, while 102 is only bought, so the all tab is
		// expected to list 101 then 102.
		played.setLastplaytime(5000);
		GameListModel.updateGameByID(101, played, ctx);
		signIn();
		StubServer.addPurchase(USER, 102);
		Robolectric.buildService(TimingUpdateDataToDBUserMsgService.class).create().startCommand(0, 1);
		// Waiting for a non-null list is enough here, since only one purchase is seeded.
		waitFor(() -> BuyListModel.getBuyGameList(ctx) != null);
		MyGamesSubActivity a = open(MYGAME_TYPE.MYGAME_TYPE_ALL).get();
		assertEquals(2, shown(a).getAdapter().getCount());
		assertEquals(101, tap(a, 0).getId());
		assertEquals(102, tap(a, 1).getId());
	}
}
