/*
 * A mutable holder of an int image value and five strings, filled through setters. There is no
 * constructor, so each string starts null and image starts zero until its setter is called.
 */
package com.dalsafen.duplicatecontactfixer.model;

public class App_Model {
    private int image;
    private String header_top;
    private String subheader_top;
    private String app_name;
    private String app_des;
    private String app_link;

    public String getApp_des() {
        return app_des;
    }

    public String getApp_link() {
        return app_link;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getHeader_top() {
        return header_top;
    }

    public int getImage() {
        return image;
    }

    public String getSubheader_top() {
        return subheader_top;
    }

    public void setApp_des(String app_des) {
        this.app_des = app_des;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setHeader_top(String header_top) {
        this.header_top = header_top;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setSubheader_top(String subheader_top) {
        this.subheader_top = subheader_top;
    }
}
