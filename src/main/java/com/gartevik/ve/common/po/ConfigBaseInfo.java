/*
 * Holds configuration synced from the server, set through setters: a raw fastjson config object, a
 * country array, and upgrade and version strings. Two getters build typed views on first call and
 * cache them in fields. getConfiginfoDo maps configinfo onto SynConfigInfo. getPstnPermitInfoDo
 * matches the country array against the R.array.psdn string resource to build CountryInfo entries.
 * The setters do not clear these caches, so each view shows the data present when it was first
 * built.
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
import java.util.List;

/**
 * 从服务器同步到的配置信息
 */
public class ConfigBaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	//配置信息
	private JSONObject configinfo;
	
	//国家差异化数据
	private JSONArray pstnPermitInfo;
	
	//是否必须更新
	private int ismustupgrade;

	//下载地址
	private String downloadurl;
	//验证码  
	private String verifycode     ;
	//版本名称
	private String versionname;
	//版本
	private String versions;
	//最新的更新时间
	private String updateLastTime;
	

	public JSONObject getConfiginfo() {
		return configinfo;
	}

	public void setConfiginfo(JSONObject configinfo) {
		this.configinfo = configinfo;
	}

	public JSONArray getPstnPermitInfo() {
		return pstnPermitInfo;
	}

	public void setPstnPermitInfo(JSONArray pstnPermitInfo) {
		this.pstnPermitInfo = pstnPermitInfo;
	}

	public int getIsmustupgrade() {
		return ismustupgrade;
	}

	public void setIsmustupgrade(int ismustupgrade) {
		this.ismustupgrade = ismustupgrade;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getVersions() {
		return versions;
	}

	public void setVersions(String versions) {
		this.versions = versions;
	}

	public String getUpdateLastTime() {
		return updateLastTime;
	}

	public void setUpdateLastTime(String updateLastTime) {
		this.updateLastTime = updateLastTime;
	}
	
	
	//配置信息对象
	private SynConfigInfo configinfoDo;

	/**
	 * 配置信息封装成对象
	 * @return
	 */
	public SynConfigInfo getConfiginfoDo() {
		try {
			// Round-trips through a JSON string to map the object onto SynConfigInfo; a null
			// configinfo or a parse error returns null and leaves the cache empty, so the next
			// call tries again.
			if(configinfoDo==null) configinfoDo = JSON.parseObject(configinfo.toJSONString(), SynConfigInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return configinfoDo;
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
			// Each array element is read as a string, and only its text before the first '=' is
			// used as the country key.
			List<String> configMapLis = JSON.parseArray(pstnPermitInfo.toJSONString(), String.class);
			String[] pstn ;
			List<String> psdnList = ConfigBaseInfo.getListByResID(context, R.array.psdn);
			for(String country : configMapLis){
				pstn = country.split("=");
				// split drops trailing empty parts, so an element that is just "=" gives a
				// zero-length array and is skipped; an element with no '=' keeps its whole text as
				// pstn[0].
				if(pstn.length>=1){
					for(String psdn : psdnList){
						// Resource entries are split on '|'; a trimmed, case-insensitive match on
						// the first field adds CountryInfo(second, first, third), e.g. key "xx"
						// against "XX|A|B" gives CountryInfo("A", "XX", "B").
						String[] pstn_tmp = psdn.split("\\|");
						if (pstn[0].trim().equalsIgnoreCase(pstn_tmp[0].trim())) {
							// Every matching resource entry is added, so repeated keys in the
							// array or the resource give repeated CountryInfo entries.
							pstnPermitInfoDo.add(new CountryInfo(pstn_tmp[1], pstn_tmp[0], pstn_tmp[2]));
						}
					}
				}
				
			}
		}
		return pstnPermitInfoDo;
	}
	
	/**
	 * 根据资源ID（伪数组资源）得到 ARRAYLIST
	 * @param context
	 * @param resId
	 * @return
	 */
	public static ArrayList<String> getListByResID(Context context, int resId) {
		ArrayList<String> list = new ArrayList<String>();
		// Copies the string-array resource into a new mutable list; an empty resource gives an
		// empty list.
		String[] data = context.getResources().getStringArray(resId);
		if (data != null) {
			list.addAll(Arrays.asList(data));
		}

		return list;
	}

}
