/*
 * Sugar ORM row for one saved USSD code and the name it is shown under. withCam is text, not a
 * boolean: the setup slide stores Airtime with "true" and Balance with "false", and editing a code
 * leaves it unchanged.
 */
package com.torrero.loadup.models;

import com.orm.SugarRecord;

/**
 * A USSD code the user keeps; withCam is "true" when the code is dialled with a scanned voucher.
 */
public class UssdData extends SugarRecord {
    private String code;
    private String name;
    private String withCam;

    public UssdData() {
    }

    public UssdData(String code, String name, String withCam) {
        this.code = code;
        this.name = name;
        this.withCam = withCam;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWithCam() {
        return withCam;
    }

    public void setWithCam(String withCam) {
        this.withCam = withCam;
    }
}
