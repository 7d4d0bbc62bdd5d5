/*
 * Holds one priced product as six plain String fields, set and read only through its getters and
 * setters. No field has a default or any check, so each stays null until set, and any numeric
 * value must be parsed by the caller.
 */
package com.gartevik.ve.module.paypal;

/**
 * One product of /order/price: total is the price as a numeric String in currency.
 */
public class Product {

    private String item_code;
    private String item_name;
    /**
     * Kept as text, like total, so a caller that wants a number parses it itself.
     */
    private String creditsnum;
    private String description;
    private String currency;
    private String total;

    public String getItem_code() {
        return item_code;
    }

    public void setItem_code(String item_code) {
        this.item_code = item_code;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getCreditsnum() {
        return creditsnum;
    }

    public void setCreditsnum(String creditsnum) {
        this.creditsnum = creditsnum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
