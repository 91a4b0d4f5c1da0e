package cn.dorvevia.station.game.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host part: lets the framework's own TabActivity code run under Robolectric (no @Implementation). */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivity {
}
