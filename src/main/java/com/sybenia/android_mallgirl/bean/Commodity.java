/*
 * Data holder for a commodity shown as a grid item. It adds an id, name, category id, sid, earnVip
 * value, two flags, a directory string and a PointF frame to what GridItem carries.
 */
package com.sybenia.android_mallgirl.bean;

import android.graphics.PointF;

public class Commodity extends GridItem {
    private int catId;
    private String id;
    private String name;
    private int sid;
    private int earnVip;
    /**
     * The boolean fields use JavaBean naming: isNew() and setNew access isNew, and isFile() and
     * setFile access isFile; both start as false.
     */
    private boolean isNew;
    private boolean isFile;
    private String dir;
    /**
     * Stored by reference, so changing the PointF after setFrame also changes what getFrame
     * returns.
     */
    private PointF frame;

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getEarnVip() {
        return earnVip;
    }

    public void setEarnVip(int earnVip) {
        this.earnVip = earnVip;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public PointF getFrame() {
        return frame;
    }

    public void setFrame(PointF frame) {
        this.frame = frame;
    }
}
