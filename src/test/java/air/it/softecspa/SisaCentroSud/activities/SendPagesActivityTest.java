/*
 * Opens the send-pages form from the reader and checks two paths. A filled form writes one mail
 * file into the catalogue server's outbox, listing the chosen page range. The server's answer is
 * then shown in a dialog, and the form returns to the reader. An empty e-mail or an empty name is
 * refused with a message. shownMessage must follow an action that shows a dialog, and it closes
 * that dialog so the next check reads a fresh one.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.ReaderTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Job 13: sending a page range of the open edition by e-mail, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class SendPagesActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/**
	 * Lists the outbox files and gives an empty list when listFiles returns null, as it does when
	 * the folder does not exist yet.
	 */
	private static List<File> outbox() {
		File[] files = AppHost.catalogue.outbox().listFiles();
		return files == null ? Arrays.<File>asList() : Arrays.asList(files);
	}

	private static void fill(SendPagesActivity form, String email, String name) {
		((EditText) form.findViewById(R.id.emailTo)).setText(email);
		((EditText) form.findViewById(R.id.sentBy)).setText(name);
		// Clicking send runs the form's checks at once; a refusal is shown as a dialog that
		// shownMessage reads.
		form.findViewById(R.id.sendButton).performClick();
	}

	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		// Pressing the neutral button closes the dialog, so a later call to getLatestAlertDialog
		// finds the next one rather than this one.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		return message;
	}

	@Test
	public void chosenPagesReachTheOutboxAndTheAnswerIsShown() throws Exception {
		final AppHost host = new AppHost();
		MuPDFActivity reader = ReaderTest.openEdition(host);
		// The form is opened from the second page with the upper seek bar at 2, and the expected
		// mail lists pages 101-2 and 101-3.
		reader.next.performClick();
		reader.sendPages.performClick();
		assertTrue(host.pumpUntil(() -> host.current() instanceof SendPagesActivity, 5000));
		SendPagesActivity form = (SendPagesActivity) host.current();
		((SeekBar) form.findViewById(R.id.seekBarTo)).setProgress(2);
		((EditText) form.findViewById(R.id.note)).setText("Da leggere");
		// Takes a snapshot of the outbox so the new mail can be told apart from files already
		// there.
		final List<File> before = outbox();
		fill(form, "lettore@example.org", "Anna");
		assertTrue(host.pumpUntil(() -> outbox().size() > before.size(), 10000));
		File mail = outbox().stream().filter(f -> !before.contains(f)).findFirst().get();
		String message = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
		// The mail is deleted after reading so a later run starts from the same outbox.
		mail.delete();
		assertEquals("To: lettore@example.org\nFrom: Anna\nBook: 101\nPages: 101-2,101-3\nNotes: Da leggere\n", message);

		// The progress dialog shown while sending is itself an AlertDialog, so the test waits
		// until the latest dialog is another one before reading the answer.
		assertTrue(host.pumpUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 5000));
		assertEquals("[200] OK", shownMessage());
		// Runs pending work so that closing the answer dialog can finish the form and bring the
		// reader back.
		host.pump(0);
		assertTrue(host.current() instanceof MuPDFActivity);
	}

	@Test
	public void invalidEmailAndEmptyNameAreRefused() {
		// Builds the form directly with the extras the reader passes, all as strings, so no reader
		// or server is involved.
		Intent intent = new Intent().putExtra("book_id", "101").putExtra("current_page", "1").putExtra("total_pages", "3");
		SendPagesActivity form = Robolectric.buildActivity(SendPagesActivity.class, intent).setup().get();
		String email = form.getString(R.string.empty_email_field);
		// An empty address gives the e-mail message even with a name filled in; a valid address
		// with an empty name then gives the name message.
		fill(form, "", "Anna");
		assertEquals(email, shownMessage());
		fill(form, "lettore@example.org", "");
		assertEquals(form.getString(R.string.empty_name_field), shownMessage());
	}
}
