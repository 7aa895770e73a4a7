package com.torrero.loadup.models;

import java.util.List;

/**
 * API for local database interface
 */


public class DatabaseApi {
    /**
     * Each field holds only the record built by the most recent matching add call and is replaced
     * on the next one.
     */
    private UssdData ussdData;
    private HistData histData;
    private StatsData statsData;
    private WalletData walletData;


    /**
     * Data insertions
     */

    public void addUssd(String cd, String nm, String wCam) {
        // The new record is written at once by save().
        ussdData = new UssdData(cd, nm, wCam);
        ussdData.save();
    }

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

    public void addToWallet(String cd, String bal) {
        walletData = new WalletData(cd, bal);
        walletData.save();
    }


    /**
     * Single data retrieval
     * Returns data for a selected id
     */

    public UssdData getUssdData(int quotId) {
        // The lookup goes by the row id. The delete and update methods below call straight into
        // the result.
        return UssdData.findById(UssdData.class, quotId);
    }

    public HistData getHistData(int quotId) {
        return HistData.findById(HistData.class, quotId);
    }

    public StatsData getStatsData(int quotId) {
        return StatsData.findById(StatsData.class, quotId);
    }

    public WalletData getWalletData(int quotId) {
        return WalletData.findById(WalletData.class, quotId);
    }


    /**
     * Deletion API
     * Deletes data based on index id
     */

    public void deleteUssdData(int quotId) {
        // The first two entries are never deleted
        if (quotId == 1 || quotId == 2) {

        } else {
            // Any id other than 1 or 2 is looked up and deleted. Only deleteWalletData catches a
            // failure from this step.
            UssdData.findById(UssdData.class, quotId).delete();
        }
    }

    public void deleteHistData(int quotId) {
        HistData.findById(HistData.class, quotId).delete();
    }

    public void deleteStatsData(int quotId) {
        StatsData.findById(StatsData.class, quotId).delete();
    }

    public void deleteWalletData(int quotId) {
        try {
            WalletData.findById(WalletData.class, quotId).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Data Updates based on the index id
     */
    public void updateUssdData(int Id, String bnkName, String bnkCode, String acntNo) {
        try {
            // Arguments are stored in order as code, name and withCam, whatever their names say.
            // Any exception here is swallowed, including one from the lookup or save, and the call
            // then returns normally.
            UssdData ussdData = UssdData.findById(UssdData.class, Id);
            ussdData.setCode(bnkName);
            ussdData.setName(bnkCode);
            ussdData.setWithCam(acntNo);

            ussdData.save();
        } catch (Exception ex) {

        }

    }

    public void updateHistData(int Id, String code, String date) {
        // There is no try block here, so an exception from the lookup or from save reaches the
        // caller.
        HistData histData = HistData.findById(HistData.class, Id);
        histData.setCode(code);
        histData.setDate(date);
        histData.save();
    }

    public void updateWalletData(int Id, String keyVal) {
        WalletData walletData = WalletData.findById(WalletData.class, Id);
        walletData.setStatus(keyVal);
        walletData.save();
    }

    /**
     * List retrieval
     */
    public List<UssdData> getUssdData() {
        return UssdData.listAll(UssdData.class);
    }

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
        // This clears the whole table, including ids 1 and 2, which deleteUssdData keeps.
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
