package com.gartevik.ve.common.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A language the app offers, stored in table language. Rows are filled from the app's own
 * language list, with names in the current UI language; shortName ("EN") is the primary key.
 */
@DatabaseTable(tableName = "language")
public class Language implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private String shortName;
	/**
	 * Name in the UI language; LanguageDAO.findByKeyword matches it with LIKE.
	 */
	@DatabaseField
	private String fullName;
	/**
	 * Name written in the language itself.
	 */
	@DatabaseField
	private String nativeName;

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

	public String getNativeName() {
		return nativeName;
	}

	public void setNativeName(String nativeName) {
		this.nativeName = nativeName;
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
		Language other = (Language) obj;
		return (shortName == null) ? other.shortName == null : shortName.equals(other.shortName);
	}
}
