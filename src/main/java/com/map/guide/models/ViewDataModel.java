package com.map.guide.models;

import android.graphics.Bitmap;

/**
 * 针对ListView或者GridView或者ViewPager中所需要展示内容的映射，
 * 比如针对RouteListActivity，其GridView中需要展示的内容包含图片以及名称这两项，
 * 而针对MapFragment的ListDialog中需要展示的内容包含图片、名称以及描述这三项
 */
public class ViewDataModel {
    /**
     * Route或者POI的唯一标识
     */
    public int id;
    /**
     * 图片
     */
    public Bitmap image;
    /**
     * 名称
     */
    public String name;
    /**
     * 描述信息
     */
    public String moreInfo;
    /**
     * 所指向的Route对象
     */
    public Route route;
    /**
     * 所指向的POI对象
     */
    public POI poi;
}
