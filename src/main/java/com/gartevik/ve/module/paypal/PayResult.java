/*
 * Serializable holder for the server's reply to the payment check. The activity maps it from JSON
 * and reads payment_id and account_balance.
 */
package com.gartevik.ve.module.paypal;

import java.io.Serializable;

public class PayResult implements Serializable {
    private static final long serialVersionUID = -4631585201072925008L;
    private String orderno;
    private String txnid;
    /**
     * Compared with the stored PPOrder id to delete that local record once the server has checked
     * it.
     */
    private String payment_id;
    /**
     * Kept as a String and shown as-is in the header's balance text.
     */
    private String account_balance;
    private String creditsnum;
    
    public String getOrderno() {
        return orderno;
    }
    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }
    public String getTxnid() {
        return txnid;
    }
    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }
    public String getPayment_id() {
        return payment_id;
    }
    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }
    public String getAccount_balance() {
        return account_balance;
    }
    public void setAccount_balance(String account_balance) {
        this.account_balance = account_balance;
    }
    public String getCreditsnum() {
        return creditsnum;
    }
    public void setCreditsnum(String creditsnum) {
        this.creditsnum = creditsnum;
    }
}
