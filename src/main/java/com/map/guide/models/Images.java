/*
 * Holds one gallery picture as filled in through its setters; of its four fields, only fileName
 * can be read back from outside.
 */
package com.map.guide.models;

/**
 * A picture of the guide's gallery; the file lies in GuideResources/Images
 */
public class Images {
    private int id;
    private String name;
    private String fileName;
    private String contentType;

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

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
