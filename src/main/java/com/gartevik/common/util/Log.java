/*
 * Logs like android.util.Log and also appends each accepted line to a daily text file on external
 * storage. Each level method checks its level flag and LOG_SWITCH, writes to logcat, and, if
 * LOG_WRITE_TO_FILE is set, passes the line to writeLogtoFile. writeLogtoFile opens the shared
 * static writers lazily through initLogFile and then writes through bufprint. Every method that
 * touches the writers is synchronized, so lines from different threads do not interleave. close
 * releases the writers, and the next logged line opens them again.
 */
package com.gartevik.common.util;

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

/**
 * Log工具，类似android.util.Log，同时可将日志写入sdcard中的日志文件。
 */
public class Log {
	/**
	 * When false, every level method does nothing, whatever the level flags are.
	 */
	private static boolean LOG_SWITCH = true; // 日志文件总开关
	private static boolean LOG_WRITE_TO_FILE = true;// 日志写入文件开关
	private static boolean VERBOSE = false;
	private static boolean DEBUG = false;
	private static boolean INFO = false;
	private static boolean WARN = false;
	private static boolean ERROR = false;

	/**
	 * The static block turns this into level flags. With 2, all five levels are on; with 4, only
	 * INFO, WARN and ERROR would be.
	 */
	private static final int LOG_LEVEL = 2;
	/**
	 * Adding a char to a String yields the pattern "[yyyy-MM-dd HH:mm:ss.SSS]:". The brackets and
	 * colon are not pattern letters, so they print as literals. It is used only inside
	 * synchronized bufprint, which matters because SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat logSdf = new SimpleDateFormat('[' + "yyyy-MM-dd HH:mm:ss.SSS" + ']' + ':');
	/**
	 * The date is fixed when initLogFile opens the file. The same file keeps receiving lines until
	 * close forces a reopen under the current date.
	 */
	private static SimpleDateFormat logfile = new SimpleDateFormat("yyyyMMdd");
	// 日志文件在sdcard中的路径
	private static String LOG_PATH_SDCARD_DIR = "/GarteVik/Log/";
	// 日志删除文件在sdcard中的路径
	private static String LOG_PATH_SDCARD_DELDIR = "/GarteVik/LogDel/";
	// 日志文件名前缀
	private static String lOGFILENAME = "GarteVikLog";
	private static String LOG_REPORTER_EXTENSION = ".txt";
	private static Log myLog;
	private static FileWriter filerWriter;
	private static BufferedWriter bufWriter;

	static {
		// 从LOG_LEVEL起依次打开更高的级别
		switch (LOG_LEVEL) {
		// The missing breaks are intended: each case falls through and enables every higher level
		// down to ERROR.
		case 2:
			VERBOSE = true;
		case 3:
			DEBUG = true;
		case 4:
			INFO = true;
		case 5:
			WARN = true;
		case 6:
			ERROR = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Every level method follows this pattern, differing only in its flag and in the one-letter
	 * type written to the file.
	 */
	public static void v(String tag, String msg) {
		if (VERBOSE && LOG_SWITCH) {
			android.util.Log.v(tag, msg);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("V", tag, msg);
			}
		}
	}

	/**
	 * Send a {@link #VERBOSE} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void v(String tag, String msg, Throwable tr) {
		if (VERBOSE && LOG_SWITCH) {
			android.util.Log.v(tag, msg, tr);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("V", tag, msg, tr);
			}
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG && LOG_SWITCH) {
			android.util.Log.d(tag, msg);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("D", tag, msg);
			}
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUG && LOG_SWITCH) {
			android.util.Log.d(tag, msg, tr);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("D", tag, msg, tr);
			}
		}
	}

	public static void i(String tag, String msg) {
		if (INFO && LOG_SWITCH) {
			android.util.Log.i(tag, msg);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("I", tag, msg);
			}
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (INFO && LOG_SWITCH) {
			android.util.Log.i(tag, msg, tr);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("I", tag, msg, tr);
			}
		}
	}

	public static void w(String tag, String msg) {
		if (WARN && LOG_SWITCH) {
			android.util.Log.w(tag, msg);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("W", tag, msg);
			}
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (WARN && LOG_SWITCH) {
			android.util.Log.w(tag, msg, tr);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("W", tag, msg, tr);
			}
		}
	}

	public static void e(String tag, String msg) {
		if (ERROR && LOG_SWITCH) {
			android.util.Log.e(tag, msg);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("E", tag, msg);
			}
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ERROR && LOG_SWITCH) {
			android.util.Log.e(tag, msg, tr);
			if (LOG_WRITE_TO_FILE) {
				writeLogtoFile("E", tag, msg, tr);
			}
		}
	}

	/**
	 * 打开日志文件并写入日志
	 * **/
	private static void writeLogtoFile(String logtype, String tag, String text) {
		// 新建或打开日志文件
		try {
			// An IOException from writing is printed and not passed on, so logging never throws to
			// the caller.
			initLogFile();
			bufprint(logtype, tag, text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void writeLogtoFile(String logtype, String tag, String text, Throwable tr) {
		// 新建或打开日志文件
		try {
			initLogFile();
			bufprint(logtype, tag, text, tr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新建或打并初始化日志文件
	 * **/
	public static synchronized void initLogFile() {
		// The writers are opened only once. Both directories are created first so that the
		// FileWriter has a parent folder.
		if (bufWriter == null && LOG_WRITE_TO_FILE) {
			String pathName = Environment.getExternalStorageDirectory().toString() + LOG_PATH_SDCARD_DIR;
			File path = new File(pathName);
			if (!path.exists()) {
				path.mkdirs();
			}
			// 创建删除日志路径
			pathName = Environment.getExternalStorageDirectory().toString() + LOG_PATH_SDCARD_DELDIR;
			path = new File(pathName);
			if (!path.exists()) {
				path.mkdirs();
			}
			// The file name is the prefix, then the date as yyyyMMdd, then ".txt", placed under
			// the Log folder.
			File file = new File(Environment.getExternalStorageDirectory().toString() + LOG_PATH_SDCARD_DIR,
					lOGFILENAME + logfile.format(new Date()) + LOG_REPORTER_EXTENSION);

			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// Append mode keeps earlier lines from the same day. If opening fails, bufWriter
				// stays null; bufprint then skips silently and the next log call tries again.
				filerWriter = new FileWriter(file, true);
				bufWriter = new BufferedWriter(filerWriter);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 关闭文件写入流
	 * 
	 * @throws IOException
	 */
	public static synchronized void close() throws IOException {
		// Nulling both fields is what makes the next initLogFile open a fresh file.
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
	 * 写入一条日志并刷新到文件
	 * 
	 * @param text
	 * @throws IOException
	 */
	public static synchronized void bufprint(String logtype, String tag, String text) throws IOException {
		if (bufWriter == null) {
			return;
		}
		// A line reads: bracketed timestamp and colon, type letter, two spaces, tag, two spaces,
		// text. Flushing each line keeps the file current if the process dies.
		bufWriter.write(logSdf.format(new Date()) + logtype + "  " + tag + "  " + text);
		bufWriter.newLine();
		bufWriter.flush();
	}

	public static synchronized void bufprint(String logtype, String tag, String text, Throwable tr) throws IOException {
		if (bufWriter == null) {
			return;
		}
		// The stack trace follows the text after one space, so its own line breaks spread the
		// entry over several lines.
		bufWriter.write(logSdf.format(new Date()) + logtype + "  " + tag + "  " + text + " "
				+ getStackTraceString(tr));
		bufWriter.newLine();
		bufWriter.flush();
	}

	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		Throwable t = tr;
		// If any cause in the chain is an UnknownHostException, the whole trace is omitted and
		// only the message text is logged.
		while (t != null) {
			if (t instanceof UnknownHostException) {
				return "";
			}
			t = t.getCause();
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
