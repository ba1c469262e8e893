package com.jalroro.b2.samsung;

import static org.junit.Assert.assertEquals;

import com.jalroro.guppi.Guppi;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class UPnPSearcherImplTest {

	private static final String[] APPS = {"111399002298", "2014wintergames", "111399002298_1.036"};

	private static void assertConnects(TvStandIn tv, String port, String deviceName) throws Exception {
		for (String app : APPS) {
			// A poll that times out gives null, so a missing connect fails here after 10 seconds
			// rather than hanging.
			assertEquals(port + " /ws/app/" + app + "/connect VendorMe SMARTDev " + deviceName, tv.connects.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void eachTvAnswerGetsThreeConnectsOnTheYearsPort() throws Exception {
		// There is no default, so the ssdp.address property must be set as host:port or this line
		// throws.
		String[] address = System.getProperty("ssdp.address").split(":");
		InetSocketAddress ssdp = new InetSocketAddress(address[0], Integer.parseInt(address[1]));
		Host host = new Host(false);
		String deviceName = Guppi.getLocalIpAddress(host.application);

		TvStandIn tv2014 = new TvStandIn(ssdp, "Resolution:1920X1080,ImageZoom,ImageRotate,Y2014", 8080);
		host.open(MainActivity.class);
		assertConnects(tv2014, "8080", deviceName);
		host.close();
		tv2014.close();

		// A sec:ProductCap of fewer than four fields: port 80 too.
		TvStandIn tvShortCap = new TvStandIn(ssdp, "Resolution:1920X1080", 80);
		host.open(MainActivity.class);
		assertConnects(tvShortCap, "80", deviceName);
		host.close();
		tvShortCap.close();

		TvStandIn tv2013 = new TvStandIn(ssdp, "Resolution:1920X1080,ImageZoom,ImageRotate,Y2013", 80);
		host.open(MainActivity.class);
		assertConnects(tv2013, "80", deviceName);
		host.close();
		// Once the host is closed, the search count must not change over 1.5 s, which shows
		// searching stops with it. The 300 ms first lets a search already under way be counted.
		Thread.sleep(300);
		int searches = tv2013.searches.get();
		Thread.sleep(1500);
		assertEquals(searches, tv2013.searches.get());
		tv2013.close();
	}
}
