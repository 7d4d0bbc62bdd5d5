package com.gartevik.ve.common.localphoto.bean;

import java.io.Serializable;

/**
 * A photo picked on the device; path_absolute is its file path.
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path_absolute;

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}
}
