/*
 * Shows the details of the POI held in RoutesListActivity.poi (name, HTML text, a pager of
 * fragments) and, behind a floating button, an osmdroid map of RoutesListActivity.route with its
 * trail, numbered waypoints, start and end pictos and POI markers. Both static fields must be set
 * before the activity starts, because onCreate reads them directly. The FAB and the back key
 * switch between the scroll view and the map. Tapping a marker opens an indefinite Snackbar panel
 * from getView. Its info button reassigns RoutesListActivity.poi and starts a fresh instance of
 * this activity, and its play button starts the POI's first audio through Utils.
 */
package com.map.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.map.guide.adapters.POIDetailsFragmentAdapter;
import com.map.guide.models.Audios;
import com.map.guide.models.POI;
import com.map.guide.models.Waypoints;
import com.map.guide.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Marker.OnMarkerClickListener;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * Implements OnClickListener so the FAB can use the activity itself as its listener, with onClick
 * switching on the view id.
 */
public class POIDetailsActivity extends AppCompatActivity implements OnClickListener {

    private MapView mapPOI;
    private IMapController mapController;
    private FloatingActionButton fab2;
    private Boolean isFabOpen = false;
    private ScrollView scrollViewPOI;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Trail points as overlay items; here they only feed the bounding box worked out in onClick.
     */
    ArrayList<OverlayItem> items = new ArrayList<>();
    /**
     * POI markers currently on the map, kept so getInfoPOI can take them off before drawing them
     * again.
     */
    ArrayList<Marker> poiMarkers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.poi_details);
        Utils.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is the route label for the current language index, so RoutesListActivity.route
        // must not be null here.
        Utils.toolbar.setTitle(RoutesListActivity.route.getLabelPhrasesArray().get(Utils.LANGUAGE));
        setSupportActionBar(Utils.toolbar);

        Utils.toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        Utils.toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        final WebView textInfo = (WebView) findViewById(R.id.text_info);
        // The HTML comes from Utils.getInfo, built from the path prefix and the POI id, and is
        // loaded as a UTF-8 data string.
        textInfo.loadData(Utils.getInfo("/GuideResources/Content/poi/poi_", RoutesListActivity.poi.getId()), "text/html; charset=UTF-8", null);
        // Returning true consumes every touch, so the WebView itself never reacts to taps or
        // drags.
        textInfo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // FAB2
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab2.setOnClickListener(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        TextView textName = (TextView) findViewById(R.id.text_name);
        // The label is trimmed and upper-cased, e.g. " Old Bridge " becomes "OLD BRIDGE".
        textName.setText(RoutesListActivity.poi.getLabelPhrasesArray().get(Utils.LANGUAGE).trim().toUpperCase());

        scrollViewPOI = (ScrollView) findViewById(R.id.scroll_poi);
        mapPOI = (MapView) findViewById(R.id.openmapview_poi);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter gets the current POI, so the pager pages belong to the same POI as the text
        // above.
        final POIDetailsFragmentAdapter adapter = new POIDetailsFragmentAdapter(this, RoutesListActivity.poi);
        viewPager.setAdapter(adapter);

        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        mIndicator.setRadius(10);

        try {

            mapPOI.setBuiltInZoomControls(true);
            mapPOI.setUseDataConnection(true);
            mapPOI.setMultiTouchControls(false);
            // The map starts hidden; only the FAB in onClick makes it visible.
            mapPOI.setVisibility(View.GONE);
            mapController = mapPOI.getController();
            // Prints the map's highest zoom level to standard output.
            System.out.println("max " + mapPOI.getMaxZoomLevel());

            // for draw track(road)
            PathOverlay pathOverlay = new PathOverlay(Color.BLUE, this);
            // Added before any marker so, with overlays drawn in list order, the blue track lies
            // under the markers.
            mapPOI.getOverlays().add(pathOverlay);
            Paint pPaint = pathOverlay.getPaint();
            // A 6 px stroke, written back to the overlay through setPaint.
            pPaint.setStrokeWidth(6);
            pathOverlay.setPaint(pPaint);

            // for draw route points
            ArrayList<Location> locArr = RoutesListActivity.route.getTrail().getPointsArray();
            // items is only filled when the trail has points; with an empty or null trail it stays
            // empty and the map toggle in onClick centres on the POI alone.
            if (locArr != null && locArr.size() > 0) {
                // The map opens centred on this POI at the highest zoom, not on the whole trail.
                mapController.setCenter(new GeoPoint(RoutesListActivity.poi.getPosition()));
                mapController.setZoom(mapPOI.getMaxZoomLevel());

                // A new list replaces the field's initial one before it is filled.
                items = new ArrayList<>();
                // add points
                for (Location loc : locArr) {
                    // Each trail location becomes one vertex of the blue line and, just below, one
                    // item for the bounds.
                    pathOverlay.addPoint(new GeoPoint(loc.getLatitude(), loc.getLongitude()));

                    OverlayItem item = new OverlayItem("", "", new GeoPoint(loc.getLatitude(), loc.getLongitude()));
                    items.add(item);
                }

                mapPOI.invalidate();
            }

            // Called here, after the track and before the waypoints, so waypoint markers are drawn
            // above the POI markers.
            getInfoPOI();

            // for draw waypoints
            ArrayList<Waypoints> locArrWay = RoutesListActivity.route.getWaypointsArray();
            if (locArrWay != null && locArrWay.size() > 0) {

                for (int i = 0; i < locArrWay.size(); i++) {
                    final Waypoints waypoints = locArrWay.get(i);
                    final Marker marker = new Marker(mapPOI);
                    marker.setPosition(new GeoPoint(waypoints.getPosition()));
                    marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                    // The icon is looked up by name with a 1-based index, so the waypoint at i = 0
                    // uses icons_map_numbers_light_1. A name with no matching resource gives id 0,
                    // and getDrawable then throws into the catch below, which skips the rest of
                    // the map setup.
                    marker.setIcon(getResources().getDrawable(getResources().getIdentifier("icons_map_numbers_light_" + (i + 1), "drawable", getPackageName())));
                    marker.setTitle(waypoints.getLabelPhrasesArray().get(Utils.LANGUAGE));
                    // The same 1-based number is stored as text, and getView reads it back to pick
                    // the dark or light icon.
                    marker.setSubDescription((i + 1) + "");

                    marker.setOnMarkerClickListener(new OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker arg0, MapView arg1) {
                            // Passes the waypoint and a null POI; getView chooses its branch by
                            // which of the two is non-null.
                            getView(marker, waypoints, null);

                            // True marks the tap as handled by this listener.
                            return true;
                        }
                    });

                    mapPOI.getOverlays().add(marker);
                }

                mapPOI.invalidate();
            }

            // for start and final points
            if (locArr != null && locArr.size() > 0) {
                Marker marker = new Marker(mapPOI);
                // The first trail location gets the start picto and the last gets the final one; a
                // one-point trail puts both on the same spot.
                marker.setPosition(new GeoPoint(locArr.get(0).getLatitude(), locArr.get(0).getLongitude()));
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                marker.setIcon(getResources().getDrawable(R.drawable.pictos_start));
                mapPOI.getOverlays().add(marker);

                marker = new Marker(mapPOI);
                marker.setPosition(new GeoPoint(locArr.get(locArr.size() - 1).getLatitude(), locArr.get(locArr.size() - 1).getLongitude()));
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                marker.setIcon(getResources().getDrawable(R.drawable.pictos_final));
                mapPOI.getOverlays().add(marker);

                mapPOI.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // When audio is already playing, the toolbar logo shows pause and Utils attaches the stop
        // behaviour to it.
        if (Utils.isPlaying) {
            Utils.toolbar.setLogo(android.R.drawable.ic_media_pause);
            Utils.setToolbarLogoViewStop(Utils.toolbar);
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.fab2:

                // A hidden map means the user is asking to see it, so bounds are worked out and
                // the map is shown.
                if (mapPOI.getVisibility() == View.GONE) {
                    // Starting from the opposite extremes lets the first point set both min and
                    // max. For example, latitudes 42500000 and 42600000 (E6) give minLat 42500000
                    // and maxLat 42600000.
                    int minLat = Integer.MAX_VALUE;
                    int maxLat = Integer.MIN_VALUE;
                    int minLong = Integer.MAX_VALUE;
                    int maxLong = Integer.MIN_VALUE;
                    for (OverlayItem item : items) {
                        IGeoPoint point = item.getPoint();
                        if (point.getLatitudeE6() < minLat)
                            minLat = point.getLatitudeE6();
                        if (point.getLatitudeE6() > maxLat)
                            maxLat = point.getLatitudeE6();
                        if (point.getLongitudeE6() < minLong)
                            minLong = point.getLongitudeE6();
                        if (point.getLongitudeE6() > maxLong)
                            maxLong = point.getLongitudeE6();
                    }
                    // BoundingBoxE6 takes north, east, south and west in that order.
                    final BoundingBoxE6 boundingBox = new BoundingBoxE6(maxLat, maxLong, minLat, minLong);

                    // A height of 0 means the map has not been laid out since leaving GONE, so the
                    // zoom waits for the next layout pass.
                    if (mapPOI.getHeight() > 0) {
                        mapPOI.zoomToBoundingBox(boundingBox);
                        // After fitting the box, the zoom goes back to the highest level centred
                        // on the POI, so that is the view the user ends up with.
                        mapController.setZoom(mapPOI.getMaxZoomLevel());
                        mapController.setCenter(new GeoPoint(RoutesListActivity.poi.getPosition()));
                        // The POI markers are drawn anew, in place of those from before.
                        getInfoPOI();
                    } else {
                        ViewTreeObserver vto1 = mapPOI.getViewTreeObserver();
                        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                mapPOI.zoomToBoundingBox(boundingBox);
                                mapController.setZoom(mapPOI.getMaxZoomLevel());
                                mapController.setCenter(new GeoPoint(RoutesListActivity.poi.getPosition()));
                                getInfoPOI();

                                ViewTreeObserver vto2 = mapPOI.getViewTreeObserver();
                                // The listener removes itself so the zoom and redraw run only on
                                // the first layout.
                                vto2.removeGlobalOnLayoutListener(this);
                            }
                        });
                    }

                    scrollViewPOI.setVisibility(View.GONE);
                    mapPOI.setVisibility(View.VISIBLE);
                    // The FAB icon shows where the next tap leads, here back to the info view.
                    fab2.setImageResource(android.R.drawable.ic_dialog_info);
                } else {
                    scrollViewPOI.setVisibility(View.VISIBLE);
                    mapPOI.setVisibility(View.GONE);
                    fab2.setImageResource(android.R.drawable.ic_dialog_map);
                }
                break;

            default:
                break;
        }
    }

    // draw point of interest on map, in place of those drawn before
    private void getInfoPOI() {
        // Removing the previous POI markers first keeps repeated calls (from onCreate and on each
        // map opening) from stacking duplicates.
        mapPOI.getOverlays().removeAll(poiMarkers);
        poiMarkers.clear();
        ArrayList<POI> arrPOI = RoutesListActivity.route.getPoiArray();
        if (arrPOI != null && arrPOI.size() > 0) {

            for (POI poi : arrPOI) {

                Marker marker = new Marker(mapPOI);
                // Each route POI gets a marker whose tap calls getView with a null waypoint.
                marker.setPosition(new GeoPoint(poi.getPosition()));
                marker.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));
                marker.setTitle(poi.getLabelPhrasesArray().get(Utils.LANGUAGE));
                marker.setOnMarkerClickListener(new OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker arg0, MapView arg1) {

                        getView(marker, null, poi);

                        return true;
                    }
                });

                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                // The sub-description carries the POI id as text.
                marker.setSubDescription(poi.getId() + "");

                // Recorded in poiMarkers so the next call can remove exactly these markers.
                poiMarkers.add(marker);
                mapPOI.getOverlays().add(marker);
            }

            mapPOI.invalidate();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // While RouteDetailsActivity.isBoundGps is set, every menu action is blocked and only a
        // dialog is shown.
        if (RouteDetailsActivity.isBoundGps) {
            Utils.alertDialog(POIDetailsActivity.this, getString(R.string.auto_route_info));
        } else {
            if (id == R.id.action_routes) {
                Intent intent = new Intent(POIDetailsActivity.this, RoutesListActivity.class);
                startActivity(intent);
            }

            if (id == R.id.action_update) {
                Intent intent = new Intent(POIDetailsActivity.this, MainActivity.class);
                startActivity(intent);
            }

            if (id == R.id.action_language) {

                Utils.languageDialog(POIDetailsActivity.this);
            }
        }
        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back on the map returns to the details instead of closing the activity.
        if (mapPOI.getVisibility() == View.VISIBLE) {
            scrollViewPOI.setVisibility(View.VISIBLE);
            // The scroll to the top is posted so it runs after the scroll view has become visible
            // again.
            scrollViewPOI.post(new Runnable() {

                @Override
                public void run() {
                    scrollViewPOI.scrollTo(0, 0);
                }
            });
            mapPOI.setVisibility(View.GONE);
            fab2.setImageResource(android.R.drawable.ic_dialog_map);
        } else {
            // With the details showing, back closes this activity.
            finish();
        }
    }

    @SuppressLint("DefaultLocale")
    private void getView(final Marker marker, final Waypoints waypoints, final POI poi) {

        // An empty, indefinite Snackbar stays open until its close button dismisses it.
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        // The built-in text is hidden, and the inflated poi_info view is inserted at index 0 of
        // the layout further down.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View snackView = inflater.inflate(R.layout.poi_info, null);
        ImageButton closeButton = (ImageButton) snackView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                snackbar.dismiss();
            }
        });

        // Utils.getMarkerPOIInfo gets the map and the waypoint, and any marker it returns is
        // turned yellow as a highlight.
        final Marker markerPOI = Utils.getMarkerPOIInfo(mapPOI, waypoints, POIDetailsActivity.this);
        if (markerPOI != null)
            markerPOI.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost_yellow));

        TextView infoTxtPOI = (TextView) snackView.findViewById(R.id.info_txt_poi);
        TextView infoTxtWay = (TextView) snackView.findViewById(R.id.info_txt_way);
        if (waypoints != null) {
            if (waypoints.getPoi() != null)
                infoTxtPOI.setText(waypoints.getPoi().getLabelPhrasesArray().get(Utils.LANGUAGE).trim().toUpperCase());
            else
                infoTxtPOI.setVisibility(View.GONE);

            infoTxtWay.setText(waypoints.getLabelPhrasesArray().get(Utils.LANGUAGE).trim());

            // Switches the tapped waypoint to its dark icon, using the number stored in the
            // sub-description: "3" gives icons_map_numbers_dark_3.
            marker.setIcon(getResources().getDrawable(getResources().getIdentifier("icons_map_numbers_dark_" + marker.getSubDescription(), "drawable", getPackageName())));

        } else {
            infoTxtPOI.setText(poi.getLabelPhrasesArray().get(Utils.LANGUAGE).trim().toUpperCase());
            // A tapped POI is highlighted with the yellow variant of its icon.
            marker.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost_yellow));
        }

        ImageButton infoButton = (ImageButton) snackView.findViewById(R.id.info_btn);
        final ImageButton playButton = (ImageButton) snackView.findViewById(R.id.play_btn_info);
        if (waypoints != null) {
            if (waypoints.getPoi() != null) {

                infoButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Puts back the light icon and un-highlights the linked POI before this
                        // activity is left for another one.
                        marker.setIcon(getResources().getDrawable(getResources().getIdentifier("icons_map_numbers_light_" + marker.getSubDescription(), "drawable", getPackageName())));

                        if (waypoints.getPoi() != null && markerPOI != null)
                            markerPOI.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));

                        // The shared static POI is reassigned before the new instance starts,
                        // because its onCreate reads it.
                        RoutesListActivity.poi = waypoints.getPoi();
                        Intent intent = new Intent(POIDetailsActivity.this, POIDetailsActivity.class);
                        startActivity(intent);
                    }
                });

                playButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        marker.setIcon(getResources().getDrawable(getResources().getIdentifier("icons_map_numbers_light_" + marker.getSubDescription(), "drawable", getPackageName())));

                        if (waypoints.getPoi() != null && markerPOI != null)
                            markerPOI.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));

                        RoutesListActivity.poi = waypoints.getPoi();
                        // Takes the first audio for the current language and builds its path under
                        // external storage in the GuideResources/Audio folder.
                        ArrayList<Audios> audiosArray = waypoints.getPoi().getAudiosArray().get(Utils.LANGUAGE);
                        if (audiosArray != null && audiosArray.size() > 0) {
                            Audios audio = audiosArray.get(0);
                            String uriPathVideo = Environment.getExternalStorageDirectory() + "/GuideResources/Audio/" + audio.getFileName();
                            Uri uriVideo = Uri.parse(uriPathVideo);
                            Utils.playAudioVideo(uriVideo, POIDetailsActivity.this.getApplicationContext(), Utils.toolbar);
                        }

                        // After one press the play button is hidden, so each panel starts playback
                        // at most once.
                        playButton.setVisibility(View.GONE);
                    }
                });
            } else
                infoButton.setVisibility(View.GONE);

        } else {
            infoButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Resets the POI's icon to its normal look before another POI's details are
                    // opened.
                    marker.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));

                    RoutesListActivity.poi = poi;
                    Intent intent = new Intent(POIDetailsActivity.this, POIDetailsActivity.class);
                    startActivity(intent);
                }
            });

            playButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    marker.setIcon(getResources().getDrawable(R.drawable.icons_zabelexitelnost));

                    RoutesListActivity.poi = poi;
                    ArrayList<Audios> audiosArray = poi.getAudiosArray().get(Utils.LANGUAGE);
                    if (audiosArray != null && audiosArray.size() > 0) {
                        Audios audio = audiosArray.get(0);
                        String uriPathVideo = Environment.getExternalStorageDirectory() + "/GuideResources/Audio/" + audio.getFileName();
                        Uri uriVideo = Uri.parse(uriPathVideo);
                        Utils.playAudioVideo(uriVideo, POIDetailsActivity.this.getApplicationContext(), Utils.toolbar);
                    }

                    playButton.setVisibility(View.GONE);
                }
            });

        }

        try {
            // a waypoint carries its audio in its own POI
            POI audioPoi = waypoints != null ? waypoints.getPoi() : poi;
            ArrayList<Audios> audiosArray = audioPoi.getAudiosArray().get(Utils.LANGUAGE);
            // The play button shows only when the POI has at least one audio for the current
            // language.
            if (audiosArray != null && audiosArray.size() > 0)
                playButton.setVisibility(View.VISIBLE);
            else
                playButton.setVisibility(View.GONE);
        } catch (Exception e) {
            playButton.setVisibility(View.GONE);
        }

        layout.addView(snackView, 0);
        layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();

        // The map is recentred on the tapped marker once the panel is shown.
        mapController.setCenter(new GeoPoint(marker.getPosition()));
    }

}
