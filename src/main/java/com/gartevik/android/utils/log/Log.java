/*
 * Mirrors each log call to android.util.Log and, while file writing is on, appends the same entry
 * to a per-day text file under the external storage directory. A static initializer sets the level
 * flags from LOG_LEVEL upward, and each of v, d, i, w and e checks its own flag plus LOG_SWITCH
 * before logging to logcat and then to the file. The two file writers are shared static state:
 * initLogFile opens them lazily on the first write, bufprint appends and flushes one entry, and
 * close() clears them so the next write opens a file named for the date at that moment.
 */
package com.gartevik.android.utils.log;

import android.os.Environment;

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
	
	/**
	 * The threshold read by the static block below; VERBOSE switches on all five level flags.
	 */
	private static final int LOG_LEVEL = android.util.Log.VERBOSE;

	private static boolean LOG_SWITCH = true;   //日志文件总开关
	private static boolean LOG_WRITE_TO_FILE = true;  //日志写入文件开关
	private static boolean VERBOSE =  false;
	private static boolean DEBUG =  false;
	private static boolean INFO =  false;
	private static boolean WARN =  false;
	private static boolean ERROR =  false;
	private static FileWriter filerWriter; //log日志流操作类
	private static BufferedWriter bufWriter; //写入文件

	/**
	 * Prefix of every file entry: a bracketed timestamp down to milliseconds and a colon, placed
	 * directly before the level letter.
	 */
	private static SimpleDateFormat logSdf = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS]:");
	/**
	 * The date is formatted only when the writer is opened. Entries keep going to that file
	 * (GarteVikLog + yyyyMMdd + .txt) until close() lets a later call open a new one.
	 */
	private static SimpleDateFormat logfile = new SimpleDateFormat("yyyyMMdd"); //log日志名，使用日期，保证一天只有一个文件

	private static String LOG_PATH_SDCARD_DIR = "/GarteVik/Log/"; //日志文件在sdcard中的路径
	private static String LOG_PATH_SDCARD_DELDIR = "/GarteVik/LogDel/"; //日志文件在sdcard中的路径
	private static String lOGFILENAME = "GarteVikLog";//日志文件名称
	private static String LOG_REPORTER_EXTENSION = ".txt";//日志文件扩展名
	private static Log myLog;

	static {
		// 从LOG_LEVEL起依次打开更高的日志级别
		switch (LOG_LEVEL) {
			// Each case falls through to the next, so a level enables itself and every higher one;
			// with LOG_LEVEL set to WARN only WARN and ERROR would be true, and a value matching
			// no case leaves all five false.
			case android.util.Log.VERBOSE:
				VERBOSE = true;
			case android.util.Log.DEBUG:
				DEBUG = true;
			case android.util.Log.INFO:
				INFO = true;
			case android.util.Log.WARN:
				WARN = true;
			case android.util.Log.ERROR:
				ERROR = true;
				break;
		}
	}

	/**
	 * Both the level flag and LOG_SWITCH must be true; the logcat call always comes before the
	 * file write, so a file failure never suppresses logcat output.
	 */
	public static void v(String tag, String msg) {
		if (VERBOSE & LOG_SWITCH) {
			android.util.Log.v(tag, msg);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("V", tag, msg);
		}
	}

	/**
	 * With a Throwable the file entry also carries the stack trace, unless its cause chain
	 * contains an UnknownHostException.
	 */
	public static void v(String tag, String msg, Throwable tr) {
		if (VERBOSE & LOG_SWITCH) {
			android.util.Log.v(tag, msg, tr);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("V", tag, msg, tr);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG & LOG_SWITCH) {
			android.util.Log.d(tag, msg);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("D", tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUG & LOG_SWITCH) {
			android.util.Log.d(tag, msg, tr);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("D", tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (INFO & LOG_SWITCH) {
			android.util.Log.i(tag, msg);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("I", tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (INFO & LOG_SWITCH) {
			android.util.Log.i(tag, msg, tr);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("I", tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (WARN & LOG_SWITCH) {
			android.util.Log.w(tag, msg);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("W", tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (WARN & LOG_SWITCH) {
			android.util.Log.w(tag, msg, tr);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("W", tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR & LOG_SWITCH) {
			android.util.Log.e(tag, msg);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("E", tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ERROR & LOG_SWITCH) {
			android.util.Log.e(tag, msg, tr);
			if (LOG_WRITE_TO_FILE)
				writeLogtoFile("E", tag, msg, tr);
		}
	}

	/**
	 * 打开日志文件并写入日志
	 * @param text 日志内容
	 * **/
	private static synchronized void writeLogtoFile(String logtype,String tag, String text) {
		// Synchronized on the class like initLogFile and close, so concurrent callers cannot
		// interleave opening, writing and closing the shared writers.
		try {
			initLogFile();
			// initLogFile leaves bufWriter null when the file cannot be opened; the entry is then
			// dropped and the next call tries to open it again.
			if (bufWriter != null)
				bufprint(logtype,tag,text);
		} catch (IOException e) {
			// Write errors are only printed; the caller never sees them.
			e.printStackTrace();
		}
	}

	/**
	 * 打开日志文件并写入日志
	 * @param text 日志内容
	 * **/
	private static synchronized void writeLogtoFile(String logtype,String tag, String text, Throwable tr) {
		try {
			initLogFile();
			if (bufWriter != null)
				bufprint(logtype,tag,text,tr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化log文件
	 * **/
	public static synchronized void initLogFile() {

		// Does nothing while a writer is already open or file writing is off, so calling it before
		// every entry costs only this check.
		if((bufWriter == null)&&(LOG_WRITE_TO_FILE)){

			String pathName = Environment.getExternalStorageDirectory().toString()+LOG_PATH_SDCARD_DIR;
			File path = new File(pathName);
			if(!path.exists()) {
				path.mkdirs();
			}
			// A second directory is created beside the log directory; nothing in this class writes
			// into it.
			String delPathName = Environment.getExternalStorageDirectory().toString()+LOG_PATH_SDCARD_DELDIR;
			File delPath = new File(delPathName);
			if(!delPath.exists()) {
				delPath.mkdirs();
			}
			// 打开log文件
			File file = new File(Environment.getExternalStorageDirectory().toString()+LOG_PATH_SDCARD_DIR, lOGFILENAME+logfile.format(new Date())+LOG_REPORTER_EXTENSION );
			if (!file.exists()) {
				try {
					// A failure here is only printed; the FileWriter below still attempts to open
					// the file.
					file.createNewFile();// 如果文件不存在，就创建该文件
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				// Append mode keeps entries from earlier runs on the same day instead of
				// truncating the file.
				filerWriter = new FileWriter(file, true);// 打开日志文件准备写入
				bufWriter = new BufferedWriter(filerWriter);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 关闭日志文件
	 * @throws IOException 
	 * **/
	public static synchronized void close() throws IOException{
		// Both fields are set back to null so that the next write makes initLogFile open a new
		// writer.
		if (filerWriter != null)
		{
			filerWriter.close();
			filerWriter = null;
		}
		if (bufWriter != null)
		{
			bufWriter.close();
			bufWriter = null;
		}
		
	}

	/**
	 * 将缓存中内存写入文件
	 * @param text 日志内容
	 * @param tag type信息
	 * @param logtype info 类型
	 * @throws IOException 
	 * **/
	public static void bufprint(String logtype,String tag, String text) throws IOException {
		// Callers must make sure bufWriter is open, as writeLogtoFile does; the entry reads
		// timestamp, level letter, two spaces, tag, two spaces, message.
		bufWriter.write(logSdf.format(new Date())+logtype+"  "+tag+"  "+text);
		bufWriter.newLine();
		// Flushing after each line puts the entry on disk at once instead of waiting for close().
		bufWriter.flush();
	}
	/**
	 * 将缓存中内存写入文件
	 * @param text 日志内容
	 * @param tag type信息
	 * @param logtype info 类型
	 * @throws IOException
	 * **/
	public static void bufprint(String logtype,String tag, String text, Throwable tr) throws IOException {
		// A printed stack trace spans several lines, so one entry can occupy many lines of the
		// file; an empty trace leaves only a trailing space.
		bufWriter.write(logSdf.format(new Date())+logtype+"  "+tag+"  "+text+" "+getStackTraceString(tr));
		bufWriter.newLine();
		bufWriter.flush();
	}
	/**
	 * 得到 堆栈信息，因UnknownHostException引起的异常返回空字符串
	 * @param tr
	 * @return
	 */
	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}

		Throwable t = tr;
		// The whole cause chain is searched, so an IOException whose cause is an
		// UnknownHostException also yields an empty string.
		while (t != null) {
			if (t instanceof UnknownHostException) {
				return "";
			}
			t = t.getCause();
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Otherwise the full trace of the outer throwable, causes included, is captured in memory
		// and returned.
		tr.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
