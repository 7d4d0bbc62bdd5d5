/*
 * Serializable pairing of one source Language with a list of target Language values, with plain
 * accessors.
 */
package com.gartevik.ve.common.po;

import java.io.Serializable;
import java.util.List;

public class ServiceLanguage implements Serializable {

	private static final long serialVersionUID = -1860503021663400248L;
	/**
	 * Null until set. The setter stores the caller's list itself, so later changes to that list
	 * show here.
	 */
	private List<Language> targetLanguage;
	private Language srcLanguage;

	public List<Language> getTargetLanguage() {
		return targetLanguage;
	}

	public void setTargetLanguage(List<Language> targetLanguage) {
		this.targetLanguage = targetLanguage;
	}

	public Language getSrcLanguage() {
		return srcLanguage;
	}

	public void setSrcLanguage(Language srcLanguage) {
		this.srcLanguage = srcLanguage;
	}
    
}
