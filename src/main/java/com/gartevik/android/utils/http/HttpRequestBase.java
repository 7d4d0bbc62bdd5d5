/*
 * Sends a multipart/form-data POST over HttpURLConnection for subclasses, which build MultiEntity
 * items with buildEntity and pass the list to postMultiForm. HEADER items become request headers,
 * TEXT body items become form fields, and other body items are read from disk as file parts. The
 * reply is returned as a string on HTTP 200, and every failure, bad status or exception, is folded
 * into the ResultObject instead of being thrown.
 */
package com.gartevik.android.utils.http;

import com.gartevik.android.utils.http.MultiEntity.EntityType;
import com.gartevik.android.utils.http.MultiEntity.PostContentType;
import com.gartevik.android.utils.log.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public class HttpRequestBase
{
	private String TAG = "HttpRequestBase";
	/**
	 * Generated once per instance, so every post made through the same object reuses this
	 * boundary.
	 */
	private String BOUNDARY = UUID.randomUUID().toString(); //边界标识   随机生成 	
	private String PREFIX = "--"; 
	private String LINE_END = "\r\n";
	
	protected MultiEntity buildEntity(String key, String value, PostContentType contentType, EntityType entityType)
	{
		MultiEntity entity = new MultiEntity();
		entity.contentType = contentType;
		entity.entityType = entityType;
		entity.key = key;
		entity.value = value;
		return entity;
	}
	/**
	 * Parts are written grouped, not in list order: all text fields first, then all files, then
	 * the closing delimiter. With a null list no headers or parts are written and the request goes
	 * out with an empty body.
	 */
	protected ResultObject<String> postMultiForm(String postUrl, ArrayList<MultiEntity> entitys)
	{
		ResultObject<String> resultObject = new ResultObject<String>();
		HttpURLConnection connection = null;
		DataOutputStream dataOputStream = null;
		try
		{
			Log.i(TAG,"------------ Post MultiForm Url: "+postUrl+" ------------");
			URL url = new URL(postUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setAllowUserInteraction(true);
			connection.setConnectTimeout(20000);
			connection.setDefaultUseCaches(true);
			connection.setUseCaches(true);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8"); 
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ BOUNDARY);
			
			//设置 header			
			if (entitys != null)
			{
				Log.i(TAG,"---------------- Post Header -----------------");
				// Headers must be set here, before getOutputStream() below connects, because
				// HttpURLConnection rejects setRequestProperty once connected.
				for (MultiEntity entity : entitys)
				{
					if (entity.entityType == EntityType.HEADER)
					{
						connection.setRequestProperty(entity.key, entity.value);
						Log.i(TAG,"---- Post Header: "+entity.key+" ------");
					}
				}
				Log.i(TAG,"---------------- Post Header End -----------------");
			}
				
			dataOputStream = new DataOutputStream(connection.getOutputStream());
			
			//设置 普通文本参数
			if(entitys != null)
			{
				Log.i(TAG,"---------------- Post Form -----------------");
				for(MultiEntity entity : entitys)
				{
					if(entity.entityType == EntityType.BODY && entity.contentType == PostContentType.TEXT)
					{
						dataOputStream.writeBytes(PREFIX + BOUNDARY + LINE_END);
						// writeBytes keeps only the low byte of each char, so keys and file names
						// must be ASCII; only the value is encoded as UTF-8.
						dataOputStream.writeBytes("Content-Disposition: form-data; name=\""+entity.key +"\"" + LINE_END);
						dataOputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
						dataOputStream.writeBytes("Content-Transfer-Encoding: 8bit" + LINE_END);
						dataOputStream.writeBytes(LINE_END);
						dataOputStream.write((entity.value + LINE_END).getBytes("UTF-8"));
						Log.i(TAG,"---- Post Form: "+entity.key+"= "+entity.value+" ------");
					}
				}
				Log.i(TAG,"---------------- Post Form End-----------------");
			}
			
			if (entitys != null)
			{
				Log.i(TAG,"---------------- Post File -----------------");
				int bufferSize = 512;
				byte[] buffer = new byte[bufferSize];
				for (MultiEntity entity : entitys)
				{
					// Any BODY entity that is not TEXT is treated as a file whose value is a local
					// path.
					if(entity.entityType == EntityType.BODY && entity.contentType != PostContentType.TEXT )
					{
						dataOputStream.writeBytes(PREFIX + BOUNDARY + LINE_END);
						// Takes the text after the last slash, e.g. "/sdcard/logs/app.log" gives
						// "app.log"; a value without a slash is used whole, and since split drops
						// trailing empty strings "/a/b/" gives "b".
						String[] tmpStrings = entity.value.split("/");
						String fileName = tmpStrings[tmpStrings.length-1];
						dataOputStream.writeBytes("Content-Disposition: form-data; name=\""+ entity.key + "\"; filename=\"" + fileName +"\"" + LINE_END);
						dataOputStream.writeBytes("Content-Type: application/octet-stream" + LINE_END);
						dataOputStream.writeBytes("Content-Transfer-Encoding: binary" + LINE_END + LINE_END);
						Log.i(TAG,"---- Post File: "+entity.key+"= "+fileName+" ------");
						
						//文件提交
						File imgFile = new File(entity.value);
						// A missing or unreadable file throws here, which skips the remaining
						// parts and reports the exception message through the catch below.
						FileInputStream fStream = new FileInputStream(imgFile);
						int length = -1;
						try
						{
							// Copies in 512-byte chunks, flushing after each; a 1300-byte file
							// goes out as writes of 512, 512 and 276 bytes.
							while ((length = fStream.read(buffer)) != -1)
							{
								dataOputStream.write(buffer, 0, length);
								dataOputStream.flush();
							}
						}
						finally
						{
							fStream.close();
						}
						
						dataOputStream.writeBytes(LINE_END);
						Log.i(TAG,"---- Post Byte: finish ------");

					}
				}
				
				// The closing delimiter, boundary with a trailing "--", is written after
				// the last part and ends the multipart body.
				dataOputStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
				dataOputStream.flush();
				Log.i(TAG,"---------------- Post File End -----------------");
			}
			
			int resultCode = connection.getResponseCode();
			// Only 200 counts as success; any other status, 201 or 204 included, sets exp and puts
			// the code in message, e.g. "404".
			if(resultCode==200)
			{
				Log.i(TAG,"------------ Result Code: "+resultCode+" ------------");
				InputStream is = connection.getInputStream();
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				
                int ch;  
                StringBuffer reString = new StringBuffer();  
                while ((ch = reader.read()) != -1) 
                {    
                    reString.append((char) ch);
                }  
                reader.close();
                Log.i(TAG,"------------ Result Json: "+reString.toString()+" ------------");
                resultObject.result = reString.toString();
			}else
			{
				resultObject.exp = true;
				resultObject.message = resultCode+"";
			}
			dataOputStream.close();
		}catch(Exception e)
		{
			// Any exception, from a malformed URL to a failed connection, ends here with exp set
			// and the exception's localized message.
			resultObject.exp = true;
			resultObject.message = e.getLocalizedMessage();
			Log.i(TAG,"---- Post Error: "+e.getLocalizedMessage()+" ------");
		}finally
		{
			if (dataOputStream != null)
			{
				try { dataOputStream.close(); } catch (Exception ignored) {}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		
		return resultObject;
	}
	
	public interface HttpFilePostListener
	{
		public void onDownLoadProgressUpdate(int progress);
	}
}
