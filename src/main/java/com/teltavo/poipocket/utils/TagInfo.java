/*
 * Holds a tag name and its selection flag and makes the pair Parcelable, so lists of tags can
 * travel in an Intent or Bundle.
 */
package com.teltavo.poipocket.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag and whether it is selected in a tag list.
 */
public class TagInfo implements Parcelable {
    public String Tag;
    public boolean Selected;

    public TagInfo(String tag, boolean selected) {
        Tag = tag;
        Selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Tag);
        // The boolean goes out as 1 or 0; createFromParcel reads the fields in this same order and
        // treats any non-zero value as selected.
        dest.writeInt(Selected ? 1 : 0);
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in.readString(), in.readInt() != 0);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };
}
