package com.map.guide.models;

/**
 * How a trail is drawn: its colour, opacity and line width
 */
public class Config {
    /**
     * The colour stays the text the guide gives; nothing here parses it.
     */
    private String color;
    private int opacity;
    private int weight;

    public void setColor(String color) {
        this.color = color;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
