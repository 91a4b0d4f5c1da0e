/*
 * Drives a recharge from the personal center: the center is shown with a given balance, its
 * recharge button is clicked and the RechargeActivity it starts is built from that intent.
 * PayService.setPaid decides whether the payment completes. Unpaid, the balance and the record
 * count stay as they were. Paid, the center's balance grows by the amount and the new record comes
 * first.
 */
package cn.dorvevia.station.game.personal;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.NewPersonalCenterActivity;
import cn.dorvevia.station.game.alipay.station.RechargeActivity;
import cn.dorvevia.station.game.bean.RechargeBean;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.stubs.PayService;
import stub.StubServer;

/** 充值 from the personal center: only a completed payment reaches the balance and the recharge records. */
public class RechargeTest extends StubTest {
	/**
	 * Kept so the paid test can check that the still-open center shows the new balance.
	 */
	private Activity center;

	/** Shows the personal center with the given balance and opens its 充值 screen. */
	private RechargeActivity recharge(double balance) throws Exception {
		StubServer.giveBalance(USER, balance);
		center = Robolectric.buildActivity(NewPersonalCenterActivity.class).setup().get();
		// A double prints with its decimal, so 5.0 shows as "...5.0".
		waitFor(() -> text(center, R.id.balance).equals(center.getString(R.string.person_center_balance) + balance));
		center.findViewById(R.id.recharge_person_bt).performClick();
		// The intent the click started is taken from the application's shadow and used to build
		// the screen.
		return Robolectric.buildActivity(RechargeActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void unpaidLeavesBalanceAndRecordsAsTheyWere() throws Exception {
		// One record exists before the attempt, so a count of 1 afterwards shows nothing was
		// added.
		StubServer.addRecharge(USER, 5, 2);
		RechargeActivity a = recharge(5.0);
		a.findViewById(R.id.recharg_amount_50).performClick();
		waitFor(() -> text(a, R.id.msg).equals(a.getString(R.string.alipay_error)));
		assertEquals(5.0, PayInfo.refreshBalance(a), 0);
		assertEquals(1, PayInfo.getRecharge_Log(a).size());
	}

	@Test
	public void paidShowsTheNewBalanceInTheCenterAndIsTheNewestRecord() throws Exception {
		PayService.setPaid(true);
		RechargeActivity a = recharge(7.0);
		a.findViewById(R.id.recharg_amount_10).performClick();
		waitFor(() -> text(a, R.id.msg).equals(a.getString(R.string.recharge_success)));
		// 7.0 + 10 = 17.0, which reaches the open center without a manual refresh.
		waitFor(() -> text(center, R.id.balance).equals(center.getString(R.string.person_center_balance) + "17.0"));
		// Index 0 is the newest record.
		RechargeBean newest = PayInfo.getRecharge_Log(a).get(0);
		assertEquals(10.0, newest.user_money, 0);
		assertEquals(2, newest.change_desc);
	}
}
