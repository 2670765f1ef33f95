/*
 * Stand-in for the city-list library's CityInfoBean (that library is not served by any registry
 * here): a city's code and name, Parcelable so it can travel as the "cityinfo" result extra.
 */
package com.lljjcoder.style.citylist.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CityInfoBean implements Parcelable {

    private final String id;
    private final String name;

    public CityInfoBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The city code that the weather query takes, e.g. 110101. */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<CityInfoBean> CREATOR = new Creator<CityInfoBean>() {
        @Override
        public CityInfoBean createFromParcel(Parcel source) {
            return new CityInfoBean(source.readString(), source.readString());
        }

        @Override
        public CityInfoBean[] newArray(int size) {
            return new CityInfoBean[size];
        }
    };
}
