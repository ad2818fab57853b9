package com.map.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.map.guide.services.GPSService;
import com.map.guide.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import guideserver.GuideServer;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests set up on Robolectric's device: its network, its guide, its main thread. */
public final class Device {

	/** The sample guide, which the server stand-in serves and the tests put on the device. */
	public static final File SAMPLE = new File("stubs/guide-server/guide");

	/**
	 * Only static helpers; no instances.
	 */
	private Device() {
	}

	/** The app's state that outlives one test in Robolectric's sandbox. */
	public static void reset() {
		// AppCompat's TintResources load framework drawables through the JVM's class loader, which
		// under Robolectric is outside the sandbox; a progress bar made through the application's
		// resources first keeps the sandbox's drawable class for the app's progress dialogs.
		new ProgressBar(RuntimeEnvironment.getApplication());
		// Robolectric leaves an earlier test's windows without detaching them, so the design
		// library's snackbar queue could still wait on a snackbar of that test.
		try {
			Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
			snackbars.setAccessible(true);
			snackbars.set(null, null);
		} catch (ReflectiveOperationException e) {
			// Failing here keeps a stale snackbar queue from showing up as a later test's failure.
			throw new AssertionError(e);
		}
		// every media file plays for two seconds
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The app's statics keep their values from test to test; these lines set them back to a
		// fresh start.
		Utils.routesArray = new ArrayList<>();
		Utils.LANGUAGE = 0;
		Utils.isPlaying = false;
		Utils.Version = Utils.ContentVersion = Utils.ImagesVersion = Utils.VideosVersion = Utils.AudioVersion = 0;
		RouteDetailsActivity.isBoundGps = false;
		RouteDetailsActivity.locationTmp = null;
		RouteDetailsActivity.markerT = null;
		RouteDetailsActivity.visitedWaypoints = new HashMap<>();
	}

	/**
	 * Call before the activity checks connectivity; each network is set to connected or
	 * disconnected.
	 */
	public static void network(boolean wifi, boolean mobile) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
	}

	private static NetworkInfo info(int type, boolean connected) {
		// Subtype 0 and available; only the connected state differs between the two networks.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** The guide's server stand-in, which the app's requests reach through the JVM's proxy. */
	public static HttpServer server() throws IOException {
		// Port 0 lets the system pick a free port, so runs side by side do not clash.
		HttpServer server = GuideServer.start(0, SAMPLE);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** GuideResources on the device's external storage. */
	public static File guide() {
		return new File(Environment.getExternalStorageDirectory(), "GuideResources");
	}

	/** Puts the sample guide on the device and reads it, as the app does at start. */
	public static void installGuide() throws IOException {
		List<Path> files;
		// try-with-resources closes the directory stream that Files.walk opens.
		try (Stream<Path> walk = Files.walk(SAMPLE.toPath())) {
			// Only files are copied; their directories are made as each file needs them.
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		for (Path file : files) {
			// E.g. stubs/guide-server/guide/Images/theatre.png becomes
			// GuideResources/Images/theatre.png on external storage.
			Path target = guide().toPath().resolve(SAMPLE.toPath().relativize(file).toString());
			Files.createDirectories(target.getParent());
			// REPLACE_EXISTING lets a test install over a guide already on the device.
			Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
		}
		// Without this Utils.routesArray stays as reset left it, empty.
		Utils.readData();
	}

	public static void idle() {
		// Runs every task already queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, while background work goes on. */
	public static void waitFor(BooleanSupplier condition) {
		// Downloads run on background threads in real time, so the main looper is idled again
		// every 50 ms, for at most 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Reached only when the condition never held in time.
		fail("timed out");
	}

	/** The next activity the app starts, once it has started one. */
	public static Intent nextActivity() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Peeking only waits; this call removes the intent, so the next call sees the following
		// start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the app starts, which must be of that class. */
	public static Intent started(Class<? extends Activity> activity) {
		Intent intent = nextActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The one activity the app starts, of that class, with every dialog dismissed before. */
	public static void onlyStarted(Class<? extends Activity> activity) {
		started(activity);
		// Every dialog shown during the test must be closed by now, progress dialogs included.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
		// And no second start may be queued behind it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	public static <T extends Activity> T start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start and resume, as a launched activity would.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The page of the pager at the position, once the pager shows it. */
	public static View page(ViewPager pager, int position) {
		// Without smooth scrolling the page is in place after one idle.
		pager.setCurrentItem(position, false);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge lies at the pager's scroll offset: with
			// 480-pixel pages and no margin, position 2 sits at scrollX 960.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		}
		throw new AssertionError("no page " + position);
	}

	/** The map's marker with that title. */
	public static Marker marker(MapView map, String title) {
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker && title.equals(((Marker) overlay).getTitle()))
				return (Marker) overlay;
		}
		throw new AssertionError("no marker " + title);
	}

	/** A finger's tap on the map just above the marker's point, where its icon stands. */
	public static void tap(MapView map, Marker marker) {
		Point point = map.getProjection().toPixels(marker.getPosition(), null);
		long time = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y - 3, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, point.x, point.y - 3, 0));
		// Idling past the double-tap timeout lets the tap count as a single tap instead of waiting
		// for a second one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
	}

	/** What the marker keeps under that name. */
	public static Object field(Marker marker, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared in Marker itself, not in its superclasses.
		Field field = Marker.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(marker);
	}

	/** The drawable resource the marker shows. */
	public static int icon(Marker marker) throws ReflectiveOperationException {
		// The shadow records the resource id the drawable was made from.
		return shadowOf((Drawable) field(marker, "icon")).getCreatedFromResId();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	public static void gps(boolean on) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** The GPS service as Android makes it for the first bindService; Robolectric hands its binder on. */
	public static GPSService gpsService() {
		// onBind's binder is handed to the shadow, so the app's bindService connects to this very
		// instance.
		GPSService service = Robolectric.buildService(GPSService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), GPSService.class), service.onBind(null));
		return service;
	}

	public static Location at(double latitude, double longitude) {
		// The provider is left empty here; fix sets it to GPS.
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** A GPS fix at that place two seconds after the last, as the location manager sends it. */
	public static Location fix(Location at) {
		// Two seconds pass first, so each fix is later than the one before, as from a real
		// receiver.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location fix = at(at.getLatitude(), at.getLongitude());
		fix.setProvider(LocationManager.GPS_PROVIDER);
		fix.setTime(System.currentTimeMillis());
		// The sandbox's SystemClock, which idleFor moved forward, gives the fix its elapsed time.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(fix);
		// a second for what the fix shows, a snackbar taking the place of another among them
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return fix;
	}

	/** The latest dialog that is not a progress dialog, once one shows. */
	public static AlertDialog dialog() {
		// ProgressDialog is a subclass of AlertDialog, so waiting dialogs must be excluded by
		// type.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
