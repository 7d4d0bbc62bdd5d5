package com.gartevik.ve.common.po;

/**
 * One tip amount of the config's "reward_price" list: the name shown and the amount in USD as a
 * numeric String.
 */
public class Reward_price {

	private String name;
	private String amount;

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
