/*
 * Covers the start-up registration check and the push chain behind it. codeDialog launches the app
 * and waits for the code screen. endsInTheFatalDialog waits for the second information screen,
 * confirms its alert, and checks that the app has closed and the engine's BIND service was
 * stopped. The engine singleton is dropped after each test, so every test starts from a fresh
 * engine.
 */
package air.it.softecspa.SisaCentroSud.DM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.activities.HomeActivity;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.activities.ServiceInformationActivity;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.service.client.OnMessageReceivedListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Job 15, the engine's registration check at start (the stand-in asks for a code and refuses every
 * code), and job 16, the push chain that runs behind that check.
 */
@RunWith(RobolectricTestRunner.class)
public class DMInterfaceTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/** A new process on Android; Robolectric keeps the app's statics, so the engine's singleton goes. */
	@After
	public void processEnds() throws Exception {
		// The engine is a static singleton, and Robolectric keeps the app's classes between tests.
		// Clearing the field by reflection makes the next getInstance build a new engine instead
		// of reusing the last test's state.
		Field instance = DMInterface.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static Activity codeDialog(final AppHost host) {
		host.launch();
		assertTrue(host.pumpUntil(() -> host.current() instanceof ServiceInformationActivity, 30000));
		assertEquals(3, host.current().getIntent().getIntExtra("type", 0));
		return host.current();
	}

	private static void endsInTheFatalDialog(final AppHost host, Activity codeScreen) {
		// Compares by identity, because the code screen is a ServiceInformationActivity too. Only
		// a second, different one ends the wait.
		assertTrue(host.pumpUntil(() -> host.current() instanceof ServiceInformationActivity && host.current() != codeScreen, 30000));
		assertEquals(1, host.current().getIntent().getIntExtra("type", 0));
		AlertDialog fatal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.fatal_error_application_will_be_closed), shadowOf(fatal).getMessage().toString());
		// The button press must be followed by a pump, because the host only closes finished
		// screens while it steps.
		fatal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump(0);
		assertNull(host.current());
		// The stop of the engine's BIND service is recorded by Robolectric's stopService, and the
		// test checks that this stop happened.
		Intent stopped = shadowOf(host.app).getNextStoppedService();
		assertEquals("air.it.softecspa.SisaCentroSud.action.BIND", stopped.getAction());
	}

	@Test
	public void aTypedCodeIsRefusedAndTheAppCloses() {
		AppHost host = new AppHost();
		Activity codeScreen = codeDialog(host);
		// The latest dialog at this point is the code-entry dialog shown over the code screen.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_text_1)).setText("CODE-42");
		dialog.findViewById(R.id.OkButton).performClick();
		endsInTheFatalDialog(host, codeScreen);
	}

	@Test
	public void anEmptyCodeIsAskedAgainAndCancelEndsTheApp() {
		AppHost host = new AppHost();
		Activity codeScreen = codeDialog(host);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_text_1)).setText("  ");
		dialog.findViewById(R.id.OkButton).performClick();
		AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(R.string.registration_code_is_required), shadowOf(required).getMessage().toString());
		host.pump(500);
		// After the required alert the code screen stays open, so the user can type the code again
		// or cancel.
		assertFalse(codeScreen.isFinishing());

		dialog.findViewById(R.id.CancelButton).performClick();
		endsInTheFatalDialog(host, codeScreen);
	}

	@Test
	public void aQueuedMessageEndsInTheAlertAndTheStatement() throws Exception {
		final AppHost host = new AppHost();
		codeDialog(host);
		AppHost.dm.queuePush(DmData.clientId, "Nuova edizione", 1, "default", "<edition id=\"7\"/>");
		// The dialog count is taken before the chain starts, so the wait below can tell that a new
		// dialog has appeared.
		final int dialogs = ShadowDialog.getShownDialogs().size();

		// the push chain starts behind the check, as onCheckRegistrationReceived starts it
		Field callback = DMInterface.class.getDeclaredField("engineCallback");
		callback.setAccessible(true);
		((OnMessageReceivedListener) callback.get(DMInterface.getInstance(host.app))).onCheckRegistrationReceived(Message.obtain(null, 2001));

		assertTrue(host.pumpUntil(() -> AppHost.dm.queued(DmData.clientId) == 0
				&& ShadowDialog.getShownDialogs().size() > dialogs
				&& ShadowLog.getLogsForTag("MainApplication").stream().anyMatch(l -> l.msg.contains("<edition id=\"7\"/>")), 30000));
		assertEquals(AppHost.C2DM_REGISTRATION_ID, AppHost.dm.pushToken(DmData.clientId));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nuova edizione", shadowOf(alert).getMessage().toString());
		// The alert's base context is HomeActivity, so the alert is shown over Home rather than
		// over the engine's screens.
		assertTrue(((ContextWrapper) alert.getContext()).getBaseContext() instanceof HomeActivity);
	}
}
