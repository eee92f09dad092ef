/*
 * Binds a DMServiceBridge to the app's DmService before each test and records every message the
 * service sends back, then makes one engine request per test. Each test checks the reply and what
 * was stored. A reply is found by its what code. await runs the host loop until that reply arrives
 * and then removes it, so a second await for the same code waits for a new reply. The engine's
 * server answers the requests. It brings an update with a menu, themes, images and an app file. It
 * refuses a purchase, a registration and an unknown zone, and it takes feedback along with a
 * status request. One test goes through DMInterface to use the app's own bridge and the instance
 * choice screen.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.service.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.DM.DMGenericUtils;
import air.it.softecspa.SisaCentroSud.DM.DMInterface;
import air.it.softecspa.SisaCentroSud.DM.DmData;
import air.it.softecspa.SisaCentroSud.dmengine.R;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.activities.ServiceInformationActivity;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers.ZoneListParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.ThemeButton;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.ThemeWidget;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers.InterfaceParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers.ThemeParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.GetStatusService;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.dataclasses.RenewalPackagesPackage;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.parsers.RenewalPackagesParser;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 17 to 23: the engine's calls made from the app's bridge, through DmService, on the DM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DMServiceBridgeTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	private AppHost host;
	private DMServiceBridge bridge;
	/**
	 * Filled by the listener on the loop thread and read by reply and await; each test gets an
	 * empty list, since JUnit makes a new test instance per test method.
	 */
	private final List<Message> replies = new ArrayList<Message>();

	@Before
	public void bind() {
		host = new AppHost();
		host.pump(0);
		// A dynamic proxy records every listener call that carries exactly one Message, whatever
		// the method is called; all other calls are ignored and return null.
		OnMessageReceivedListener listener = (OnMessageReceivedListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OnMessageReceivedListener.class }, (proxy, method, args) -> {
					if (args != null && args.length == 1 && args[0] instanceof Message)
						replies.add(Message.obtain((Message) args[0]));
					return null;
				});
		bridge = new DMServiceBridge(host.app, listener);
		bridge.doBind();
		// Setup blocks until a reply with code 1001 arrives, failing after five seconds; that
		// reply stays in the list, which does not affect waits for other codes.
		assertTrue(host.pumpUntil(() -> reply(1001) != null, 5000));
	}

	/**
	 * Returns the first recorded reply with this code, or null; nothing is removed here.
	 */
	private Message reply(int what) {
		for (Message m : replies)
			if (m.what == what)
				return m;
		return null;
	}

	/** Runs the app until the reply with this code arrives, and takes it out of the list. */
	private Message await(int what) {
		// The result of the wait is ignored, because the null check below reports the missing
		// reply with its code.
		host.pumpUntil(() -> reply(what) != null, 20000);
		Message m = reply(what);
		assertNotNull("reply " + what, m);
		replies.remove(m);
		return m;
	}

	private void checkUpdate(String appVersion) {
		// Sends an update check built from the current DmData values, with only the app version
		// passed in.
		bridge.checkUpdate(DmData.GROUP_CODE, DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, appVersion, DmData.language, DmData.STAGE, "0");
	}

	@Test
	public void interfaceUpdateStoresMenuThemesImagesAndTheNewAppThenNoUpdate() throws Exception {
		// The first check uses the engine's own version and expects an update carrying menu 3 and
		// a new app file.
		checkUpdate(DmData.dmVersion);
		Message m = await(2002);
		assertEquals("update", m.getData().getString("msg_result"));
		assertEquals("3", m.getData().getString("msg_new_menu"));
		// The new app is handed over inside the reply's bundle as a serialized File.
		File app = (File) m.getData().getSerializable("msg_new_dm");
		assertEquals("SisaCentroSud-1.1.apk", app.getName());
		assertTrue(app.length() > 0);

		InterfaceParser menu = bridge.getMenu();
		assertEquals("3", menu.getInterfaceNumber());
		// The theme, menu and images are read back from what the update stored, so these calls
		// must follow the update.
		ThemeParser theme = bridge.getTheme("main", DmData.screenResolution);
		ThemeButton home = theme.getButtons().get(0);
		assertEquals("btn_home", home.getIdImage());
		ThemeWidget ticker = theme.getWidgets().get(0);
		assertEquals("ticker", ticker.getModule().getParams().get(0).getInterTagValue());
		assertEquals("30", ticker.getParams().get(0).getInterTagValue());
		// the indented params blocks give one param each, not one for each line break
		assertEquals(1, ticker.getModule().getParams().size());
		assertEquals(1, ticker.getParams().size());
		// a theme without a menu has no menu colour
		assertNull(new ThemeParser("<theme id=\"plain\"><model_style/></theme>").getMenuColor());
		// Images come back as bitmaps keyed by id; their sizes show that the stored files were
		// decoded.
		HashMap<String, Bitmap> images = bridge.getImages(new ArrayList<String>(Arrays.asList("icon_news", "btn_home", "bg_main")));
		assertEquals(48, images.get("icon_news").getWidth());
		assertEquals(96, images.get("btn_home").getHeight());
		assertNotNull(images.get("bg_main"));

		// the stored menu number now matches the server's, and the app is at the server's version
		checkUpdate("1.1");
		// With the menu stored and version 1.1 given, the same check answers noUpdate and carries
		// no app file.
		m = await(2002);
		assertEquals("noUpdate", m.getData().getString("msg_result"));
		assertNull(m.getData().getSerializable("msg_new_dm"));
		// Versions are compared as numbers, so 10.0 ranks above 9.0 where a text comparison would
		// put it below.
		assertTrue(DMGenericUtils.parseVersion("10.0") > DMGenericUtils.parseVersion("9.0"));
	}

	@Test
	public void aBridgeNotYetConnectedHasNoMenuAndUnbinds() {
		// A new bridge with no listener is queried right after doBind, before the loop has run, so
		// it has no connection yet.
		DMServiceBridge early = new DMServiceBridge(host.app, null);
		early.doBind();
		assertNull(early.getMenu());
		// Without a connection getMenu gives null and getImages gives an empty map.
		assertTrue(early.getImages(new ArrayList<String>(Arrays.asList("icon_news"))).isEmpty());
		early.doUnbind();
		assertTrue(!early.isBound());
	}

	@Test
	public void statusStoresTheServicesWithTheirCreditsAndStatusUpdateAddsUsedCredits() {
		// Used credits add up for each service, so 3 then 2 give 5 for news.
		bridge.statusUpdate("news", "3", "10");
		bridge.statusUpdate("news", "2", "10");
		assertEquals(Integer.valueOf(5), DmServiceCommons.serviceRepositoryManager.getCreditsUsed("news"));

		// The server reports news as expired with 0 credits; storing that status also sets the
		// used count for news back to 0.
		bridge.getStatus(DmData.GROUP_CODE, "news", DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.language, DmData.STAGE);
		Message m = await(2008);
		assertEquals("ok", m.getData().getString("msg_result"));
		// The bundle needs this class loader set before getParcelable can rebuild a
		// GetStatusService.
		m.getData().setClassLoader(GetStatusService.class.getClassLoader());
		GetStatusService news = m.getData().getParcelable("msg_status");
		assertEquals("news", news.getId());
		assertEquals(Boolean.TRUE, news.getExpiredAsBoolean());
		assertEquals("0", news.getCredits());
		GetStatusService stored = DmServiceCommons.serviceRepositoryManager.getServiceStatus("news");
		assertEquals(Integer.valueOf(0), stored.getCreditsAsInteger());
		assertEquals(Integer.valueOf(0), DmServiceCommons.serviceRepositoryManager.getCreditsUsed("news"));
	}

	@Test
	public void renewalPackagesAreListedAndThePurchaseIsRefusedUnpaid() {
		bridge.getRenewalPackages(DmData.GROUP_CODE, DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, "editions", DmData.language, DmData.STAGE);
		// The renewal options come back as one package whose first service and first renewal are
		// checked by value.
		Message m = await(2006);
		assertEquals("ok", m.getData().getString("msg_result"));
		RenewalPackagesParser parser = m.getData().getParcelable("msg_renewal_options");
		List<RenewalPackagesPackage> packages = parser.getRenewalOptions();
		assertEquals(1, packages.size());
		RenewalPackagesPackage year = packages.get(0);
		assertEquals("Edizioni e notizie, un anno", year.getTitleInterTagValue());
		assertEquals("365", year.getServices().get(0).getInterTagValue());
		assertEquals("365 giorni", year.getRenewals().get(0).getTitle());

		// The purchase notification is sent with an empty last argument and is refused; its reply
		// uses code 2111.
		bridge.sendPurchaseNotify(DmData.GROUP_CODE, "editions", DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.language, DmData.STAGE,
				"ALL365", "1", "19.99", "EUR", "T1", "2024-01-01 10:00:00", "");
		m = await(2111);
		assertEquals("error", m.getData().getString("msg_result"));
	}

	@Test
	public void zonesAreListedAndAnUnknownZoneIsForbidden() {
		bridge.getZoneList(DmData.GROUP_CODE, DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.language, DmData.STAGE);
		Message m = await(2010);
		// The zone list arrives as a parcelable parser with three zones in the server's order.
		ZoneListParser zones = m.getData().getParcelable("msg_zone_list");
		assertEquals(3, zones.getZones().size());
		assertEquals("NA", zones.getZones().get(0).getCode());
		assertEquals("Napoli", zones.getZones().get(0).getInterTagValue());

		// Both zone changes reply with code 2011; await removes the first reply, so the second
		// await sees only the reply to the unknown zone.
		bridge.zoneChange(DmData.GROUP_CODE, DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.language, DmData.STAGE, "SA");
		assertEquals("ok", await(2011).getData().getString("msg_result"));
		bridge.zoneChange(DmData.GROUP_CODE, DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.language, DmData.STAGE, "XX");
		assertEquals("forbidden", await(2011).getData().getString("msg_result"));
	}

	@Test
	public void theChosenInstanceIsKeptAndUsedAsTheInstanceCode() throws Exception {
		// the app's own bridge and listener, joined as HomeActivity joins them
		DMInterface dm = DMInterface.getInstance(host.app);
		dm.setupBridge();
		// The bridge field is private, so reflection reads the exact bridge the app set up.
		Field field = DMInterface.class.getDeclaredField("bridge");
		field.setAccessible(true);
		DMServiceBridge appBridge = (DMServiceBridge) field.get(dm);
		// One pump lets the app's bridge connect before the request is sent.
		host.pump(0);

		appBridge.getInstanceList(DmData.GROUP_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.language, DmData.STAGE);
		// The instance list is shown on a ServiceInformationActivity started with type 4, which
		// the instanceScreen helper finds in host.shown.
		assertTrue(host.pumpUntil(() -> instanceScreen() != null, 20000));
		Dialog dialog = shadowOf(instanceScreen()).getDialogById(4);
		ListView list = (ListView) dialog.findViewById(R.id.instanceListView);
		assertEquals("Istanza A", list.getAdapter().getItem(0));
		// Clicking position 1 selects the second instance, and OK then applies it; the expected
		// instance code is SCS02.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		dialog.findViewById(R.id.btnOk).performClick();
		assertTrue(host.pumpUntil(() -> "SCS02".equals(DmData.INSTANCE_CODE), 5000));
		// Once the choice is applied, the instance screen is finishing or already destroyed.
		assertTrue(instanceScreen().isFinishing() || instanceScreen().isDestroyed());

		// kept: the next start reads it back
		DmData.INSTANCE_CODE = null;
		DmData.setupDmData(host.app);
		assertEquals("SCS02", DmData.INSTANCE_CODE);
	}

	/**
	 * Returns the first shown ServiceInformationActivity whose type extra is 4, or null; an intent
	 * without the extra counts as type 0.
	 */
	private Activity instanceScreen() {
		for (Activity a : host.shown)
			if (a instanceof ServiceInformationActivity && a.getIntent().getIntExtra("type", 0) == 4)
				return a;
		return null;
	}

	@Test
	public void myDesktopMateRegistrationIsRefused() {
		bridge.mydmRegistration(DmData.GROUP_CODE, DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, "mario", "secret", DmData.language, DmData.STAGE);
		// The registration is refused, and its reply uses code 3020.
		Message m = await(3020);
		assertEquals("error", m.getData().getString("msg_result"));
	}

	@Test
	public void feedbackIsStoredThenUploadedAndCleared() {
		// The feedback is first kept in the service repository and is not uploaded until the next
		// status request.
		bridge.sendFeedbackData(DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.language, DmData.STAGE,
				"<feedback><service id=\"news\" clicks=\"4\"/></feedback>");
		assertTrue(host.pumpUntil(() -> DmServiceCommons.serviceRepositoryManager.getAllFeedbackData() != null, 5000));
		// The count of bodies the server already has marks where this test's upload will be, so
		// the check reads only that one.
		int sent = AppHost.dm.feedback().size();

		// the upload goes with the services' status
		bridge.getStatus(DmData.GROUP_CODE, "news", DmData.INSTANCE_CODE, DmData.TECHNOLOGY, DmData.clientId, DmData.language, DmData.STAGE);
		// The stored feedback becomes null once the status request has uploaded it.
		assertTrue(host.pumpUntil(() -> DmServiceCommons.serviceRepositoryManager.getAllFeedbackData() == null, 20000));
		String body = AppHost.dm.feedback().get(sent);
		// The uploaded body wraps the services in feedback_data and keeps the clicks attribute
		// from the stored feedback.
		assertTrue(body, body.contains("<feedback_data><services><service ") && body.contains(" clicks=\"4\""));
	}
}
