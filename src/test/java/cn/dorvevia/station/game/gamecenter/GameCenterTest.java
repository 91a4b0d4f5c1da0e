/*
 * Exercises GamesCenterActivity's paged grid of category-1 games. It covers the page count and
 * cells per page, the page dots, the flip arrows, D-pad paging, and a grid click that opens
 * GameDetailsActivity. It also covers the empty case after StubServer drops both games. grid()
 * finds a page by its left edge, page times the pager width, because the ViewPager's child index
 * need not equal the page index. gridCounts() reads one adapter count per page through it.
 */
package cn.dorvevia.station.game.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.GameDetailsActivity;
import cn.dorvevia.station.game.activity.GamesCenterActivity;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.GameListModel;
import cn.dorvevia.station.game.utils.Common;
import cn.dorvevia.station.game.view.HotGamesView;
import stub.StubServer;

public class GameCenterTest extends GameCenterBase {

	@Test
	public void disneyGamesInPagesOfNineWithArrowsKeysAndClick() throws Exception {
		// the stand-in's two Disney games plus thirteen more: 15 games, pages of 9 and 6
		List<GameListBeanAll> more = new ArrayList<GameListBeanAll>();
		// Copies of game 101 get ids 500 to 512 and sort 0; 2 stored games plus 13 make 15, and 9
		// per page gives 2 pages holding 9 and 6.
		for (int i = 0; i < 13; i++) {
			GameListBeanAll g = game(101);
			g.setId(500 + i);
			g.setSort(0);
			more.add(g);
		}
		GameListModel.insertMultiGames(more, ctx);
		GamesCenterActivity a = Robolectric.buildActivity(GamesCenterActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.gamecenter_body);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("[9, 6]", gridCounts(pager).toString());
		assertEquals(2, dots(a).getChildCount());
		assertFalse("the category lock is let go after the load", Common.GAMETYPELOCKS.isLocked());

		View right = a.findViewById(R.id.flipright), left = a.findViewById(R.id.flipleft);
		right.performClick();
		assertEquals(1, pager.getCurrentItem());
		// On the last page the right arrow hides and the left one shows; the left click returns to
		// page 0 for the D-pad part.
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(View.VISIBLE, left.getVisibility());
		left.performClick();
		assertEquals(0, pager.getCurrentItem());

		// D-pad: RIGHT past the last column turns the page, LEFT past the first turns it back
		GridView grid = grid(pager, 0);
		grid.requestFocus();
		// Each press is a down and up pair; from the focused first cell, the third RIGHT press is
		// expected to leave the last column and turn to page 1.
		for (int i = 0; i < 3; i++) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, GamesCenterActivity.nowPosition);

		// a click on the second game of the second page opens its details
		GridView grid1 = grid(pager, 1);
		// Position 1 on page 1 is overall index 9 + 1 = 10 in the category list, which the last
		// assertion checks against getGameListByType.
		grid1.performItemClick(grid1.getChildAt(1), 1, 1);
		// Idling one second lets delayed main-looper work run before the started intent is read.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GameDetailsActivity.class.getName(), next.getComponent().getClassName());
		GameListBeanAll shown = (GameListBeanAll) next.getSerializableExtra("gamebean");
		assertEquals(((GameListBeanAll) grid1.getAdapter().getItem(1)).getId(), shown.getId());
		assertEquals(GameListModel.getGameListByType(ctx, 1).get(10).getId(), shown.getId());
	}

	@Test
	public void disneyWithoutGamesShowsNoPagesAndItsViewStaysEmpty() throws Exception {
		StubServer.dropGame(101);
		StubServer.dropGame(102);
		standIn.refresh();
		GamesCenterActivity a = Robolectric.buildActivity(GamesCenterActivity.class).setup().get();
		assertEquals(0, ((ViewPager) a.findViewById(R.id.gamecenter_body)).getAdapter().getCount());
		assertTrue(new HotGamesView(a, 1, 9).viewIsNull);
	}

	private static LinearLayout dots(GamesCenterActivity a) {
		return (LinearLayout) ((LinearLayout) a.findViewById(R.id.layout_gamecenter_ball)).getChildAt(0);
	}

	private static GridView grid(ViewPager pager, int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.myGrid);
			// Matches on left edge, not child index; returns null if no child sits at that offset,
			// which makes callers fail.
			if (((HotGamesView) pager.getChildAt(i)).getLeft() == page * pager.getWidth()) {
				return g;
			}
		}
		return null;
	}

	private static List<Integer> gridCounts(ViewPager pager) {
		List<Integer> counts = new ArrayList<Integer>();
		// One entry per adapter page, so fifteen games give [9, 6].
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			counts.add(grid(pager, page).getAdapter().getCount());
		}
		return counts;
	}
}
