/*
 * Tests drive the app only through launch, pump and pumpUntil, and each of these repeatedly calls
 * step. Step first handles a recorded kill. It then loops, idling the main looper, delivering
 * recorded service starts, creating recorded activities and closing finished ones, until a round
 * changes nothing. The back stack keeps the top screen at its head. Services are keyed by their
 * manifest class name, with one start counter shared by all of them. The static servers and the
 * kill flag live for the whole JVM, so they outlast each AppHost a test builds.
 */
package air.it.softecspa.SisaCentroSud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.CatalogueServer;
import stubs.DmServer;

/**
 * The host's part that Android does and Robolectric leaves out, shared by the launcher and the
 * tests: Robolectric records startActivity, startService and bindService without acting on them.
 * This class creates and resumes the activity a recorded intent names (and hands a result back to
 * the caller that asked for one), delivers the app's own service intents to its own services, hands
 * the running DmService's binder to the bridge's bind, and stands in for Google's C2DM, which
 * answers a REGISTER request by broadcasting REGISTRATION with a registration id. It also starts
 * the catalogue replacement and the engine's server stand-in on loopback and points the app's
 * settings at them.
 */
public class AppHost {
	/**
	 * Android before 5.0, which this app targets, accepts an implicit service intent (the engine's
	 * start and binds); Robolectric refuses it whatever the target. Named in robolectric.properties.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		/**
		 * An empty body lets every service intent through, implicit ones included, and the shadow
		 * then goes on with the start or bind.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	/** Android ends the process on a kill signal to its own pid; the host then closes the app. */
	@Implements(android.os.Process.class)
	public static class KillSignal extends ShadowProcess {
		/**
		 * Stays set until the next step reads and clears it, so a kill issued between pumps still
		 * closes the app on the following pump.
		 */
		static boolean sent;

		@Implementation
		protected static void sendSignal(int pid, int signal) {
			// The |= keeps a kill already recorded. Only the kill signal sent to this process's
			// own pid sets the flag; other pids and other signals leave it as it was.
			sent |= pid == android.os.Process.myPid() && signal == 9;
		}
	}

	public static final String C2DM_REGISTRATION_ID = "c2dm-registration-id-1";

	public static CatalogueServer catalogue;
	public static DmServer dm;

	/** Starts the stand-ins once per JVM; call it before the application is created (@BeforeClass). */
	public static void startServers() throws Exception {
		// The guard matters because URLConnection accepts a content handler factory only once per
		// JVM and throws an Error on a second call. A second test class must therefore reuse the
		// servers and the factory.
		if (catalogue == null) {
			// Android's URL.getContent() hands over the stream; the JVM's would decode images itself
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
			// Both servers get 0 as the port argument, and the address they actually use is read
			// back through baseUrl below.
			catalogue = CatalogueServer.start(new File("stubs/catalogue"), 0);
			dm = DmServer.start(new File("stubs/dm"), 0);
		}
		// Runs on every call, not only the first, so each test class sets the properties even when
		// the servers came up in an earlier class.
		System.setProperty("catalogue.url", catalogue.baseUrl());
		System.setProperty("dm.url", dm.baseUrl());
	}

	/** A copy of the sample content in a new folder, for a test that changes what the catalogue serves. */
	public static Path copyOfCatalogue() throws IOException {
		// Files.walk visits a directory before its contents, so createDirectories always runs
		// before the files inside are copied. The sample root itself relativizes to an empty path,
		// which resolves to the new folder. Creating that folder again is a no-op.
		Path content = Files.createTempDirectory("catalogue");
		Path sample = new File("stubs/catalogue").toPath();
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = content.resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		return content;
	}

	/**
	 * One back-stack entry. It keeps the activity that started the screen, along with the intent
	 * and request code, so that closeFinished can send a result back when the screen finishes.
	 */
	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final Intent intent;
		/**
		 * A negative code means the screen was started without asking for a result, and
		 * closeFinished then sends nothing back.
		 */
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	/**
	 * Taken from RuntimeEnvironment, so an AppHost can only be built inside a running Robolectric
	 * test.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	/**
	 * Screens are pushed and peeked at the head, so peek always gives the resumed screen.
	 */
	private final ArrayDeque<Screen> stack = new ArrayDeque<Screen>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Every activity the host created, in order. */
	public final List<Activity> shown = new ArrayList<Activity>();
	/**
	 * A single counter for all services. For example, a start of service A followed by two of
	 * service B gives A id 1 and B ids 2 and 3, and lastStartIds then holds A=1 and B=3.
	 */
	private int startId;
	private final Map<String, Integer> lastStartIds = new HashMap<String, Integer>();

	public AppHost() {
		// a device with its external storage mounted, where the app keeps its files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the app from the manifest's MAIN/LAUNCHER intent and runs it until the first screen is up. */
	public AppHost launch() {
		// Resolved from the manifest's launcher entry, so the first screen is whatever the
		// manifest marks as MAIN/LAUNCHER.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Android requires FLAG_ACTIVITY_NEW_TASK for a start made from the application context
		// rather than from an activity.
		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(launcher);
		// With 0 ms the loop body still runs once, and the step after the loop makes a second
		// pass, so the launcher start is turned into a resumed screen before launch returns.
		pump(0);
		return this;
	}

	/** The resumed activity, or null once the last one has finished or the process has ended. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** Runs the main looper and the recorded starts for the given time. */
	public void pump(long millis) {
		// The condition never holds, so pump always runs for the full time, steps the host, and
		// returns nothing.
		pumpUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return false;
			}
		}, millis);
	}

	/** Runs the main looper and the recorded starts until the condition holds or the time is over. */
	public boolean pumpUntil(BooleanSupplier done, long timeoutMillis) {
		// The timeout is measured in wall-clock time, with a 20 ms sleep between steps. A 200 ms
		// pump therefore makes about ten steps, and each step runs until the app is quiet or 20
		// rounds have passed.
		long end = System.currentTimeMillis() + timeoutMillis;
		do {
			step();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		// One more step after the time is over, so work posted during the last sleep is seen
		// before the final check.
		step();
		return done.getAsBoolean();
	}

	private void step() {
		// On a kill every screen is only marked finishing here. The closeFinished call in the loop
		// below then destroys them in this same step, and current() returns null afterwards.
		if (KillSignal.sent) {
			KillSignal.sent = false;
			for (Screen screen : stack) {
				screen.controller.get().finish();
			}
			for (ServiceController<? extends Service> service : services.values()) {
				service.destroy();
			}
			services.clear();
		}
		// Each round can cause new work, for example a service start that opens a screen, and a
		// round that does nothing ends the step early. The cap of 20 keeps work that keeps
		// restarting itself from hanging the test.
		for (int round = 0; round < 20; round++) {
			// Runs the main-thread messages first, so the starts they make are recorded before
			// they are delivered below.
			shadowOf(Looper.getMainLooper()).idle();
			boolean acted = deliverServices();
			acted |= startActivities();
			acted |= closeFinished();
			if (!acted) {
				return;
			}
		}
	}

	private boolean deliverServices() {
		// Every recorded start is drained before any is delivered. Starts made during delivery are
		// then handled in the next round rather than lost from this list.
		List<Intent> started = new ArrayList<Intent>();
		for (Intent i = shadowApp.getNextStartedService(); i != null; i = shadowApp.getNextStartedService()) {
			started.add(i);
		}
		for (Intent intent : started) {
			// A REGISTER request is answered with the REGISTRATION broadcast and never reaches a
			// service. The category is the app's package, and the fixed registration id goes in
			// the registration_id extra.
			if ("com.google.android.c2dm.intent.REGISTER".equals(intent.getAction())) {
				Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
				registration.addCategory(app.getPackageName());
				registration.putExtra("registration_id", C2DM_REGISTRATION_ID);
				app.sendBroadcast(registration);
				continue;
			}
			// Resolved through the manifest. An intent that matches no service of the app is
			// dropped.
			List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
			if (found.isEmpty()) {
				continue;
			}
			// When several services match, the first match is the one used.
			String name = found.get(0).serviceInfo.name;
			// bindService records its intent among the started ones; the app's binds carry no
			// extras and, on Android, a bind does not reach onStartCommand.
			if (intent.getComponent() == null && intent.getExtras() == null && services.containsKey(name)) {
				continue;
			}
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				// The service is created with the first intent that reaches it, and its onBind
				// result is registered for its component. Every later bindService to that service
				// then receives this binder.
				controller = buildService(name, intent).create();
				services.put(name, controller);
				shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, name),
						controller.get().onBind(intent));
			}
			// The id is incremented before startCommand runs and recorded per service, so the
			// stopSelf check below compares against the newest start.
			lastStartIds.put(name, ++startId);
			controller.withIntent(intent).startCommand(0, startId);
		}
		boolean acted = !started.isEmpty();
		// The keys are copied because a stopped service is removed while the loop runs.
		for (String name : new ArrayList<String>(services.keySet())) {
			// As on Android, stopSelf(startId) stops the service only when no newer start has come.
			ShadowService service = shadowOf(services.get(name).get());
			// A stop id of 0 stops the service straight away. Otherwise, for example, stopSelf(2)
			// after that service's start id 3 leaves it running.
			if (service.isStoppedBySelf() && (service.getStopSelfId() == 0 || service.getStopSelfId() == lastStartIds.get(name))) {
				services.remove(name).destroy();
				acted = true;
			}
		}
		return acted;
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> buildService(String name, Intent intent) {
		try {
			// The manifest class name is loaded from the test classpath. A class that is missing
			// becomes an unchecked failure of the test.
			return Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private boolean startActivities() {
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		// The shadow hands out the recorded starts latest first, and the reverse below restores
		// the order in which they were started.
		for (IntentForResult i = shadowApp.getNextStartedActivityForResult(); i != null; i = shadowApp.getNextStartedActivityForResult()) {
			started.add(i);
		}
		// Clears the recorded starts so they are not seen again. A test that reads a start through
		// getNextStartedActivity must do so before the next pump.
		shadowApp.clearNextStartedActivities();
		Collections.reverse(started);
		for (IntentForResult started1 : started) {
			Intent intent = started1.intent;
			ComponentName component = intent.getComponent();
			// Both implicit intents and other packages' components are skipped, so a chooser or a
			// browser intent never becomes a screen.
			if (component == null || !component.getPackageName().equals(app.getPackageName())) {
				// another app's screen (a browser, the chooser): Android would leave this app
				continue;
			}
			Class<? extends Activity> type;
			try {
				type = (Class<? extends Activity>) Class.forName(component.getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// The order follows Android's lifecycle. The screen below is paused, the new one is
			// created, started and resumed by setup, and only then is the screen below stopped.
			Screen below = stack.peek();
			if (below != null) {
				below.controller.pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			// The first screen has no caller, so any result it sets is never delivered.
			stack.push(new Screen(controller, below == null ? null : below.controller.get(), intent, started1.requestCode));
			shown.add(controller.get());
			if (below != null) {
				below.controller.stop();
			}
		}
		return !started.isEmpty();
	}

	private boolean closeFinished() {
		boolean acted = false;
		// Works on a copy because finished screens are removed during the loop. A finishing screen
		// deep in the stack is closed too, not only the top one.
		for (Screen screen : new ArrayList<Screen>(stack)) {
			Activity activity = screen.controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean top = screen == stack.peek();
			// Only the top screen is still resumed. The screens below were already paused and
			// stopped when something was opened over them.
			if (top) {
				screen.controller.pause().stop();
			}
			screen.controller.destroy();
			stack.remove(screen);
			// The result goes to the caller's onActivityResult with the original intent. It
			// carries whatever result code and data the finishing activity set.
			if (screen.requestCode >= 0 && screen.caller != null) {
				shadowOf(screen.caller).receiveResult(screen.intent, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			// After the top screen closes, the screen that becomes top is restarted and resumed.
			// This is the same way it would come back on Android.
			if (top && !stack.isEmpty()) {
				stack.peek().controller.restart().resume();
			}
			acted = true;
		}
		return acted;
	}
}
