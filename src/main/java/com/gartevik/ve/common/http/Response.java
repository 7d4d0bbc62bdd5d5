/*
 * Holds one parsed API reply. parseResult maps JSON text onto this class through fastjson, and the
 * setters keep derived fields in step: successful follows error_code, and resultStr follows a
 * JSONObject result.
 */
package com.gartevik.ve.common.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Response  implements Serializable{
	
	
	/**
	 * Returns null when the text cannot be parsed; the exception is only printed.
	 */
	public static Response parseResult(String result){
		Response response = null;
		
		try {
			response = JSON.parseObject(result,Response.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	
	private static final long serialVersionUID = -3323614919651292127L;
	private String function;
	private String resultStr;
	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}


	public String getResultStr() {
		return resultStr;
	}

	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}

	private boolean successful;
	private Object result;
	private String error_code;
	private String error_msg;


	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object resultArr) {
		this.result = resultArr;
		
		// Only a JSONObject result updates resultStr; any other type leaves resultStr as it was.
		if(this.result instanceof JSONObject){
			JSONObject jsonObj = (JSONObject)this.result;
			this.resultStr = jsonObj.toJSONString();
		}
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
		
		//Response接口返回"error_code":0,表示成功，其他值表示失败
		if(this.error_code !=null && this.error_code.equalsIgnoreCase("0")){
			this.successful = true;
		}else{
			this.successful = false;
		}
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
	
	/**
	 * Case-insensitive comparison; a null function never matches.
	 */
	public boolean match(String webAPI){
		return (function!=null) && function.equalsIgnoreCase(webAPI);
	}


}
