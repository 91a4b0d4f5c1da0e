/*
 * Base for the personal-center tests: the StandIn rule starts the server, and then each test's
 * setup refreshes the tables, signs in USER and sets PayService to unpaid. After each test the
 * sign-in and the payment flag are reset, because both are static and would carry over into the
 * next test.
 */
package cn.dorvevia.station.game.personal;


import android.app.Activity;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dorvevia.station.game.bean.LoginBean;
import cn.dorvevia.station.game.host.StandIn;
import cn.dorvevia.station.game.stubs.PayService;
import cn.dorvevia.station.game.utils.Common;

/** The server stand-in, found through station.xml as the data service reads it, with USER signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
	/**
	 * The username that the server records in subclasses are keyed by.
	 */
	static final String USER = "tester";
	@Rule
	public final StandIn standIn = new StandIn();

	@Before
	public void signIn() throws Exception {
		// Fills the tables from the server before any screen is built.
		standIn.refresh();
		LoginBean user = new LoginBean();
		user.setUserName(USER);
		Common.USERBEAN = user;
		// Subclasses get an unpaid payment unless a test sets it.
		PayService.setPaid(false);
	}

	@After
	public void signOut() {
		Common.USERBEAN = null;
		PayService.setPaid(false);
	}


	/**
	 * Reads a TextView's current text; the view must exist in the activity and be a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
