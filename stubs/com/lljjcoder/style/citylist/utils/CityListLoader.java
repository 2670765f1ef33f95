/*
 * Stand-in for the city-list library's CityListLoader (that library is not served by any registry
 * here): loads the cities, one "code name" pair a line, from the app's asset citylist.txt.
 */
package com.lljjcoder.style.citylist.utils;

import android.content.Context;

import com.lljjcoder.style.citylist.bean.CityInfoBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CityListLoader {

    private static final CityListLoader INSTANCE = new CityListLoader();

    private final List<CityInfoBean> cities = new ArrayList<>();

    public static CityListLoader getInstance() {
        return INSTANCE;
    }

    public void loadCityData(Context context) {
        cities.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("citylist.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 2) {
                    cities.add(new CityInfoBean(fields[0], fields[1]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("citylist.txt could not be read", e);
        }
    }

    /** The cities read by the last loadCityData. */
    public List<CityInfoBean> getCityListData() {
        return cities;
    }
}
