package com.map.guide.models;

import android.location.Location;

import java.util.ArrayList;

/**
 * A numbered stop on a route's trail; guidance rings when the walker comes near it.
 */
public class Waypoints {
    /**
     * Guidance records a reached stop in RouteDetailsActivity.visitedWaypoints under this id, e.g.
     * 1 for the first stop of the sample route.
     */
    private int id;
    /**
     * The point the walker must come near; the tests send a GPS fix exactly here to reach the
     * stop.
     */
    private Location position;
    /**
     * The waypoint's text, one entry per language; empty texts when the guide gives none
     */
    private ArrayList<String> labelPhrasesArray;
    /**
     * The POI this stop tells about; null when it has none
     */
    private POI poi;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Location getPosition() {
        return position;
    }

    public void setPosition(Location position) {
        this.position = position;
    }

    public ArrayList<String> getLabelPhrasesArray() {
        return labelPhrasesArray;
    }

    public void setLabelPhrasesArray(ArrayList<String> labelPhrasesArray) {
        this.labelPhrasesArray = labelPhrasesArray;
    }

    public POI getPoi() {
        return poi;
    }

    public void setPoi(POI poi) {
        this.poi = poi;
    }
}
