/*
 * Outcome of a request: result on success, or exp set with a message.
 */
package com.gartevik.android.utils.http;

public class ResultObject<T>
{
	public boolean exp;
	public String message;
	public T result;
}
