/*
 * Drives GameDetailsActivity, opened with a bean in the gamebean extra, through its main actions.
 * A free game's download marks its GameDB row with status 1 and opens DownLoadMain. An older
 * installed version turns the download button into an update. An unpaid game shows a buy dialog
 * that opens BuyGameActivity with the price. The exchange button opens ExchangeActivity only once
 * the balance reaches 10. Background results are awaited with waitFor, which idles the main looper
 * until its condition holds or 10 s pass.
 */
package cn.dorvevia.station.game.gamecenter;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.BuyGameActivity;
import cn.dorvevia.station.game.activity.ExchangeActivity;
import cn.dorvevia.station.game.activity.GameDetailsActivity;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.download.DownLoadMain;
import cn.dorvevia.station.game.download.DownloadService;
import cn.dorvevia.station.game.download.GameDB;
import cn.dorvevia.station.game.download.Utils;
import cn.dorvevia.station.game.host.AndroidHost;
import cn.dorvevia.station.game.utils.CalculateDownloadId;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

public class GameDetailsTest extends GameCenterBase {

	private GameDetailsActivity details(GameListBeanAll g) {
		Intent i = new Intent(ctx, GameDetailsActivity.class).putExtra("gamebean", g);
		// setup() runs create, start and resume, so the views and button states are ready when the
		// test reads them.
		return Robolectric.buildActivity(GameDetailsActivity.class, i).setup().get();
	}

	@Test
	public void freeGameDownloadQueuesItAndOpensDownloads() throws Exception {
		signIn();
		// Before the click, bindService calls for DownloadService are made to receive that
		// service's binder, and the app binds to it.
		AndroidHost.serveBinds(DownloadService.class);
		Utils.bindToDownloadService(ctx);
		GameListBeanAll g = game(101);
		GameDetailsActivity a = details(g);
		a.findViewById(R.id.game_download_but).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DownLoadMain.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("DownLoadMain_state", -1));
		assertEquals(String.format(a.getString(R.string.add_downloadList), g.getName()), ShadowToast.getTextOfLatestToast());
		// Same id and version key the GameDB rows use; waiting for status 1 covers the download
		// work that runs after the click.
		int track = CalculateDownloadId.getNewId(g.getId(), g.getVersionCode());
		waitFor(() -> new GameDB(ctx).getDownloadStatus(track) == 1);
		// Removes the file the download wrote, so it cannot affect other tests.
		new File(Common.DOWNLOAD_SELF_PATH + g.getId()).delete();
	}

	@Test
	public void olderInstalledVersionOffersTheUpdate() {
		GameListBeanAll g = game(101);
		// One version below the stored version code makes the installed copy older, which should
		// enable the button with the update image.
		install(g, g.getVersionCode() - 1);
		GameDetailsActivity a = details(g);
		assertTrue(a.findViewById(R.id.game_download_but).isEnabled());
		assertEquals(R.drawable.gamedetails_update,
				shadowOf(a.findViewById(R.id.game_download_but).getBackground()).getCreatedFromResId());
	}

	@Test
	public void unpaidGameOffersTheBuyDialogWithThePrice() throws Exception {
		signIn();
		GameListBeanAll g = game(102);
		GameDetailsActivity a = details(g);
		a.findViewById(R.id.game_download_but).performClick();
		// The dialog is not there right after the click, so the test waits until the latest dialog
		// is a MyDialog before reading it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameDetailsActivity.MyDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.non_purchased_goods), ((TextView) d.findViewById(R.id.buyMsg)).getText().toString());
		d.findViewById(R.id.buyBut).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BuyGameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(102, next.getIntExtra("game_id", 0));
		// Delta 0: the price must arrive unchanged as a double; the next line rules out both sides
		// being the 0 default.
		assertEquals(g.getGoodsPrice(), next.getDoubleExtra("game_irmb", 0), 0);
		assertTrue(g.getGoodsPrice() > 0);
	}

	@Test
	public void exchangeOpensOnlyFromTen() throws Exception {
		signIn();
		// 9.99 is just under 10, so the first click only toasts; adding 0.01 makes 10.0, and the
		// second click opens ExchangeActivity with it, compared within 0.001 for the
		// floating-point sum.
		StubServer.giveBalance(USER, 9.99);
		GameDetailsActivity a = details(game(101));
		a.findViewById(R.id.exchange_bt).performClick();
		waitFor(() -> a.getString(R.string.exchange_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		StubServer.giveBalance(USER, 0.01);
		a.findViewById(R.id.exchange_bt).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExchangeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(10.0, next.getDoubleExtra(ExchangeActivity.BALANCE, 0), 0.001);
	}
}
