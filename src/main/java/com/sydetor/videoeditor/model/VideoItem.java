/*
 * Holds one video's id, title, path, duration, size and dimensions, and derives its file name,
 * display name and media content URI from them. Its fields go into a Parcel in a fixed order and
 * are read back in that same order. Equality checks id, duration, title and path, while the hash
 * uses only id and path, so equal items always hash equally. compareWith orders items by title.
 */
package com.sydetor.videoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Video entry keyed by its media store id, or -1 for a file the media store does not know. It is
 * Parcelable so it can travel in Intents, and it sorts by title ignoring case.
 */
public class VideoItem implements Parcelable {

    /**
     * Part of equals and hashCode; getMediaUri appends it to the video content URI.
     */
    private long id;
    private String title;
    private String path;
    /**
     * Compared in equals but left out of hashCode.
     */
    private long duration;
    private long size;
    private int width;
    private int height;

    public VideoItem(long id, String title, String path, long duration, long size, int width, int height) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected VideoItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.path = in.readString();
        this.duration = in.readLong();
        this.size = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public long getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * The path is part of equals and hashCode, so an item stored in a HashSet or used as a HashMap
     * key must be taken out before this call and put back after it.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return this.duration;
    }

    public long getSize() {
        return this.size;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * The file name with its extension.
     */
    public String getName() {
        // File.getName keeps the part after the last separator, so "/movies/clip.mp4" gives
        // "clip.mp4".
        return new File(this.path).getName();
    }

    /**
     * The file name without its extension.
     */
    public String getDisplayName() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        // The dot must be past index 0, so ".hidden" stays whole. "clip.final.mp4" gives
        // "clip.final", and a name with no dot is returned unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getMediaUri() {
        // For id 42 this gives ".../video/media/42".
        return "content://media/external/video/media/" + this.id;
    }

    /**
     * Both titles must be non-null, or this throws NullPointerException.
     */
    public int compareWith(VideoItem other) {
        return this.title.compareToIgnoreCase(other.title);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VideoItem item = (VideoItem) o;
        // Size, width and height are ignored, so two items that differ only in those are equal.
        return this.id == item.id && this.duration == item.duration
                && (this.title == null ? item.title == null : this.title.equals(item.title))
                && (this.path == null ? item.path == null : this.path.equals(item.path));
    }

    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its halves, then mixes in the path hash. For
        // example, id 5 with a null path gives 5 * 31 = 155.
        return (int) (this.id ^ (this.id >>> 32)) * 31 + (this.path != null ? this.path.hashCode() : 0);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes a long, two strings, two longs and two ints; the Parcel constructor must read them in
     * this exact order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeLong(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Parcel readers look up this static field by name; newArray returns an array of nulls for the
     * framework to fill.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        public VideoItem createFromParcel(Parcel parcel) {
            return new VideoItem(parcel);
        }

        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
