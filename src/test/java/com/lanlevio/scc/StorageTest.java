/*
 * Checks the SQLite database that DBUtil opens, and the image, user and advert services that store
 * rows in it. Test images are read as bytes from the backend's www folder. Each service's results
 * are checked through its own getters and, where the row count matters, through a raw query on its
 * table.
 */
package com.lanlevio.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;

import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.db.AdverstService;
import com.lanlevio.scc.db.DBUtil;
import com.lanlevio.scc.db.ImageService;
import com.lanlevio.scc.db.UserService;
import com.lanlevio.scc.fragment.DrawableNavigation;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The database and its three services. */
public class StorageTest extends AppHost {

	/**
	 * Raw file bytes, as the services store them.
	 */
	static byte[] image(String name) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/backend/www/images", name));
	}

	@Test
	public void schemaHasTheThreeTables() {
		SQLiteDatabase db = DBUtil.getInstance(ApplicationController.getInstance());
		// Three rows means all three named tables exist.
		Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name in ('dbImage','user','adverst')", null);
		assertEquals(3, cursor.getCount());
		cursor.close();
	}

	@Test
	public void imageServiceAddsThenUpdatesOneRowPerType() throws Exception {
		ImageService images = new ImageService();
		assertFalse(images.hasImageInfo("naImage1"));
		assertNull(images.getImage("naImage1"));
		images.addImage(image("tab.png"), image("tab_checked.png"), "naImage1");
		// A second add for the same type replaces the first; the widths read next come from
		// logo.png, which is 48 wide, and tab_checked.png, which is 32 wide, and only one row
		// remains.
		images.addImage(image("logo.png"), image("tab_checked.png"), "naImage1");
		assertTrue(images.hasImageInfo("naImage1"));
		DrawableNavigation stored = images.getImage("naImage1");
		assertEquals(48, ((BitmapDrawable) stored.getDrawable()).getBitmap().getWidth());
		assertEquals(32, ((BitmapDrawable) stored.getDrawableChecked()).getBitmap().getWidth());
		Cursor cursor = DBUtil.getInstance(ApplicationController.getInstance()).rawQuery("select * from dbImage", null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void userServiceAddsReadsAndDeletes() throws Exception {
		UserService users = new UserService();
		// With no user row, getUserJson gives null.
		assertNull(users.getUserJson());
		users.addUser("student", "t0k3n");
		assertEquals("t0k3n", users.getUserJson().getString("strToken"));
		assertEquals("student", users.getUserJson().getString("lUserId"));
		users.delete();
		assertNull(users.getUserJson());
	}

	@Test
	public void adverstServiceKeepsOneRow() throws Exception {
		AdverstService ads = new AdverstService();
		// On an empty table, the open flag reads "false" and the image is null.
		assertEquals("false", ads.getstrIsOpenAdverst());
		assertNull(ads.getImage());
		ads.addImage(image("logo.png"), "true", "999");
		// The second add overwrites the row, so the version and the flag are those of the last
		// call and the table still holds one row.
		ads.addImage(image("tab.png"), "false", "1000");
		assertEquals("1000", ads.getstrVersion());
		assertEquals("false", ads.getstrIsOpenAdverst());
		assertNotNull(ads.getImage());
		Cursor cursor = DBUtil.getInstance(ApplicationController.getInstance()).rawQuery("select * from adverst", null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}
}
