package com.dalsafen.duplicatecontactfixer;

/** One page of the offer page's feature pager: a heading and its image. */
public class FeatureModel {
    private final String title;
    private final int image;

    public FeatureModel(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getHeadline() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
