/*
 * Represents a sub-county as a name and an id that can be passed through Android Parcels.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR rebuilds
 * instances from a Parcel.
 */
package com.valtavik.kyazanga.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SubCounty implements Parcelable {

    private String name;
    private Long id;

    /**
     * Returns the name, so any view that renders the object as text shows it.
     */
    @Override
    public String toString() {
        return name;
    }

    public SubCounty(){

    }

    /**
     * Reads name then id, matching the write order; readValue brings back a null id as null.
     */
    protected SubCounty(Parcel in) {
        name = in.readString();
        id = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<SubCounty> CREATOR = new Creator<SubCounty>() {
        @Override
        public SubCounty createFromParcel(Parcel in) {
            return new SubCounty(in);
        }

        @Override
        public SubCounty[] newArray(int size) {
            return new SubCounty[size];
        }
    };

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeValue(id);
    }

    public void setId(Long id) {
        this.id = id;

    }
}
