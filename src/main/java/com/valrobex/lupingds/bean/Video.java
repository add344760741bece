package com.valrobex.lupingds.bean;

/**
 * A file of the movies or pictures folder as the lists show it; image is the file's path.
 */
public class Video {
    public String title;
    public String image;
    public String createTime;
    public long duration;
    public String durationStr;
    public boolean isSelect;

    public Video(String title, String image, String createTime, long duration, String durationStr) {
        this.title = title;
        this.image = image;
        this.createTime = createTime;
        this.duration = duration;
        this.durationStr = durationStr;
    }
}
