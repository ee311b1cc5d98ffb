package com.lemon.faceu.common.storage.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ad a launch was made for, handed to the main page in the intent extra "ad_play": its type
 * (0 plays its effect content, 10 opens its url as a deeplink) and its url.
 */
public class AdPlayInfo implements Parcelable {
    public int type;
    public String url;

    public AdPlayInfo() {
    }

    /**
     * Reads in the order writeToParcel writes, type then url. Changing one order without the other
     * mixes up the fields.
     */
    protected AdPlayInfo(Parcel in) {
        type = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdPlayInfo> CREATOR = new Creator<AdPlayInfo>() {
        @Override
        public AdPlayInfo createFromParcel(Parcel in) {
            return new AdPlayInfo(in);
        }

        @Override
        public AdPlayInfo[] newArray(int size) {
            return new AdPlayInfo[size];
        }
    };
}
