package com.dalsafen.duplicatecontactfixer;

/** One page of the offer page's feature pager: a heading and its image. */
public class FeatureModel {
    private final String headline;
    private final int image;

    public FeatureModel(String headline, int image) {
        this.headline = headline;
        this.image = image;
    }

    public String getHeadline() {
        return headline;
    }

    public int getImage() {
        return image;
    }
}
