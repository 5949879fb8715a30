/*
 * Holds one audio track's id, artist, title, file path and duration, and can be passed between
 * components as a Parcelable. The id builds the media-store content URIs, the path gives the
 * display name, and natural ordering is by title ignoring case. equals and hashCode both use all
 * five fields, so equal items share a hash.
 */
package com.sydetor.videoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SoundItem implements Parcelable, Comparable {

    private String artist;
    private long duration;
    private int id;
    private String path;
    private String title;

    /**
     * Raw Comparable: other is cast without a check, so a non-SoundItem argument throws
     * ClassCastException, and a null title on either side throws NullPointerException.
     */
    public int compareTo(Object other) {
        return compareTitleIgnoreCase((SoundItem) other);
    }

    public SoundItem(int id, String artist, String title, String path, long duration) {
        this.id = id;
        this.artist = artist;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: int id, three strings, then long
     * duration. Changing one order without the other mixes up fields.
     */
    protected SoundItem(Parcel in) {
        this.id = in.readInt();
        this.artist = in.readString();
        this.title = in.readString();
        this.path = in.readString();
        this.duration = in.readLong();
    }

    public int getId() {
        return this.id;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getTitle() {
        return this.title;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * The file name without its extension.
     */
    public String getDisplayName() {
        // For path /music/song.mp3 the name is song.mp3 and the result is song. A name starting
        // with a dot, such as .nomedia, has dot 0 and is returned whole, as is a name with no dot.
        String name = new java.io.File(this.path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getAlbumArtUri() {
        return "content://media/external/audio/media/" + getId() + "/albumart";
    }

    public String getMediaUri() {
        return "content://media/external/audio/media/" + getId();
    }

    public boolean equals(Object o) {
        boolean samePath = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SoundItem item = (SoundItem) o;
        if (this.id != item.id) {
            return false;
        }
        if (this.duration != item.duration) {
            return false;
        }
        if (this.artist != null) {
            if (!this.artist.equals(item.artist)) {
                return false;
            }
        } else if (item.artist != null) {
            return false;
        }
        if (this.title != null) {
            if (!this.title.equals(item.title)) {
                return false;
            }
        } else if (item.title != null) {
            return false;
        }
        if (this.path != null) {
            samePath = this.path.equals(item.path);
        } else if (item.path != null) {
            samePath = false;
        }
        return samePath;
    }

    public int hashCode() {
        // Folds the fields in equals order with multiplier 31, counting null strings as 0. The
        // long duration is reduced to an int by XOR of its high and low 32-bit halves.
        return (((((this.id * 31) + (this.artist != null ? this.artist.hashCode() : 0)) * 31 + (this.title != null ? this.title.hashCode() : 0)) * 31 + (this.path != null ? this.path.hashCode() : 0)) * 31) + ((int) (this.duration ^ (this.duration >>> 32)));
    }

    public String toString() {
        return "SoundItem{" +
                "id=" + this.id +
                ", artist='" + this.artist + '\'' +
                ", title='" + this.title + '\'' +
                ", path='" + this.path + '\'' +
                ", duration=" + this.duration +
                '}';
    }

    /**
     * Throws NullPointerException if either title is null.
     */
    public int compareTitleIgnoreCase(SoundItem other) {
        return this.title.compareToIgnoreCase(other.title);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.artist);
        dest.writeString(this.title);
        dest.writeString(this.path);
        dest.writeLong(this.duration);
    }

    public static final Creator<SoundItem> CREATOR = new Creator<SoundItem>() {
        public SoundItem createFromParcel(Parcel parcel) {
            return new SoundItem(parcel);
        }

        public SoundItem[] newArray(int size) {
            return new SoundItem[size];
        }
    };
}
