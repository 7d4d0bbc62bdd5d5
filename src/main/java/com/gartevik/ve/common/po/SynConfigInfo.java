/*
 * Carries three fastjson values and converts each into a plain HashMap on the first call to its
 * matching Do getter, then caches the result in a field. Two getters map keys to sorted string
 * lists; the third maps each lang entry to its country.
 */
package com.gartevik.ve.common.po;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SynConfigInfo implements Serializable{
	   private static final long serialVersionUID = -6834374374396401567L;
		private JSONObject callModeArray;
		private JSONObject serviceLangArray;
		/**
		 * 语言以及对应的国家
		 */
		private JSONArray langAndCountry;
		
		/**
		 * Caches filled once by the Do getters. The setters do not clear them, so a setter called
		 * after a getter leaves the cached map unchanged.
		 */
		private HashMap<String,List<String>> callModeArrayDo;
		private HashMap<String,List<String>> serviceLangArrayDo;
		private HashMap<String,String> langAndCountryDo;
		public JSONObject getCallModeArray() {
			return callModeArray;
		}
		public void setCallModeArray(JSONObject callModeArray) {
			this.callModeArray = callModeArray;
		}
		public JSONObject getServiceLangArray() {
			return serviceLangArray;
		}
		public void setServiceLangArray(JSONObject serviceLangArray) {
			this.serviceLangArray = serviceLangArray;
		}
		public JSONArray getLangAndCountry() {
			return langAndCountry;
		}
		public void setLangAndCountry(JSONArray langAndCountry) {
			this.langAndCountry = langAndCountry;
		}
		
		/**
		 * Casts callModeArray to a Map, which works because fastjson's JSONObject implements Map.
		 * Each value must be a JSON array of strings, which Collections.sort orders in place, so
		 * the list inside callModeArray is reordered too. Example: key a with [z, b] becomes a →
		 * [b, z]. A null callModeArray throws NullPointerException.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		public HashMap<String, List<String>> getCallModeArrayDo() {
			if(callModeArrayDo==null){
				callModeArrayDo = new HashMap<String, List<String>>();
				Map<String,List<String>> langMap = (Map<String, List<String>>) (Map) callModeArray;
				Set<Entry<String, List<String>>> set = langMap.entrySet();
				Iterator<Entry<String, List<String>>> it = set.iterator();
				while(it.hasNext()){
				  Entry<String, List<String>> entry = it.next();
				  String key = entry.getKey();
				  List<String> valueString = entry.getValue();
				  Collections.sort(valueString);
				  callModeArrayDo.put(entry.getKey(), valueString);
				}
			}
			return callModeArrayDo;
		}
		/**
		 * Performs the same conversion as getCallModeArrayDo, applied to serviceLangArray.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		public HashMap<String, List<String>> getServiceLangArrayDo() {
			if(serviceLangArrayDo == null){
				serviceLangArrayDo = new HashMap<String, List<String>>();
				Map<String,List<String>> langMap = (Map<String, List<String>>) (Map) serviceLangArray;
				Set<Entry<String, List<String>>> set = langMap.entrySet();
				Iterator<Entry<String, List<String>>> it = set.iterator();
				while(it.hasNext()){
				  Entry<String, List<String>> entry = it.next();
				  String key = entry.getKey();
				  List<String> valueString = entry.getValue();
				  Collections.sort(valueString);
				  serviceLangArrayDo.put(entry.getKey(), valueString);
				}
			}
			return serviceLangArrayDo;
		}
		/**
		 * Each array element must be a JSONObject; its lang string becomes the key and its country
		 * string the value. Example: [{lang:x, country:y}] gives {x=y}. A repeated lang keeps the
		 * last country, and a missing field stores null.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		public HashMap<String, String> getLangAndCountryDo() {
			if(langAndCountryDo == null){
				langAndCountryDo = new HashMap<String, String>();
				List<JSONObject> langList = (List<JSONObject>) (List) langAndCountry;
				for (int i = 0; i < langList.size(); i++) {
					JSONObject object = langList.get(i);
					String lang = object.getString("lang");
					String country = object.getString("country");
					langAndCountryDo.put(lang, country);
				}
			}
			return langAndCountryDo;
		}
}
