package com.map.guide.models;

/**
 * A spoken text of the guide, in one language; the file lies in GuideResources/Audio
 */
public class Audios {
    private int id;
    private String name;
    /**
     * The name inside GuideResources/Audio; it is the only field read back.
     */
    private String fileName;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
