package com.pelratia.gallery.data;

/**
 * One photo, video or folder of the media store.
 */
public class GalleryItem {
    public long id;
    /** DATE_ADDED of the folder's cover, while folders are collected. */
    public long tempDate;
    public int rotation;
    public int day, month, year;
    public String date;
    public String formattedDate;
    public String bucketID;
    public String bucketDisplayName;
    public boolean selected;
    public boolean isSquareImage;
}
