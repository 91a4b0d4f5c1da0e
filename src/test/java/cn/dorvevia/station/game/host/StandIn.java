package cn.dorvevia.station.game.host;

import static cn.dorvevia.station.game.host.AndroidHost.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.dorvevia.station.game.service.TimingUpdateDataToDBService;
import cn.dorvevia.station.game.utils.Common;
import stub.StubServer;

/** Host part: one test's server stand-in, which the app's own setting station.xml points at. */
public class StandIn extends ExternalResource {
	public StubServer server;

	@Override
	protected void before() throws Throwable {
		server = StubServer.start();
		server.writeStationXml(Common.brand_distinguish_path[0]);
	}

	@Override
	protected void after() {
		AndroidHost.reset();
		server.stop();
		new File(Common.brand_distinguish_path[0]).delete();
	}

	/** Starts the data service as the splash does: it reads station.xml, refreshes the tables from there and stops itself. */
	public void refresh() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, TimingUpdateDataToDBService.class));
		AndroidHost.startRequestedServices();
		waitFor(30000, () -> shadowOf(AndroidHost.service(TimingUpdateDataToDBService.class)).isStoppedBySelf());
	}
}
