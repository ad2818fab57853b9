package com.map.guide.models;

import java.util.ArrayList;

/**
 * Route is one walk of the guide: its trail, the POIs along it and the numbered waypoints that
 * guidance stops at.
 */
public class Route {
    /**
     * The route's unique id
     */
    private int id;
    /**
     * Walking time as hours, e.g. "2,30" or "3"
     */
    private String duration;
    /**
     * Length as kilometres, e.g. "4,5" or "12"
     */
    private String distance;
    /**
     * The route's picture; null when the guide gives none
     */
    private Images image;
    /**
     * The route's name, one entry per language
     */
    private ArrayList<String> labelPhrasesArray;
    /**
     * May hold no points; the route screen then still shows its map and guides along the
     * waypoints.
     */
    private Trail trail;
    /**
     * Only the POIs that exist in the guide, in the route's order
     */
    private ArrayList<POI> poiArray;
    /**
     * In the order guidance uses. In the sample guide each id is one more than its index, and the
     * id is the key RouteDetailsActivity.visitedWaypoints records.
     */
    private ArrayList<Waypoints> waypointsArray;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returned as the guide wrote it: a comma, not a dot, separates the parts, as in "2,30".
     */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Same form as the duration, e.g. "4,5", so it is kept as text.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Images getImage() {
        return image;
    }

    public void setImage(Images image) {
        this.image = image;
    }

    public ArrayList<String> getLabelPhrasesArray() {
        return labelPhrasesArray;
    }

    public void setLabelPhrasesArray(ArrayList<String> labelPhrasesArray) {
        this.labelPhrasesArray = labelPhrasesArray;
    }

    public Trail getTrail() {
        return trail;
    }

    public void setTrail(Trail trail) {
        this.trail = trail;
    }

    public ArrayList<POI> getPoiArray() {
        return poiArray;
    }

    public void setPoiArray(ArrayList<POI> poiArray) {
        this.poiArray = poiArray;
    }

    public ArrayList<Waypoints> getWaypointsArray() {
        return waypointsArray;
    }

    public void setWaypointsArray(ArrayList<Waypoints> waypointsArray) {
        this.waypointsArray = waypointsArray;
    }
}
