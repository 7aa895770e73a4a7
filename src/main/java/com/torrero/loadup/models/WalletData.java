/*
 * Sugar ORM row for one saved voucher number. The code has no setter, so it is fixed after
 * construction, while the status text can be rewritten, as updateWalletData does.
 */
package com.torrero.loadup.models;

import com.orm.SugarRecord;

/**
 * A voucher kept in the wallet; its status holds the date it was saved.
 */
public class WalletData extends SugarRecord {
    private String code;
    private String status;

    public WalletData() {
    }

    public WalletData(String code, String status) {
        this.code = code;
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
