/*
 * Carries a page's title, description, first image URL, host, URL and image URL list as public
 * fields, and lets Android pass them between components as a Parcelable.
 */
package com.syvitia.app.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HtmlBean implements Parcelable {
    public String title;          //标题
    public String desc;           //描述
    public java.lang.String firstImgURL;
    public java.lang.String host;
    public java.lang.String url;
    public java.util.List<String> imgUrlList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.firstImgURL);
        dest.writeString(this.host);
        dest.writeString(this.url);
        dest.writeStringList(this.imgUrlList);
    }

    public HtmlBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering only one side
     * shifts every later value into the wrong field.
     */
    protected HtmlBean(Parcel in) {
        this.title = in.readString();
        this.desc = in.readString();
        this.firstImgURL = in.readString();
        this.host = in.readString();
        this.url = in.readString();
        // Pairs with writeStringList, and a null list written there comes back as null.
        this.imgUrlList = in.createStringArrayList();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild HtmlBean objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<HtmlBean> CREATOR = new Parcelable.Creator<HtmlBean>() {
        @Override
        public HtmlBean createFromParcel(Parcel source) {
            return new HtmlBean(source);
        }

        @Override
        public HtmlBean[] newArray(int size) {
            return new HtmlBean[size];
        }
    };
}
