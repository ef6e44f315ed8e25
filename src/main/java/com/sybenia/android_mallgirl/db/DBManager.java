/*
 * Reads and writes the job progress and owned-clothes tables that SQLiteHelper creates. Each
 * method opens its own database handle from the helper and closes it before returning. Positions
 * are stored as "x,y" text and converted by getPointF and getPointFString. getAllClothes also
 * rebuilds the shared App.buyClotheList grouped by category.
 */
package com.sybenia.android_mallgirl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;

import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.utils.ClothesUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager {

	private SQLiteHelper sqLiteHelper;

	public DBManager(Context context) {
		sqLiteHelper = new SQLiteHelper(context, "mallgirl.db");
	}

	/**
	 * Returns the three progress values for a job id; a missing id gets a zero row inserted so
	 * later reads find it. If several rows share the id, the last one read wins.
	 */
	public double[] getJobProcess(int id) {
		double[] process = new double[3];

		SQLiteDatabase sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("job", new String[] { "process1", "process2", "process3" }, "id=?", new String[] { String.valueOf(id) },
				null, null, null);
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				process[0] = cursor.getInt(cursor.getColumnIndex("process1"));
				process[1] = cursor.getInt(cursor.getColumnIndex("process2"));
				process[2] = cursor.getInt(cursor.getColumnIndex("process3"));
			}

			cursor.close();
			sqLiteDatabase.close();

		} else {

			// The read handle is closed before insertJobProcess opens a writable one.
			cursor.close();
			sqLiteDatabase.close();

			// 如果没有记录，则初始化为0
			process[0] = 0;
			process[1] = 0;
			process[2] = 0;

			insertJobProcess(id, process);
		}

		return process;
	}

	public void insertJobProcess(int id, double[] process) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("process1", process[0]);
		values.put("process2", process[1]);
		values.put("process3", process[2]);

		SQLiteDatabase sqliteDatabase = sqLiteHelper.getWritableDatabase();
		sqliteDatabase.insert("job", null, values);
		sqliteDatabase.close();
	}

	public void insertClothes(Commodity commodity) {
		ContentValues values = new ContentValues();
		values.put("catId", commodity.getCatId());
		values.put("sId", commodity.getSid());
		values.put("img", commodity.getImg());
		values.put("frame", getPointFString(commodity.getFrame()));

		SQLiteDatabase sqliteDatabase = sqLiteHelper.getWritableDatabase();
		sqliteDatabase.insert("clothes", null, values);
		sqliteDatabase.close();
	}

	public void insertPromotionClothes(Commodity commodity) {
		ContentValues values = new ContentValues();
		values.put("catId", commodity.getCatId());
		values.put("sId", commodity.getSid());
		values.put("img", commodity.getImg());
		// Unlike insertClothes, this marks the row with isFile true and also saves the commodity's
		// dir.
		values.put("isFile", true);
		values.put("dir", commodity.getDir());
		values.put("frame", getPointFString(commodity.getFrame()));

		SQLiteDatabase sqliteDatabase = sqLiteHelper.getWritableDatabase();
		sqliteDatabase.insert("clothes", null, values);
		sqliteDatabase.close();
	}

	public HashMap<String, Commodity> getAllClothes() {
		ArrayList<ArrayList<Commodity>> clothesList = new ArrayList<ArrayList<Commodity>>();
		// The new list replaces App.buyClotheList before any rows are added; six category lists
		// are made and filled by the index ClothesUtils.getIndexFromCatId returns.
		App.buyClotheList = clothesList;

		// 初始化拥有服装结构
		for (int j = 0; j < 6; j++) {
			ArrayList<Commodity> commoditieList = new ArrayList<Commodity>();
			clothesList.add(commoditieList);
		}

		HashMap<String, Commodity> clothesMap = new HashMap<String, Commodity>();
		SQLiteDatabase sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("clothes", new String[] { "*" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Commodity commodity = new Commodity();
			commodity.setCatId(cursor.getInt(cursor.getColumnIndex("catId")));
			commodity.setSid(cursor.getInt(cursor.getColumnIndex("sId")));
			commodity.setImg(cursor.getString(cursor.getColumnIndex("img")));
			commodity.setFile(getBoolean(cursor.getInt(cursor.getColumnIndex("isFile"))));
			commodity.setDir(cursor.getString(cursor.getColumnIndex("dir")));
			commodity.setFrame(getPointF(cursor.getString(cursor.getColumnIndex("frame"))));

			// Only the keys matter: the map records which image names are owned, and every value
			// is null.
			clothesMap.put(commodity.getImg(), null);

			int index = ClothesUtils.getIndexFromCatId(commodity.getCatId());
			clothesList.get(index).add(commodity);

		}
		cursor.close();
		sqLiteDatabase.close();

		return clothesMap;
	}

	private Boolean getBoolean(int bool) {
		return bool == 0 ? false : true;
	}

	/**
	 * Splits at the first comma, e.g. "93,-55" gives x 93 and y -55; a null or empty string yields
	 * null.
	 */
	private PointF getPointF(String pointFString) {
		PointF pointF = null;
		if (pointFString != null && pointFString.length() > 0) {
			pointF = new PointF();
			int index = pointFString.indexOf(",");
			pointF.x = Float.parseFloat(pointFString.substring(0, index));
			pointF.y = Float.parseFloat(pointFString.substring(index + 1));
		}

		return pointF;
	}

	private String getPointFString(PointF pointF) {
		String pointFString = null;
		if (pointF != null) {
			// PointF(93f, -55f) becomes "93.0,-55.0", which getPointF reads back; a null point
			// stays null, leaving the column empty.
			pointFString = new StringBuilder().append(pointF.x).append(",").append(pointF.y).toString();
		}

		return pointFString;
	}

}
