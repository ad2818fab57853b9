/*
 * Drives RouteDetailsActivity under Robolectric for the guide's first route. It covers the route
 * text and POI pager, the floating buttons, and the map with the route's path and its waypoint and
 * POI markers. It also checks the info view that a tapped marker opens. setUp installs the guide
 * and hands the route over through the static RoutesListActivity.route before any activity is
 * built. Opening a POI is checked through the static RoutesListActivity.poi, which the activity
 * sets.
 */
package com.map.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.map.guide.models.POI;
import com.map.guide.models.Route;
import com.map.guide.utils.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailsActivityTest {

	private Route route;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		Device.installGuide();
		route = Utils.routesArray.get(0);
		RoutesListActivity.route = route;
	}

	/**
	 * Package-visible so POIDetailsActivityTest can reuse it; it finds a TextView by id anywhere
	 * under parent and throws if the view is missing or of another type.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The route screen, showing its map. */
	private static RouteDetailsActivity map() {
		RouteDetailsActivity activity = Robolectric.buildActivity(RouteDetailsActivity.class).setup().get();
		// fab2 switches to the map; the map is read only after Device.idle.
		activity.findViewById(R.id.fab2).performClick();
		Device.idle();
		return activity;
	}

	/**
	 * Checks that a POIDetailsActivity was started and that this exact POI object was handed to
	 * it.
	 */
	private static void assertOpensPoi(POI poi) {
		Device.started(POIDetailsActivity.class);
		assertSame(poi, RoutesListActivity.poi);
	}

	@Test
	public void theRouteTextLeadsToItsPois() {
		Utils.LANGUAGE = 1;
		RouteDetailsActivity activity = Robolectric.buildActivity(RouteDetailsActivity.class).setup().get();

		assertEquals("The old centre", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.text_info_route)).getLastLoadData().data.contains("A walk through the old centre"));
		// Unlike the list row, no space comes before the hours and km strings, and a space does
		// come before the closing bracket.
		assertEquals(activity.getString(R.string.info_route_txt) + " \nThe old centre (2,05" + activity.getString(R.string.hours) + " / 4,5"
				+ activity.getString(R.string.km) + " )", text(activity.getWindow().getDecorView(), R.id.text_info_route2));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_route);
		// The pager has three pages; page 1 shows the theatre, the POI at index 1.
		assertEquals(3, pager.getAdapter().getCount());
		View page = Device.page(pager, 1);
		POI theatre = route.getPoiArray().get(1);
		assertEquals("NATIONAL THEATRE", text(page, R.id.textview));
		ImageView picture = (ImageView) page.findViewById(R.id.imageview);
		assertTrue(shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getDescription().endsWith("/Images/theatre.png"));

		picture.performClick();
		assertOpensPoi(theatre);
		// Clearing poi first proves that the second click sets it again; the name view inside the
		// page carries the POI's own id as its view id.
		RoutesListActivity.poi = null;
		page.findViewById(theatre.getId()).performClick();
		assertOpensPoi(theatre);
	}

	@Test
	public void theMapHoldsTheRouteAndBackLeavesItFirst() throws Exception {
		RouteDetailsActivity activity = map();
		MapView map = (MapView) activity.findViewById(R.id.openmapview);

		assertEquals(View.GONE, activity.findViewById(R.id.scroll_route).getVisibility());
		assertEquals(View.VISIBLE, map.getVisibility());
		// Overlay 0 is the trail path with its five points, and the map's bounding box takes in
		// every trail point.
		assertEquals(5, ((PathOverlay) map.getOverlays().get(0)).getNumberOfPoints());
		for (Location point : route.getTrail().getPointsArray())
			assertTrue(map.getBoundingBox().contains(new GeoPoint(point)));
		// A waypoint marker gets a light numbered icon, a POI marker the plain sight icon.
		assertEquals(R.drawable.icons_map_numbers_light_2, Device.icon(Device.marker(map, "Пред театъра")));
		assertEquals(R.drawable.icons_zabelexitelnost, Device.icon(Device.marker(map, "Народен театър")));
		// The start and final markers are the last two overlays, placed on trail points 0 and 4,
		// the first and last of the five.
		int overlays = map.getOverlays().size();
		Marker start = (Marker) map.getOverlays().get(overlays - 2);
		Marker end = (Marker) map.getOverlays().get(overlays - 1);
		assertEquals(R.drawable.pictos_start, Device.icon(start));
		assertEquals(new GeoPoint(route.getTrail().getPointsArray().get(0)), start.getPosition());
		assertEquals(R.drawable.pictos_final, Device.icon(end));
		assertEquals(new GeoPoint(route.getTrail().getPointsArray().get(4)), end.getPosition());

		// The first back press leaves the map for the text; the second starts RoutesListActivity
		// and finishes this one.
		activity.onBackPressed();
		assertEquals(View.GONE, map.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_route).getVisibility());
		activity.onBackPressed();
		Device.started(RoutesListActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fabOpensAndClosesTheSmallButtons() {
		// The fab toggles the small buttons: after two clicks fab1 and fab2 are not clickable, and
		// after the third they are again.
		RouteDetailsActivity activity = Robolectric.buildActivity(RouteDetailsActivity.class).setup().get();
		View fab = activity.findViewById(R.id.fab);
		fab.performClick();
		fab.performClick();
		assertFalse(activity.findViewById(R.id.fab1).isClickable());
		assertFalse(activity.findViewById(R.id.fab2).isClickable());
		fab.performClick();
		assertTrue(activity.findViewById(R.id.fab1).isClickable());
		assertTrue(activity.findViewById(R.id.fab2).isClickable());
	}

	@Test
	public void aWaypointMarkerTellsOfItsPoi() throws Exception {
		RouteDetailsActivity activity = map();
		MapView map = (MapView) activity.findViewById(R.id.openmapview);
		Marker waypoint = Device.marker(map, "Пред театъра");
		// Tapping the waypoint fills the info view with its label and its POI's name, switches the
		// waypoint's number icon from light to dark and turns the POI marker yellow.
		Device.tap(map, waypoint);

		View snackbar = activity.getWindow().getDecorView();
		assertEquals("Пред театъра", text(snackbar, R.id.info_txt_way));
		assertEquals("НАРОДЕН ТЕАТЪР", text(snackbar, R.id.info_txt_poi));
		assertEquals(R.drawable.icons_map_numbers_dark_2, Device.icon(waypoint));
		assertEquals(R.drawable.icons_zabelexitelnost_yellow, Device.icon(Device.marker(map, "Народен театър")));

		View play = activity.findViewById(R.id.play_btn_info);
		assertEquals(View.VISIBLE, play.getVisibility());
		// Play loads the theatre's _bg audio, the default language's file.
		play.performClick();
		assertTrue(Utils.isPlaying);
		assertTrue(shadowOf(Utils.mediaPlayer).getSourceUri().toString().endsWith("/GuideResources/Audio/theatre_bg.mp3"));
		activity.findViewById(R.id.info_btn).performClick();
		assertOpensPoi(route.getPoiArray().get(1));
		// Close dismisses the info view; after a second of main-looper time its text view can no
		// longer be found in the activity.
		activity.findViewById(R.id.close_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(activity.findViewById(R.id.info_txt_way));
	}

	@Test
	public void aPoiMarkerTurnsYellowWithItsInfoAndAudio() throws Exception {
		RouteDetailsActivity activity = map();
		MapView map = (MapView) activity.findViewById(R.id.openmapview);
		Marker rotunda = Device.marker(map, "Ротонда Св. Георги");
		// Tapping a POI marker itself turns it yellow and shows the same info view, whose buttons
		// act on that POI, index 0.
		Device.tap(map, rotunda);

		assertEquals("РОТОНДА СВ. ГЕОРГИ", text(activity.getWindow().getDecorView(), R.id.info_txt_poi));
		assertEquals(R.drawable.icons_zabelexitelnost_yellow, Device.icon(rotunda));
		activity.findViewById(R.id.play_btn_info).performClick();
		assertTrue(shadowOf(Utils.mediaPlayer).getSourceUri().toString().endsWith("/GuideResources/Audio/rotunda_bg.mp3"));
		activity.findViewById(R.id.info_btn).performClick();
		assertOpensPoi(route.getPoiArray().get(0));
	}
}
