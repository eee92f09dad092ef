/*
 * Launches the app through AppHost and keeps pumping it, 200 ms at a time. The run ends 15 s after
 * the last new screen or dialog, or as soon as no activity is left. After every pump it prints and
 * saves each screen created since the last pass, and the latest dialog if it is new and showing.
 * The index printed into host.shown and the lastDialog reference make sure each screen and dialog
 * is reported only once.
 */
package air.it.softecspa.SisaCentroSud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): runs the app in Robolectric from its launcher intent, with the
 * catalogue replacement and the engine's server stand-in on loopback, prints each screen and dialog
 * that comes up and saves it as a PNG under target/screens/. With -Dregistration.code=CODE it types
 * that code into the registration-code dialog when it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	/**
	 * A relative path, so the PNG files land under the folder the test process runs in.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Counts the files written. It also numbers the file names, so the order on disk follows the
	 * order in which things were shown.
	 */
	private int saved;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Test
	public void run() throws Exception {
		screens.mkdirs();
		System.out.println("catalogue replacement: " + AppHost.catalogue.baseUrl());
		System.out.println("engine server stand-in: " + AppHost.dm.baseUrl());
		AppHost host = new AppHost();
		host.launch();
		// Null when the property is not set. The code is typed at most once, because it is cleared
		// after use below.
		String code = System.getProperty("registration.code");
		int printed = 0;
		Dialog lastDialog = null;
		long quietSince = System.currentTimeMillis();
		// quietSince is reset on each new screen or dialog, so a slow chain of screens keeps the
		// run going for as long as something keeps appearing.
		while (System.currentTimeMillis() - quietSince < 15000 && host.current() != null) {
			host.pump(200);
			// Catches up with every screen created during the last pump, in the order the host
			// created them.
			while (printed < host.shown.size()) {
				Activity activity = host.shown.get(printed++);
				quietSince = System.currentTimeMillis();
				System.out.println("SCREEN " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
				for (String text : texts(activity.getWindow().getDecorView())) {
					System.out.println("  " + text);
				}
				save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the latest dialog is looked at, compared by identity. A dialog that is shown
			// and then replaced within one 200 ms pump is never printed.
			if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
				lastDialog = dialog;
				quietSince = System.currentTimeMillis();
				System.out.println("DIALOG" + (dialog instanceof AlertDialog ? " \"" + shadowOf((AlertDialog) dialog).getTitle() + "\" "
						+ shadowOf((AlertDialog) dialog).getMessage() : ""));
				for (String text : texts(dialog.getWindow().getDecorView())) {
					System.out.println("  " + text);
				}
				save("dialog", dialog.getWindow().getDecorView());
				// The first EditText found in a depth-first search. Only a dialog with a text
				// field receives the code.
				EditText field = first(dialog.getWindow().getDecorView(), EditText.class);
				if (code != null && field != null) {
					System.out.println("  typing the registration code " + code);
					field.setText(code);
					dialog.findViewById(R.id.OkButton).performClick();
					code = null;
				}
			}
		}
		System.out.println("screens saved: " + saved + " in " + screens.getAbsolutePath());
	}

	/**
	 * Collects the texts in depth-first order and skips whole subtrees that are not VISIBLE. Empty
	 * texts and EditText contents are left out, and a button's label is wrapped as in "[OK]".
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
			out.add((view instanceof Button ? "[" : "") + ((TextView) view).getText() + (view instanceof Button ? "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * A pre-order search. The view itself is returned when it already has the type, and null is
	 * returned when nothing in the tree matches.
	 */
	private static <T> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void save(String name, View view) throws Exception {
		// A view that has not been laid out yet has no size, so no file is written and the counter
		// is not advanced.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// For example, the third image saved, taken of a dialog, is written as 03-dialog.png.
		File file = new File(screens, String.format("%02d-%s.png", ++saved, name));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  saved " + file.getPath());
	}
}
