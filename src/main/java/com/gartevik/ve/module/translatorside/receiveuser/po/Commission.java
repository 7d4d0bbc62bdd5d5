/*
 * Holds two string amounts, an account balance and an accumulated commission total, through a
 * no-argument constructor and plain getters and setters that store values as given.
 */
package com.gartevik.ve.module.translatorside.receiveuser.po;

public class Commission {
    private String commi_balance; // 账户余额
    private String commi_history; // 累计佣金

    public Commission() {

    }

    public String getCommi_balance() {
        return commi_balance;
    }

    public void setCommi_balance(String commi_balance) {
        this.commi_balance = commi_balance;
    }

    public String getCommi_history() {
        return commi_history;
    }

    public void setCommi_history(String commi_history) {
        this.commi_history = commi_history;
    }

}
