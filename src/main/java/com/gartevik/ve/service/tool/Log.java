/*
 * Static logging facade that sends each message to android.util.Log and, when file logging is on,
 * also appends it to a per-day text file on external storage. The level flags are set once in the
 * static block from LOG_LEVEL. Each public v/d/i/w/e overload checks its flag and LOG_SWITCH, then
 * calls writeLogtoFile, which opens the file through initLogFile on first use and writes one
 * timestamped line through bufprint. The writer pair is shared static state guarded by the class
 * lock, and close() releases it so that the next write reopens a file.
 */
package com.gartevik.ve.service.tool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
	
	// log level set
	private static final int LOG_LEVEL = 2;
	private static boolean LOG_SWITCH = true;
	private static boolean LOG_WRITE_TO_FILE = true;
	private static boolean VERBOSE = false;
	private static boolean DEBUG = false;
	private static boolean INFO = false;
	private static boolean WARN = false;
	private static boolean ERROR = false;
	private static Log myLog;
	private static FileWriter filerWriter;
	private static BufferedWriter bufWriter;
	// time info for each log line
	private static SimpleDateFormat logSdf = new SimpleDateFormat(
			"[yyyy-MM-dd HH:mm:ss.SSS]:");
	// date info for file name
	private static SimpleDateFormat logfile = new SimpleDateFormat("yyyyMMdd");
	//directory info for file path
	private static String LOG_PATH_SDCARD_DIR = "/GarteVik/Log/";
	// del directory info for file del path
	private static String LOG_PATH_SDCARD_DELDIR = "/GarteVik/LogDel/";
	private static String lOGFILENAME = "GarteVikLog";//file name
	private static String LOG_REPORTER_EXTENSION = ".txt"; // file extension
	
	// each level also enables all levels above it
	static {

	      // With LOG_LEVEL 2, control falls through every case, so all five flags become true. A
	      // value of 4 would set INFO, WARN and ERROR only, and any value outside 2 to 6 leaves
	      // every level off.
	      switch (LOG_LEVEL) {
         case 2:
            	VERBOSE=true;
         case 3:
        	   DEBUG=true;
         case 4:
        	   INFO=true;
         case 5:
        	   WARN=true;
         case 6:
        	 ERROR=true;
            break;

	        default: break;
	      }
	   }
	
	/**
	 * Each level method logs only when its own flag and LOG_SWITCH are both true; the file copy is
	 * written after the logcat call, with the single letter as the line's level marker.
	 */
	public static void v(String tag, String msg) {
		if (VERBOSE && LOG_SWITCH) {
			android.util.Log.v(tag, msg);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("V", tag, msg);
			}
		}
	}
	
	/**
	 * Throwable overloads pass tr to both sinks; in the file, its stack trace text is appended
	 * after the message on the same entry.
	 */
	public static void v(String tag, String msg,Throwable tr) {
		if (VERBOSE && LOG_SWITCH) {
			android.util.Log.v(tag, msg,tr);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("V", tag, msg,tr);
			}
		}
	}
	
	public static void d(String tag, String msg) {
		if (DEBUG&& LOG_SWITCH) {
			android.util.Log.d(tag, msg);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("D", tag, msg);
			}
		}
	}
	
	public static void d(String tag, String msg,Throwable tr) {
		if (DEBUG&& LOG_SWITCH) {
			android.util.Log.d(tag, msg,tr);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("D", tag, msg,tr);
			}
		}
	}
	
	public static void i(String tag, String msg) {
		if (INFO&& LOG_SWITCH) {
			android.util.Log.i(tag, msg);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("I", tag, msg);
			}
		}
	}
	
	public static void i(String tag, String msg,Throwable tr) {
		if (INFO&& LOG_SWITCH) {
			android.util.Log.i(tag, msg,tr);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("I", tag, msg,tr);
			}
		}
	}
	
	public static void w(String tag, String msg) {
		if (WARN&& LOG_SWITCH) {
			android.util.Log.w(tag, msg);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("W", tag, msg);
			}
		}
	}
	
	public static void w(String tag, String msg,Throwable tr) {
		if (WARN&& LOG_SWITCH) {
			android.util.Log.w(tag, msg,tr);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("W", tag, msg,tr);
			}
		}
	}
	
	public static void e(String tag, String msg) {
		if (ERROR&& LOG_SWITCH) {
			android.util.Log.e(tag, msg);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("E", tag, msg);
			}
		}
	}
	
	public static void e(String tag, String msg,Throwable tr) {
		if (ERROR&& LOG_SWITCH) {
			android.util.Log.e(tag, msg,tr);
			if(LOG_WRITE_TO_FILE){
				writeLogtoFile("E", tag, msg,tr);
			}
		}
	}
	
	/**
	 * 打开日志文件并写入日志
	 **/
	private static synchronized void writeLogtoFile(String logtype, String tag, String text) {// 新建或打开日志文件
		// initLogFile runs on every write but only opens the file on first use or after close();
		// if opening failed, bufWriter stays null and the line is left out of the file.
		try {
			initLogFile();
			if (bufWriter != null) {
				bufprint(logtype,tag,text);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 打开日志文件并写入日志
	 **/
	private static synchronized void writeLogtoFile(String logtype, String tag, String text,Throwable tr) {// 新建或打开日志文件
		try {
			initLogFile();
			if (bufWriter != null) {
				bufprint(logtype,tag,text,tr);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * init the log file
	 **/
	public static synchronized void initLogFile() {
		// The file is opened once and reused, so the day in its name comes from the first write
		// after start-up or after close(); later days keep appending to that same file until
		// close() is called.
		if (bufWriter == null && LOG_WRITE_TO_FILE) {
			// 建立文件写操作对象
			// 存放路径
			String pathName = android.os.Environment
					.getExternalStorageDirectory().toString()
					+ LOG_PATH_SDCARD_DIR;
			File path = new File(pathName);
			if (!path.exists()) {
				path.mkdirs();
			}
			
			String delPathName = android.os.Environment
					.getExternalStorageDirectory().toString()
					+ LOG_PATH_SDCARD_DELDIR;
			File delPath = new File(delPathName);
			if (!delPath.exists()) {
				delPath.mkdirs();
			}
			
			// 创建文件
			File file = new File(android.os.Environment
					.getExternalStorageDirectory().toString()
					+ LOG_PATH_SDCARD_DIR, lOGFILENAME + logfile.format(new Date())
					+ LOG_REPORTER_EXTENSION);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// Append mode keeps the lines already in that day's file when the file is opened
				// again.
				filerWriter = new FileWriter(file, true);
				// 建立缓冲写入对象
				bufWriter = new BufferedWriter(filerWriter);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 关闭文件
	 **/
	public static synchronized void close() throws IOException {
		// Both fields are set back to null so that a later write reopens a file, taking the
		// current date into its name.
		if (filerWriter != null) {
			filerWriter.close();
			filerWriter = null;
		}
		if (bufWriter != null) {
			bufWriter.close();
			bufWriter = null;
		}
	}
	
	/**
	 * 缓冲写入 并换行
	 **/
	public static synchronized void bufprint(String logtype, String tag, String text)
			throws IOException {
		// A line is the bracketed timestamp with its colon, the level letter, two spaces, the tag,
		// two spaces and the text; callers must have bufWriter open first.
		bufWriter.write(logSdf.format(new Date()) + logtype + "  " + tag
				+ "  " + text);
		bufWriter.newLine();
		// Flushing after each line puts it in the file at once instead of waiting for the buffer
		// to fill.
		bufWriter.flush();

	}
	
	/**
	 * 缓冲写入 send crash info and date to log
	 **/
	public static synchronized void bufprint(String logtype, String tag, String text, Throwable tr)
			throws IOException {
		// The trace string is empty for a null tr or when an UnknownHostException is in the cause
		// chain, which leaves only a trailing space after the text.
		bufWriter.write(logSdf.format(new Date()) + logtype + "  " + tag + "  "
				+ text + " " + getStackTraceString(tr));
		bufWriter.newLine();
		bufWriter.flush();

	}
	
	/**
	 * 获取crash信息
	 * 
	 * @param tr
	 *            crash info
	 * @return crash string
	 */
	public static String getStackTraceString(Throwable tr) {
		if (tr != null) {
			// any UnknownHostException in the cause chain yields an empty string
			Throwable t = tr;
			while (t != null) {
				if (t instanceof UnknownHostException) {
					return "";
				}
				t = t.getCause();
			}
			// StringWriter用来向缓冲区写入数据
			StringWriter sw = new StringWriter();
			// PrintWriter向文本输出流打印对象的格式化表示形式
			PrintWriter pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		}
		return "";
	}
	
	
	
}
