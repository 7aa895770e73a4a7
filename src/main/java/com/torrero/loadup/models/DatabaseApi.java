/*
 * Gives the app one place to insert, look up by id, list, update and delete four kinds of stored
 * record: USSD codes, history, stats and wallet entries. Each method goes straight to static
 * lookups or to save() and delete() on the model class, so the class keeps no cache, and separate
 * instances, such as the one HistoryFragment creates, see the same data. Lookups take an int id
 * and return the model object, and list methods return the rows of one table.
 */
package com.torrero.loadup.models;

import java.util.List;

/**
 * API for local database interface
 */


public class DatabaseApi {
    /**
     * Hold only the record most recently built by the matching add method; no method reads them
     * back.
     */
    private UssdData ussdData;
    private HistData histData;
    private StatsData statsData;
    private WalletData walletData;


    /**
     * Data insertions
     */

    public void addUssd(String cd, String nm, String wCam) {
        ussdData = new UssdData(cd, nm, wCam);
        ussdData.save();
    }

    /**
     * Saves the caller's object as given, without building a new one or touching the ussdData
     * field.
     */
    public void addUssd(UssdData data) {
        data.save();
    }

    public void addHistData(String cd, String date) {
        histData = new HistData(cd, date);
        histData.save();
    }

    public void addStats(String nm, String val) {
        statsData = new StatsData(nm, val);
        statsData.save();
    }

    public void addToWallet(String cd, String status) {
        walletData = new WalletData(cd, status);
        walletData.save();
    }


    /**
     * Single data retrieval
     * Returns data for a selected id
     */

    public UssdData getUssdData(int id) {
        return UssdData.findById(UssdData.class, id);
    }

    public HistData getHistData(int id) {
        return HistData.findById(HistData.class, id);
    }

    public StatsData getStatsData(int id) {
        return StatsData.findById(StatsData.class, id);
    }

    public WalletData getWalletData(int id) {
        return WalletData.findById(WalletData.class, id);
    }


    /**
     * Deletion API
     * Deletes data based on index id
     */

    public void deleteUssdData(int id) {
        // The first two entries are never deleted
        if (id == 1 || id == 2) {

        } else {
            // Ids other than 1 and 2 are looked up and deleted; deleteAllUssdData below still
            // clears those two rows.
            UssdData.findById(UssdData.class, id).delete();
        }
    }

    public void deleteHistData(int id) {
        HistData.findById(HistData.class, id).delete();
    }

    public void deleteStatsData(int id) {
        StatsData.findById(StatsData.class, id).delete();
    }

    public void deleteWalletData(int id) {
        // Any exception from the lookup or delete is printed and swallowed, so callers always see
        // a normal return.
        try {
            WalletData.findById(WalletData.class, id).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Data Updates based on the index id
     */
    public void updateUssdData(int Id, String code, String name, String withCam) {
        try {
            // Any exception here is swallowed, including one from the lookup or save, and the call
            // then returns normally.
            UssdData ussdData = UssdData.findById(UssdData.class, Id);
            ussdData.setCode(code);
            ussdData.setName(name);
            ussdData.setWithCam(withCam);

            ussdData.save();
        } catch (Exception ex) {

        }

    }

    public void updateHistData(int Id, String code, String date) {
        // Unlike updateUssdData there is no catch here, so a failure in the lookup or save reaches
        // the caller.
        HistData histData = HistData.findById(HistData.class, Id);
        histData.setCode(code);
        histData.setDate(date);
        histData.save();
    }

    public void updateWalletData(int Id, String status) {
        WalletData walletData = WalletData.findById(WalletData.class, Id);
        walletData.setStatus(status);
        walletData.save();
    }

    /**
     * List retrieval
     */
    public List<UssdData> getUssdData() {
        return UssdData.listAll(UssdData.class);
    }

    /**
     * HistoryFragment reverses the returned list in place to show the newest entries first.
     */
    public List<HistData> getHistData() {
        return HistData.listAll(HistData.class);
    }

    public List<StatsData> getStatsData() {
        return StatsData.listAll(StatsData.class);
    }

    public List<WalletData> getWalletData() {
        return WalletData.listAll(WalletData.class);
    }

    /**
     * Table clear
     */
    public void deleteAllUssdData() {
        // Clears the whole table, including ids 1 and 2, which deleteUssdData keeps.
        UssdData.deleteAll(UssdData.class);
    }

    public void deletAllHistData() {
        HistData.deleteAll(HistData.class);
    }

    public void deletAllStatsData() {
        StatsData.deleteAll(StatsData.class);
    }

    public void deleteAllWalletData() {
        WalletData.deleteAll(WalletData.class);
    }
}
