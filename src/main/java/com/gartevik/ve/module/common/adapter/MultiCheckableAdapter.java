/*
 * Base adapter that records which row positions are checked and reports changes from row check
 * boxes. Subclasses supply the rows and bind each CompoundButton with its position as an Integer
 * tag and this adapter as its listener. onCheckedChanged then adds or removes that position and
 * notifies the OnItemCheckedListener. checkAll, uncheckAll and switchCheckMode all work on the
 * same position list.
 */
package com.gartevik.ve.module.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiCheckableAdapter<T> extends BaseAdapter implements ListMultiCheckable, CompoundButton.OnCheckedChangeListener{
	
	protected boolean checkMode = false;
	protected List<T> dataList = new ArrayList<T>();
	protected List<Integer> mCheckedList = new ArrayList<Integer>();
    private OnItemCheckedListener onItemCheckedListener;
	
    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
	public Object getItem(int position) {
        return position;
    }

    @Override
	public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must be the row position as an Integer, set during binding; any other tag fails
        // the cast.
        Integer position = (Integer) buttonView.getTag();
        if (isChecked) {
            addToCheckedList(position);
        } else {
        	delToCheckedList(position);
        }
        if(onItemCheckedListener != null){
        	onItemCheckedListener.onItemChecked();
        }
    }
    
    public void setOnItemCheckedListener(OnItemCheckedListener listener){
    	this.onItemCheckedListener = listener;
    }

    public void setMultiCheckMode(boolean isOn) {
        checkMode = isOn;
    }

    public boolean getMultiCheckMode() {
        return checkMode;
    }

    public boolean switchCheckMode() {
        checkMode = !checkMode;
        if (!checkMode) {
			mCheckedList.clear();
        }
        this.notifyDataSetChanged();
        return checkMode;
    }

	public void addToCheckedList(int position) {
		synchronized (mCheckedList) {
			if (!mCheckedList.contains(position)) {
				mCheckedList.add(position);
			}
		}
    }

    protected void delToCheckedList(int position) {
        synchronized (mCheckedList) {
        	// Integer.valueOf makes remove drop the matching value, not the element at that index;
        	// e.g. removing 7 from [3, 7] leaves [3].
        	mCheckedList.remove(Integer.valueOf(position));
        }
    }

	@Override
	public void checkAll() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			addToCheckedList(i);
		}
		notifyDataSetChanged();
	}

	@Override
	public void uncheckAll() {
		mCheckedList.clear();
		notifyDataSetChanged();
	}

	@Override
	public List<Integer> getCheckedPositionList() {
		// Returns the live list, not a copy, so callers see later checks, and any changes they
		// make alter the adapter's state.
		return mCheckedList;
	}
	
	public interface OnItemCheckedListener{
		public void onItemChecked();
	}
	
}
