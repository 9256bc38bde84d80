/*
 * Holds one country of the catalogue as it is stored locally and shown in spinners: name, numeric
 * code, ISO code, number mask, prefix and currency, mostly with getters and setters. The number
 * fields are boxed Integers that start at 0, and the string fields start as null.
 */
package com.seldevan.haititalk.reseller.SDK.DB;

/**
 * A row of DBHandler's countries table. The mask is a regular expression over the whole number.
 */
public class Country {

    private Integer _id = 0;
    private String _country_name = null;
    private Integer _country_numcode = 0;
    private String _country_iso = null;
    private String _country_mask = null;
    private Integer _country_prefix = 0;
    private String _country_currency = null;
    private String _last_update = null;

    public void set_id(Integer id) {
        this._id = id;
    }

    /**
     * SpinnerArrayAdapter.getPositionByCountry compares this with equals, so a match must be
     * exact, case included.
     */
    public String get_country_name() {
        return _country_name;
    }

    public void set_country_name(String country_name) {
        this._country_name = country_name;
    }

    public Integer get_country_numcode() {
        return _country_numcode;
    }

    /**
     * Topups.responseCountries fills this and the prefix with getAsInt on the reply.
     */
    public void set_country_numcode(Integer country_numcode) {
        this._country_numcode = country_numcode;
    }

    public String get_country_iso() {
        return _country_iso;
    }

    public void set_country_iso(String country_iso) {
        this._country_iso = country_iso;
    }

    public String get_country_mask() {
        return _country_mask;
    }

    public void set_country_mask(String country_mask) {
        this._country_mask = country_mask;
    }

    public Integer get_country_prefix() {
        return _country_prefix;
    }

    public void set_country_prefix(Integer country_prefix) {
        this._country_prefix = country_prefix;
    }

    public String get_country_currency() {
        return _country_currency;
    }

    public void set_country_currency(String country_currency) {
        this._country_currency = country_currency;
    }

    public String get_last_update() {
        return _last_update;
    }

    /**
     * The spinners show this text and match it against the country name.
     */
    @Override
    public String toString() {
        // Returns null while no name has been set.
        return _country_name;
    }
}
