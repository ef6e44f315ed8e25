/*
 * Creates and migrates the SQLite schema for the job and clothes tables at VERSION 3. A fresh
 * install gets every column at once plus two starter clothing rows. Older databases are brought up
 * to date in onUpgrade, which also adjusts a saved position in the default SharedPreferences.
 */
package com.sybenia.android_mallgirl.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sybenia.android_mallgirl.layer.PersonLayer;
import com.wiyun.engine.nodes.Director;

public class SQLiteHelper extends SQLiteOpenHelper {

	private static final int VERSION = 3;

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public SQLiteHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table job(id INTEGER,process1 Text,process2 Text,process3 Text)");
		db.execSQL("create table clothes(catId INTEGER,sId INTEGER,img Text,isFile INTEGER,dir Text,frame Text)");
		
		// 初始化默认服装和鞋子
		ContentValues valuesDress = new ContentValues();
		valuesDress.put("catId", PersonLayer.ID_DRESSES);
		valuesDress.put("sId", 0);
		valuesDress.put("img", "dress6");
		
		ContentValues valuesShoes = new ContentValues();
		valuesShoes.put("catId", PersonLayer.ID_SHOES);
		valuesShoes.put("sId", 0);
		valuesShoes.put("img", "default_shoes");
		
		// The two starter rows leave isFile, dir and frame empty.
		db.insert("clothes", null, valuesDress);
		db.insert("clothes", null, valuesShoes);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Case 1 has no break, so a version 1 database runs both steps in order; a version 2
		// database runs only the frame step.
		switch (oldVersion) {
			case 1 : {
				db.execSQL("ALTER TABLE clothes ADD COLUMN isFile INTEGER");
				db.execSQL("ALTER TABLE clothes ADD COLUMN dir Text");
			}
			case 2 : {
				db.execSQL("ALTER TABLE clothes ADD COLUMN frame Text");
				
				String[] imgs = new String[]{"accessory325","accessory326","accessory327","accessory328","accessory329","accessory330"};
				for (int i = 0; i < imgs.length; i++) {
					ContentValues values = new ContentValues();
					values.put("frame", "93,-55");
					// Gives the six listed images the position "93,-55", which DBManager.getPointF
					// reads as x 93, y -55.
					db.update("clothes", values, "img='" + imgs[i] + "'", null);
				}
				
				//------修复滑板位置不对
				SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Director.getInstance().getContext());
				String vehicleImg = defaultSharedPreferences.getString(String.valueOf(PersonLayer.ID_BAGS), null);
				if(vehicleImg != null){
					for (int i = 0; i < imgs.length; i++) {
						if(vehicleImg.equals(imgs[i])){
							defaultSharedPreferences.edit().putString("105frame", "93,-55").commit(); 
						}
					}
				}
				
				break;
			}

			default :
				break;
		}

		Log.e("----------------------->", "数据库有新更新，我有新版本！");
	}

}
