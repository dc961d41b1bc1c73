/*
 * Stores pairs of navigation images, one normal and one checked, in dbImage keyed by a type
 * string, and reads them back as a DrawableNavigation. addImage performs an upsert: it calls
 * getImage to test whether a row exists, then inserts or updates. getImage returns null when no
 * row matches, and hasImageInfo answers the same existence question with a count. The constructor
 * has the same dependency on DBUtil and ApplicationController as the other services.
 */
package com.lanlevio.scc.db;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.fragment.DrawableNavigation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ImageService extends IntentService
{

	public static final String TAG = "ImageService";
	private SQLiteDatabase db  = null;
	public ImageService()
	{
		super("ImageService");
		db = DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		
	}
	
	public void addImage(byte[] byteImage,byte[] byteImageChecked,String strType)
	{ 
		// The existing row is decoded here only to test whether it is present: null leads to an
		// insert, and anything else leads to an update, which keeps one row per imageType.
		DrawableNavigation drawableNavigation = getImage(strType);
		if(drawableNavigation == null)
		{
			String sql="insert into dbImage(image,imageChecked,imageType)values(?,?,?)";
			
			Object[] params = new Object[]{byteImage,byteImageChecked,strType}; 
			db.execSQL(sql,params); 
		}
		else
		{
			// The parameter order matches the placeholders, so strType binds to the WHERE clause
			// and only that type's row is overwritten.
			String sql = "UPDATE dbImage SET image=? "
	                + " ,imageChecked=? "
	                + " WHERE imageType=?";
			Object[] params = new Object[]{byteImage,byteImageChecked,strType}; 
			db.execSQL(sql,params); 
			
		}
	}
	
	public DrawableNavigation getImage(String strType)
	{
		String sql="select * from dbImage where imageType=?";
		String[] params = { strType };
		Cursor cursor = db.rawQuery(sql, params);
		// The object is built before the query and replaced with null when no row matches, so a
		// null return means the type is absent.
		DrawableNavigation  drawableNavigation =new DrawableNavigation();
		if(cursor.moveToNext())
		{
			 for(int i = 0; i < cursor.getColumnCount(); i++) //遍历游标
			 {
				 String key = cursor.getColumnName(i); //取列名
				 // The two blob columns are decoded independently, each into its own field of the
				 // result.
				 if(key.equals("image"))
				 {
					 byte[] byteItem = cursor.getBlob(cursor.getColumnIndex(key));//处理图片
					 InputStream is = new ByteArrayInputStream(byteItem);
					 Drawable drawable = Drawable.createFromStream(is, "img");
					 drawableNavigation.setDrawable(drawable);
				 }
				 if(key.equals("imageChecked"))
				 {
					 byte[] byteItem = cursor.getBlob(cursor.getColumnIndex(key));//处理图片
					 InputStream is = new ByteArrayInputStream(byteItem);
					 Drawable drawableChecked = Drawable.createFromStream(is, "img");
					 drawableNavigation.setDrawableChecked(drawableChecked);
				 }
			 }
			 cursor.close();
		}
		else
		{
			drawableNavigation = null;
			cursor.close();
		}
		return drawableNavigation;
	}
	
	public boolean hasImageInfo(String strType)
	{    
		String strSQL = "select count(*) from dbImage where imageType=?";
		String[] params = { strType };
		Cursor cursor = db.rawQuery(strSQL, params);
		// count(*) always returns a single row, so nCount is simply the number of rows for this
		// type, which is 0 or 1 because of the key.
		long nCount = 0;
		if(cursor.moveToNext())
		{
			nCount = cursor.getInt(0);
		}
		cursor.close();
		return nCount > 0;
	}
}
