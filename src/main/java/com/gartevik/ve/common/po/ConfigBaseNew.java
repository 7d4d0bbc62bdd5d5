/*
 * Holds the raw config and client JSON objects and derives typed views from them on demand. Each
 * get*BaseListInfo parses its JSON into a BaseListInfo and caches it. getConfigDo and getClientDo
 * then parse that BaseListInfo's list into ConfigInfo or ClientInfo, also cached. Each setter
 * clears both caches for its side, so the views are rebuilt from the new JSON on the next get.
 * Parse failures are printed and return null without filling the cache.
 */
package com.gartevik.ve.common.po;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * config / client 整个对象
 */
public class ConfigBaseNew implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	private JSONObject config;	//config对象
	private JSONObject client;	//client对象
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public JSONObject getConfig() {
		return config;
	}
	public void setConfig(JSONObject config) {
		this.config = config;
		// Both derived views come from config, so they are dropped here and rebuilt lazily from
		// the new value.
		configBaseListInfo = null;
		configDo = null;
	}
	public JSONObject getClient() {
		return client;
	}
	public void setClient(JSONObject client) {
		this.client = client;
		clientBaseListInfo = null;
		clientDo = null;
	}
	
	
	private BaseListInfo configBaseListInfo ;	//config对象
	public BaseListInfo getConfigBaseListInfo() {
		try {
			// With config null and nothing cached, this returns null without parsing.
			if(configBaseListInfo==null&&config!=null){
				configBaseListInfo = JSON.parseObject(config.toJSONString(), BaseListInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return configBaseListInfo;
	}
	
	private BaseListInfo clientBaseListInfo;	//client对象
	public BaseListInfo getClientBaseListInfo() {
		try {
			if(clientBaseListInfo==null&&client!=null){
				clientBaseListInfo = JSON.parseObject(client.toJSONString(), BaseListInfo.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return clientBaseListInfo;
	}
	
	
	private ConfigInfo	    configDo ;
	public ConfigInfo getConfigDo() {
		
		try {
			if(configDo == null){
				// Parses only when the list serializes to more than two characters, which rules
				// out an empty "{}" or "[]"; otherwise configDo stays null and null is returned,
				// and a null list throws inside the try and also ends in null.
				if(getConfigBaseListInfo()!=null&&//是否不为空
						getConfigBaseListInfo().getList().toJSONString() !=null &&//是否有配置string
						getConfigBaseListInfo().getList().toJSONString().length()>2){//是否有配置string
				configDo = JSON.parseObject(this.getConfigBaseListInfo().getList().toJSONString(), ConfigInfo.class);
				}
			}
			return configDo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		return null;
	}
	private ClientInfo	    clientDo ;
	public ClientInfo getClientDo() {

		
		try {
			if(clientDo == null){

				// Same checks as getConfigDo, applied to the client side; the ClientInfo built
				// here is kept until setClient is called.
				if(getClientBaseListInfo()!=null&&//是否不为空
					getClientBaseListInfo().getList().toJSONString() !=null &&//是否有配置string
					getClientBaseListInfo().getList().toJSONString().length()>2){//是否有配置string

				clientDo = JSON.parseObject(this.getClientBaseListInfo().getList().toJSONString(), ClientInfo.class);
				
				}
			}
			return clientDo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
