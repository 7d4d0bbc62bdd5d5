/*
 * Feeds an expandable contacts picker: each group is an MPContactsItem with a group name, and its
 * children are the contacts it holds. setContactsList replaces the group list and refreshes, and
 * the count and lookup methods index into it by group and child position. Group rows show the
 * group name. Child rows show a contact's display name, first phone number and a default photo.
 */
package com.gartevik.ve.module.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.po.MPContacts;
import com.gartevik.ve.common.po.MPContactsItem;
import com.gartevik.ve.common.po.MPPhone;
import com.gartevik.ve.common.view.ContactsImageView;

import java.util.ArrayList;
import java.util.List;

public class LocalContactsPickAdapter extends BaseExpandableListAdapter {

	/**
	 * Starts empty, so counts are zero before setContactsList is called; setContactsList keeps the
	 * caller's list itself.
	 */
	private List<MPContactsItem>  contactsList = new ArrayList<MPContactsItem>();
    private Context mContext;
    private LayoutInflater inflater;

    public LocalContactsPickAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public List<MPContactsItem> getContactsList() {
        return contactsList;
    }

    public void setContactsList(List<MPContactsItem> contactsList) {
        this.contactsList = contactsList;
        this.notifyDataSetChanged();
    }

    public int getGroupCount() {
        return contactsList.size();
    }

	public int getChildrenCount(int groupPosition) {
		return contactsList.get(groupPosition).getContactsList().size();
	}

    public Object getGroup(int groupPosition) {
        return contactsList.get(groupPosition);
    }

	public Object getChild(int groupPosition, int childPosition) {
		return contactsList.get(groupPosition).getContactsList().get(childPosition);
	}

    /**
     * Ids are always 0 and hasStableIds reports false, so the list cannot rely on ids to track
     * rows across changes.
     */
    public long getGroupId(int groupPosition) {
        return 0;
    }

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewCache holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_list_item_contacts_pick, parent, false);
            holder = new GroupViewCache();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvGroupTitle);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewCache) convertView.getTag();

        }

        MPContactsItem mpContactsItem = contactsList.get(groupPosition);
        String group = mpContactsItem.getGroupName();
        // The fullwidth comma group is shown as "#"
        if (group.equals("\uff0c")) {
            group = "#";
        }
        holder.tvName.setText(group);

        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewCache holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_list_item_contacts_pick_group, parent, false);
            holder = new ViewCache();
            holder.ivPhoto = (ContactsImageView) convertView.findViewById(R.id.ivPhoto);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvVeid = (TextView) convertView.findViewById(R.id.tvVeid);
            convertView.setTag(holder);
        } else {
            holder = (ViewCache) convertView.getTag();
        }
		// Children are cast to MPContacts, so every child of a group must be one; a null child
		// leaves the recycled views unchanged.
		MPContacts mpContacts = (MPContacts) contactsList.get(groupPosition).getContactsList().get(childPosition);
		if (mpContacts != null) {
			holder.tvName.setText(mpContacts.getDisplayName());
            holder.ivPhoto.setImageResource(R.drawable.common_login_def_photo);
            List<MPPhone> phones = mpContacts.getTelephone();
            // Only the first phone number is shown and handed to the photo view; the photo's click
            // listener is removed and it is made non-clickable.
            if (phones.size() > 0){
            	MPPhone phone = phones.get(0);
            	holder.tvVeid.setText(phone.getNumber());
            	holder.ivPhoto.setPhoneNumber(phone.getNumber());
            	holder.ivPhoto.setOnClickListener(null);
            	holder.ivPhoto.setClickable(false);
            } else {
            	holder.tvVeid.setText("");
            }

		}
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Child row views are cached in the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    static class ViewCache {
    	
        public ContactsImageView ivPhoto;
        public TextView tvName;
        public TextView tvVeid;
    }

    class GroupViewCache {
    	
        public TextView tvName;

    }

}
