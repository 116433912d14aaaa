/*
 * Serializable record of one store package's download and install state. Identity fields are set
 * at construction, and path, url, timestamp, price, image and the installed flag are filled in
 * through setters.
 */
package com.obrara.kiwicam.store;

import java.io.Serializable;

/**
 * Download Information Model
 */
public class PackageState implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     * Changing it makes older serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 5095952527646065535L;

    private String path;

    private String url;

    private long timestamp;

    private String id;

    private String gb;

    private String name;

    private String imageUrl;

    private String price;

    private boolean isNew = false;

    private boolean installed = false;

    /**
     * Only id, gb, name and isNew are set here. Path, url, imageUrl and price start null,
     * timestamp starts at 0 and installed starts false until their setters run. id has no setter,
     * so it keeps the value given here.
     */
    public PackageState(String id, String gb, String name, boolean isNew) {
        this.id = id;
        this.gb = gb;
        this.name = name;
        this.isNew = isNew;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getGb() {
        return gb;
    }

    public void setGb(String gb) {
        this.gb = gb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The download size, as decimal text, is kept in the path (getPath), where the purchase
     * list's download button reads it.
     */
    public void setDownloadSize(String downloadSize) {
        // This overwrites any path set through setPath, and setPath overwrites it in turn.
        this.path = downloadSize;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
