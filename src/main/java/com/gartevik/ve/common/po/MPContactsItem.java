package com.gartevik.ve.common.po;

import java.util.List;

/**
 * One letter group of the phone-book contacts: the group's letter and the contacts under it.
 */
public class MPContactsItem {

	private String groupName;
	private List<MPContacts> contactsList;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<MPContacts> getContactsList() {
		return contactsList;
	}

	public void setContactsList(List<MPContacts> contactsList) {
		this.contactsList = contactsList;
	}
}
