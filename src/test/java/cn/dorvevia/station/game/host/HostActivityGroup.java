package cn.dorvevia.station.game.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Host part: lets the framework's own ActivityGroup code run under Robolectric (no @Implementation). */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
}
