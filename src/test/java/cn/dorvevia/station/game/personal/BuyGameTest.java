/*
 * Opens BuyGameActivity with the game_id and game_irmb extras and checks both outcomes of a
 * purchase. With no balance given, a RechargeDialog appears whose button starts RechargeActivity
 * for the shortfall. With enough balance, a success toast appears and the activity finishes, and
 * after TimingUpdateDataToDBUserMsgService runs the purchase is stored locally. StubTest has
 * already refreshed the tables and signed in USER.
 */
package cn.dorvevia.station.game.personal;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.BuyGameActivity;
import cn.dorvevia.station.game.alipay.station.RechargeActivity;
import cn.dorvevia.station.game.model.BuyListModel;
import cn.dorvevia.station.game.service.TimingUpdateDataToDBUserMsgService;
import stub.StubServer;

public class BuyGameTest extends StubTest {

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so
	 * purchase work begins on its own.
	 */
	private Activity buy(int gameId, double price) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BuyGameActivity.class)
				.putExtra("game_id", gameId).putExtra("game_irmb", price);
		return Robolectric.buildActivity(BuyGameActivity.class, i).setup().get();
	}

	@Test
	public void shortBalanceOffersRechargeOfTheShortfall() throws Exception {
		Activity a = buy(201, 10.0);
		// The dialog appears only after the balance check, so the test waits for it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BuyGameActivity.RechargeDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		// No balance was given to USER, so the shortfall equals the full price of 10.0.
		assertEquals(String.format(a.getString(R.string.buy_game_balance_less_money), 10.0),
				((TextView) d.findViewById(R.id.msg)).getText().toString());
		d.findViewById(R.id.balance_bt).performClick();
		// The recharge button's click starts RechargeActivity, carrying the shortfall as total and
		// the user's name.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(10.0, next.getDoubleExtra("total", 0), 0);
		assertEquals(USER, next.getStringExtra("username"));
	}

	@Test
	public void enoughBalanceBuysTheGame() throws Exception {
		// A balance of 10 equals the 10.0 price, which is enough.
		StubServer.giveBalance(USER, 10);
		Activity a = buy(201, 10.0);
		waitFor(() -> a.getString(R.string.buy_game_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		// Running the user-message service, with flags 0 and startId 1, is what copies the
		// server's purchase list into BuyListModel.
		Robolectric.buildService(TimingUpdateDataToDBUserMsgService.class).create().startCommand(0, 1);
		waitFor(() -> BuyListModel.getBuyGameListByGameID(201, a) != null);
	}
}
