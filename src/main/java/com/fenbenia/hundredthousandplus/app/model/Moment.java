/*
 * Implements Parcelable with no fields, so a Moment sent through an Intent arrives as a fresh,
 * empty instance. The platform reads the static CREATOR field to rebuild it.
 */
package com.fenbenia.hundredthousandplus.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The extra "EXTRA_MOMENT" that ReleaseBrokeNewsActivity.getMoment reads back. It carries no data.
 */
public class Moment implements Parcelable {

    public Moment() {
    }

    /**
     * Any field added later must be read here in the same order that writeToParcel writes it.
     */
    protected Moment(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Moment> CREATOR = new Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };
}
