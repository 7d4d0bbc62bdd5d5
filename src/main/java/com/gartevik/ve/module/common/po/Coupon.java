/*
 * Serializable holder for one coupon's fields. Every value is kept as a string exactly as given,
 * behind plain getters and setters that do no parsing or checking.
 */
package com.gartevik.ve.module.common.po;

import java.io.Serializable;

/**
 * 优惠券的封装类.
 */
public class Coupon implements Serializable {

    /**
     * Shared key constant; nothing in this class reads it.
     */
    public static final String COUPON_KEY = "coupon";

    /**
     * A fixed id, so coupons serialized earlier still deserialize while the field layout matches.
     * Changing it makes those stored instances fail to load.
     */
    private static final long serialVersionUID = -8939605758337074496L;

    /**
     *主键
     */
    private String coupon_id;

    /**
     * 0:折扣 1：免费通话时长
     */
    private String coupon_mode;

    /**
     * 当 mode==0,折扣，如 0.8折，此处为 8
     * 当 mode==1,时长,3分钟,单位：秒 (3 * 60)
     */
    private String coupon_amount;

    /**
     * 0 ：未使用 1：使用
     */
    private String is_use;

    /**
     * 过期时间
     * yyyyMMdd HH:mm:ss
     */
    private String expired_date;

    /**
     * 文案 10 Yuan coupon
     */
    private String desc;

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getCoupon_mode() {
        return coupon_mode;
    }

    public void setCoupon_mode(String coupon_mode) {
        this.coupon_mode = coupon_mode;
    }

    /**
     * Returned as raw text; callers must read it according to coupon_mode.
     */
    public String getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(String coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public String getIs_use() {
        return is_use;
    }

    public void setIs_use(String is_use) {
        this.is_use = is_use;
    }

    /**
     * Returned unparsed, in whatever text form setExpired_date received.
     */
    public String getExpired_date() {
        return expired_date;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
