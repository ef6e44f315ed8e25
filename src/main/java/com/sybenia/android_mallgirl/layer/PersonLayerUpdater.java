/*
 * Keeps the character's skin, hair style, hair colour and worn clothes in SharedPreferences and
 * passes visual changes on to a PersonLayer. Each clothing category has up to three keys: the
 * category id for the image name, id plus "dir" for a directory, and id plus "frame" for an "x,y"
 * point. setClothes writes these keys and getClothes rebuilds a Commodity from them. The skin and
 * hair setters commit the index and then redraw through mainPersonLayer, so setMainPersonLayer
 * must be called before them and before the update, clear and refresh methods.
 */
package com.sybenia.android_mallgirl.layer;

import android.content.SharedPreferences;
import android.graphics.PointF;

import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.bean.Commodity;

/**
 * 管理角色数据层和更新换装
 */
public class PersonLayerUpdater{

	/**
	 * Null until setMainPersonLayer is called; every method that forwards to the layer depends on
	 * it.
	 */
	private PersonLayer mainPersonLayer;

	public static final String KEY_SKIN = "skin";
	public static final String KEY_HAIRS = "hair";
	public static final String KEY_HAIRS_COLOR = "hair_color";
	public static final String IS_FIRST = "first";

	private SharedPreferences sp;


	public PersonLayerUpdater(BaseActivity act,SharedPreferences sp) {
		this.sp = sp;
		boolean isFirst = sp.getBoolean(IS_FIRST, true);
		// True while the user record does not report the "addHair1" event as having happened.
		boolean isChangeHair = !act.getUserRecord().getEventHappen("addHair1");
		
		// A missing IS_FIRST key reads as true, so only the first construction stores the default
		// outfit and then clears the flag.
		if (isFirst) {
			insertDefault();
			sp.edit().putBoolean(IS_FIRST, false).commit();
		}else if(isChangeHair){
			// This runs each time the updater is built while the event is missing; a stored colour
			// index of 2 becomes 8, and a missing key counts as 0 and becomes 6.
			sp.edit().putInt(KEY_HAIRS_COLOR, sp.getInt(KEY_HAIRS_COLOR, 0)+6).commit();	
			sp.edit().putInt(KEY_HAIRS, sp.getInt(KEY_HAIRS, 0)+6).commit();	
		}
	}

	public int getSkinIndex() {
		return sp.getInt(KEY_SKIN, 0);
	}
	
	public void setSkinIndex(int i,String skin) {
		sp.edit().putInt(KEY_SKIN, i).commit();
		mainPersonLayer.setSkin(skin);
	}
	
	public int getHairStyleIndex() {
		return sp.getInt(KEY_HAIRS, 0);
	}
	
	public void setHairStyleIndex(int i, String hair, int[] hsv) {
		sp.edit().putInt(KEY_HAIRS, i).commit();
		mainPersonLayer.setHair(hair, hsv);
	}
	
	public int getHairColorIndex() {
		return sp.getInt(KEY_HAIRS_COLOR, 0);
	}
	
	public void setHairColorIndex(int i, String hair, int[] hsv) {
		sp.edit().putInt(KEY_HAIRS_COLOR, i).commit();
		mainPersonLayer.setHair(hair,hsv);
	}

	public Commodity getSkin(){
		return App.skinList.get(getSkinIndex());
	}
	
	public Commodity getHair(){
		// The hair list is looked up first by style index and then by colour index within that
		// style.
		return App.salonList.get(getHairStyleIndex()).get(getHairColorIndex());
	}
	
	public String getClothesImg(int catId) {
		return sp.getString(getKey(catId), null);
	}
	
	/**
	 * Returns null when no image is stored for the category; otherwise a stored directory marks
	 * the item as a file, and a stored frame becomes its position.
	 */
	public Commodity getClothes(int catId) {
		String img = sp.getString(getKey(catId), null);
		Commodity clothes;
		if(img==null){
			clothes=null;
		}else{
			clothes = new Commodity();
			clothes.setCatId(catId);
			clothes.setImg(img);
			String dir = sp.getString(getDirKey(catId), null);
			if(dir!=null){
				clothes.setFile(true);
				clothes.setDir(dir);
			}
			String frameStr = sp.getString(getFrameKey(catId), null);
			if(frameStr!=null){
				// The frame string is split at its first comma, so "12.5,30.0" gives x 12.5 and y
				// 30.0.
				int index = frameStr.indexOf(",");
				PointF p = new PointF();
				float x = Float.parseFloat(frameStr.substring(0, index));
				float y = Float.parseFloat(frameStr.substring(index+1));
				p.x = x;
				p.y = y;
				clothes.setFrame(p);
			}
		}
		return clothes;
	}

	/**
	 * All three keys go into one editor and one commit; a null dir or frame is written as null,
	 * which removes that key, so getClothes later sees it as absent.
	 */
	public void setClothes(Commodity clothes){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(getKey(clothes.getCatId()), clothes.getImg());
		editor.putString(getDirKey(clothes.getCatId()), clothes.getDir());
		PointF frame = clothes.getFrame();
		if(frame!=null){
			StringBuilder sb = new StringBuilder();
			// Writes the "x,y" form that getClothes parses back.
			sb.append(frame.x).append(",").append(frame.y);
			editor.putString(getFrameKey(clothes.getCatId()), sb.toString());
		}else{
			editor.putString(getFrameKey(clothes.getCatId()), null);
		}
		
		editor.commit();

	}
	
	/**
	 * Writing null removes all three keys, so getClothes returns null and isFullyDressed treats
	 * the category as empty.
	 */
	public void clearClothes(int catId) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(getKey(catId), null);
		editor.putString(getDirKey(catId), null);
		editor.putString(getFrameKey(catId), null);
		editor.commit();
	}
	
	public void updateMain(Commodity clothes){
		mainPersonLayer.setClothes(clothes);
	}
	
	public void clearMain(int catId) {
		mainPersonLayer.clearClothes(catId);
	}
	
	/**
	 * Category 3 uses the keys "3", "3dir" and "3frame".
	 */
	public String getKey(int catId){
		return String.valueOf(catId);
	}
	
	public String getDirKey(int catId){
		StringBuilder sb = new StringBuilder();
		sb.append(catId).append("dir");
		return sb.toString();
	}
	
	public String getFrameKey(int catId){
		StringBuilder sb = new StringBuilder();
		sb.append(catId).append("frame");
		return sb.toString();
	}

	public void refreshMainLayerBody(){
		mainPersonLayer.initBody();
	}
	
	public void refreshMainLayerClothes(){
		mainPersonLayer.initClothes();
	}

	public void setMainPersonLayer(PersonLayer mainPersonLayer) {
		this.mainPersonLayer = mainPersonLayer;
	}

	/**
	 * 第一次打开游戏，保存默认的衣服
	 */
	public void insertDefault() {
		// ID_DRESSES and ID_SHOES are the categories isFullyDressed treats as dress and shoes, so
		// these defaults alone make the character fully dressed.
		sp.edit().putString(getKey(PersonLayer.ID_DRESSES), "dress6").commit();
		sp.edit().putString(getKey(PersonLayer.ID_SHOES), "default_shoes").commit();
	}
	
	public boolean isFullyDressed(){
		String pants =getClothesImg(PersonLayer.ID_PANTS);
		String fatPants =getClothesImg(PersonLayer.ID_FATPANS);
		String tShirt = getClothesImg(PersonLayer.ID_CLOTHES);
		String dress = getClothesImg(PersonLayer.ID_DRESSES);
		String shoes = getClothesImg(PersonLayer.ID_SHOES);
		String boots = getClothesImg(PersonLayer.ID_BOOTS);
		
		// Because && binds tighter than ||, a dress alone or a top with either kind of pants
		// counts, and shoes or boots are needed in both cases; pants with a T-shirt and boots
		// gives true, while a dress without footwear gives false.
		return (dress!=null||(pants!=null||fatPants!=null)&&tShirt!=null)&&(shoes!=null||boots!=null);
	}
}
