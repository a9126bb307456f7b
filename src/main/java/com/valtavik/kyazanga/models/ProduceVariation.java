/*
 * Represents a produce variation as a name and an id that can be passed through Android Parcels.
 * The Parcel constructor reads fields in the order writeToParcel writes them, and CREATOR rebuilds
 * instances from that data.
 */
package com.valtavik.kyazanga.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProduceVariation implements Parcelable {

    private String name;
    private Integer  id;

    /**
     * Returns the name, so views that render the object as text show it.
     */
    @Override
    public String toString() {
        return name;
    }

    public ProduceVariation(){

    }

    protected ProduceVariation(Parcel in) {
        name = in.readString();
        // Reads name first, then the id value, in the order writeToParcel writes them.
        id = (Integer) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<ProduceVariation> CREATOR = new Creator<ProduceVariation>() {
        @Override
        public ProduceVariation createFromParcel(Parcel in) {
            return new ProduceVariation(in);
        }

        @Override
        public ProduceVariation[] newArray(int size) {
            return new ProduceVariation[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * The accessor pair is named for the variation id, and the Parcel code reads and writes the
     * same id field.
     */
    public Integer getVariationId() {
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

    public void setVariationId(Integer id) {
        this.id = id;

    }
}
