package com.seldevan.haititalk.reseller.SDK.DB;

/**
 * A row of DBHandler's products table. amounts is comma-separated, e.g. "5,10,20", and fx turns an
 * amount into the value delivered.
 */
public class Product {

    public Integer id = 0;
    public String name = null;
    public String amounts = null;
    public String countryISO = null;
    public String currency = null;
    public Double fx = 0.0;
    public Double fx_cad = 0.0;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmounts() {
        return amounts;
    }

    public void setAmounts(String amounts) {
        this.amounts = amounts;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getFx() {
        return fx;
    }

    public void setFx(Double fx) {
        this.fx = fx;
    }

    public void setFx_cad(Double fx_cad) {
        this.fx_cad = fx_cad;
    }

    /**
     * The spinners show this text and match it against the product name.
     */
    @Override
    public String toString() {
        return name;
    }
}
