/*
 * Holds one promoted app's images, name, description and link through plain accessors.
 * Utils.appInstalledOrNot checks the link as a package name.
 */
package com.dalsafen.duplicatecontactfixer.model;

/** An app of the maker that is promoted while it is not installed. */
public class CheckInstalledApp_Model {
    private int image;
    private int image_download;
    private String name;
    private String des;
    private String link;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setImage_download(int image_download) {
        this.image_download = image_download;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
