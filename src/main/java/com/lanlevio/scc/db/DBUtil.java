/*
 * Provides a lazily built singleton SQLiteOpenHelper for "sccc.db" at schema version 2, and
 * getInstance hands out its writable database. onCreate and onUpgrade both run the same CREATE
 * TABLE IF NOT EXISTS statements for dbImage, user and adverst. As a result, an upgrade adds only
 * the tables that are missing and leaves the columns of existing tables unchanged.
 */
package com.lanlevio.scc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUtil extends SQLiteOpenHelper 
{

	/**
	 * This is built on the first getInstance call, and the context passed on later calls is
	 * ignored.
	 */
	private static DBUtil dbUtil = null;
	private static final String dbname="sccc.db";
	/**
	 * Raising this number triggers onUpgrade, which only creates the tables that do not exist yet.
	 */
	private static final int VERSION = 2;
	private DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)
	{
		super(context, name, factory, version);
	}
	 /**
	  * The chained constructors fill in defaults down to dbname and VERSION, while getInstance
	  * calls the four-argument constructor directly.
	  */
	 private DBUtil(Context context, String name, int version)  
	    {  
	        this(context, name, null, version);  
	    }  
	    private DBUtil(Context context, String name)  
	    {  
	        this(context, name, VERSION);  
	    }  
	    private DBUtil(Context context)  
	    {  
	        this(context, dbname);  
	    }  
	 
	    public static SQLiteDatabase getInstance(Context context) 
	    {  
	        if (dbUtil == null) 
	        {  
	        	dbUtil = new DBUtil(context, dbname, null, VERSION);  
	        }  
	        // The first call opens or creates the file and runs onCreate or onUpgrade as the
	        // stored version requires.
	        return dbUtil.getWritableDatabase();  
	    }  
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createZskdDB(db);
	}

	public void createZskdDB(SQLiteDatabase db)
	{

		createSCCCDb(db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		createSCCCDb(db);
	}
	
	public void createSCCCDb(SQLiteDatabase db)
	{
		
		// imageType is the primary key, so each image use has exactly one row, and ImageService's
		// update path depends on that.
		String strSQL = "CREATE TABLE IF NOT EXISTS dbImage(image BLOB,\t--图片信息\n" 
                + "imageChecked BLOB,        --图片选中\n" 
                + "imageType varchar(19),\t--图片用途\n"
				+ "PRIMARY KEY (imageType));";
		db.execSQL(strSQL);
		
		// lUserId is the key, so the table can hold only one row per user id.
		strSQL = "CREATE TABLE IF NOT EXISTS user(lUserId varchar(32),\t--用户名\n" 
                + "strToken varchar(200),        --用户token\n" 
                + "PRIMARY KEY (lUserId));";
		db.execSQL(strSQL);
		
		// This table is keyed by strVersion, but AdverstService also clears it before every
		// insert.
		strSQL = "CREATE TABLE IF NOT EXISTS adverst(image BLOB,\t--图片信息\n" 
                + "isOpenAdverst varchar(19),\t--是否显示广告页\n"
				+ "strVersion varchar(19),\t--版本号\n"
				+ "PRIMARY KEY (strVersion));";
		db.execSQL(strSQL);
	}
}
