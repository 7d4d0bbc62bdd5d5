/*
 * Serializable holder for balance details after a payment: the balances before and after, the
 * amount, a reward amount and an integer pay mode. It only stores and returns the values, with no
 * checks.
 */
package com.gartevik.ve.module.paypal;

import java.io.Serializable;

public class QueryPayResult implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
     * this class.
     */
    private static final long serialVersionUID = -4631585201072925008L;
    private String account_balance;
    private String before_account_balance;
    private String amount;
    private String reward_amount;
    /**
     * A primitive int, so it reads 0 when never set, unlike the String fields, which stay null.
     */
    private int payMode;
    
    public String getAccount_balance() {
        return account_balance;
    }
    public void setAccount_balance(String account_balance) {
        this.account_balance = account_balance;
    }
    public String getBefore_account_balance() {
        return before_account_balance;
    }
    public void setBefore_account_balance(String before_account_balance) {
        this.before_account_balance = before_account_balance;
    }
    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public String getReward_amount() {
        return reward_amount;
    }
    public void setReward_amount(String reward_amount) {
        this.reward_amount = reward_amount;
    }
    public int getPayMode() {
        return payMode;
    }
    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }
}
