/*
 * ORMLite-mapped phone-book contact stored in the mp_contacts table and owned by a User through
 * the owner_ve_sys_id foreign column. Its phone numbers can be reached two ways. phoneList is an
 * eager foreign collection that ORMLite fills when the row is read. telephone is a plain field,
 * not stored in the table, that getTelephone fills on demand through MPContactsDAO. Equality and
 * hashing use contactsId alone.
 */
package com.gartevik.ve.common.po;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gartevik.ve.VEApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：来自手机本地通讯录里的联系人
 * 
 *
 */

@DatabaseTable(tableName = "mp_contacts")
public class MPContacts implements Serializable {
	public static final String M_CONTACTS_KEY = "MPContacts";
	public static final String VE_SYS_ID = "ve_sys_id";
	public static final String OWNER_VE_SYS_ID = "owner_ve_sys_id";
	public static final String ADD_BOOK_ID = "add_book_id";
	public static final String VE_SIP_CALLID = "caller_id";

	private static final long serialVersionUID = -7088468376776861831L;
	@DatabaseField(generatedId = true)
	private Integer id;
	/**
	 * Only the owner's id is written to owner_ve_sys_id, and the DAO's per-user queries filter on
	 * this column.
	 */
	@DatabaseField(canBeNull = true, foreign = true, columnName = OWNER_VE_SYS_ID)
	private User user;// 一个联系人属于一个主用户
	@DatabaseField
	private String contactsId;
	@DatabaseField
	private String gender; // 性别
	@DatabaseField
	private String displayName; // 显示名称
	/**
	 * This is not a database column, so it starts empty on every object, including objects read
	 * from the table.
	 */
	private List<MPPhone> telephone = new ArrayList<MPPhone>(); // 电话
	@DatabaseField
	private String photoURI; // 头像
	@DatabaseField
	private String letter; // 英文排序
	@DatabaseField
	private String contactsUri;
	
	@DatabaseField
	private boolean sync; // 是否同步
	
	@DatabaseField
	private boolean isAdd = false; //是否加入通讯录
	/**
	 * ORMLite fills this when the contact is read from the database; on an object built with new
	 * it stays null.
	 */
	@ForeignCollectionField(eager = true)
	private ForeignCollection<MPPhone> phoneList;

	public List<MPPhone> getTelephone() {
		// 为空时从数据库加载该联系人的电话
		if(telephone.size() <= 0){
			// Builds a DAO from the application singleton and loads the phones whose contactsId
			// matches this contact. If none are found the list stays empty, and the next call
			// queries again.
			VEApplication mApp = VEApplication.getInstance();
			MPContactsDAO mpDao = new MPContactsDAO(mApp);
			telephone = mpDao.findAllPhone(this);
		}
		return telephone;
	}

	public void setTelephone(List<MPPhone> telephone) {
		this.telephone = telephone;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	/**
	 * This is a stored column even though it is declared among the methods; ORMLite maps fields
	 * regardless of where they are declared.
	 */
	@DatabaseField
	private boolean invited; // 是否已经邀请安装VE

	public boolean isInvited() {
		return invited;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public String getContactsId() {
		return contactsId;
	}

	public void setContactsId(String contactsId) {
		this.contactsId = contactsId;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getPhotoURI() {
		return photoURI;
	}

	public void setPhotoURI(String photoURI) {
		this.photoURI = photoURI;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ForeignCollection<MPPhone> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(ForeignCollection<MPPhone> phoneList) {
		this.phoneList = phoneList;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getContactsUri() {
		return contactsUri;
	}

	public void setContactsUri(String contactsUri) {
		this.contactsUri = contactsUri;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only contactsId feeds the hash: null gives 31*1+0 = 31, and "5" gives 31 + 53 = 84.
		result = prime * result + ((contactsId == null) ? 0 : contactsId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		MPContacts other = (MPContacts) obj;
		// Contacts with the same contactsId are equal even when their ids or owners differ, and
		// two contacts whose contactsId is null are also equal.
		if (contactsId == null) {
			if (other.contactsId != null) return false;
		} else if (!contactsId.equals(other.contactsId)) return false;
		return true;
	}

	
}
