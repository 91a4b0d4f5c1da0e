package cn.dorvevia.station.game.personal;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.alipay.station.RechargeActivity;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.stubs.PayService;
import stub.StubServer;

public class RechargeTest extends StubTest {

	private RechargeActivity start() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("username", USER);
		return Robolectric.buildActivity(RechargeActivity.class, i).setup().get();
	}

	@Test
	public void unpaidAnswerIsShownAndTheBalanceStays() throws Exception {
		StubServer.giveBalance(USER, 5);
		RechargeActivity a = start();
		a.findViewById(R.id.recharg_amount_50).performClick();
		waitFor(() -> text(a, R.id.msg).equals(a.getString(R.string.alipay_error)));
		assertEquals(5.0, PayInfo.refreshBalance(a), 0);
	}

	@Test
	public void paidAnswerRefreshesTheBalance() throws Exception {
		StubServer.giveBalance(USER, 7);
		PayService.setPaid(true);
		RechargeActivity a = start();
		final double[] broadcast = { -1 };
		a.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcast[0] = intent.getDoubleExtra("balance", -2);
			}
		}, new IntentFilter("cn.dorvevia.station.game.net.balance.change"));
		a.findViewById(R.id.recharg_amount_10).performClick();
		waitFor(() -> text(a, R.id.msg).equals(a.getString(R.string.recharge_success)));
		waitFor(() -> broadcast[0] == 7.0);
	}
}
