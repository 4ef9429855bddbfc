/*
 * Holds what a scan learned about one status file: its name, path, modification time, duration,
 * list position and whether it is a video. Every field is fixed at construction except index_no.
 */
package com.dalderio.statussaver.model;

/**
 * One photo or video found in a status folder. Duration is in milliseconds and stays 0 for
 * photos; index_no is the item's position among the files added by the scan.
 */
public class ImageStatus {

    private String name;
    private String image_path;
    private long last_modified;
    private long duration;
    private int index_no;
    private boolean is_video;

    public ImageStatus(String name, String image_path, long last_modified, long duration, int index_no, boolean is_video) {
        this.name = name;
        this.image_path = image_path;
        this.last_modified = last_modified;
        this.duration = duration;
        this.index_no = index_no;
        this.is_video = is_video;
    }

    public String getImage_path() {
        return image_path;
    }

    public long getDuration() {
        return duration;
    }

    public int getIndex_no() {
        return index_no;
    }

    /**
     * index_no is the only mutable field, so a caller can renumber an item without building a new
     * one.
     */
    public void setIndex_no(int index_no) {
        this.index_no = index_no;
    }

    public boolean isIs_video() {
        return is_video;
    }
}
