package com.gartevik.ve.common.po;

/**
 * One recharge package of the config's "pay_price" list: the item code sent with
 * /user/createorder, the name shown, and the price in USD as a numeric String.
 */
public class Pay_price {

	private String item_code;
	private String name;
	private String amount;

	public String getItem_code() {
		return item_code;
	}

	public void setItem_code(String item_code) {
		this.item_code = item_code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
