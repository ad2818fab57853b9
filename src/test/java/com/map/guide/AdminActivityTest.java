/*
 * Robolectric tests of the admin screen: how the route list opens it and what its yes and no
 * buttons do to the guide's folders. Before each test, the app's static state is reset, a local
 * guide server is started, and the sample guide is copied to external storage and read. The app
 * reaches that server through the JVM's HTTP proxy. tearDown stops the server, so each test gets
 * its own.
 */
package com.map.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		server = Device.server();
		Device.installGuide();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void threePressesInARowOnRoutesOpenTheAdminScreen() {
		ActivityController<RoutesListActivity> controller = Robolectric.buildActivity(RoutesListActivity.class).setup();
		RoutesListActivity list = controller.get();
		shadowOf(list).clickMenuItem(R.id.action_routes);
		shadowOf(list).clickMenuItem(R.id.action_routes);
		// Pausing and resuming starts the count again, so the two presses before it do not add to
		// the two after it; only the fifth press, the third since resuming, opens the admin
		// screen.
		controller.pause().resume();
		shadowOf(list).clickMenuItem(R.id.action_routes);
		shadowOf(list).clickMenuItem(R.id.action_routes);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		shadowOf(list).clickMenuItem(R.id.action_routes);
		Device.started(AdminActivity.class);
	}

	@Test
	public void yesDownloadsTheTickedFoldersAgain() throws Exception {
		// Files that are not in the sample guide show whether a ticked folder is replaced as a
		// whole: if the new download were merged in, they would survive.
		File stale = new File(Device.guide(), "Content/stale.txt");
		assertTrue(stale.createNewFile());
		File staleImage = new File(Device.guide(), "Images/stale.png");
		assertTrue(staleImage.createNewFile());
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();

		((CheckBox) admin.findViewById(R.id.check_Content)).setChecked(true);
		((CheckBox) admin.findViewById(R.id.check_Images)).setChecked(true);
		admin.findViewById(R.id.yes_button).performClick();

		// onlyStarted also checks that every dialog, including the download's progress dialog, was
		// dismissed and that no second activity was started.
		Device.onlyStarted(RoutesListActivity.class);
		assertFalse(stale.exists());
		assertFalse(staleImage.exists());
		assertTrue(new File(Device.guide(), "Content/routes/route_1.html").isFile());
		assertTrue(admin.isFinishing());
	}

	@Test
	public void aFailedDownloadKeepsTheFolder() {
		// With the server gone, the download of the ticked Content folder fails; the route list
		// still opens and the folder on the device stays as it was.
		server.stop(0);
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		((CheckBox) admin.findViewById(R.id.check_Content)).setChecked(true);
		admin.findViewById(R.id.yes_button).performClick();

		Device.started(RoutesListActivity.class);
		assertTrue(new File(Device.guide(), "Content/routes/route_1.html").isFile());
	}

	@Test
	public void noAndBackReturnToTheRouteList() {
		AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		admin.findViewById(R.id.no_button).performClick();
		Device.started(RoutesListActivity.class);
		assertTrue(admin.isFinishing());

		admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
		// The back key must act like the no button, by opening the route list and finishing the
		// admin screen.
		admin.onBackPressed();
		Device.started(RoutesListActivity.class);
		assertTrue(admin.isFinishing());
	}
}
