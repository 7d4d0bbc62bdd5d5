package com.gartevik.ve.module.common.po;

/**
 * One row of the sorted language list: type 0 is a section title, 1 a letter header and 2 a
 * language. sortId is the language's index in the adapter's source list.
 */
public class LanSortItem {

    private int type;
    private String title;
    /**
     * The native name shown under the title.
     */
    private String des;
    private String shortname;
    private String letter;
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

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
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

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }
}
