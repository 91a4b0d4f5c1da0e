/*
 * Opens NewPersonalCenterActivity against StubServer and checks what it shows: balance, VIP state,
 * last recharge, username and product number. It also checks that refresh fetches the balance
 * again, that a closed screen leaves no BALANCE_CHANGE receiver behind, and the signed-out paths.
 * Values are loaded asynchronously, so every expectation on loaded text waits with waitFor.
 */
package cn.dorvevia.station.game.personal;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.NewPersonalCenterActivity;
import cn.dorvevia.station.game.net.PayInfo;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

public class PersonalCenterTest extends StubTest {

	@Test
	public void showsUserBalanceVipProductAndLastRecharge() throws Exception {
		// One recharge record, with 2 as its last argument, is what the screen is expected to show
		// as the last recharge and VIP state.
		StubServer.giveBalance(USER, 12.5);
		StubServer.addRecharge(USER, 12.5, 2);
		Activity a = Robolectric.buildActivity(NewPersonalCenterActivity.class).setup().get();
		waitFor(() -> text(a, R.id.balance).equals(a.getString(R.string.person_center_balance) + "12.5"));
		waitFor(() -> text(a, R.id.is_vip).endsWith(a.getString(R.string.vip_user_yes)));
		// The record's time is read back from the server, so the expected text does not depend on
		// the clock.
		String time = PayInfo.getRecharge_Log(a).get(0).change_time;
		assertEquals(String.format(a.getString(R.string.person_center_last_recharge), time), text(a, R.id.last_recharge));
		assertEquals(String.format(a.getString(R.string.person_center_username), USER), text(a, R.id.username));
		assertEquals(String.format(a.getString(R.string.person_center_product_number), Build.BRAND),
				text(a, R.id.product_number));
	}

	@Test
	public void refreshFetchesTheBalanceAgainUntilTheScreenIsClosed() throws Exception {
		ActivityController<NewPersonalCenterActivity> c = Robolectric.buildActivity(NewPersonalCenterActivity.class).setup();
		Activity a = c.get();
		String label = a.getString(R.string.person_center_balance);
		// No balance was given, so the first load shows 0.0.
		waitFor(() -> text(a, R.id.balance).equals(label + "0.0"));
		StubServer.giveBalance(USER, 30);
		a.findViewById(R.id.recharge_person_refresh).performClick();
		waitFor(() -> text(a, R.id.balance).equals(label + "30.0"));

		c.pause().stop().destroy();
		// After destroy, no receiver registered for BALANCE_CHANGE may be an inner class of the
		// activity; a top-level receiver has a null enclosing class and passes.
		for (BroadcastReceiver r : shadowOf(a.getApplication()).getReceiversForIntent(new Intent(PayInfo.BALANCE_CHANGE))) {
			assertNotEquals("a closed screen takes no balance", NewPersonalCenterActivity.class, r.getClass().getEnclosingClass());
		}
	}

	@Test
	public void signedOutRechargeAndRecordsSayUserOfflineUntilRefreshSignsTheBoxIn() throws Exception {
		// Undoes the sign-in that StubTest made, for this test only.
		Common.USERBEAN = null;
		Activity a = Robolectric.buildActivity(NewPersonalCenterActivity.class).setup().get();
		String offline = a.getString(R.string.user_offline);
		a.findViewById(R.id.recharge_person_bt).performClick();
		assertEquals(offline, ShadowToast.getTextOfLatestToast());
		// Clears the first toast, so the next assertion must be met by the query_record click.
		ShadowToast.reset();
		a.findViewById(R.id.query_record).performClick();
		assertEquals(offline, ShadowToast.getTextOfLatestToast());

		// Refresh signs the box in as a "tv_" user and then loads its balance, 0.0.
		a.findViewById(R.id.recharge_person_refresh).performClick();
		waitFor(() -> text(a, R.id.balance).equals(a.getString(R.string.person_center_balance) + "0.0"));
		assertTrue(Common.USERBEAN.getUserName(), Common.USERBEAN.getUserName().startsWith("tv_"));
	}
}
