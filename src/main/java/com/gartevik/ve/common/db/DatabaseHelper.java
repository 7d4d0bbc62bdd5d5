package com.gartevik.ve.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.gartevik.common.util.Log;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.MPContacts;
import com.gartevik.ve.common.po.MPPhone;
import com.gartevik.ve.common.po.MemberSkill;
import com.gartevik.ve.common.po.Skill;
import com.gartevik.ve.common.po.Translator;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.ChatOrder;
import com.gartevik.ve.module.chat.po.ChatPhoto;
import com.gartevik.ve.module.chat.po.ChatRecord;
import com.gartevik.ve.module.chat.po.Member;
import com.gartevik.ve.module.paypal.PPOrder;
import com.gartevik.ve.module.translatorside.receiveuser.po.SystemNotification;
import com.gartevik.ve.module.userside.callTranslator.po.AliPayResult;

import java.sql.SQLException;

/**
 * The app's one SQLite database, behind every DAO. The DAOs take it from getHelper and their Dao
 * objects from the inherited getDao, which caches one Dao per class.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	private static final String DATABASE_NAME = "gartevik.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every table, one per entity. A class holding a foreign field comes after the class it points
	 * to.
	 */
	private static final Class<?>[] TABLES = { User.class, Translator.class, Skill.class,
			Member.class, MemberSkill.class, MPContacts.class, MPPhone.class, ChatOrder.class,
			ChatMessage.class, ChatPhoto.class, ChatRecord.class, Language.class,
			CountryInfo.class, SystemNotification.class, PPOrder.class, AliPayResult.class };

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * One helper per process, bound to the application context.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			Log.e(TAG, "create tables failed", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Version 1 is the only schema so far. An upgrade drops every table and creates them anew, so
	 * what was stored, chat history included, is lost with it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			Log.e(TAG, "drop tables failed", e);
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
