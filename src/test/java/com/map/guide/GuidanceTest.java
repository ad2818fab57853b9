/*
 * Robolectric tests of route guidance on the route screen: starting and stopping it with fab1,
 * following the walker's GPS positions along the trail, marking waypoints as visited, and alerting
 * when the walker leaves the trail. Each test resets the app, installs the sample guide, selects
 * its first route, switches the GPS provider on and registers a GPSService so that the screen's
 * bindService receives it. The route screen is reached through RouteDetailsActivity's static
 * fields (isBoundGps, visitedWaypoints, markerT, locationTmp), which the tests read directly.
 * Positions are sent with Device.fix, which advances the main looper two seconds before each one
 * and one second after it.
 */
package com.map.guide;

import static com.map.guide.RouteDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.map.guide.models.Route;
import com.map.guide.services.GPSService;
import com.map.guide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {

	private Route route;
	private GPSService service;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		Device.installGuide();
		route = Utils.routesArray.get(0);
		// The route screen is built without an intent, so the route is handed to it through this
		// static field.
		RoutesListActivity.route = route;
		Device.gps(true);
		// This must come before any activity binds, because the binder it registers is what the
		// screen's bindService call receives.
		service = Device.gpsService();
	}

	/** The route screen, after a tap on fab1. */
	private static ActivityController<RouteDetailsActivity> guide() {
		ActivityController<RouteDetailsActivity> controller = Robolectric.buildActivity(RouteDetailsActivity.class).setup();
		controller.get().findViewById(R.id.fab1).performClick();
		// Runs the work that the click posted, so the binding and the waiting dialog exist when
		// guide() returns.
		Device.idle();
		return controller;
	}

	/**
	 * The index counts from 0 in the route's list, while the sample's waypoint ids count from 1:
	 * waypoint(0) is recorded in visitedWaypoints under key 1.
	 */
	private Location waypoint(int index) {
		return route.getWaypointsArray().get(index).getPosition();
	}

	/**
	 * The resource id the button's drawable was made from tells guidance apart: the close icon
	 * while guiding, the directions icon otherwise.
	 */
	private static int fab1Icon(Activity activity) {
		return shadowOf(((FloatingActionButton) activity.findViewById(R.id.fab1)).getDrawable()).getCreatedFromResId();
	}

	private static void assertNothingStarted() {
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void guidanceFollowsTheWalkerToEachWaypoint() throws Exception {
		RouteDetailsActivity activity = guide().get();
		MapView map = (MapView) activity.findViewById(R.id.openmapview);

		assertTrue(RouteDetailsActivity.isBoundGps);
		assertEquals(android.R.drawable.ic_menu_close_clear_cancel, fab1Icon(activity));
		assertEquals(View.VISIBLE, map.getVisibility());
		// Every trail point inside the visible box means the map was zoomed out to the whole
		// trail.
		for (Location point : route.getTrail().getPointsArray())
			assertTrue(map.getBoundingBox().contains(new GeoPoint(point)));
		// While no position has arrived yet, a progress dialog with auto_route_on is showing; the
		// first position must close it.
		ProgressDialog waiting = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.auto_route_on), shadowOf(waiting).getMessage());
		PendingIntent tap = shadowOf(service).getLastForegroundNotification().contentIntent;
		assertTrue(shadowOf(tap).isActivityIntent());
		assertEquals(RouteDetailsActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
		LocationRequest request = shadowOf((LocationManager) service.getSystemService(LocationManager.class))
				.getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
		// The service asks the GPS provider for updates at Utils.minTime and Utils.minDistance.
		assertEquals(Utils.minTime, request.getIntervalMillis());
		assertEquals(Utils.minDistance, request.getMinUpdateDistanceMeters(), 0);

		// A position at the first waypoint records its id, shows its text and draws the walker's
		// marker as a plain dot, since one position gives no heading.
		Location first = Device.fix(waypoint(0));
		assertFalse(waiting.isShowing());
		assertTrue(RouteDetailsActivity.visitedWaypoints.containsKey(1));
		assertEquals("Начало при Ротондата", text(activity.getWindow().getDecorView(), R.id.info_txt_way));
		assertEquals(R.drawable.icons_map_dot, Device.icon(RouteDetailsActivity.markerT));
		assertEquals(new GeoPoint(first), RouteDetailsActivity.markerT.getPosition());

		// From the second position on, the marker becomes an arrow turned to the bearing from the
		// previous position to this one; the rotation is read from Marker's private field.
		Location second = Device.fix(route.getTrail().getPointsArray().get(1));
		assertEquals(R.drawable.icons_map_dot_arrow, Device.icon(RouteDetailsActivity.markerT));
		assertEquals(first.bearingTo(second), (Float) Device.field(RouteDetailsActivity.markerT, "rotation"), 0.01f);
		assertEquals(new GeoPoint(second), RouteDetailsActivity.markerT.getPosition());

		// A second tap on fab1 unbinds the service and takes the walker's marker off the map.
		activity.findViewById(R.id.fab1).performClick();
		assertFalse(RouteDetailsActivity.isBoundGps);
		assertEquals(R.drawable.directions, fab1Icon(activity));
		assertFalse(map.getOverlays().contains(RouteDetailsActivity.markerT));
	}

	@Test
	public void gpsOffAsksToSwitchItOn() {
		Device.gps(false);
		RouteDetailsActivity activity = Robolectric.buildActivity(RouteDetailsActivity.class).setup().get();

		activity.findViewById(R.id.fab1).performClick();
		AlertDialog dialog = Device.dialog();
		assertEquals(activity.getString(R.string.gps), shadowOf(dialog).getMessage());
		// The negative button only closes the dialog; the positive one opens the system's location
		// settings, and guidance does not start either way.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertFalse(dialog.isShowing());
		assertNothingStarted();

		activity.findViewById(R.id.fab1).performClick();
		Device.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Device.nextActivity().getAction());
		assertFalse(RouteDetailsActivity.isBoundGps);
	}

	@Test
	public void cancelWhileWaitingForAFixStopsGuidance() {
		RouteDetailsActivity activity = guide().get();
		// Cancelling the waiting dialog stops guidance just as a second tap on fab1 does.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();

		assertFalse(RouteDetailsActivity.isBoundGps);
		assertEquals(R.drawable.directions, fab1Icon(activity));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void leavingTheTrailAlertsOnceUntilTheWalkerIsBack() {
		RouteDetailsActivity activity = guide().get();
		// The first position off the trail shows deviation_first; further positions still off it
		// stay silent. A position back on the trail rearms the alert, and the next departure shows
		// deviation instead.
		Device.fix(Device.at(42.70000, 23.32165));
		AlertDialog alert = Device.dialog();
		assertEquals(activity.getString(R.string.deviation_first), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();

		Device.fix(Device.at(42.70100, 23.32165));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Device.fix(route.getTrail().getPointsArray().get(1));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Device.fix(Device.at(42.70000, 23.32165));
		assertEquals(activity.getString(R.string.deviation), shadowOf(Device.dialog()).getMessage());
	}

	@Test
	public void theLastWaypointWaitsUntilAnotherWasVisited() {
		RouteDetailsActivity activity = guide().get();
		// The last waypoint is not recorded while no other waypoint has been visited; once
		// waypoint(1) has been, reaching it records id 3 and shows its text.
		Device.fix(waypoint(2));
		assertTrue(RouteDetailsActivity.visitedWaypoints.isEmpty());

		Device.fix(waypoint(1));
		Device.fix(waypoint(2));
		assertTrue(RouteDetailsActivity.visitedWaypoints.containsKey(3));
		assertEquals("Край при катедралата", text(activity.getWindow().getDecorView(), R.id.info_txt_way));
	}

	@Test
	public void aWaypointReachedBehindAnotherScreenBringsTheRouteBack() {
		// With the screen paused, reaching a waypoint starts the route screen again and keeps the
		// position in locationTmp without recording it; the new screen rebinds, records id 2 and
		// shows that waypoint's text.
		guide().pause();
		Device.fix(waypoint(1));

		Intent intent = Device.started(RouteDetailsActivity.class);
		assertEquals(waypoint(1).getLatitude(), RouteDetailsActivity.locationTmp.getLatitude(), 0);
		assertTrue(RouteDetailsActivity.visitedWaypoints.isEmpty());
		RouteDetailsActivity back = Device.start(intent);
		assertTrue(RouteDetailsActivity.isBoundGps);
		assertTrue(RouteDetailsActivity.visitedWaypoints.containsKey(2));
		assertEquals("Пред театъра", text(back.getWindow().getDecorView(), R.id.info_txt_way));
	}

	@Test
	public void whileGuidingTheMenusAndBackOnlySaySo() {
		RouteDetailsActivity activity = guide().get();
		String info = activity.getString(R.string.auto_route_info);
		shadowOf(activity).clickMenuItem(R.id.action_routes);
		assertEquals(info, shadowOf(Device.dialog()).getMessage());
		Device.dialog().dismiss();
		activity.onBackPressed();
		assertEquals(info, shadowOf(Device.dialog()).getMessage());
		Device.dialog().dismiss();
		// POIDetailsActivity is built without an intent as well and takes its POI from this static
		// field.
		RoutesListActivity.poi = route.getPoiArray().get(0);
		// While guiding, the update menu on these screens, like the routes menu and back on the
		// route screen, only shows auto_route_info; nothing starts and the route screen keeps
		// running.
		for (Class<? extends Activity> screen : new Class[] {RoutesListActivity.class, POIDetailsActivity.class}) {
			shadowOf(Robolectric.buildActivity(screen).setup().get()).clickMenuItem(R.id.action_update);
			assertEquals(info, shadowOf(Device.dialog()).getMessage());
			Device.dialog().dismiss();
		}
		assertNothingStarted();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void leavingTheScreenStopsGuidance() {
		// Destroying the screen unbinds the service and clears the position kept for a return.
		guide().pause().stop().destroy();
		assertFalse(RouteDetailsActivity.isBoundGps);
		assertNull(RouteDetailsActivity.locationTmp);
	}

	@Test
	public void theServiceSendsEachFixOnceAndOnlyToItsListener() {
		// This position comes before startGps and before the listener is added, so it must not
		// reach the list; only the later one may, and only once.
		Device.fix(waypoint(0));
		service.startGps();
		List<Location> fixes = new ArrayList<>();
		service.addListener(fixes::add);

		Location fix = Device.fix(waypoint(1));
		assertEquals(1, fixes.size());
		assertEquals(fix.getLatitude(), fixes.get(0).getLatitude(), 0);
	}

	@Test
	public void aRouteWithoutATrailShowsItsMapAndIsGuided() {
		// With an empty trail, fab2 still shows the map and a second tap hides it again; guidance
		// still binds and shows the map.
		route.getTrail().setPointsArray(new ArrayList<Location>());
		RouteDetailsActivity activity = Robolectric.buildActivity(RouteDetailsActivity.class).setup().get();
		activity.findViewById(R.id.fab2).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.openmapview).getVisibility());
		activity.findViewById(R.id.fab2).performClick();

		activity.findViewById(R.id.fab1).performClick();
		Device.idle();
		assertTrue(RouteDetailsActivity.isBoundGps);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.openmapview).getVisibility());
	}
}
