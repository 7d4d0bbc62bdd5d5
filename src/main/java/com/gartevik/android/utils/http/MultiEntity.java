/*
 * One item of a multipart post: entityType chooses header or body, contentType chooses text field
 * or file path.
 */
package com.gartevik.android.utils.http;

public class MultiEntity
{
	public PostContentType contentType;
	public EntityType entityType;
	public String key;
	public String value;
	
	public enum PostContentType
	{
		/**
		 * 文本
		 */
		TEXT,    
		/**
		 * 文件
		 */
		FILE
	}

	public enum EntityType
	{
		/**
		 * 头部
		 */
		HEADER,    
		/**
		 * 内容
		 */
		BODY
	}	
}
