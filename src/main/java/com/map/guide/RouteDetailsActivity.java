/*
 * Shows one route, taken from RoutesListActivity.route, either as an HTML description with a pager
 * of its points of interest or as an osmdroid map with the trail, numbered waypoint markers, POI
 * markers and start and end pins. The floating buttons switch between the two views and start or
 * stop route following, which binds GPSService and receives fixes through
 * locationChangedNotification. Each fix is checked against the trail segments for deviation and
 * against the waypoint positions. viewPosition moves the position marker and opens a snackbar card
 * through getView for a newly reached waypoint. Static fields carry the binding state, the pending
 * fix and the visited waypoints across instances, so a relaunch from the background resumes
 * following.
 */
package com.map.guide;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.map.guide.adapters.RouteDetailsFragmentAdapter;
import com.map.guide.listeners.GpsListener;
import com.map.guide.models.Audios;
import com.map.guide.models.POI;
import com.map.guide.models.Waypoints;
import com.map.guide.services.GPSService;
import com.map.guide.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.http.HttpClientFactory;
import org.osmdroid.http.IHttpClientFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * Route Details for selected route
 */
@SuppressLint("UseSparseArrays")
public class RouteDetailsActivity extends AppCompatActivity implements GpsListener, View.OnClickListener {

    /**
     * Static, so each new instance's onCreate replaces the views that every other instance sees;
     * scrollViewRoute holds the description view that alternates with the map.
     */
    private static ScrollView scrollViewRoute;
	private static MapView map;
	private static IMapController mapController;

	/**
	 * Trail points of the current route; reloaded from the route on every fix in
	 * locationChangedNotification.
	 */
	private ArrayList<Location> locArr;
	/**
	 * One item per trail point, used only to compute the trail's bounding box when the map is
	 * shown.
	 */
	private ArrayList<OverlayItem> items = new ArrayList<>();
    /**
     * Previous fix, used to orient the position arrow; null until the first fix has passed through
     * locationChangedNotification.
     */
    private Location locationLast;

    /**
     * True between onResume and onPause; decides whether a fix is handled in place or by
     * relaunching the activity.
     */
    private boolean isActiveRouteDetails = false;

    /**
     * True while GPSService is bound; static so it outlives the instance, and while set it blocks
     * menu actions and back navigation.
     */
    public static boolean isBoundGps = false;
    /**
     * Waypoints already announced, keyed by waypoint id, so each one is announced once per run;
     * replaced by an empty map when following starts from fab1.
     */
    public static Map<Integer, Waypoints> visitedWaypoints = new HashMap<>();
    /**
     * Armed flag for the deviation alert: true lets the next off-trail fix alert, the alert clears
     * it, and any fix within Utils.deviationMeters of a segment sets it again.
     */
    private boolean deviation=true;
    private CoordinatorLayout coordinatorLayout;

    private FloatingActionButton fab,fab1,fab2;
    private Animation fab_open,fab_close,rotate_forward,rotate_backward;
    /**
     * Whether fab1 and fab2 are expanded; animateFAB toggles it.
     */
    private Boolean isFabOpen = false;

    /**
     * Fix handed to the next instance when a waypoint is reached in the background; a non-null
     * value makes onCreate rebind and show that position.
     */
    public static Location locationTmp;
    /**
     * Shown from the start of following until the first fix arrives; its still being visible is
     * what marks a fix as the first.
     */
    private ProgressDialog dialogGPSOn;

    /**
     * Position marker for the user, shared statically and created only when following starts and
     * none exists yet.
     */
    public static Marker markerT;

	/**
	 * Last created instance; binding and unbinding both go through it.
	 */
	public static Context context;
	/**
	 * Set when the binding connects and cleared when the service disconnects.
	 */
	public static GPSService gpsService;


	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_details);

		// Stored statically so doBindGPSService and doUnbindGPSService use this instance.
		context=this;

        // Gives the HTTP clients that osmdroid creates through this factory a fixed User-Agent; if
        // installing the factory throws, the exception is only printed.
        try {
            HttpClientFactory.setFactoryInstance(new IHttpClientFactory() {

                @Override
                public HttpClient createHttpClient() {
                    DefaultHttpClient dft = new DefaultHttpClient();
                    dft.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.USER_AGENT, "com.map.guide");
                    return dft;
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }



        Utils.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Title is the route's label for the current language, so RoutesListActivity.route must be
        // set before this activity starts.
        Utils.toolbar.setTitle(RoutesListActivity.route.getLabelPhrasesArray().get(Utils.LANGUAGE));
        setSupportActionBar(Utils.toolbar);


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab1 = (FloatingActionButton) findViewById(R.id.fab1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);

        // Loaded once here; animateFAB reuses them on every toggle.
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

        fab.setOnClickListener(this);
        fab1.setOnClickListener(this);
        fab2.setOnClickListener(this);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

		WebView textInfoRoute = (WebView) findViewById(R.id.text_info_route);
		// Route description comes from Utils.getInfo for the route folder and this route's id and
		// is shown as UTF-8 HTML.
		textInfoRoute.loadData(
				Utils.getInfo("/GuideResources/Content/routes/route_", RoutesListActivity.route.getId()),
				"text/html; charset=UTF-8", null);

		// Returning true consumes every touch, so the description view handles no taps or
		// scrolling itself.
		textInfoRoute.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});


		TextView textInfo = (TextView) findViewById(R.id.text_info_route2);
		// Summary line: the heading text, a line break, the route label, then duration and
		// distance with their unit strings in parentheses.
		textInfo.setText(getString(R.string.info_route_txt)+" \n"+RoutesListActivity.route.getLabelPhrasesArray().get(Utils.LANGUAGE)+" ("+RoutesListActivity.route.getDuration()+getString(R.string.hours)+" / "+
                RoutesListActivity.route.getDistance()+getString(R.string.km) +" )");

        scrollViewRoute = (ScrollView) findViewById(R.id.scroll_route);
        map = (MapView) findViewById(R.id.openmapview);



		ViewPager mPager = (ViewPager) findViewById(R.id.view_pager_route);


		// Pager pages come from the route's POI list, with the circle indicator showing the
		// current page.
		final RouteDetailsFragmentAdapter mAdapter = new RouteDetailsFragmentAdapter(this,
                RoutesListActivity.route.getPoiArray());

        mPager.setAdapter(mAdapter);
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setRadius(10.0F);


        // Map starts hidden behind the description; fab1, fab2 or an already running session makes
        // it visible.
        map.setBuiltInZoomControls(true);
        map.setUseDataConnection(true); // allow use of internet
        map.setMultiTouchControls(false); // no multitouch
        map.setVisibility(View.GONE);
        map.setTilesScaledToDpi(true);

        mapController = map.getController();

        // Trail polyline drawn blue at 6 px; it is added first, so it is overlay 0 and the markers
        // added later draw above it.
        PathOverlay pathOverlay = new PathOverlay(Color.BLUE,this);

        map.getOverlays().add(pathOverlay);
        Paint pPaint = pathOverlay.getPaint();
        pPaint.setStrokeWidth(6);
        pathOverlay.setPaint(pPaint);


        // A static binding flag that is still set means following is running from an earlier
        // instance, so the map and the stop icon are shown at once.
        if(isBoundGps){
            fab1.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            scrollViewRoute.setVisibility(View.GONE);
            map.setVisibility(View.VISIBLE);
        }else{
            fab1.setImageResource(R.drawable.directions);
        }

        // Callbacks run asynchronously after bindService; only once connected does this instance
        // receive fixes through addListener.
        gpsServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                gpsService = ((GPSService.LocalBinder)service).getService();
                gpsService.addListener(RouteDetailsActivity.this);
            }
            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Locks on the current service object before clearing the shared reference.
                synchronized (gpsService) {
                    gpsService = null;
                }
            }
        };



        locArr = RoutesListActivity.route.getTrail().getPointsArray();
        if(locArr!=null && locArr.size()>0){
            // Centre is the middle element of the point list, not the geometric centre: with 7
            // points it is index 3 (7/2).
            mapController.setCenter(new GeoPoint(locArr.get(locArr.size()/2).getLatitude(), locArr.get(locArr.size()/2).getLongitude()));
            mapController.setZoom(map.getMaxZoomLevel());

            // Rebuilt from the trail so the bounding-box points match the blue line.
            items = new ArrayList<OverlayItem>();

            for (Location loc : locArr) {
                pathOverlay.addPoint(new GeoPoint(loc.getLatitude(), loc.getLongitude()));
                OverlayItem item = new OverlayItem("", "",new GeoPoint(loc.getLatitude(), loc.getLongitude()));
                items.add(item);

            }
            map.invalidate();

        }

        // Waypoint markers carry their 1-based order: the third waypoint (i = 2) gets
        // icons_map_numbers_light_3 and sub-description "3", which getView and viewPosition later
        // use to build the dark variant's name.
        ArrayList<Waypoints> locArrWay = RoutesListActivity.route.getWaypointsArray();
        if(locArrWay!=null && locArrWay.size()>0) {
            for (int i=0; i< locArrWay.size(); i++) {
                final Waypoints waypoints = locArrWay.get(i);

                final Marker marker = new Marker(map);
                marker.setPosition(new GeoPoint(waypoints.getPosition()));
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                marker.setIcon(getResources().getDrawable(getResources().getIdentifier("icons_map_numbers_light_"+(i+1), "drawable", getPackageName())));
                marker.setTitle(waypoints.getLabelPhrasesArray().get(Utils.LANGUAGE));
                marker.setSubDescription(""+(i+1));
                // A click opens the card for this waypoint; returning true reports the click as
                // handled.
                marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener(){

                    @Override
                    public boolean onMarkerClick(Marker clickedMarker, MapView mapView) {
                        getView(marker,waypoints,null);
                        return true;
                    }
                });

                map.getOverlays().add(marker);
            }
            map.invalidate();

        }

        // POI markers share one icon and keep the POI id as sub-description, whereas waypoint
        // markers keep their order number there.
        ArrayList<POI> arrPOI = RoutesListActivity.route.getPoiArray();
        if(arrPOI!=null &&  arrPOI.size()>0){
            for (final POI poi : arrPOI) {
                final Marker marker = new Marker(map);
                marker.setPosition(new GeoPoint(poi.getPosition()));
                marker.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));
                marker.setTitle(poi.getLabelPhrasesArray().get(Utils.LANGUAGE));

                marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener(){

                    @Override
                    public boolean onMarkerClick(Marker clickedMarker, MapView mapView) {
                        getView(marker,null,poi);
                        return true;
                    }
                });

                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                marker.setSubDescription(""+poi.getId());
                map.getOverlays().add(marker);

            }
            map.invalidate();
        }



        // Start and end pins mark the first and last trail points and have no click handler.
        if(locArr!=null && locArr.size()>0){
            //start marker
            Marker marker = new Marker(map);
            marker.setPosition(new GeoPoint(locArr.get(0).getLatitude(),locArr.get(0).getLongitude()));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setIcon(getResources().getDrawable(R.drawable.pictos_start));
            map.getOverlays().add(marker);

            //end marker
            marker = new Marker(map);
            marker.setPosition(new GeoPoint(locArr.get(locArr.size()-1).getLatitude(),locArr.get(locArr.size()-1).getLongitude()));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setIcon(getResources().getDrawable(R.drawable.pictos_final));
            map.getOverlays().add(marker);
            map.invalidate();
        }

        // Set when a background fix reached a waypoint and relaunched this activity: binding
        // resumes and the stored fix is shown, which also announces that waypoint.
        if(locationTmp!=null){
            doBindGPSService();
            fab2.setImageResource(android.R.drawable.ic_dialog_info);
            viewPosition(locationTmp);
        }

        // Keeps the toolbar's stop control visible while Utils reports audio playing.
        if(Utils.isPlaying){
            Utils.toolbar.setLogo(android.R.drawable.ic_media_pause);
            Utils.setToolbarLogoViewStop(Utils.toolbar);
        }



	}

    /**
     * fab toggles the two small buttons, fab1 starts or stops route following, and fab2 switches
     * between description and map.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                animateFAB();
                break;
            case R.id.fab1:

                // Following needs location turned on; otherwise the user may open the system
                // location settings and nothing else changes.
                if (!Utils.checkGPS(this) ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.gps))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                } else {

                    // Stop: restores the start icon, unbinds, drops any pending fix and removes
                    // the position marker; the map stays visible.
                    if(isBoundGps){

                        fab1.setImageResource(R.drawable.directions);
                        doUnbindGPSService();
                        RouteDetailsActivity.locationTmp = null;
                        markerT.remove(map);
                        map.invalidate();

                    }else{
                        int minLat = Integer.MAX_VALUE;
                        int maxLat = Integer.MIN_VALUE;
                        int minLong = Integer.MAX_VALUE;
                        int maxLong = Integer.MIN_VALUE;

                        // The bounding box covers the trail points collected in onCreate. items is
                        // filled only when the trail has points; with an empty trail the min/max
                        // values stay at the Integer extremes.
                        for(OverlayItem item:items) {
                            IGeoPoint point = item.getPoint();

                            if (point.getLatitudeE6() < minLat) {
                                minLat = point.getLatitudeE6();
                            }
                            if (point.getLatitudeE6() > maxLat) {
                                maxLat = point.getLatitudeE6();
                            }
                            if (point.getLongitudeE6() < minLong) {
                                minLong = point.getLongitudeE6();
                            }
                            if (point.getLongitudeE6() > maxLong) {
                                maxLong = point.getLongitudeE6();
                            }

                        }
                        // BoundingBoxE6 takes north, east, south and west in microdegrees: points
                        // at latitudes 42.1 and 42.3 give north 42300000 and south 42100000.
                        final BoundingBoxE6 boundingBox = new BoundingBoxE6(maxLat, maxLong, minLat, minLong);

                        // The zoom runs at once only on a laid-out map; while the height is still
                        // 0, for example because the map was GONE, it waits for the next global
                        // layout, and the listener removes itself so the zoom happens once.
                        if(map.getHeight()>0){
                            map.zoomToBoundingBox(boundingBox);
                        }else {
                            ViewTreeObserver vto = map.getViewTreeObserver();
                            final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    map.zoomToBoundingBox(boundingBox);
                                    ViewTreeObserver vto = map.getViewTreeObserver();
                                    vto.removeGlobalOnLayoutListener(this);
                                }
                            };
                            vto.addOnGlobalLayoutListener(mLayoutListener);
                        }

                        fab1.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                        // Fresh map so every waypoint can be announced again in this run.
                        visitedWaypoints = new HashMap<>();
                        if(markerT==null){
                            markerT = new Marker(map);
                        }
                        // Binding is asynchronous, so the progress dialog below stays until
                        // locationChangedNotification dismisses it on the first fix.
                        doBindGPSService();
                        scrollViewRoute.setVisibility(View.GONE);
                        map.setVisibility(View.VISIBLE);
                        fab2.setImageResource(android.R.drawable.ic_dialog_info);

                        dialogGPSOn = new ProgressDialog(this);
                        dialogGPSOn.setCancelable(false);
                        dialogGPSOn.setMessage(getString(R.string.auto_route_on));
                        // Cancel undoes the start in the same steps as the stop branch.
                        dialogGPSOn.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                fab1.setImageResource(R.drawable.directions);
                                doUnbindGPSService();
                                RouteDetailsActivity.locationTmp = null;
                                markerT.remove(map);
                                map.invalidate();
                                dialog.dismiss();
                            }
                        });

                        dialogGPSOn.show();

                    }


                }


                break;
            case R.id.fab2:


                // Showing the map frames the whole trail the same way fab1 does; hiding it brings
                // the description back and switches the icon to the map symbol.
                if(map.getVisibility()==View.GONE){

                    int minLat = Integer.MAX_VALUE;
                    int maxLat = Integer.MIN_VALUE;
                    int minLong = Integer.MAX_VALUE;
                    int maxLong = Integer.MIN_VALUE;

                    for(OverlayItem item:items) {
                        IGeoPoint point = item.getPoint();

                        if (point.getLatitudeE6() < minLat) {
                            minLat = point.getLatitudeE6();
                        }
                        if (point.getLatitudeE6() > maxLat) {
                            maxLat = point.getLatitudeE6();
                        }
                        if (point.getLongitudeE6() < minLong) {
                            minLong = point.getLongitudeE6();
                        }
                        if (point.getLongitudeE6() > maxLong) {
                            maxLong = point.getLongitudeE6();
                        }

                    }
                    final BoundingBoxE6 boundingBox = new BoundingBoxE6(maxLat, maxLong, minLat, minLong);

                    if(map.getHeight()>0){
                        map.zoomToBoundingBox(boundingBox);
                    }else {
                        ViewTreeObserver vto = map.getViewTreeObserver();
                        final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                map.zoomToBoundingBox(boundingBox);
                                ViewTreeObserver vto = map.getViewTreeObserver();
                                vto.removeGlobalOnLayoutListener(this);
                            }
                        };
                        vto.addOnGlobalLayoutListener(mLayoutListener);
                    }


                    scrollViewRoute.setVisibility(View.GONE);
                    map.setVisibility(View.VISIBLE);
                    fab2.setImageResource(android.R.drawable.ic_dialog_info);
                }else{

                    scrollViewRoute.setVisibility(View.VISIBLE);
                    map.setVisibility(View.GONE);
                    fab2.setImageResource(android.R.drawable.ic_dialog_map);
                }




                break;
            default:
                break;
        }
    }

    /**
     * Opening rotates the main button and animates the two sub-buttons in; closing reverses both.
     * Clickability is set explicitly, so the hidden buttons ignore taps while closed.
     */
    public void animateFAB(){

        if(isFabOpen){

            fab.startAnimation(rotate_backward);
            fab1.startAnimation(fab_close);
            fab2.startAnimation(fab_close);
            fab1.setClickable(false);
            fab2.setClickable(false);
            isFabOpen = false;
            Log.d("FabMenu", "close");

        } else {

            fab.startAnimation(rotate_forward);
            fab1.startAnimation(fab_open);
            fab2.startAnimation(fab_open);
            fab1.setClickable(true);
            fab2.setClickable(true);
            isFabOpen = true;
            Log.d("FabMenu","open");

        }
    }



    /**
     * Static and reassigned in each onCreate; bind and unbind both pass it.
     */
    public static ServiceConnection gpsServiceConnection ;
    /**
     * isBoundGps takes the result of bindService, so a failed bind leaves it false and a later tap
     * can try again; BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void doBindGPSService() {

        if(!isBoundGps){
            isBoundGps=context.bindService(new Intent(context, GPSService.class),
                    gpsServiceConnection, Context.BIND_AUTO_CREATE);
            fab1.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        }
    }


    /**
     * Does nothing when not bound, so each stop path can call it without checking first.
     */
    private void doUnbindGPSService() {
        if(isBoundGps) {

            context.unbindService(gpsServiceConnection);
            isBoundGps = false;
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * While following, every menu action is refused with an info dialog; otherwise the items open
	 * the routes list, MainActivity or the language dialog. The superclass call runs in both
	 * cases.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

        if (isBoundGps) {
            Utils.alertDialog(RouteDetailsActivity.this, getString(R.string.auto_route_info));
        } else {
            //noinspection SimplifiableIfStatement

            if (id == R.id.action_routes) {

                Intent intent = new Intent(this, RoutesListActivity.class);
                startActivity(intent);

            }

            if (id == R.id.action_update) {

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);

            }

            if (id == R.id.action_language) {
                Utils.languageDialog(this);

            }
        }
		return super.onOptionsItemSelected(item);

	}


	/**
	 * Together with onPause, tracks whether this instance is in the foreground, which
	 * locationChangedNotification reads.
	 */
	@Override
	protected void onResume() {
		isActiveRouteDetails = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActiveRouteDetails = false;
	}


    /**
     * Ends following when the instance is destroyed while bound, and drops the pending fix so a
     * later onCreate does not rebind.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isBoundGps){
            fab1.setImageResource(R.drawable.directions);
            doUnbindGPSService();
            RouteDetailsActivity.locationTmp = null;
        }

    }

    /**
     * Builds an indefinite snackbar card for a waypoint or POI marker; callers pass either a
     * waypoint or a POI with the other null. It highlights the marker (dark number or yellow
     * icon), fills the labels, wires the info, play and close buttons, then centres the map on the
     * marker at maximum zoom.
     */
    private void getView(final Marker marker,final Waypoints waypoints,final POI poi){

        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "",
                Snackbar.LENGTH_INDEFINITE);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar
                .getView();
        TextView textView = (TextView) layout
                .findViewById(android.support.design.R.id.snackbar_text);

        // Default snackbar text is hidden; the inflated poi_info view is inserted at index 0 of
        // the snackbar layout before the card is shown.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View snackView = inflater.inflate(R.layout.poi_info, null);

        ImageButton infoButton= (ImageButton) snackView.findViewById(R.id.info_btn);
        final ImageButton playButton= (ImageButton) snackView.findViewById(R.id.play_btn_info);
        ImageButton closeButton = (ImageButton) snackView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        //color marker poi
        final Marker markerPOI = Utils.getMarkerPOIInfo(RouteDetailsActivity.map,waypoints,this);
        // Marker returned by Utils.getMarkerPOIInfo for this waypoint, if any, turns yellow; the
        // info and play buttons restore its normal icon.
        if(markerPOI!=null){
            markerPOI.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost_yellow));
        }


        //poi info ,video,audio
        if(waypoints!=null){
            // Waypoint with a POI: both buttons first restore the light number icon and the POI
            // marker's icon, then open POIDetailsActivity or play audio for that POI.
            if(waypoints.getPoi()!=null){

                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sub-description holds the waypoint number, e.g. "3" yields
                        // icons_map_numbers_light_3.
                        marker.setIcon(getResources().getDrawable(getResources().getIdentifier("icons_map_numbers_light_"+marker.getSubDescription(), "drawable", getPackageName())));

                        if(waypoints.getPoi()!=null){
                            if(markerPOI!=null){
                                markerPOI.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));
                            }
                        }
                        RoutesListActivity.poi=waypoints.getPoi();
                        Intent intent = new Intent(RouteDetailsActivity.this, POIDetailsActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        marker.setIcon(getResources().getDrawable(getResources().getIdentifier("icons_map_numbers_light_"+marker.getSubDescription(), "drawable", getPackageName())));
                        if(waypoints.getPoi()!=null){
                            if(markerPOI!=null){
                                markerPOI.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));
                            }
                        }
                        RoutesListActivity.poi=waypoints.getPoi();
                        // Only the first audio file for the current language is played, from
                        // GuideResources/Audio on external storage; the play button hides after
                        // the tap.
                        ArrayList<Audios> audiosArray = waypoints.getPoi().getAudiosArray().get(Utils.LANGUAGE);
                        if(audiosArray!=null && audiosArray.size()>0){

                            Audios audio = audiosArray.get(0);
                            String uriPathVideo=Environment.getExternalStorageDirectory()+"/GuideResources/Audio/"+audio.getFileName();
                            Uri uriVideo = Uri.parse(uriPathVideo);
                            Utils.playAudioVideo(uriVideo,getApplicationContext(),Utils.toolbar);
                        }
                        playButton.setVisibility(View.GONE);
                    }
                });
            }else{
                // A waypoint without a POI has neither details nor audio.
                infoButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }else{

            // Plain POI marker: the buttons restore its normal icon and act on the POI itself.
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    marker.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));
                    RoutesListActivity.poi=poi;
                    Intent intent = new Intent(RouteDetailsActivity.this, POIDetailsActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    marker.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));
                    RoutesListActivity.poi=poi;
                    ArrayList<Audios> audiosArray = poi.getAudiosArray().get(Utils.LANGUAGE);
                    if(audiosArray!=null && audiosArray.size()>0){

                        Audios audio = audiosArray.get(0);
                        String uriPathVideo=Environment.getExternalStorageDirectory()+"/GuideResources/Audio/"+audio.getFileName();
                        Uri uriVideo = Uri.parse(uriPathVideo);
                        Utils.playAudioVideo(uriVideo,getApplicationContext(),Utils.toolbar);
                    }
                    playButton.setVisibility(View.GONE);
                }
            });
        }


        TextView infoTxtPOI = (TextView) snackView.findViewById(R.id.info_txt_poi);
        TextView infoTxtWay = (TextView) snackView.findViewById(R.id.info_txt_way);

        // Waypoint cards show the POI name upper-cased above the waypoint label; POI cards show
        // only the POI name.
        if(waypoints!=null) {
            if(waypoints.getPoi()!=null){
                infoTxtPOI.setText(waypoints.getPoi().getLabelPhrasesArray().get(Utils.LANGUAGE).trim().toUpperCase());
            }else{
                infoTxtPOI.setVisibility(View.GONE);
            }
            infoTxtWay.setText(waypoints.getLabelPhrasesArray().get(Utils.LANGUAGE).trim());

            // Dark number icon marks the selected waypoint until info or play restores the light
            // one.
            marker.setIcon(getResources().getDrawable(getResources().getIdentifier("icons_map_numbers_dark_" + marker.getSubDescription(), "drawable", getPackageName())));
        }else{
            infoTxtPOI.setText(poi.getLabelPhrasesArray().get(Utils.LANGUAGE).trim().toUpperCase());
            marker.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost_yellow));
        }

        // For a waypoint without a POI the chained call throws, and the catch hides the play
        // button just as an empty audio list does.
        try{
            // a waypoint carries its audio in its own POI
            ArrayList<Audios> audiosArray = (waypoints != null ? waypoints.getPoi() : poi).getAudiosArray().get(Utils.LANGUAGE);
            if(audiosArray!=null && audiosArray.size()>0){
                playButton.setVisibility(View.VISIBLE);
            }else{
                playButton.setVisibility(View.GONE);
            }
        }catch(Exception e){
            playButton.setVisibility(View.GONE);
        }

        layout.addView(snackView, 0);
        layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();

        // Map ends centred on the tapped or reached marker at maximum zoom.
        mapController.setCenter(new GeoPoint(marker.getPosition()));
        mapController.setZoom(map.getMaxZoomLevel());
    }

    /**
     * Handles a fix while in the foreground: centres the map at maximum zoom, moves the position
     * marker, and announces each waypoint within Utils.poiRadius that has not been visited.
     */
    private void viewPosition(Location location){

        mapController.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
        mapController.setZoom(map.getMaxZoomLevel());

        // With a previous fix the marker becomes an arrow rotated by the bearing from it, e.g. a
        // move due east gives about 90 degrees; the first fix shows a plain dot.
        if (locationLast != null) {
            markerT.setRotation(locationLast.bearingTo(location));
            markerT.setIcon(getResources().getDrawable(R.drawable.icons_map_dot_arrow));
        } else {
            markerT.setIcon(getResources().getDrawable(R.drawable.icons_map_dot));
        }
        markerT.setPosition(new GeoPoint(location));
        // markerT is added once and afterwards only moved.
        if(!map.getOverlays().contains(markerT)){
            map.getOverlays().add(markerT);
        }
        map.invalidate();

        ArrayList<Waypoints> locArrWayTmp = RoutesListActivity.route.getWaypointsArray();
        if(locArrWayTmp!=null && locArrWayTmp.size()>0) {
            for (int i=0; i< locArrWayTmp.size(); i++) {

                final Waypoints waypoints = locArrWayTmp.get(i);

                // Conditions: within Utils.poiRadius metres, not yet visited, and not the last
                // waypoint while nothing has been visited, so the final waypoint is announced only
                // after at least one other.
                if (location.distanceTo(waypoints.getPosition()) < Utils.poiRadius &&
                        visitedWaypoints.get(waypoints.getId())==null && !(locArrWayTmp.get(locArrWayTmp.size()-1)==waypoints && visitedWaypoints.size()==0)) {
                    // Recorded first so later fixes inside the radius do not announce it again.
                    visitedWaypoints.put(waypoints.getId(),waypoints);

                    scrollViewRoute.setVisibility(View.GONE);
                    map.setVisibility(View.VISIBLE);

                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(this, notification);
                    r.play();

                    // Finds this waypoint's marker by title, starting at overlay 1 past the trail
                    // line; the index j does the walk while the iterator only keeps the loop
                    // going. A match turns its number dark and opens its card; an exception during
                    // the search is printed and no card is shown.
                    try{
                        int j=1;
                        for (final Iterator iterator = map.getOverlays().iterator(); iterator.hasNext();) {
                            Marker m = (Marker) map.getOverlays().get(j);
                            if(m.getTitle().equals(waypoints.getLabelPhrasesArray().get(Utils.LANGUAGE))){
                                m.setIcon(getResources().getDrawable(getResources().getIdentifier("icons_map_numbers_dark_" + m.getSubDescription(), "drawable", getPackageName())));
                                getView(m,waypoints,null);
                                break;
                            }else{
                                j++;
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

            }



        }
    }


    /**
     * Called by GPSService for each fix. Dismissing the start dialog marks the first fix, which
     * gets its own deviation message. The fix is then tested against the trail and handled either
     * by viewPosition or, in the background, by relaunching this activity at a reached waypoint.
     */
    @SuppressLint("Wakelock")
    @Override
    public void locationChangedNotification(final Location location) {

        boolean deviationTmpFirst = false;
        if(dialogGPSOn!=null && dialogGPSOn.isShowing()){
            deviationTmpFirst = true;
            dialogGPSOn.dismiss();

        }

        // Starts as off-trail and is cleared by the first segment within range.
        boolean deviationTmp = true;

        //deviation
        locArr = RoutesListActivity.route.getTrail().getPointsArray();
        if (locArr != null && locArr.size() > 0) {
            for (int i = 0; i < locArr.size(); i++) {
                if (i < locArr.size() - 1) {
                        // Each consecutive pair of trail points is a segment, so n points give n-1
                        // segments and the i < size-1 guard keeps i+1 in range. One segment closer
                        // than Utils.deviationMeters is enough to count as on the trail.
                        if (Utils.distanceToLine(locArr.get(i),locArr.get(i+1),location) < Utils.deviationMeters) {
                        deviation = true;
                        deviationTmp = false; //within deviationMeters of the trail
                        break;
                    }
                }
            }

            // Alerts only on the change to off-trail, when deviation is armed and no segment is
            // close. Example: fixes on, off, off, on, off give alerts on the second and fifth
            // only.
            if(deviation && deviationTmp){
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(this, notification);
                r.play();

                // A first fix off the trail gets deviation_first, later ones get deviation.
                if(deviationTmpFirst){
                    Utils.alertDialog(this, getString(R.string.deviation_first));
                }else{
                    Utils.alertDialog(this, getString(R.string.deviation));
                }

                deviation = false;
            }
        }

        // isActiveRouteDetails follows onResume/onPause. In the foreground the fix is
        // handled in place; otherwise a reached waypoint restarts this activity.
        if(isActiveRouteDetails){

            viewPosition(location);

        }else {

            // Same update as viewPosition, but without the last-waypoint exclusion, and a reached
            // waypoint is not recorded here; the relaunched instance records it when onCreate
            // calls viewPosition with locationTmp.
            mapController.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
            mapController.setZoom(map.getMaxZoomLevel());


                if (locationLast != null) {
                    markerT.setRotation(locationLast.bearingTo(location));
                    markerT.setIcon(getResources().getDrawable(R.drawable.icons_map_dot_arrow));
                } else {
                    markerT.setIcon(getResources().getDrawable(R.drawable.icons_map_dot));
                }
                markerT.setPosition(new GeoPoint(location));
                if(!map.getOverlays().contains(markerT)){
                    map.getOverlays().add(markerT);
                }
                map.invalidate();

                ArrayList<Waypoints> locArrWayTmp = RoutesListActivity.route.getWaypointsArray();
                if(locArrWayTmp!=null && locArrWayTmp.size()>0) {
                    for (int i=0; i< locArrWayTmp.size(); i++) {

                        final Waypoints waypoints = locArrWayTmp.get(i);

                        if (location.distanceTo(waypoints.getPosition()) < Utils.poiRadius &&
                                visitedWaypoints.get(waypoints.getId())==null) {

                            // Unbinds first, which clears isBoundGps, so the relaunched onCreate
                            // can bind again through locationTmp.
                            doUnbindGPSService();

                            locationTmp = location;
                            Intent intent = new Intent(this, RouteDetailsActivity.class);
                            startActivity(intent);
                            try{
                                // Acquiring and then releasing a full wake lock with
                                // ACQUIRE_CAUSES_WAKEUP turns the screen on for the relaunched
                                // activity; a failure is only printed.
                                PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
                                PowerManager.WakeLock screenLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"TAG");
                                screenLock.acquire();
                                screenLock.release();
                            }catch(Exception e){
                                e.printStackTrace();
                            }


                        }
                    }

                }

        }
        // Stored after handling so the next fix can compute the arrow's bearing.
        locationLast = location;
    }


    /**
     * While following, back is refused with an info dialog. Otherwise back first returns from the
     * map to the description, scrolled to the top, and only from the description leaves for the
     * routes list and finishes.
     */
    @Override
    public void onBackPressed() {

        if(!isBoundGps){
            if(map.getVisibility()==View.VISIBLE){
                map.setVisibility(View.GONE);
                scrollViewRoute.setVisibility(View.VISIBLE);

                // Posted so the scroll runs after the ScrollView has been laid out again following
                // the visibility change.
                scrollViewRoute.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollViewRoute.scrollTo(0, 0);
                    }
                });

                fab2.setImageResource(android.R.drawable.ic_dialog_map);
            }else{
                Intent intent = new Intent(this, RoutesListActivity.class);
                startActivity(intent);
                finish();
            }
        }else{
            Utils.alertDialog(RouteDetailsActivity.this, getString(R.string.auto_route_info));
        }
    }


}
