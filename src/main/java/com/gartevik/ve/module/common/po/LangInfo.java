/*
 * Serializable holder for one lesson's call cost, IM cost and grade, all kept as unparsed strings.
 * It is built either empty for the setters or filled at once by the three-argument constructor.
 */
package com.gartevik.ve.module.common.po;

import java.io.Serializable;

/**
 * 两种语言之间的语言方向、费用等的封装类型。
 *
 */
public class LangInfo implements Serializable {
    /**
     * Fixed so that instances serialized earlier keep deserializing while the fields stay the
     * same.
     */
    private static final long serialVersionUID = 4495651454327048794L;
    private String call_cost;//Lesson call cost (0.1yuan/min)/(0.1$/min)
    private String im_cost; //Lesson im cost (0.1yuan/min)/(0.1$/min)
    private String grade;//lesson grade

    public LangInfo() {
    }

    public LangInfo(String call_cost, String im_cost, String grade) {
        this.call_cost = call_cost;
        this.im_cost = im_cost;
        this.grade = grade;
    }

    public String getCall_cost() {
        return call_cost;
    }

    public void setCall_cost(String call_cost) {

        this.call_cost = call_cost;
    }

    public String getIm_cost() {
        return im_cost;

    }

    public void setIm_cost(String im_cost) {
        this.im_cost = im_cost;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
