/*
 * Holds one listed application's details and can be serialized and sorted. The rank string decides
 * the natural ordering. Every other field is a plain value with a getter and setter, except that
 * ant uses isAnt.
 */
package com.dalsafen.duplicatecontactfixer.model;

import java.io.Serializable;

public class ApplicationDetailWrapper  implements Serializable ,Comparable<ApplicationDetailWrapper>{
    /**
     * A fixed version id keeps serialized instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    String appID;
    String imgAppLink;
    String subTittle;
    String tittle;
    String rank;
    String appPkgName;
    String downloadLink;
    long product_add_time;
    int ntd;
    boolean ant;
    float rate;

    /**
     * Argument order differs from field order: downloadLink comes first, and appID follows tittle.
     * All eleven values are stored unchanged.
     */
    public ApplicationDetailWrapper(String downloadLink, String imgAppLink, String rank,String subTittle ,String tittle, String appID, String appPkgName,int ntd,long product_add_time,boolean ant,float rate) {
        this.downloadLink=downloadLink;
        this.imgAppLink=imgAppLink;
        this.rank=rank;
        this.subTittle=subTittle;
        this.tittle=tittle;
        this.appPkgName=appPkgName;
        this.appID=appID;
        this.ntd=ntd;
        this.product_add_time=product_add_time;
        this.ant=ant;
        this.rate=rate;
    }

    /**
     * Orders by rank as parsed integers, so "2" sorts before "10", unlike string order. A null or
     * non-numeric rank on either side makes Integer.parseInt throw NumberFormatException, which
     * propagates out of any sort. Equal ranks return 0, so Collections.sort keeps their existing
     * order.
     */
    @Override
    public int compareTo(ApplicationDetailWrapper another) {
        if (Integer.parseInt(rank) > Integer.parseInt(another.getRank())) {
            return 1;
        } else if (Integer.parseInt(rank) < Integer.parseInt(another.getRank())){
            return -1;
        }else{
            return 0;
        }
    }

    public String getAppID() {
        return appID;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getImgAppLink() {
        return imgAppLink;
    }

    public int getNtd() {
        return ntd;
    }

    public long getProduct_add_time() {
        return product_add_time;
    }

    public String getRank() {
        return rank;
    }

    public float getRate() {
        return rate;
    }

    public String getSubTittle() {
        return subTittle;
    }

    public String getTittle() {
        return tittle;
    }

    public boolean isAnt() {
        return ant;
    }

    public void setAnt(boolean ant) {
        this.ant = ant;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setImgAppLink(String imgAppLink) {
        this.imgAppLink = imgAppLink;
    }

    public void setNtd(int ntd) {
        this.ntd = ntd;
    }

    public void setProduct_add_time(long product_add_time) {
        this.product_add_time = product_add_time;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setSubTittle(String subTittle) {
        this.subTittle = subTittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }
}
