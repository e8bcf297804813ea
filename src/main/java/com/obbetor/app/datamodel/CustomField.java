/*
 * Carries one title and value pair across Parcels, inside the customFields list of Ads. It has no
 * setters, so deserialization or the Parcel constructor fills the fields.
 */
package com.obbetor.app.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One filled-in custom field of an ad, shown as a title and its value.
 */
public class CustomField implements Parcelable {

    /**
     * Null stays null through the parcel because writeString keeps it.
     */
    private String title;

    private String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order (title, then value) must match the read order in the Parcel constructor.
        dest.writeString(this.title);
        dest.writeString(this.value);
    }

    public CustomField() {
    }

    protected CustomField(Parcel in) {
        this.title = in.readString();
        this.value = in.readString();
    }

    /**
     * Ads passes this to createTypedArrayList to rebuild its custom field list.
     */
    public static final Parcelable.Creator<CustomField> CREATOR = new Parcelable.Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel source) {
            return new CustomField(source);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };
}
