/*
 * Carries an incoming call's account id, call id, remote string, display name, SIP user part and
 * background flag between components as a Parcelable. setRemote derives name and sipCallId from
 * the remote string. writeToParcel and the private Parcel constructor must keep the same field
 * order.
 */
package com.gartevik.ve.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ComingCall implements Parcelable{

	private int accountId;
	private int callId;
	private String remote;
	private String name;
	private String sipCallId;
	private boolean isFromBackground;

	public boolean isFromBackground() {
		return isFromBackground;
	}

	public void setFromBackground(boolean isFromBackground) {
		this.isFromBackground = isFromBackground;
	}

	public int getAccountId() {
		return accountId;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSipCallId() {
		return sipCallId;
	}

	public void setSipCallId(String sipCallId) {
		this.sipCallId = sipCallId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public String getRemote() {
		return remote;
	}

	/**
	 * Stores remote first. Only if it contains "<sip:" does it set sipCallId, to the text between
	 * the first ':' and the first '@'. When text comes before "<sip:" and holds two separate
	 * double quotes, name becomes the text between the first and last quote; otherwise name keeps
	 * its old value.
	 */
	public void setRemote(String remote) {
		this.remote = remote;
		if(remote!=null && remote.length()>0 && remote.contains("<sip:")){
			if(remote.indexOf("<sip:")>0){
				if(remote.indexOf("\"")>=0 && remote.indexOf("\"")<remote.lastIndexOf("\"")){
					name = remote.substring(remote.indexOf("\"")+1, remote.lastIndexOf("\""));
				}
				sipCallId = remote.substring(remote.indexOf(":")+1,remote.indexOf("@"));
			}else{
				sipCallId = remote.substring(remote.indexOf(":")+1,remote.indexOf("@"));
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(accountId);
		out.writeInt(callId);
		out.writeString(remote);
		out.writeString(name);
		out.writeString(sipCallId);
		// The boolean travels as an int, 1 or 0, and is read back as true for any nonzero value.
		out.writeInt(isFromBackground?1:0);
	}
	private ComingCall(Parcel in) {
		accountId = in.readInt();
		callId = in.readInt();
		remote = in.readString();
		name = in.readString();
		sipCallId = in.readString();
		isFromBackground = in.readInt()!=0;
    }

	public static final Parcelable.Creator<ComingCall> CREATOR
			= new Parcelable.Creator<ComingCall>() {
		public ComingCall createFromParcel(Parcel in) {
			return new ComingCall(in);
		}

		public ComingCall[] newArray(int size) {
			return new ComingCall[size];
		}
	};

	public ComingCall(){

	}

}
