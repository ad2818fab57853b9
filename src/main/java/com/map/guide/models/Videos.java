package com.map.guide.models;

/**
 * A video of the guide's gallery; the file lies in GuideResources/Videos
 */
public class Videos {
    private int id;
    private String name;
    /**
     * The name inside GuideResources/Videos.
     */
    private String fileName;
    private String contentType;
    /**
     * Empty when the guide gives no thumbnail
     */
    private String thumbnailFileName;

    /**
     * Only the file name is read back; the id, name, type and thumbnail have setters alone.
     */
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

    public void setThumbnailFileName(String thumbnailFileName) {
        this.thumbnailFileName = thumbnailFileName;
    }
}
