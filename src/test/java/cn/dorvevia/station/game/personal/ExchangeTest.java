/*
 * Opens ExchangeActivity with a balance of 120 and a game, checks that only the amounts the
 * balance covers are shown, and then exchanges 100. The test expects the server's answer to appear
 * as a toast and the remaining balance to be 20.0.
 */
package cn.dorvevia.station.game.personal;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.ExchangeActivity;
import cn.dorvevia.station.game.bean.GameListBeanAll;
import cn.dorvevia.station.game.net.PayInfo;
import stub.StubServer;

public class ExchangeTest extends StubTest {

	@Test
	public void hidesAmountsAboveTheBalanceAndShowsTheServersAnswer() throws Exception {
		// With 120, the 10, 50 and 100 buttons fit, while 200, 500 and 1000 do not.
		StubServer.giveBalance(USER, 120);
		GameListBeanAll game = new GameListBeanAll();
		game.setId(201);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class)
				.putExtra("balance", PayInfo.refreshBalance(RuntimeEnvironment.getApplication())).putExtra("gamebean", game);
		Activity a = Robolectric.buildActivity(ExchangeActivity.class, i).setup().get();
		int[] shown = { R.id.recharg_amount_10, R.id.recharg_amount_50, R.id.recharg_amount_100 };
		int[] hidden = { R.id.recharg_amount_200, R.id.recharg_amount_500, R.id.recharg_amount_1000 };
		for (int id : shown) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
		for (int id : hidden) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		a.findViewById(R.id.recharg_amount_100).performClick();
		waitFor(() -> a.getString(R.string.exchange_statue_100).equals(ShadowToast.getTextOfLatestToast()));
		// 120 - 100 = 20.0 is left on the server after the exchange.
		assertEquals(20.0, PayInfo.refreshBalance(a), 0);
	}
}
