/*
 * Opens a page's Video link from the reader and checks the video view. The view must be given the
 * catalogue server's URL for the edition's clip, be started, and show the file name as a toast.
 * The test then calls the player's error listener by hand and checks that a file it can't play
 * gives the invalid-file toast.
 */
package air.it.softecspa.SisaCentroSud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.it.softecspa.SisaCentroSud.AppHost;
import air.it.softecspa.SisaCentroSud.R;

import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.VideoView;

import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.ReaderTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Job 12: a page's video link, from the reader, plays the link's URL; a file it can't play. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Test
	public void aVideoLinkPlaysItsUrlAndAFileItCannotPlayIsReported() {
		final AppHost host = new AppHost();
		MuPDFActivity reader = ReaderTest.openEdition(host);
		reader.next.performClick();
		Button video = null;
		// Keeps the last button labelled Video; if there is none, video stays null and the click
		// below throws.
		for (int i = 0; i < reader.links.getChildCount(); i++)
			if ("Video".equals(((Button) reader.links.getChildAt(i)).getText().toString()))
				video = (Button) reader.links.getChildAt(i);
		video.performClick();
		assertTrue(host.pumpUntil(() -> host.current() instanceof VideoActivity, 5000));

		VideoView view = (VideoView) host.current().findViewById(R.id.video);
		// The expected path joins the catalogue server's base URL with files/101/clip.mp4, so it
		// follows whichever address the server has.
		assertEquals(AppHost.catalogue.baseUrl() + "files/101/clip.mp4", shadowOf(view).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		assertEquals("clip.mp4", ShadowToast.getTextOfLatestToast());

		// the player reports a file it can't play
		shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The error listener is called with no player and an unknown-error code; the toast text
		// must match the app's invalid-file string.
		assertEquals(host.app.getString(R.string.video_file_selected_not_valid), ShadowToast.getTextOfLatestToast());
	}
}
