/*
 * Sugar ORM record of one history entry; both values are kept as text, and Sugar uses the empty
 * constructor to build instances when it reads rows. The tests sort entries by this date text.
 */
package com.torrero.loadup.models;

import com.orm.SugarRecord;

/**
 * A recharge in the history: the voucher number and the date it was dialled.
 */
public class HistData extends SugarRecord {
    private String code;
    private String date;

    public HistData() {
    }

    public HistData(String code, String date) {
        this.code = code;
        this.date = date;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
