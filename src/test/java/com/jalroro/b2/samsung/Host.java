/*
 * Plays the system's part in the tests. A test opens screens, sends broadcasts and lets time pass
 * through run or await, and each pass ends in step, which drains what the app started. The
 * controllers held here are the only handles on the screens and services, so close must be called
 * at the end. Broadcasts to the screens are recorded from construction on and read back by action.
 */
package com.jalroro.b2.samsung;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jalroro.guppi.service.samsung.GuppiService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.TvStandIn;

/**
 * Does the device's part under Robolectric: creates each service the app starts, opens each
 * activity it starts, ends the ones that finished, and runs the main looper in step with real time.
 */
public class Host {

	public final Application application = RuntimeEnvironment.getApplication();

	/**
	 * Screens in the order opened; top is the last one, and step removes the finished ones.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/**
	 * Keyed by class name, so starting a service again does not create a second instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

	private final List<Intent> broadcasts = new ArrayList<>();

	private final boolean createServices;

	/**
	 * Keeps the broadcasts that GuppiService and GuppiWebsocketServer send to the screens.
	 * GuppiWebsocketServer leaves its port bound once it has stopped, so one JVM creates one
	 * GuppiService at most: createServices is true for that host alone.
	 */
	public Host(boolean createServices) {
		this.createServices = createServices;
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"ws.open", "ws.receive", "ws.close", "xhr.receive"}) {
			filter.addAction("com.jalroro.guppi.samsung." + action);
		}
		application.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every matching broadcast is kept for the life of the host, so counts only grow,
				// and callers compare against a count taken earlier.
				broadcasts.add(intent);
			}
		}, filter);
	}

	/**
	 * The broadcasts received so far of this action, com.jalroro.guppi.samsung. left out.
	 */
	public List<Intent> broadcasts(String action) {
		// A new list on each call, so it does not change as later broadcasts come in.
		List<Intent> found = new ArrayList<>();
		for (Intent intent : broadcasts) {
			if (intent.getAction().equals("com.jalroro.guppi.samsung." + action)) {
				found.add(intent);
			}
		}
		return found;
	}

	/**
	 * Opens the screen this intent names.
	 */
	public Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start, post-create, resume and visible, so the screen is in front
			// before step handles what it started.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
			screens.add(screen);
			step();
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public Activity open(Class<? extends Activity> type) {
		return open(new Intent(application, type));
	}

	/**
	 * The screen opened last that is still open.
	 */
	public Activity top() {
		// A screen that has finished stays here until the next step removes it.
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	public GuppiService service() {
		ServiceController<? extends Service> service = services.get(GuppiService.class.getName());
		return service == null ? null : (GuppiService) service.get();
	}

	/**
	 * Runs what is due on the main looper, creates the services started since, ends the screens
	 * that finished, then opens the screens started since.
	 */
	public void step() throws ClassNotFoundException {
		// The looper runs first, so broadcasts and posted work can start services and activities
		// that the rest of this step then picks up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// With createServices false the queued starts are still drained, but nothing is
			// created, so a second host never binds the websocket port again.
			if (createServices && !services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			}
		}
		// Finished screens end before new ones open, so a screen being replaced is paused before
		// the next one resumes. For example, when main starts the canvas screen and finishes,
		// main's pause comes before the canvas screen's loadGuppi.
		for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> screen = it.next();
			if (screen.get().isFinishing()) {
				screen.pause().stop().destroy();
				it.remove();
			}
		}
		while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
			// open calls step again, so screens started by a newly opened screen are opened as
			// well.
			open(intent);
		}
	}

	/**
	 * Lets this much time pass, the main looper's clock in step with real time.
	 */
	public void run(long millis) throws Exception {
		long start = System.currentTimeMillis();
		for (long done = 0; done < millis;) {
			Thread.sleep(20);
			// The clock is capped at millis. For run(300), if the last slices end at 295 and 318
			// ms of real time, the looper advances 295 ms and then 5 ms, 300 ms in all.
			long now = Math.min(millis, System.currentTimeMillis() - start);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
			done = now;
			step();
		}
	}

	/**
	 * Lets time pass until the condition holds; fails after ten seconds.
	 */
	public void await(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Checked before any time passes, so a condition that already holds returns at once;
		// otherwise it is checked again after each 20 ms run.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for " + what);
			}
			run(20);
		}
	}

	/**
	 * A TV connected to the phone's websocket, once GuppiService has been created.
	 */
	public TvStandIn.PhoneLink tv() throws Exception {
		// Taking the count before connecting keeps an earlier TV's ws.open from satisfying the
		// wait.
		int opened = broadcasts("ws.open").size();
		TvStandIn.PhoneLink tv = new TvStandIn.PhoneLink("127.0.0.1");
		tv.connect();
		await("ws.open", () -> broadcasts("ws.open").size() > opened);
		return tv;
	}

	/**
	 * The next message the phone sends to this TV.
	 */
	public String fromPhone(TvStandIn.PhoneLink tv) throws Exception {
		await("a message to the TV", () -> !tv.received.isEmpty());
		// received is read as a queue, so successive calls return messages in the order the TV got
		// them.
		return tv.received.poll();
	}

	/**
	 * Ends every screen, then every service.
	 */
	public void close() {
		// Screens end first, so their pause broadcasts reach the services while those are still
		// running.
		for (ActivityController<? extends Activity> screen : screens) {
			screen.pause().stop().destroy();
		}
		screens.clear();
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
	}
}
