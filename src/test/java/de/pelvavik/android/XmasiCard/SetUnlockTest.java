/*
 * Drives the purchase-to-set flow under Robolectric. purchase() sends the broadcast a purchasing
 * app would send and reads the receiver's answer. TestApp.menu() builds a fresh main activity, and
 * answer() clicks through the yes/no dialogs the menu raises for downloading and unpacking. Before
 * each test, sdCardAndServer mounts the emulated SD card and points the JVM's HTTP proxy at the
 * ContentServer, so set zips come from its data folder. Results are read from files under mSets
 * and from the in-app purchase database. The last tests call HelperFunctions directly.
 */
package de.pelvavik.android.XmasiCard;

import static de.pelvavik.android.XmasiCard.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 20, 21 and 22: a purchase unlocks a set, the menu fetches and unpacks it, the designer uses it. */
@RunWith(RobolectricTestRunner.class)
public class SetUnlockTest
{
	/**
	 * The download path purchase() builds for the item "Snowmen"; the database test expects this
	 * value in column 2 of that item's row.
	 */
	static final String SNOWMEN_ZIP = "http://content.example/sets/Snowmen.zip";
	/**
	 * Relative to the external storage root and sent as downloadsavetosdfolder, so mSets is the
	 * folder the assertions look in for zips and unpacked sets.
	 */
	static final String FOLDER = "XmasiCard/IllustrationSets/";

	/**
	 * The sets folder on the emulated card, derived again before each test from the mounted
	 * storage directory.
	 */
	File mSets;

	@Before
	public void sdCardAndServer() throws Exception
	{
		// Mounted before anything else, because SplashMenuTest shows the app warning about a
		// missing card when the card is not mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mSets = new File(Environment.getExternalStorageDirectory(), FOLDER);
		// One server serves all tests; TestApp only sets the proxy port again on later calls.
		contentServer();
	}

	/** What the purchasing app does: the broadcast to the receiver. Returns the answer's regdone. */
	static boolean purchase(String item, String hash)
	{
		// The receiver is addressed by explicit class name, and the download path is built from
		// the item name, so "Angels" maps to sets/Angels.zip on the server; the receiver is
		// expected to answer with the returnbroadcast action.
		Intent intent = new Intent().setClassName("de.pelvavik.android.XmasiCard", "de.pelvavik.android.XmasiCard.InAppPurchaseReceiver")
				.putExtra("itemname", item).putExtra("downloadpath", "http://content.example/sets/" + item + ".zip")
				.putExtra("downloadhash", hash).putExtra("downloadsavetosdfolder", FOLDER).putExtra("returnbroadcast", "test.PURCHASE_DONE");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Runs the queued main-looper work, so the receiver has handled the intent and sent its
		// answer before the list is read.
		idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The answer is taken to be the last recorded broadcast; the list also holds the intents
		// this helper sent itself.
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("test.PURCHASE_DONE", answer.getAction());
		// A missing regdone extra reads as false, so an answer without it counts the same as a
		// refused registration.
		return answer.getBooleanExtra("regdone", false);
	}

	static String snowmenMd5() throws Exception
	{
		// Hashes the same file the server serves for sets/Snowmen.zip, so the app's check can
		// match the downloaded bytes; the relative path requires the project root as working
		// directory.
		return ContentServer.md5(new File("stubs/contentserver/data/sets/Snowmen.zip"));
	}

	/** Waits for a yes/no dialog other than the one answered before, and answers it. */
	static Dialog answer(Dialog previous, int button) throws Exception
	{
		// The wait needs a dialog other than the previous one that is also not a ProgressDialog,
		// since a download's progress dialog can be the latest one between two questions; passing
		// null accepts the first question shown.
		waitFor(() -> ShadowDialog.getLatestDialog() != previous && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// click() also idles the main looper, so the app's reaction to the answer has run before
		// this returns.
		click(dialog.findViewById(button));
		// Returned so that a following call can wait for the next question instead of matching
		// this one again.
		return dialog;
	}

	@Test
	public void purchaseBroadcastIsStoredOnceAndAnswered()
	{
		// The first broadcast for an item is answered true, and a second broadcast for the same
		// item is answered false.
		assertTrue(purchase("Snowmen", ""));
		assertFalse(purchase("Snowmen", ""));

		InAppPurchaseDatabase db = new InAppPurchaseDatabase(RuntimeEnvironment.getApplication()).openRead();
		// Exactly one row, so the repeated purchase added no duplicate.
		assertEquals(1, db.getAllItems().getCount());
		assertEquals(SNOWMEN_ZIP, db.getByItemName("Snowmen").getString(2));
		db.close();
	}

	@Test
	public void menuDownloadsUnpacksAndLoadsTheUnlockedSet() throws Exception
	{
		// Even with the correct hash the set is only registered here; the download and unpacking
		// start from the menu's questions.
		purchase("Snowmen", snowmenMd5());
		menu();
		// The inner call answers yes to the download question, and the outer call answers yes to
		// the unpack question that follows it.
		answer(answer(null, R.id.YesButton), R.id.YesButton);
		// The last question closing is taken as the end of the background work.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// After unpacking, the set's files lie under mSets/Snowmen, the zip has been deleted, and
		// the set counts as existing.
		assertTrue(new File(mSets, "Snowmen/Backgrounds/booth/field.png").isFile());
		assertFalse(new File(mSets, "Snowmen.zip").exists());
		assertTrue(CardIllustrationSetBlueprint.setExists(mSets.getPath() + "/Snowmen"));
	}

	@Test
	public void noLeavesTheSetForTheNextVisitOfTheMenu() throws Exception
	{
		purchase("Snowmen", snowmenMd5());
		XmasiCard activity = menu();
		// No to the download question closes the dialog and fetches no zip.
		answer(null, R.id.NoButton);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(mSets, "Snowmen.zip").exists());

		// Reset so that the check below sees only a dialog raised by coming back to the menu.
		ShadowDialog.reset();
		// A trip to the more-apps screen and back shows the menu again, and the menu asks about
		// the still undownloaded set anew.
		click(activity, R.id.MoreAppsButton);
		waitFor(() -> XmasiCard.sAppState == XmasiCard.APPSTATE_MOREAPPS);
		click(activity, R.id.BackButton);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.YesButton));
	}

	@Test
	public void noOnTheDownloadOffersTheUnpackingOfDownloadedSets() throws Exception
	{
		// The Snowmen zip is put in the folder beforehand, so it only waits for unpacking, while
		// Angels still has to be downloaded.
		mSets.mkdirs();
		Files.copy(new File("stubs/contentserver/data/sets/Snowmen.zip").toPath(), new File(mSets, "Snowmen.zip").toPath());
		purchase("Snowmen", snowmenMd5());
		purchase("Angels", "");
		menu();
		// No to the download question still leads to the unpack question for the zip already
		// present; yes unpacks Snowmen, and Angels is never fetched.
		answer(answer(null, R.id.NoButton), R.id.YesButton);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertTrue(new File(mSets, "Snowmen/Backgrounds/booth/field.png").isFile());
		assertFalse(new File(mSets, "Angels.zip").exists());
	}

	@Test
	public void zipWithAWrongMd5IsDeletedAndTheNextSetUnpacked() throws Exception
	{
		// This hash differs from the Angels zip's, so after the download the check fails, the zip
		// is deleted and no set folder is created, while Snowmen from the same run is still
		// unpacked.
		purchase("Angels", "0123456789abcdef0123456789abcdef");
		purchase("Snowmen", snowmenMd5());
		menu();
		// Yes to downloading both sets, then yes to unpacking.
		answer(answer(null, R.id.YesButton), R.id.YesButton);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertFalse(new File(mSets, "Angels.zip").exists());
		assertFalse(new File(mSets, "Angels").exists());
		assertTrue(new File(mSets, "Snowmen/Backgrounds/booth/field.png").isFile());
	}

	@Test
	public void aFailedDownloadIsNotOfferedForUnpacking() throws Exception
	{
		// The test expects this download to fail; afterwards the set must be in neither list, and
		// no question may be left open.
		purchase("Reindeer", "");
		XmasiCard activity = menu();
		answer(null, R.id.YesButton);
		// An empty download list is taken as the end of the attempt.
		waitFor(() -> activity.mNotDownloadedSets.isEmpty());

		assertTrue(activity.mNotUnpackedSets.isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSetThatCannotBeUnpackedWhollyIsRemovedAndItsZipKept() throws Exception
	{
		// a folder stands where the set's background goes
		new File(mSets, "Snowmen/Backgrounds/booth/field.png").mkdirs();
		// The zip is ready, but a directory blocks one of its entries, so unpacking cannot finish;
		// the partial set folder is expected to be removed and the zip kept.
		Files.copy(new File("stubs/contentserver/data/sets/Snowmen.zip").toPath(), new File(mSets, "Snowmen.zip").toPath());
		purchase("Snowmen", snowmenMd5());
		menu();
		// Only one question is answered, because with the zip already present the menu asks only
		// about unpacking.
		answer(null, R.id.YesButton);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertFalse(new File(mSets, "Snowmen").exists());
		assertTrue(new File(mSets, "Snowmen.zip").isFile());
	}

	@Test
	public void aSecondRequestForARunningDownloadJoinsIt() throws Exception
	{
		// Holds every response back until both loadFile calls have been made, so the second call
		// finds the first download still running.
		final CountDownLatch release = new CountDownLatch(1);
		// Port 0 takes any free loopback port, so this server can run beside the content server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try
			{
				release.await();
			}
			catch (InterruptedException e)
			{
			}
			// getPath() gives the decoded path, so only the request for the file with the space
			// gets the three bytes; any other path gets 404 and an empty body.
			boolean found = exchange.getRequestURI().getPath().equals("/sets/Snow men.zip");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? 3 : -1);
			exchange.getResponseBody().write(found ? new byte[] { 1, 2, 3 } : new byte[0]);
			exchange.close();
		});
		server.start();
		// an address with its own port and a space in the file name
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sets/Snow men.zip";
		File file = new File(mSets, "Snow men.zip");
		// told[i] records that callback i ran; both must run, although only one download takes
		// place.
		final boolean[] told = new boolean[2];

		FileDownloadThread first = FileDownloadThread.loadFile(new URL(url), file, null, () -> told[0] = true, null);
		// Waits until the first download is registered as running, because joining depends on the
		// second call finding it there.
		waitFor(() -> FileDownloadThread.sRunningDownloadsThread.contains(first));
		// A new File object with the same path and the same URL: the call is expected to hand back
		// the running thread instead of starting another.
		FileDownloadThread second = FileDownloadThread.loadFile(new URL(url), new File(file.getPath()), null, () -> told[1] = true, null);
		release.countDown();
		// Joining first is enough, since second is asserted to be the same thread.
		first.join();
		server.stop(0);

		assertSame(first, second);
		assertTrue(told[0] && told[1]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void designerLoadsOnlyUnlockedSetsFromTheSdCard() throws Exception
	{
		// Both sets are unpacked directly onto the card, but only Snowmen is purchased, so only
		// Snowmen may load as a set.
		for (String set : new String[] { "Snowmen", "Angels" })
			HelperFunctions.extractZipArchive(new File("stubs/contentserver/data/sets/" + set + ".zip"), mSets);
		purchase("Snowmen", "");
		// a folder beside the figures is no figure
		new File(mSets, "Snowmen/Objectsets/Figures/Old").mkdirs();

		XmasiCard activity = designer(R.id.CreateBySetButton);
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.SetScroller)).getChildCount());
		assertTrue(CardIllustrationSetBlueprint.setExists(mSets.getPath() + "/Snowmen"));
		assertFalse(CardIllustrationSetBlueprint.setExists(mSets.getPath() + "/Angels"));
		// The directory Old is skipped, so Snowmen's first object set holds a single object.
		for (CardIllustrationSetBlueprint set : CardIllustrationSetBlueprint.mIllustrationSetVector)
			if (set.mName.equals("Snowmen"))
				assertEquals(1, set.mObjectSetVector.get(0).mObjectVector.size());

		activity = designer(R.id.CreateByCatButton);
		assertEquals(2, DynamicCardIllustrationSetManager.mFrameVector.size());
		assertEquals(3, DynamicCardIllustrationSetManager.mObjectSetVector.size());
	}

	@Test
	public void extractZipArchiveSkipsEntriesOutsideItsFolder() throws Exception
	{
		// The zip is written here with one entry that climbs out of the target folder and one that
		// stays inside it.
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slip.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] { "../outside.txt", "Set/inside.txt" })
		{
			out.putNextEntry(new ZipEntry(name));
			out.write(1);
		}
		out.close();
		File target = new File(zip.getParentFile(), "target");

		// Extraction still reports success; the escaping entry is skipped instead of being written
		// beside the target.
		assertTrue(HelperFunctions.extractZipArchive(zip, target));
		assertTrue(new File(target, "Set/inside.txt").isFile());
		assertFalse(new File(zip.getParentFile(), "outside.txt").exists());
	}

	@Test
	public void md5AndMd5FileGiveEachByteTwoDigits() throws Exception
	{
		// MD5 of nothing has the bytes 00, 04 and 09
		File empty = File.createTempFile("empty", ".zip");
		empty.deleteOnExit();
		// The file helper and the string helper are held to the same 32-digit lowercase result for
		// empty input.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", HelperFunctions.md5File(empty));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", HelperFunctions.md5(""));
	}

	@Test(expected = IOException.class)
	public void copyStreamPassesAReadErrorOn() throws Exception
	{
		// The stream fails on its first read; the test passes only if copyStream lets that
		// IOException out instead of swallowing it.
		HelperFunctions.copyStream(new InputStream()
		{
			public int read() throws IOException
			{
				throw new IOException("connection reset");
			}
		}, new ByteArrayOutputStream());
	}
}
