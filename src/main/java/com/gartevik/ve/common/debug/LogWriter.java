/*
 * Appends timestamped debug lines to a per-day text file in a log folder on external storage,
 * through one shared static writer and one static instance. init creates the folder and file,
 * opens the writer in append mode and, unless release is true, creates the instance through open.
 * LogStatus writes through that instance and does nothing while it is null or release is true.
 * Each print flushes, so every line reaches the file at once.
 */
package com.gartevik.ve.common.debug;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
	
	private static String mPath;
	private static Writer mWriter;
	private static SimpleDateFormat df;
	private static LogWriter mLogWriter;
	private static final String LOG_REPORTER_PATH = "/GarteVik/Log/";
	private static final String LOG_REPORTER_EXTENSION = ".txt";
	
	public static boolean release = false;
		
	public static void init(Context ctx)
	{
		String path = Environment.getExternalStorageDirectory().toString() + LOG_REPORTER_PATH;
		File dir = new File(path);
		if(!dir.exists()) dir.mkdirs();
		
		String str_d = Environment.getExternalStorageDirectory().toString() + LOG_REPORTER_PATH;
		
		// The yyyyMMdd stamp gives one file per calendar day; a second init on the same day reuses
		// that file and appends to it, since FileWriter is opened with append true.
		File logFile = new File(str_d, "GarteVik" + "LogWriter" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + LOG_REPORTER_EXTENSION);
		if(!logFile.exists()){
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		mPath = logFile.getAbsolutePath();
		df = new SimpleDateFormat("[yy-MM-dd HH:mm:ss.SSS]: ");
		try {
			mWriter = new BufferedWriter(new FileWriter(mPath, true));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(!release){
			mLogWriter = LogWriter.open(ctx);
		}
	}
	
	private LogWriter(Context ctx){
		// mLogWriter is set before init runs so that, when init calls open from here, open returns
		// this object instead of constructing another one and recursing.
		mLogWriter = this;
		if(mWriter == null) LogWriter.init(ctx);
	}
	
	public static LogWriter open(Context ctx){
    	if(mLogWriter == null){
    		mLogWriter = new LogWriter(ctx);
    	}
		return mLogWriter;
    }
	
    public void close() throws IOException {
		if(mWriter == null) throw new IOException("Log file is not open");
		mWriter.close();
	}

    public void print(String TAG, String log) throws IOException {
    	if(mWriter == null) throw new IOException("Log file is not open");
    	mWriter.write(df.format(new Date()));
    	mWriter.write(TAG + " " + log);
    	mWriter.write("\n");
    	mWriter.flush(); 
    }
    
    public void print(Class c, String TAG, String log) throws IOException {
    	if(mWriter == null) throw new IOException("Log file is not open");
    	mWriter.write(df.format(new Date()));
    	mWriter.write(c.getSimpleName() + " " + TAG + " " );
    	mWriter.write(log);
    	mWriter.write("\n");
    	mWriter.flush(); 
    }
    
    /**
     * Catches the IOException that print raises when no writer is open, so a call in that state
     * writes nothing and returns normally.
     */
    public static void LogStatus(Class c, String TAG, String log){
    	try {
			if(!release && mLogWriter != null){
				mLogWriter.print(c, TAG, log);
			}
		} catch (IOException e) {
		}
    }
    
    public static void LogStatus(String TAG, String log){
    	try {
			if(!release && mLogWriter != null){
				mLogWriter.print(TAG, log);
			}
		} catch (IOException e) {
		}
    }
    
}
