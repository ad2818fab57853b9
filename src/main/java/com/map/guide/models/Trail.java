/*
 * Mutable pairing of an ordered list of Location points with a Config. Both stay null until they
 * are set.
 */
package com.map.guide.models;

import android.location.Location;

import java.util.ArrayList;

/**
 * Trail是一条轨迹，这条轨迹就是在地图上形成的连续的平滑的直线
 */
public class Trail {
    /**
     * 表示这条路线上所分布的所有点的集合
     */
    private ArrayList<Location> pointsArray;
    /**
     * 配置信息，比如路线的宽度、颜色值
     */
    private Config config;

    /**
     * Returns the stored list itself, so edits by the caller change this trail's points.
     */
    public ArrayList<Location> getPointsArray() {
        return pointsArray;
    }

    public void setPointsArray(ArrayList<Location> pointsArray) {
        this.pointsArray = pointsArray;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
