/*
 * Wraps a single string so it can pass through an Android Parcel and be handled null-safely by the
 * static helpers.
 */
package com.syvitia.im.core.api.model.base;

import android.os.Parcel;
import android.os.Parcelable;

public class StringBuff implements Parcelable {

    public String Buff;

    /**
     * Returns null for a null wrapper, otherwise the wrapped string, which may itself be null.
     */
    public static final String getString(StringBuff s) {
        return s != null ? s.Buff : null;
    }

    /**
     * Never returns a null wrapper: a null input becomes an empty string, so getString on the
     * result gives "" rather than null.
     */
    public static final StringBuff newString(String s) {
        StringBuff result = new StringBuff();
        result.Buff = s != null ? s : "";
        return result;
    }

    @Override
    public String toString() {
        return Buff;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only Buff, and the Parcel constructor reads it back with a single readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Buff);
    }

    public static final Creator<StringBuff> CREATOR = new Creator<StringBuff>() {
        @Override
        public StringBuff createFromParcel(Parcel in) {
            return new StringBuff(in);
        }

        @Override
        public StringBuff[] newArray(int size) {
            return new StringBuff[size];
        }
    };

    public StringBuff() {
    }

    protected StringBuff(Parcel in) {
        Buff = in.readString();
    }
}
