/*
 * Holds an image URL and id that can pass between Android components as a Parcelable. Only url
 * carries Gson's @Expose, so a Gson instance set to require that annotation reads and writes url
 * and leaves id out.
 */
package com.obbetor.app.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Img implements Parcelable {

    @Expose
    private String url;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back in order, so the url-then-id order here must match the Parcel
        // constructor below.
        dest.writeString(this.url);
        dest.writeString(this.id);
    }

    public Img() {
    }

    protected Img(Parcel in) {
        this.url = in.readString();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<Img> CREATOR = new Parcelable.Creator<Img>() {
        @Override
        public Img createFromParcel(Parcel source) {
            return new Img(source);
        }

        @Override
        public Img[] newArray(int size) {
            return new Img[size];
        }
    };
}
