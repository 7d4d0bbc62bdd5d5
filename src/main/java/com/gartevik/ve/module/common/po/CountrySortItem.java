package com.gartevik.ve.module.common.po;

/**
 * One row of the sorted country list: type 0 is a section title, 1 a letter header and 2 a
 * country. code is the dial code, charge the PSTN charge; sortId is the country's index in the
 * adapter's source list.
 */
public class CountrySortItem {

    private int type;
    private String title;
    private String charge;
    private String shortname;
    private String letter;
    private int code;
    private int sortId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }
}
