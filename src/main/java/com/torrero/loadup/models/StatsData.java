/*
 * Sugar ORM row that pairs a statistic's name with its value, both stored as text; it has no
 * getters.
 */
package com.torrero.loadup.models;

import com.orm.SugarRecord;

/**
 * A named statistic value.
 */
public class StatsData extends SugarRecord {
    private String name;
    private String value;

    public StatsData() {
    }

    public StatsData(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
