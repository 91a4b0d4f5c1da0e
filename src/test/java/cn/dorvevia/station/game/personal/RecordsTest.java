/*
 * Builds LogActivity, whose recharge and exchange tabs each load their records, and checks the
 * list counts, the totals line, the empty state and how server errors are shown. The exchange tab
 * is started only when tab 1 is selected, so each test selects it before looking it up.
 */
package cn.dorvevia.station.game.personal;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.LogActivity;
import stub.StubServer;

public class RecordsTest extends StubTest {

	/**
	 * Returns null for a tab that has not been started yet.
	 */
	private static Activity tab(LogActivity host, String tag) {
		return host.getLocalActivityManager().getActivity(tag);
	}

	@Test
	public void rechargeAndExchangeRecordsWithTheirTotals() throws Exception {
		// Records whose last argument is 0 are listed but not totaled: recharge 10.1 + 20.25 =
		// 30.35 over 3 rows, exchange 10.5 over 2 rows.
		StubServer.addRecharge(USER, 10.1, 2);
		StubServer.addRecharge(USER, 20.25, 2);
		StubServer.addRecharge(USER, 5, 0);
		StubServer.addExchange(USER, 10.5, "冰雪城堡", 1);
		StubServer.addExchange(USER, 20, "街头快打", 0);
		LogActivity host = Robolectric.buildActivity(LogActivity.class).setup().get();
		// The label takes the row count through %d, and the amount replaces "*$*".
		String label = host.getString(R.string.record_totals_label);
		Activity recharge = tab(host, "recharge");
		waitFor(() -> ((ListView) recharge.findViewById(R.id.list)).getCount() == 3);
		assertEquals(String.format(label, 3).replace("*$*", "30.35"), text(recharge, R.id.record_total));
		// Selecting tab 1 starts the exchange tab; before that, its lookup gives null.
		host.getTabHost().setCurrentTab(1);
		Activity exchange = tab(host, "exchange");
		waitFor(() -> ((ListView) exchange.findViewById(R.id.list)).getCount() == 2);
		assertEquals(String.format(label, 2).replace("*$*", "10.5"), text(exchange, R.id.record_total));
	}

	@Test
	public void noRecordsGiveNoContent() throws Exception {
		LogActivity host = Robolectric.buildActivity(LogActivity.class).setup().get();
		host.getTabHost().setCurrentTab(1);
		for (String tag : new String[] { "recharge", "exchange" }) {
			Activity a = tab(host, tag);
			waitFor(() -> a.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
			assertEquals(String.format(host.getString(R.string.record_totals_label), 0).replace("*$*", "0.0"),
					text(a, R.id.record_total));
		}
		// An empty list shows the no-content view without a toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverErrorsWithoutTextOrWithAColonInTheirTextShowNoContentAndTheWholeText() throws Exception {
		// An error with an empty body shows only the no-content view.
		StubServer.failCall("getrechargelog", 500, "");
		StubServer.failCall("getexchangelog", 500, "");
		LogActivity host = Robolectric.buildActivity(LogActivity.class).setup().get();
		host.getTabHost().setCurrentTab(1);
		for (String tag : new String[] { "recharge", "exchange" }) {
			Activity a = tab(host, tag);
			waitFor(() -> a.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		}
		StubServer.failCall("getrechargelog", 500, "维护中:请稍后");
		StubServer.failCall("getexchangelog", 500, "余额:不足");
		// A fresh screen loads both tabs again, so each error text should appear whole in a toast,
		// including the part after its colon.
		Robolectric.buildActivity(LogActivity.class).setup().get().getTabHost().setCurrentTab(1);
		waitFor(() -> ShadowToast.showedToast("维护中:请稍后") && ShadowToast.showedToast("余额:不足"));
	}
}
