/*
 * Holds the parsed config list: raw fastjson values for service languages, language-to-country
 * pairs, prices, the country permit array and a Link, each with plain accessors. Three getters
 * build cached views on first call. One is a language map with each value list sorted, one a
 * lang-to-country map. The third is a list of CountryInfo entries made by matching the permit
 * array against the R.array.psdn resource. Only the country view can be reset, through
 * initPstnPermitInfoDo; the two maps keep what they built first.
 */
package com.gartevik.ve.common.po;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.ve.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigInfo implements Serializable {

	private static final long serialVersionUID = -8032805815449957979L;

	private JSONObject serviceLangArray;
	private HashMap<String,List<String>> serviceLangArrayDo;
	
	private JSONArray langAndCountry;
	private HashMap<String,String> langAndCountryDo;
	private JSONArray pay_price;
	private JSONArray reward_price;
	private JSONArray pstnPermitInfo;
	private Link link;

	
	public JSONObject getServiceLangArray() {
		return serviceLangArray;
	}
	public Link getLink() {
		return link;
	}
	public void setLink(Link link) {
		this.link = link;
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
	public JSONArray getPay_price() {
		return pay_price;
	}
	public void setPay_price(JSONArray pay_price) {
		this.pay_price = pay_price;
	}
	public JSONArray getReward_price() {
		return reward_price;
	}
	public void setReward_price(JSONArray reward_price) {
		this.reward_price = reward_price;
	}
	public JSONArray getPstnPermitInfo() {
		return pstnPermitInfo;
	}
	public void setPstnPermitInfo(JSONArray pstnPermitInfo) {
		this.pstnPermitInfo = pstnPermitInfo;
	}
	
	/**
	 * 配置信息封装成 HashMap
	 * @return
	 */
	public HashMap<String,List<String>> getServiceLangArrayDo(){
		if(serviceLangArrayDo==null){
			serviceLangArrayDo = new HashMap<String,List<String>>();
			// JSONObject is a Map, so the cast views the same object with list values; each value
			// has to be a list of comparable strings for the sort below.
			Map<String,List<String>> langMap = (Map<String,List<String>>) (Map) serviceLangArray;
			
			Set<Map.Entry<String,List<String>>> entris = langMap.entrySet();
			
			Iterator<Map.Entry<String,List<String>>> it = entris.iterator();
			while(it.hasNext()){
				Map.Entry<String,List<String>> entri = it.next();
				String key = entri.getKey();
				List<String> valueString = entri.getValue();
				// Sorts the list in place, and the map holds the same list objects, so the lists
				// inside serviceLangArray come out sorted as well.
				Collections.sort(valueString);
				serviceLangArrayDo.put(entri.getKey(),valueString);
			}
		}
		return serviceLangArrayDo;
	}

	
	/**
	 * 配置信息封装成 HashMap
	 * @return
	 */
	public HashMap<String,String> getLangAndCountryDo(){
		if(langAndCountryDo==null){
			langAndCountryDo = new HashMap<String,String>();
			// Each element is expected to be a JSON object with "lang" and "country" keys; a
			// missing key stores null.
			List<JSONObject> langList = (List<JSONObject>) (List) langAndCountry;
			
			JSONObject jsonObj = null;
			for(int i=0;i<langList.size();i++){
				jsonObj = langList.get(i);
				String lang = jsonObj.getString("lang");
				String country = jsonObj.getString("country");
				// A repeated lang overwrites the earlier one:
				// [{lang:en,country:US},{lang:en,country:GB}] leaves en mapped to GB.
				langAndCountryDo.put(lang,country);
			}
		}
		
		return langAndCountryDo;
	}
	
	
	
	//国家差异化数据对象
	private List<CountryInfo> pstnPermitInfoDo ;

	/**
	 * 国家差异化信息 压缩成对象
	 * @return
	 */
	public List<CountryInfo> getPstnPermitInfoDo(Context context) {
		if(pstnPermitInfoDo == null){
			pstnPermitInfoDo = new ArrayList<CountryInfo>();
			// Elements are read as strings, and the part before the first '=' is matched, trimmed
			// and ignoring case, against the first '|' field of each psdn resource entry.
			List<String> configMapLis = JSON.parseArray(pstnPermitInfo.toJSONString(), String.class);
			String[] pstn ;
			List<String> psdnList = ConfigInfo.getListByResID(context, R.array.psdn);
			for(String country : configMapLis){
				pstn = country.split("=");
				if(pstn.length>=1){
					for(String psdn : psdnList){
						String[] pstn_tmp = psdn.split("\\|");
						if (pstn[0].trim().equalsIgnoreCase(pstn_tmp[0].trim())) {
							// A match adds CountryInfo(second field, first field, third field)
							// from the resource entry; an element that is only "=" splits to
							// nothing and is skipped.
							pstnPermitInfoDo.add(new CountryInfo(pstn_tmp[1], pstn_tmp[0], pstn_tmp[2]));
						}
					}
				}
				
			}
		}
		return pstnPermitInfoDo;
	}
	
	/**
	 * 国家对象重置
	 */
	public void initPstnPermitInfoDo() {
		
			// Clears the cached country list so the next getPstnPermitInfoDo rebuilds it, for
			// example after setPstnPermitInfo.
			pstnPermitInfoDo = null;
		}
	
	/**
	 * 根据资源ID（伪数组资源）得到 ARRAYLIST
	 * @param context
	 * @param resId
	 * @return
	 */
	public static ArrayList<String> getListByResID(Context context, int resId) {
		ArrayList<String> list = new ArrayList<String>();
		// Copies the string-array resource into a new list the caller may modify; an empty
		// resource gives an empty list.
		String[] data = context.getResources().getStringArray(resId);
		if (data != null) {
			list.addAll(Arrays.asList(data));
		}

		return list;
	}

	
	
}
