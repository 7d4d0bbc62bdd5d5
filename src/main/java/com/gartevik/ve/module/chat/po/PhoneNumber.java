/*
 * Serializable holder for a phone number with its country code and country zip, reachable both as
 * public fields and through getters and setters.
 */
package com.gartevik.ve.module.chat.po;

import java.io.Serializable;

/**
 * 手机号
 * 
 */
public class PhoneNumber implements Serializable {

    private static final long serialVersionUID = 1695537175354317735L;

    /**
     * All three fields start non-null, so a default-constructed instance never returns null from
     * its getters until a setter stores one.
     */
    public String number = "";

    public String countryZip = "";

    public String countryCode = "";

    public PhoneNumber() {

    }

    /**
     * Takes countryCode before countryZip, the reverse of the field order; passing them in field
     * order swaps the two values.
     */
    public PhoneNumber(String number, String countryCode, String countryZip) {
        super();
        this.number = number;
        this.countryZip = countryZip;
        this.countryCode = countryCode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountryZip() {
        return countryZip;
    }

    public void setCountryZip(String countryZip) {
        this.countryZip = countryZip;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

}
