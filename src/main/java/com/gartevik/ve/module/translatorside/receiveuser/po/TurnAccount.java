/*
 * Holds one transfer account as five String fields, each read and written through a getter and
 * setter with no checks. It is Serializable, so the whole object can be written out and read back.
 */
package com.gartevik.ve.module.translatorside.receiveuser.po;

import java.io.Serializable;

/**
 * An account the translator can transfer commission to (/user/bindcardlist): receipt_id is the
 * server's id, verify is "1" when verified and "2" when not.
 */
public class TurnAccount implements Serializable {

    /**
     * Fixed here so Java serialization does not compute a value from the class shape, which would
     * change with any field change and break reading earlier copies.
     */
    private static final long serialVersionUID = 1L;

    private String receipt_id;
    private String name;
    private String card_no;
    private String icon_url;
    private String verify;

    public String getReceipt_id() {
        return receipt_id;
    }

    public void setReceipt_id(String receipt_id) {
        this.receipt_id = receipt_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }
}
