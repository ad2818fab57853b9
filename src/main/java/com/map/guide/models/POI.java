/*
 * Plain mutable holder for one point of interest: an id, a Location, and lists of label text,
 * images, grouped audio and videos. No constructor sets anything, so each field stays null or zero
 * until its setter runs. No setter checks its input.
 */
package com.map.guide.models;

import android.location.Location;

import java.util.ArrayList;

/**
 * POI是point of interest的简称，中文译为兴趣点
 * 针对地图上的每一个具体兴趣点，会有诸如这个点的所在地理位置、名称描述、介绍图片、语音讲解、视频讲解等信息
 */
public class POI {
    /**
     * 兴趣点的唯一标识
     */
    private int id;
    /**
     * POI兴趣点的地理位置信息
     */
    private Location position;
    /**
     * 当点击兴趣点需要在界面上显示的label内容，该内容包含：兴趣点的名称、兴趣点的简短描述
     */
    private ArrayList<String> labelPhrasesArray;
    /**
     * 介绍资料，是兴趣点相关的图片集合
     */
    private ArrayList<Images> imagesArray;
    /**
     * 对应语种的语音讲解内容
     */
    private ArrayList<ArrayList<Audios>> audiosArray;
    /**
     * 对应语种的视频讲解内容
     */
    private ArrayList<Videos> videosArray;


    /**
     * Returns the nested list itself, not a copy, so a caller's changes alter this POI's audio
     * content directly.
     */
    public ArrayList<ArrayList<Audios>> getAudiosArray() {
        return audiosArray;
    }

    /**
     * Stores the given reference without copying it. Null is accepted and is later read back as
     * null.
     */
    public void setAudiosArray(ArrayList<ArrayList<Audios>> audiosArray) {
        this.audiosArray = audiosArray;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The returned Location is the stored object, so changing it moves this POI's position.
     */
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

    public ArrayList<Images> getImagesArray() {
        return imagesArray;
    }

    public void setImagesArray(ArrayList<Images> imagesArray) {
        this.imagesArray = imagesArray;
    }

    public ArrayList<Videos> getVideosArray() {
        return videosArray;
    }

    public void setVideosArray(ArrayList<Videos> videosArray) {
        this.videosArray = videosArray;
    }
}
