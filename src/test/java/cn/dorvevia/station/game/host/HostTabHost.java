package cn.dorvevia.station.game.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host part: lets the framework's own TabHost code run under Robolectric (no @Implementation). */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

	/** Host part: the same for TabHost.TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpec {
	}
}
