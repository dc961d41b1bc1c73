/*
 * Stores user id and token pairs in the user table and returns the first row as a JSONObject whose
 * keys are the column names. delete clears every row. The constructor fetches the shared database
 * from DBUtil through ApplicationController.
 */
package com.lanlevio.scc.db;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlevio.scc.activity.ApplicationController;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends IntentService
{

	public static final String TAG = "UserService";
	private SQLiteDatabase db  = null;
	public UserService()
	{
		super("ImageService");
		db = DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		
	}
	
	public void addUser(String lUserId,String strToken)
	{ 
		// lUserId is the primary key, so inserting an id that already exists makes execSQL throw
		// SQLException.
		String sql="insert into user(lUserId,strToken)values(?,?)";
		
		Object[] params = new Object[]{lUserId,strToken}; 
		db.execSQL(sql,params); 
	}
	
	public JSONObject getUserJson()
	{ 
		// This stays null when the table is empty.
		JSONObject item = null;
		String sql="select * from user";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToNext())
		{
			try
			{
				item = new JSONObject();
				for(int i = 0; i < cursor.getColumnCount(); i++) 
				{
					String key = cursor.getColumnName(i); //取列名
					// Every column is read as text, and for a null column put removes the key
					// instead of storing a value.
					String value = cursor.getString(i);
					item.put(key, value);
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		cursor.close();
		return item;
	}
	
	public void delete()
	{
		String sql="delete  from user ";
		db.execSQL(sql);
	}
}
