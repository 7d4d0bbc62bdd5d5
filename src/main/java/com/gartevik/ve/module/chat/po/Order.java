/*
 * Holds one order record as eleven fields (nine strings, then two ints) and carries it between
 * components either by Java serialization or as an Android Parcel. The Parcel path is symmetric:
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order. A field added to the class must go in at
 * the same position in both methods, or every later field is read from the wrong slot.
 */
package com.gartevik.ve.module.chat.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 订单信息
 * 
 */
public class Order implements Serializable, Parcelable {

    /**
     * Fixed stream version for Java serialization; a stream written with a different value fails
     * to deserialize into this class.
     */
    private static final long serialVersionUID = 1854189926088087286L;

    private String userID;

    private String orderId;

    private String mbName;

    private String mbImage;

    private String srcLang;

    private String dstLang;

    private String nativeLan;

    private String secLan;

    private String nationality;

    private int gender;

    private int grade;

    public Order() {
    }

    /**
     * Arguments follow the field order, which is also the Parcel order; gender and grade are
     * stored as given, with no range check.
     */
    public Order(String userID, String orderId, String mbName, String mbImage, String srcLang, String dstLang,
            String nativeLan, String secLan, String nationality, int gender, int grade) {
        super();
        this.userID = userID;
        this.orderId = orderId;
        this.mbName = mbName;
        this.mbImage = mbImage;
        this.srcLang = srcLang;
        this.dstLang = dstLang;
        this.nativeLan = nativeLan;
        this.secLan = secLan;
        this.nationality = nationality;
        this.gender = gender;
        this.grade = grade;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMbName() {
        return mbName;
    }

    public void setMbName(String mbName) {
        this.mbName = mbName;
    }

    public String getMbImage() {
        return mbImage;
    }

    public void setMbImage(String mbImage) {
        this.mbImage = mbImage;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getDstLang() {
        return dstLang;
    }

    public void setDstLang(String dstLang) {
        this.dstLang = dstLang;
    }

    public String getNativeLan() {
        return nativeLan;
    }

    public void setNativeLan(String nativeLan) {
        this.nativeLan = nativeLan;
    }

    public String getSecLan() {
        return secLan;
    }

    public void setSecLan(String secLan) {
        this.secLan = secLan;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints and no file descriptors.
        return 0;
    }

    /**
     * Writes the nine strings first, then gender and grade; flags is ignored. Null strings are
     * allowed, because Parcel.writeString records null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeString(orderId);
        dest.writeString(mbName);
        dest.writeString(mbImage);
        dest.writeString(srcLang);
        dest.writeString(dstLang);
        dest.writeString(nativeLan);
        dest.writeString(secLan);
        dest.writeString(nationality);
        dest.writeInt(gender);
        dest.writeInt(grade);
    }

    /**
     * Android looks up this static field to rebuild Order objects and Order arrays from a Parcel.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Creator<Order>() {

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }

        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes: the strings userID through nationality,
     * then the two ints. For example, swapping the last two reads would put grade into gender
     * without raising any error.
     */
    private Order(Parcel in) {
        this.userID = in.readString();
        this.orderId = in.readString();
        this.mbName = in.readString();
        this.mbImage = in.readString();
        this.srcLang = in.readString();
        this.dstLang = in.readString();
        this.nativeLan = in.readString();
        this.secLan = in.readString();
        this.nationality = in.readString();
        this.gender = in.readInt();
        this.grade = in.readInt();
    }

    /**
     * Debug text only; it prints gender before nationality, unlike the field and Parcel order.
     */
    @Override
    public String toString() {
        return "Order [userID=" + userID + ", orderId=" + orderId + ", mbName=" + mbName + ", mbImage=" + mbImage
                + ", srcLang=" + srcLang + ", dstLang=" + dstLang + ", nativeLan=" + nativeLan + ", secLan=" + secLan
                + ", gender=" + gender + ", nationality=" + nationality + ", grade=" + grade + "]";
    }

}
