/*
 * Orders HistData entries by their dates, delegating to the natural ordering of getDate's result.
 */
package com.torrero.loadup.util;

import com.torrero.loadup.models.HistData;

import java.util.Comparator;

public class CustomComparator implements Comparator<HistData> {
    @Override
    public int compare(HistData o1, HistData o2) {
        return o1.getDate().compareTo(o2.getDate());
    }
}
