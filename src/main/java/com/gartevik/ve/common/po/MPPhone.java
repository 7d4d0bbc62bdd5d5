package com.gartevik.ve.common.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One phone number of a phone-book contact, stored in table mp_phone. The row belongs to its
 * MPContacts through column con_id, which fills MPContacts.getPhoneList().
 */
@DatabaseTable(tableName = "mp_phone")
public class MPPhone implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Integer id;
	/**
	 * Id of the number in the device's contacts provider; MPPhoneDAO finds an existing row by it.
	 */
	@DatabaseField(columnName = "_id")
	private String _id;
	@DatabaseField
	private String number;
	/**
	 * The owning contact's contactsId, which the DAO queries filter on.
	 */
	@DatabaseField
	private String contactsId;
	@DatabaseField(foreign = true, columnName = "con_id")
	private MPContacts contacts;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getContactsId() {
		return contactsId;
	}

	public void setContactsId(String contactsId) {
		this.contactsId = contactsId;
	}

	public MPContacts getContacts() {
		return contacts;
	}

	public void setContacts(MPContacts contacts) {
		this.contacts = contacts;
	}
}
