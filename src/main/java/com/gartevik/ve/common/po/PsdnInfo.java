package com.gartevik.ve.common.po;

/**
 * One row of the /welcome/getPstn list: the country short name and its per-minute charge. fullName
 * is filled in locally from the country table.
 */
public class PsdnInfo {

	private String country;
	private String charge;
	private String fullName;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
