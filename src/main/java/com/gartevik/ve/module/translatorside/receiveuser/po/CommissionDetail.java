package com.gartevik.ve.module.translatorside.receiveuser.po;

/**
 * One row of /user/partnerservlist: what the amount was for, when (Unix seconds) and the signed
 * amount in USD, all as Strings.
 */
public class CommissionDetail {

    private String desc;
    private String adddate;
    private String amount;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
