/*
 * Holds one call's fee breakdown as plain strings: end_time, cost, partner_name, all_sec, im_cost,
 * call_cost, account_balance and reward_cost. It has only getters and setters, with no parsing or
 * arithmetic, so any caller that needs numbers must convert the text itself.
 */
package com.gartevik.ve.module.userside.callTranslator.po;

/**
 * @Des 通话费用明细
 */
public class ChatFeeDetail {
    private String end_time;
    private String cost;
    private String partner_name;
    private String all_sec;
    private String im_cost;
    private String call_cost;
    private String account_balance;
    private String reward_cost;

    /**
     * Leaves every field null until the setters fill it.
     */
    public ChatFeeDetail() {
    }

    /**
     * Takes seven of the eight fields; reward_cost stays null unless setReward_cost is called
     * afterwards.
     */
    public ChatFeeDetail(String end_time, String cost, String partner_name, String all_sec, String im_cost, String call_cost, String account_balance) {
        this.end_time = end_time;
        this.cost = cost;
        this.partner_name = partner_name;
        this.all_sec = all_sec;
        this.im_cost = im_cost;
        this.call_cost = call_cost;
        this.account_balance = account_balance;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getPartner_name() {
        return partner_name;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public String getAll_sec() {
        return all_sec;
    }

    public void setAll_sec(String all_sec) {
        this.all_sec = all_sec;
    }

    public String getIm_cost() {
        return im_cost;
    }

    public void setIm_cost(String im_cost) {
        this.im_cost = im_cost;
    }

    public String getCall_cost() {
        return call_cost;
    }

    public void setCall_cost(String call_cost) {
        this.call_cost = call_cost;
    }

    public String getAccount_balance() {
        return account_balance;
    }

    public void setAccount_balance(String account_balance) {
        this.account_balance = account_balance;
    }


    /**
     * Returns null for objects built with either constructor until setReward_cost has run.
     */
    public String getReward_cost() {
        return reward_cost;
    }

    public void setReward_cost(String reward_cost) {
        this.reward_cost = reward_cost;
    }
}
