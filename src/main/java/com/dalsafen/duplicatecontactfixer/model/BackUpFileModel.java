/*
 * Describes one backup file through string fields: name, size, folder path, time, and optionally a
 * count and alternative name. Only count can change after construction.
 */
package com.dalsafen.duplicatecontactfixer.model;

public class BackUpFileModel {
    private String fileName;
    private String size;
    private String folderPath;
    private String fileTime;
    private String count;
    private String altName;

    /**
     * Leaves count and altName null, so getCount and getAltName return null for objects built this
     * way.
     */
    public BackUpFileModel(String fileName, String size, String folderPath, String fileTime) {
        this.fileName = fileName;
        this.size = size;
        this.folderPath = folderPath;
        this.fileTime = fileTime;

    }

    /**
     * This is the only constructor that sets altName.
     */
    public BackUpFileModel(String altName, String fileName, String size, String count, String folderPath, String fileTime) {
        this.altName = altName;
        this.fileName = fileName;
        this.size = size;
        this.count = count;
        this.folderPath = folderPath;
        this.fileTime = fileTime;
    }

    /**
     * Sets everything except altName, which stays null.
     */
    public BackUpFileModel(String fileName, String size, String count, String folderPath, String fileTime) {
        this.fileName = fileName;
        this.size = size;
        this.count = count;
        this.folderPath = folderPath;
        this.fileTime = fileTime;
    }

    public String getAltName() {
        return altName;
    }

    public String getCount() {
        return count;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getSize() {
        return size;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
