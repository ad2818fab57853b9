/*
 * Robolectric tests of the start screen, which decides between opening the guide on the device,
 * downloading it, and closing, depending on the network, the server and the guide already on the
 * device. Each test resets the app and starts a local guide server that the app reaches through
 * the JVM's HTTP proxy. Some tests install the sample guide first, and some make parts of it look
 * out of date through older. The expected outcome is either a dialog, the app finishing, or the
 * route list starting.
 */
package com.map.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.map.guide.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		server = Device.server();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The device's guide, with those versions of its configuration older than the server's. */
	private static void older(String... versions) throws IOException {
		// Marks the named folders as out of date by turning each "Name": 1 in the device's
		// configuration into "Name": 0. The replacement only matches that exact spacing and value;
		// a version written any other way is left unchanged.
		Path configuration = new File(Device.guide(), "Configuration/configuration.mobile.json").toPath();
		String json = new String(Files.readAllBytes(configuration), StandardCharsets.UTF_8);
		for (String version : versions)
			json = json.replace("\"" + version + "\": 1", "\"" + version + "\": 0");
		Files.write(configuration, json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void noNetworkAndNoGuideOffersOnlyToClose() {
		// Without a network or a guide, nothing can be downloaded, so the dialog's only way out
		// closes the app.
		Device.network(false, false);
		MainActivity activity = start();

		AlertDialog dialog = Device.dialog();
		assertEquals(activity.getString(R.string.no_internet), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.not_possible_download), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartOnWifiDownloadsTheGuideAndOpensTheRouteList() {
		Device.network(true, false);
		start();

		Device.started(RoutesListActivity.class);
		// The sample guide has two routes, and a file from each folder must be on the device
		// afterwards.
		assertEquals(2, Utils.routesArray.size());
		for (String file : new String[] {"Configuration/configuration.mobile.json", "Content/routes/route_1.html",
				"Images/theatre.png", "Videos/cathedral.mp4", "Audio/rotunda_ru.mp3"})
			assertTrue(file, new File(Device.guide(), file).isFile());
	}

	@Test
	public void onlyMobileDataDownloadsWhenAsked() {
		// Mobile data alone asks first, and the download starts only on the positive button.
		Device.network(false, true);
		MainActivity activity = start();

		AlertDialog dialog = Device.dialog();
		assertEquals(activity.getString(R.string.only_mobile), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.download_data), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.started(RoutesListActivity.class);
		assertEquals(2, Utils.routesArray.size());
	}

	@Test
	public void onlyMobileDataAndNoClosesTheApp() {
		Device.network(false, true);
		MainActivity activity = start();

		Device.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertTrue(activity.isFinishing());
		// After a refusal, no Configuration folder exists, so nothing was downloaded.
		assertFalse(new File(Device.guide(), "Configuration").exists());
	}

	@Test
	public void currentGuideOpensWithoutDownload() throws Exception {
		Device.installGuide();
		// A file that is not in the sample guide survives only if no folder was downloaded again.
		File kept = new File(Device.guide(), "Content/kept.txt");
		assertTrue(kept.createNewFile());
		Device.network(true, false);
		start();

		Device.started(RoutesListActivity.class);
		assertTrue(kept.exists());
	}

	@Test
	public void unreachableServerOpensTheGuideOnTheDevice() throws Exception {
		// When the server cannot be reached, the guide already on the device is opened.
		server.stop(0);
		Device.installGuide();
		Device.network(true, false);
		start();

		Device.started(RoutesListActivity.class);
		assertEquals(2, Utils.routesArray.size());
	}

	@Test
	public void noNetworkWithAGuideContinuesToTheRouteList() throws Exception {
		Device.installGuide();
		Device.network(false, false);
		MainActivity activity = start();

		AlertDialog dialog = Device.dialog();
		// With a guide on the device but no network, the dialog says the check for updates is not
		// possible, and its button goes on to the route list.
		assertEquals(activity.getString(R.string.not_possible_check), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.started(RoutesListActivity.class);
	}

	@Test
	public void anUpdateOfSeveralFoldersOpensTheRoutesOnceAfterTheLast() throws Exception {
		Device.installGuide();
		// With two folders out of date, both are downloaded, yet the route list must start only
		// once, after the last one; the stale image shows that the Images folder was replaced.
		older("ContentVersion", "ImagesVersion");
		File stale = new File(Device.guide(), "Images/stale.png");
		assertTrue(stale.createNewFile());
		Device.network(true, false);
		start();

		Device.onlyStarted(RoutesListActivity.class);
		assertFalse(stale.exists());
		assertTrue(new File(Device.guide(), "Images/theatre.png").isFile());
	}

	@Test
	public void aFailedDownloadKeepsTheFolderItWouldReplace() throws Exception {
		Device.installGuide();
		older("ContentVersion");
		// Removing this path from the server makes the folder download fail; the Content folder on
		// the device must stay as it was.
		server.removeContext("/Publish/DownloadGuide");
		Device.network(true, false);
		start();

		Device.started(RoutesListActivity.class);
		assertTrue(new File(Device.guide(), "Content/routes/route_1.html").isFile());
	}
}
