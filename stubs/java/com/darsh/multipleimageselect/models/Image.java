/*
 * Stands in for the Image model of darsh2's MultipleImageSelect
 * (com.darsh.multipleimageselect), which no registry here serves. It keeps the library's public
 * fields, and is Parcelable so that a list of picked images can travel as an Intent extra.
 */
package com.darsh.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    public long id;
    public String name;
    /**
     * Absolute path of the image file.
     */
    public String path;
    public boolean isSelected;

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * The selection flag is not parcelled, as in the library; it reads back false.
     */
    private Image(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
    }
}
