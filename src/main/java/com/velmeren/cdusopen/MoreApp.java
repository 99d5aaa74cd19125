package com.velmeren.cdusopen;

/**
 * One entry of the more-apps dialog: an app of the same maker and its store package name.
 */
public class MoreApp {
    private final String title;
    private final String description;
    private final int imageResource;
    private final String linkPlayStore;

    public MoreApp(String title, String description, int imageResource, String linkPlayStore) {
        this.title = title;
        this.description = description;
        this.imageResource = imageResource;
        this.linkPlayStore = linkPlayStore;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getLinkPlayStore() {
        return linkPlayStore;
    }
}
