/*
 * Holds the display data for one recording row, such as name, size, creation date and play time,
 * along with an optional database id, file path and sort key. Each constructor fills only a subset
 * of the fields. Fields it does not set keep Java defaults: 0 for the longs and null for the
 * strings. Items order themselves by their creation-date text.
 */
package com.talberen.quickrec.adapter;

/**
 * Base list item class
 *
 */
public class ListItem implements Comparable<ListItem> {

    private long id;

    private String fileName;

    private String fileSize;

    private String createDate;

    private String playTime;

    private String filePath;

    private long sortId;

    /**
     * Leaves filePath null and sortId 0.
     */
    public ListItem(long id, String fileName, String fileSize, String createDate, String playTime) {
        this.id = id;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.createDate = createDate;
        this.playTime = playTime;
    }

    /**
     * Leaves id at 0 and filePath null.
     */
    public ListItem(String fileName, String fileSize, String createDate, String playTime, long sortId) {

        this.fileName = fileName;
        this.fileSize = fileSize;
        this.createDate = createDate;
        this.playTime = playTime;
        this.sortId = sortId;
    }

    /**
     * Sets no play time, so getPlayTime returns null until setPlayTime is called; id is 0 and
     * filePath is null.
     */
    public ListItem(String fileName, String fileSize, String createDate, long sortId) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.createDate = createDate;
        this.sortId = sortId;
    }

    /**
     * The only constructor that records a file path; sortId stays 0.
     */
    public ListItem(long id, String fileName, String fileSize, String createDate, String playTime, String filePath) {
        this.id = id;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.createDate = createDate;
        this.playTime = playTime;
        this.filePath = filePath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSortId() {
        return sortId;
    }

    public void setSortId(long sort_id) {
        this.sortId = sort_id;
    }

    /**
     * Compares createDate strings character by character, so this item's createDate must be
     * non-null. The order is chronological only when dates use a fixed-width, largest-unit-first
     * text form; for example "2024-09-30" sorts before "2024-10-01".
     */
    @Override
    public int compareTo(ListItem listItem) {
        return createDate.compareTo(listItem.createDate);
    }

}
