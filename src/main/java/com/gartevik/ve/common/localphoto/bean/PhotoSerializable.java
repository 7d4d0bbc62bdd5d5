package com.gartevik.ve.common.localphoto.bean;

import java.util.List;
import java.io.Serializable;

/**
 * The photos a picker returns, under "list" in its result bundle.
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
