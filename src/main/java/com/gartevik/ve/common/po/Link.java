/*
 * Eight String links, each with a plain getter and setter. fastjson sets each field from the JSON
 * key of the same name, and a key missing from the reply leaves its field null.
 */
package com.gartevik.ve.common.po;

import java.io.Serializable;

/**
 * Web page links of the config ("link" in the config list), filled by fastjson by field name.
 * Each is an absolute URL opened in WebActivity.
 */
public class Link implements Serializable {

	/**
	 * Fixed so Java serialization does not derive the ID from the class shape; changing it makes
	 * copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each field name is also its JSON key, so renaming a field or its accessors stops that link
	 * from loading.
	 */
	private String about;
	private String copyright;
	private String costhistory;
	private String cs;
	private String faq;
	private String payment;
	private String privacy;
	private String terms;

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getCosthistory() {
		return costhistory;
	}

	public void setCosthistory(String costhistory) {
		this.costhistory = costhistory;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getFaq() {
		return faq;
	}

	public void setFaq(String faq) {
		this.faq = faq;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}
}
