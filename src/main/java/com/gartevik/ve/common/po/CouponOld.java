/*
 * Serializable holder for the old coupon settings: a switch for whether coupons are enabled, kept
 * as a String, and text describing how to use them.
 */
package com.gartevik.ve.common.po;

import java.io.Serializable;

/**
 * 老版本优惠券JavaBean类
 * 
 */
public class CouponOld implements Serializable {
	public static final String COUPON_KEY = "coupon";
	private static final long serialVersionUID = -8939605758107074496L;

	private String isOpenCoupon;// 是否开启优惠券
	private String couponDesc;// 优惠券的使用方法

	public String getIsOpenCoupon() {
		return isOpenCoupon;
	}

	public void setIsOpenCoupon(String isOpenCoupon) {
		this.isOpenCoupon = isOpenCoupon;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

}
