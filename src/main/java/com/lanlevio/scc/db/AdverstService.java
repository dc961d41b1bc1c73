/*
 * Keeps one advertisement record in the adverst SQLite table: an image blob, an open flag and a
 * version string. The constructor fetches the shared writable database from DBUtil through
 * ApplicationController, so that singleton must exist before an instance is built. addImage
 * replaces the record, and each getter runs a full-table select and reads only the first row it
 * returns. onHandleIntent is empty, so the methods are called directly on an instance.
 */
package com.lanlevio.scc.db;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.lanlevio.scc.activity.ApplicationController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class AdverstService extends IntentService
{

	public static final String TAG = "AdverstService";
	private SQLiteDatabase db  = null;
	public AdverstService()
	{
		super("ImageService");
		// Every instance gets the one database held by the DBUtil singleton rather than opening
		// its own.
		db = DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		
	}
	
	public void addImage(byte[] byteImage,String isOpenAdverst,String strVersion)
	{ 
		// Clearing the table first leaves at most one row, so the getters that read only the first
		// row see the latest insert.
		delete();
		String sql="insert into adverst(image,isOpenAdverst,strVersion)values(?,?,?)";
	
		Object[] params = new Object[]{byteImage,isOpenAdverst,strVersion}; 
		db.execSQL(sql,params); 
	}
	
	public Drawable getImage()
	{
		Drawable drawable = null;
		String sql="select * from adverst ";
		Cursor cursor = db.rawQuery(sql, null);
		
		// Only the first row is read, and on an empty table the drawable stays null.
		if(cursor.moveToNext())
		{
			 // Matching by column name instead of position keeps this working whatever order
			 // select * returns the columns in.
			 for(int i = 0; i < cursor.getColumnCount(); i++) //遍历游标
			 {
				 String key = cursor.getColumnName(i); //取列名
				 if(key.equals("image"))
				 {
					 byte[] byteItem = cursor.getBlob(cursor.getColumnIndex(key));//处理图片
					 InputStream is = new ByteArrayInputStream(byteItem);
					 drawable = Drawable.createFromStream(is, "img");
				 }
			 }
			 cursor.close();
		}
		else
		{
			cursor.close();
		}
		return drawable;
	}
	
	public String getstrVersion()
	{
		String strVersion = null;
		String sql="select * from adverst ";
		Cursor cursor = db.rawQuery(sql, null);
		// An empty table leaves strVersion null.
		if(cursor.moveToNext())
		{
			 for(int i = 0; i < cursor.getColumnCount(); i++) //遍历游标
			 {
				 String key = cursor.getColumnName(i); //取列名
				 if(key.equals("strVersion"))
				 {
					 strVersion = cursor.getString(cursor.getColumnIndex(key));
				 }
			 }
			 cursor.close();
		}
		else
		{
			cursor.close();
		}
			
		return strVersion;
	}
	
	public String getstrIsOpenAdverst()
	{
		String strIsOpenAdverst = null; 
		String sql="select * from adverst ";
		Cursor cursor = db.rawQuery(sql, null);
		// The first row's stored value is returned as it is, including null if that column holds
		// no value.
		if(cursor.moveToNext())
		{
			 for(int i = 0; i < cursor.getColumnCount(); i++) //遍历游标
			 {
				 String key = cursor.getColumnName(i); //取列名
				 if(key.equals("isOpenAdverst"))
				 {
					 strIsOpenAdverst = cursor.getString(cursor.getColumnIndex(key));
				 }
			 }
			 cursor.close();
		}
		else
		{
			cursor.close();
			// Only an empty table reads as "false", whereas the other getters return null for an
			// empty table.
			strIsOpenAdverst = "false";
		}
		return strIsOpenAdverst;
	}
	
	public void delete()
	{
		// With no WHERE clause this removes every row.
		String sql="delete  from adverst ";
		db.execSQL(sql);
	}
}
