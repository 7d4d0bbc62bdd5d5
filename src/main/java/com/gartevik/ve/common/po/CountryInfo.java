package com.gartevik.ve.common.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A country, stored in table country with its short name ("CN") as the primary key. zipCode is the
 * dial code digits ("86"); adapters parse it as an int. charge is the PSTN per-minute charge set
 * from /welcome/getPstn and is not stored.
 */
@DatabaseTable(tableName = "country")
public class CountryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private String shortName;
	/**
	 * Name in the UI language; CountryDAO.findByKeyword matches it with LIKE.
	 */
	@DatabaseField
	private String fullName;
	@DatabaseField
	private String zipCode;
	private String charge;

	/**
	 * For ORMLite.
	 */
	public CountryInfo() {
	}

	public CountryInfo(String fullName, String shortName, String zipCode) {
		this.fullName = fullName;
		this.shortName = shortName;
		this.zipCode = zipCode;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	/**
	 * Equality and hash use shortName alone, the primary key, so two copies of one row are equal.
	 */
	@Override
	public int hashCode() {
		return (shortName == null) ? 0 : shortName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		CountryInfo other = (CountryInfo) obj;
		return (shortName == null) ? other.shortName == null : shortName.equals(other.shortName);
	}
}
