/*
 * Uploads a log file with device details through one lazily created instance. postLogFile turns
 * its arguments into MultiEntity parts, adds app id, signature, client and version headers, and
 * passes them to HttpRequestBase.postMultiForm. That sends one multipart POST to the upload path
 * under HttpConfig.httpDomain(). The call blocks on network I/O, and the outcome comes back in the
 * returned ResultObject rather than as an exception.
 */
package com.gartevik.android.logic;

import com.gartevik.android.utils.http.HttpRequestBase;
import com.gartevik.android.utils.http.MultiEntity;
import com.gartevik.android.utils.http.MultiEntity.EntityType;
import com.gartevik.android.utils.http.MultiEntity.PostContentType;
import com.gartevik.android.utils.http.ResultObject;
import com.gartevik.common.util.TimeExchange;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.util.MD5Util;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

public class FilePostService extends HttpRequestBase
{
	private static FilePostService instance;
	
	/**
	 * Read when the instance is constructed, so a domain change after getInstance() first runs
	 * does not reach UPLOAD_LOG_FILE.
	 */
	private final String BASE_URL = HttpConfig.httpDomain();
	
	private final String UPLOAD_LOG_FILE = BASE_URL+"/welcome/uploadlog";
	
	
	public static FilePostService getInstance()
	{
		if(instance == null)
			instance = new FilePostService();
		return instance;
	}
	
	private FilePostService()
	{
		
	}
	
	
	
	public ResultObject<String> postLogFile(String ve_sys_id, String sFilePath, String driverId, String version, String system)
	{
		ArrayList<MultiEntity> entitys = new ArrayList<MultiEntity>();
		
		entitys.add(buildEntity("ve_sys_id", ve_sys_id, PostContentType.TEXT, EntityType.BODY));
		entitys.add(buildEntity("device_id", driverId, PostContentType.TEXT, EntityType.BODY));
		entitys.add(buildEntity("ver", version, PostContentType.TEXT, EntityType.BODY));
		entitys.add(buildEntity("os", system, PostContentType.TEXT, EntityType.BODY));
		// The value is a local path; postMultiForm opens that file and sends the segment after the
		// last slash as its file name.
		entitys.add(buildEntity("file", sFilePath, PostContentType.FILE, EntityType.BODY));
		
		entitys.add(buildEntity("X-GarteVik-AppId", "YOUR_APP_ID", PostContentType.TEXT, EntityType.HEADER));
		String timeFlag = TimeExchange.DateToTimestamp(new Date());
		try {
			// signature: sha1(appId + appSecret + timestamp) + "." + timestamp
			String secret = MD5Util.sha1("YOUR_APP_ID"+"YOUR_APP_SECRET"+timeFlag)+"."+timeFlag;
			entitys.add(buildEntity("X-GarteVik-AppSecret", secret, PostContentType.TEXT, EntityType.HEADER));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		};
		entitys.add(buildEntity("X-GarteVik-AppClient", "user", PostContentType.TEXT, EntityType.HEADER));
		entitys.add(buildEntity("X-GarteVik-AppVer", "v2", PostContentType.TEXT, EntityType.HEADER));
		
		return postMultiForm(UPLOAD_LOG_FILE, entitys);
	}
	
}
