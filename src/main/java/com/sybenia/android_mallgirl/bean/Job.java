/*
 * Job holds one job's data as plain fields: ids, a vip threshold, name, image and background
 * strings, and its JobDetail rows. Each value is stored as given, with no checks.
 */
package com.sybenia.android_mallgirl.bean;

/**
 * id is 1-based. The job is locked while vip is above the player's vip.
 */
public class Job {
    private int id;
    private int cid;
    private int vip;
    private String name;
    private String img;
    private String bg;
    private JobDetail[] jobDetails;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * cid can be set but has no getter, so nothing reads it through this class.
     */
    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public JobDetail[] getJobDetails() {
        return jobDetails;
    }

    /**
     * The same array reference is stored and returned, so changes through either side are shared.
     * It is null until set.
     */
    public void setJobDetails(JobDetail[] jobDetails) {
        this.jobDetails = jobDetails;
    }
}
