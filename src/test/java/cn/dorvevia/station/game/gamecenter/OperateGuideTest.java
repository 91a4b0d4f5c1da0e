/*
 * Walks from a game-center grid click to GameDetailsActivity and presses start on an installed
 * game. The first press opens OperateGuidActivity with the game's launch intent in the
 * alertOperateGuid extra, and the game becomes first in the recent list. Ticking the guide's box
 * and closing it finishes the guide and starts that launch intent. After the details activity runs
 * through pause to resume, start launches the game without the guide.
 */
package cn.dorvevia.station.game.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.GameDetailsActivity;
import cn.dorvevia.station.game.activity.GamesCenterActivity;
import cn.dorvevia.station.game.activity.OperateGuidActivity;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.model.GameListModel;

/** An installed game started from its details, reached from the game center: the operate guide first, until its box is ticked. */
public class OperateGuideTest extends GameCenterBase {

	@Test
	public void startShowsTheGuideWhoseCloseStartsTheGameUntilItsBoxIsTicked() {
		GameListBeanAll g = game(101);
		// Installed at the stored version code, so nothing is older, and install() adds the
		// launcher filter the launch intent resolves to.
		install(g, g.getVersionCode());
		GamesCenterActivity center = Robolectric.buildActivity(GamesCenterActivity.class).setup().get();
		// Child 0 of the pager is taken as the first page, and cell 0 is expected to be game 101,
		// whose package the launch intent must name.
		GridView grid = (GridView) ((ViewPager) center.findViewById(R.id.gamecenter_body)).getChildAt(0).findViewById(R.id.myGrid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Idling one second lets delayed main-looper work run before the started intent is read.
		shadowOf(center.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The details activity is built from the very intent the center started, so it receives
		// the same gamebean extra.
		ActivityController<GameDetailsActivity> details = Robolectric.buildActivity(GameDetailsActivity.class,
				shadowOf(center).getNextStartedActivity()).setup();

		details.get().findViewById(R.id.start_game_but).performClick();
		Intent guide = shadowOf(details.get()).getNextStartedActivity();
		assertEquals(OperateGuidActivity.class.getName(), guide.getComponent().getClassName());
		Intent launch = guide.getParcelableExtra("alertOperateGuid");
		assertEquals(g.getPackagename(), launch.getComponent().getPackageName());
		assertEquals(g.getId(), GameListModel.getRecentGameList(ctx).get(0).getId());

		ActivityController<OperateGuidActivity> c = Robolectric.buildActivity(OperateGuidActivity.class, guide).setup();
		((CheckBox) c.get().findViewById(R.id.operate_guid_checkbox)).setChecked(true);
		c.get().findViewById(R.id.close_btn).performClick();
		shadowOf(c.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(c.get().isFinishing());
		// The launch intent is read after pause, once the close click's delayed work has run and
		// the guide is finishing.
		c.pause();
		assertEquals(launch.getComponent(), shadowOf(c.get()).getNextStartedActivity().getComponent());

		// back in the details, the ticked box lets start launch the game directly
		details.pause().stop().restart().start().resume();
		details.get().findViewById(R.id.start_game_but).performClick();
		assertEquals(launch.getComponent(), shadowOf(details.get()).getNextStartedActivity().getComponent());
	}
}
