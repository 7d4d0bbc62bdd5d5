package com.gartevik.ve.module.paypal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A PayPal payment kept in table pp_order until the server has confirmed it. id (the PayPal
 * payment id) and state come from the "response" of PayPal's confirmation; orderno is the server's
 * order number it pays.
 */
@DatabaseTable(tableName = "pp_order")
public class PPOrder {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String state;
    @DatabaseField
    private String orderno;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }
}
