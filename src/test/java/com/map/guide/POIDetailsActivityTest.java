/*
 * Drives POIDetailsActivity under Robolectric for the third POI of the guide's first route. It
 * covers the POI's text, its media pager, the map with its markers, audio and video playback, and
 * full-screen pictures. Each test has Device install the guide, then hands the route and POI over
 * through the static fields RoutesListActivity.route and RoutesListActivity.poi, which must be set
 * before start() builds the activity. Tests that set Utils.LANGUAGE do it before start, so the
 * screen is built in that language. The others run in the default language 0, and check its
 * strings and _bg audio files.
 */
package com.map.guide;

import static com.map.guide.RouteDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.map.guide.models.POI;
import com.map.guide.models.Route;
import com.map.guide.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class POIDetailsActivityTest {

	/**
	 * The POI at index 2 of the first route; tests compare the map centre with its position and
	 * check that the same object is handed back as RoutesListActivity.poi.
	 */
	private POI cathedral;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		Device.installGuide();
		Route route = Utils.routesArray.get(0);
		RoutesListActivity.route = route;
		cathedral = route.getPoiArray().get(2);
		RoutesListActivity.poi = cathedral;
	}

	/**
	 * setup() takes the activity through create, start and resume, so it reads whatever static
	 * route, POI and language are set at that moment.
	 */
	private static POIDetailsActivity start() {
		return Robolectric.buildActivity(POIDetailsActivity.class).setup().get();
	}

	/**
	 * Fetches the view at a pager position through Device.page; the media tests address the audio,
	 * video and picture pages by these positions.
	 */
	private static View page(POIDetailsActivity activity, int position) {
		return Device.page((ViewPager) activity.findViewById(R.id.view_pager), position);
	}

	/**
	 * Reads the description that Robolectric's bitmap shadow keeps for an ImageView's bitmap,
	 * which the tests match against the image file's path; it throws ClassCastException if the
	 * view or drawable is not the expected type.
	 */
	private static String picture(View view) {
		return shadowOf(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()).getDescription();
	}

	@Test
	public void thePoiShowsItsTextMediaAndMap() {
		// Language 1 is set before start so the title, name, text and map labels below are the
		// English ones.
		Utils.LANGUAGE = 1;
		POIDetailsActivity activity = start();

		assertEquals("The old centre", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		assertEquals("ST. ALEXANDER NEVSKY CATHEDRAL", text(activity.getWindow().getDecorView(), R.id.text_name));
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.text_info)).getLastLoadData().data.contains("The cathedral was built"));
		// the chosen language's audio, then the video, then the pictures
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
		// Four pages: one audio and one video page, told apart by their play button's background
		// drawable, then the two pictures.
		assertEquals(R.drawable.icons_audio, shadowOf(page(activity, 0).findViewById(R.id.play_bkg_btn).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.icons_video, shadowOf(page(activity, 1).findViewById(R.id.play_bkg_btn).getBackground()).getCreatedFromResId());
		assertTrue(picture(page(activity, 2).findViewById(R.id.imageview)).endsWith("/Images/cathedral.png"));
		assertTrue(picture(page(activity, 3).findViewById(R.id.imageview)).endsWith("/Images/cathedral_domes.png"));

		// fab2 switches from the text to the map; the map is read only after Device.idle.
		activity.findViewById(R.id.fab2).performClick();
		Device.idle();
		MapView map = (MapView) activity.findViewById(R.id.openmapview_poi);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scroll_poi).getVisibility());
		// The map is centred on the POI to within 1e-4 degrees.
		assertEquals(cathedral.getPosition().getLatitude(), map.getMapCenter().getLatitude(), 1e-4);
		assertEquals(cathedral.getPosition().getLongitude(), map.getMapCenter().getLongitude(), 1e-4);
		// A waypoint label and another POI's name both appear as markers, so the map shows the
		// whole route and not only this POI.
		assertNotNull(Device.marker(map, "Start at the Rotunda"));
		assertNotNull(Device.marker(map, "National Theatre"));

		// The first back press hides the map and brings the text back; only the second one
		// finishes the activity.
		activity.onBackPressed();
		assertEquals(View.GONE, map.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_poi).getVisibility());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aWaypointMarkerPlaysItsPoiAudio() throws Exception {
		// No language is set here, so the marker label, POI name and audio file are those of the
		// default language.
		POIDetailsActivity activity = start();
		activity.findViewById(R.id.fab2).performClick();
		Device.idle();
		MapView map = (MapView) activity.findViewById(R.id.openmapview_poi);
		// Tapping the waypoint marker shows its POI's name in the info view, and that view's play
		// button loads the POI's audio into Utils.mediaPlayer.
		Device.tap(map, Device.marker(map, "Край при катедралата"));

		assertEquals("КАТЕДРАЛА СВ. АЛЕКСАНДЪР НЕВСКИ", text(activity.getWindow().getDecorView(), R.id.info_txt_poi));
		activity.findViewById(R.id.play_btn_info).performClick();
		assertTrue(shadowOf(Utils.mediaPlayer).getSourceUri().toString().endsWith("/GuideResources/Audio/cathedral_bg.mp3"));
		// The info button opens the POI screen again, with RoutesListActivity.poi still the same
		// cathedral object.
		activity.findViewById(R.id.info_btn).performClick();
		Device.started(POIDetailsActivity.class);
		assertSame(cathedral, RoutesListActivity.poi);
	}

	@Test
	public void anAudioPlaysUntilItsButtonOrTheLogoStopsIt() {
		// Language 2 selects the _ru audio file checked below.
		Utils.LANGUAGE = 2;
		POIDetailsActivity activity = start();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		View play = page(activity, 0).findViewById(R.id.play_btn);

		// Each click on the play button toggles playback; Utils.isPlaying and the toolbar logo
		// follow it, and the logo is present only while audio plays.
		play.performClick();
		assertTrue(Utils.isPlaying);
		assertTrue(shadowOf(Utils.mediaPlayer).getSourceUri().toString().endsWith("/GuideResources/Audio/cathedral_ru.mp3"));
		assertNotNull(toolbar.getLogo());
		play.performClick();
		assertFalse(Utils.isPlaying);
		assertNull(toolbar.getLogo());

		play.performClick();
		// Clicking the logo icon stops playback just as the button does.
		Utils.getToolbarLogoIcon(toolbar).performClick();
		assertFalse(Utils.isPlaying);
		assertNull(toolbar.getLogo());

		// Audio is left playing and a new RoutesListActivity is built; its toolbar shows the logo
		// too, so the playing state outlives the screen that started it.
		play.performClick();
		RoutesListActivity list = Robolectric.buildActivity(RoutesListActivity.class).setup().get();
		assertNotNull(((Toolbar) list.findViewById(R.id.toolbar)).getLogo());
	}

	@Test
	public void aVideoPlaysInlineThenFullScreen() {
		// Page 1 is the video page.
		View page = page(start(), 1);
		VideoView video = (VideoView) page.findViewById(R.id.video_view);

		// Playing inline sets the cathedral video URI and starts it, and pressing fullscreen stops
		// the inline video before the hand-over.
		page.findViewById(R.id.play_btn).performClick();
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/GuideResources/Videos/cathedral.mp4"));
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		page.findViewById(R.id.fullscreen).performClick();
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());

		// The started intent is then run as FullscreenVideoActivity, which starts the same video;
		// its own fullscreen button finishes it.
		Intent intent = Device.started(FullscreenVideoActivity.class);
		FullscreenVideoActivity fullscreen = Device.start(intent);
		VideoView fullVideo = (VideoView) fullscreen.findViewById(R.id.video_view);
		assertTrue(shadowOf(fullVideo).getVideoURIString().endsWith("/GuideResources/Videos/cathedral.mp4"));
		assertEquals(ShadowVideoView.START, shadowOf(fullVideo).getCurrentVideoState());
		fullscreen.findViewById(R.id.fullscreen).performClick();
		assertTrue(fullscreen.isFinishing());
	}

	@Test
	public void aPictureOpensFullScreen() {
		// Page 3 is the second picture; clicking it starts an activity whose intent carries the
		// file path in the AbsolutePath extra.
		page(start(), 3).findViewById(R.id.imageview).performClick();

		Intent intent = Device.nextActivity();
		assertTrue(intent.getStringExtra("AbsolutePath").endsWith("/GuideResources/Images/cathedral_domes.png"));
		FullscreenImageActivity fullscreen = Device.start(intent);
		assertTrue(picture(fullscreen.findViewById(R.id.image_view)).endsWith("/GuideResources/Images/cathedral_domes.png"));
		// The full-screen image's own fullscreen button closes it.
		fullscreen.findViewById(R.id.fullscreen).performClick();
		assertTrue(fullscreen.isFinishing());
	}

	@Test
	public void aLargePhotoIsDecodedNoLargerThanTheScreenNeeds() throws Exception {
		// The guide's cathedral picture is overwritten with a 4000 by 3000 PNG before the activity
		// starts, so both views must decode this large file from disk.
		File photo = new File(Device.guide(), "Images/cathedral.png");
		ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "png", photo);
		POIDetailsActivity activity = start();
		int screen = activity.getResources().getDisplayMetrics().widthPixels;

		ImageView picture = (ImageView) page(activity, 2).findViewById(R.id.imageview);
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// Decoding is scaled down: the bitmap is narrower than the 4000 pixel file but no narrower
		// than the display. The same check is made again in FullscreenImageActivity.
		assertTrue(bitmap.getWidth() < 4000 && bitmap.getWidth() >= screen);
		picture.performClick();
		FullscreenImageActivity fullscreen = Device.start(Device.nextActivity());
		bitmap = ((BitmapDrawable) ((ImageView) fullscreen.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		assertTrue(bitmap.getWidth() < 4000 && bitmap.getWidth() >= screen);
	}

	@Test
	public void aRouteWithoutATrailShowsThePoiOnTheMap() {
		// The route's trail is emptied, leaving no points to fit the map to; the map must still
		// open, centred on the POI.
		RoutesListActivity.route.getTrail().setPointsArray(new ArrayList<Location>());
		POIDetailsActivity activity = start();
		activity.findViewById(R.id.fab2).performClick();
		Device.idle();

		MapView map = (MapView) activity.findViewById(R.id.openmapview_poi);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(cathedral.getPosition().getLatitude(), map.getMapCenter().getLatitude(), 1e-4);
		assertEquals(cathedral.getPosition().getLongitude(), map.getMapCenter().getLongitude(), 1e-4);
	}
}
