/*
 * Row model for one store package as parsed from a list reply. Every field is set once in the
 * constructor and only read afterwards. Text fields hold an empty string when the reply omitted
 * them, as the response listeners build them.
 */
package com.obrara.kiwicam.store;

/**
 * Store Item Model
 */
public class StoreItem {

    private String id;

    private String gb;

    private String name;

    private String imageUrl;

    private String price;

    private boolean isNew;

    public StoreItem(String id, String gb, String name, String imageUrl, String price, boolean isNew) {
        this.id = id;
        this.gb = gb;
        this.name = name;
        this.imageUrl = imageUrl;
        this.price = price;
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getGb() {
        return gb;
    }

    public String getId() {
        return id;
    }
}
