/*
 * Two-level list: each Citys holds a province name and its City entries, so a picker walks the
 * provinces first and then getCities(), which is null if an entry has none.
 */
package com.midalio.android.fate_it.bean;

import java.util.List;

/** A province with its cities, as the bundled city list holds it. */
public class Citys {
    private String province;
    private List<City> cities;

    public String getProvince() {
        return province;
    }

    public List<City> getCities() {
        return cities;
    }

    /** One city of a province. */
    public static class City {
        private String city;

        public String getCity() {
            return city;
        }
    }
}
