package cn.dorvevia.station.game.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.dorvevia.station.game.R;
import cn.dorvevia.station.game.activity.OperateGuidActivity;

@RunWith(RobolectricTestRunner.class)
public class OperateGuideTest {

	@Test
	public void closingStartsTheGameAndTheCheckboxIsSaved() {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent game = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.game", "com.example.game.Main"));
		ActivityController<OperateGuidActivity> c = Robolectric.buildActivity(OperateGuidActivity.class,
				new Intent(ctx, OperateGuidActivity.class).putExtra("alertOperateGuid", game)).setup();
		OperateGuidActivity a = c.get();
		((CheckBox) a.findViewById(R.id.operate_guid_checkbox)).setChecked(true);
		assertFalse(ctx.getSharedPreferences("systemsetting", Context.MODE_PRIVATE)
				.getBoolean("alertoperateguid", true));

		a.findViewById(R.id.close_btn).performClick();
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.isFinishing());
		c.pause();
		assertEquals(game.getComponent(), shadowOf(a).getNextStartedActivity().getComponent());
	}
}
