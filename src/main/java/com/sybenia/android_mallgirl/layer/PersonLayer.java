/*
 * Builds a dress-up figure from stacked sprites. Each child uses one LEVEL constant as both its
 * z-order and its tag, so getChild(level) finds the slot and higher levels draw on top. getLevel
 * maps a category id to its level and removes garments that conflict with it. setPerson fills or
 * retextures a slot at the offset for its level, releasing the old texture in TextureManager. The
 * bra and underwear base sprites are shown only while nothing covers them. When isSave is set,
 * every wear or removal is also passed to the PersonLayerUpdater.
 */
package com.sybenia.android_mallgirl.layer;

import android.graphics.PointF;
import android.util.Log;

import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.utils.WiEngineHsvUtils;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.Animate;
import com.wiyun.engine.actions.RepeatForever;
import com.wiyun.engine.filters.ColorMatrix;
import com.wiyun.engine.filters.ColorMatrixColorFilter;
import com.wiyun.engine.nodes.Animation;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.opengl.TextureManager;
import com.wiyun.engine.utils.Utilities;

import java.io.File;

public class PersonLayer extends Layer 
{
	/**
	 * Category ids that commodities carry, as returned by getCatId; getLevel turns them into
	 * levels.
	 */
	public static final int ID_CLOTHES = 101;
	public static final int ID_PANTS = 102;
	public static final int ID_DRESSES = 103;
	public static final int ID_SHOES = 104;
	public static final int ID_BAGS = 105;
	public static final int ID_EARRINGS = 106;
	public static final int ID_BRACELETS = 107;
	public static final int ID_HAIRS = 108;
	public static final int ID_SKIN = 109;
	public static final int ID_JEWERLYS = 110;
	public static final int ID_GLASSES = 111;
	public static final int ID_WATCH = 112;
	public static final int ID_FATPANS = 115;
	public static final int ID_BOOTS = 114;
	public static final int ID_HAT = 116;
	public static final int ID_BALLOON = 119;
	public static final int ID_EYES = 121;
	// --------- 添加新配件類型時需要在此更新level定義 ---------
	public static final int LEVEL_SKIN = 0;
	public static final int LEVEL_EYES = 1;
	public static final int LEVEL_BRA = 2;
	public static final int LEVEL_UNDERWEAR = 3;
	public static final int LEVEL_SHOES = 4;
	public static final int LEVEL_PANTS = 5;
	public static final int LEVEL_BOOTS = 6;
	public static final int LEVEL_FATPANTS = 7;
	public static final int LEVEL_CLOTHES = 8;
	public static final int LEVEL_DRESS = 9;
	public static final int LEVEL_WATCH = 10;
	public static final int LEVEL_BRACELETS = 11;
	public static final int LEVEL_BAGS = 12;
	public static final int LEVEL_JEWERLYS = 13;
	public static final int LEVEL_HAIRS = 14;
	public static final int LEVEL_GLASSES = 15;
	public static final int LEVEL_EARRINGS = 16;
	public static final int LEVEL_HAT = 17;
	public static final int LEVEL_BALLOON = 18;
	/** 配件的偏移量，對應level相同的index位置 */
	private final int[] OFFSET_XS = {0, -32, -28, -40, -28, -3, -28, -3, -32, -27, -117, 65, 95, -22, -30, -32, -30, -28, -86};
	private final int[] OFFSET_YS = {0, 328, 205, 60, -198, -125, -198, -125, 155, -27, 47, 195, 127, 205, 285, 327, 300, 380, 120};
	
	private float x;
	private float y;
	private PersonLayerUpdater personLayerUpdater;
	/**
	 * False while the constructor loads outfits, so pieces read from the updater are not written
	 * back to it.
	 */
	private boolean isSave;//是否保存狀態
	private Sprite braNode;
	private Sprite underwearNode;
	
	/**
	 * Base underwear sprites go in first at their own levels. Then the body comes from the updater
	 * and, if isWear is set, the worn clothes.
	 */
	public PersonLayer(float x, float y, PersonLayerUpdater personLayerUpdater, boolean isWear)
	{
		super();
		
		this.x = x;
		this.y = y;
		
		this.personLayerUpdater = personLayerUpdater;
		
		braNode = Sprite.make(R.drawable.model_bra);
		underwearNode = Sprite.make(R.drawable.model_underwear);
		
		PositionOffset.setPos(braNode, OFFSET_XS[LEVEL_BRA] + x, OFFSET_YS[LEVEL_BRA] + y);
		PositionOffset.setPos(underwearNode, OFFSET_XS[LEVEL_UNDERWEAR] + x, OFFSET_YS[LEVEL_UNDERWEAR] + y);
		
		addChild(braNode, LEVEL_BRA, LEVEL_BRA);
		addChild(underwearNode, LEVEL_UNDERWEAR, LEVEL_UNDERWEAR);
		
		autoRelease();
		
		initBody();
		
		if(isWear){
			initClothes();
		}
		
		isSave = false;
	}
	
	public PersonLayer(float x, float y, PersonLayerUpdater personLayerUpdater, boolean isSave, boolean isWear)
	{
		this(x, y, personLayerUpdater, isWear);
		// Set only after the delegated constructor has finished loading, so the initial load is
		// never saved.
		this.isSave = isSave;
	}

	public void initBody()
	{
		setSkin(personLayerUpdater.getSkin().getImg());
		
		Commodity commodity = personLayerUpdater.getHair();
		// hsv must hold at least three values, read as hue, saturation and brightness in setHair.
		setHair(commodity.getImg(), commodity.getHsv());
	}
	
	/**
	 * 遍歷並加載存在的配件
	 */
	public void initClothes(){
		// Later calls win inside conflict groups: if the updater holds both pants and a dress,
		// loading the dress removes the pants.
		loadClothes(ID_SHOES);
		loadClothes(ID_PANTS);
		loadClothes(ID_BOOTS);
		loadClothes(ID_FATPANS);
		loadClothes(ID_CLOTHES);
		loadClothes(ID_DRESSES);
		loadClothes(ID_BAGS);
		loadClothes(ID_JEWERLYS);
		loadClothes(ID_GLASSES);
		loadClothes(ID_EARRINGS);
		loadClothes(ID_BRACELETS);
		loadClothes(ID_WATCH);
		loadClothes(ID_HAT);
		loadClothes(ID_BALLOON);
	}
	
	private void loadClothes(int id){
		Commodity clothes = personLayerUpdater.getClothes(id);
		if(clothes != null){
			setClothes(clothes);
		}
	}
	
	public void setClothes(Commodity clothes)
	{
		if(clothes != null){
			// With isSave set, the updater is told before any texture is loaded.
			if(isSave){
				personLayerUpdater.setClothes(clothes);
			}
			Texture2D tex;
			if(clothes.isFile()){
				// File commodities load from getDir()+img+".png" on disk. If the file is absent
				// the method logs and returns, and the figure is left unchanged.
				StringBuffer sb = new StringBuffer(clothes.getDir());
				sb.append(clothes.getImg()).append(".png");
				File file = new File(sb.toString());
				if(!file.exists()){
					Log.e("------------------->error", "no picture!");
					return;
				}
				tex = (Texture2D)Texture2D.make(Utilities.loadPNG(sb.toString(), true)).autoRelease();
			}else{
				StringBuffer sb = new StringBuffer();
				// Other commodities load from the bundled path clothes/<img>.png.
				sb.append("clothes").append(File.separator).append(clothes.getImg()).append(".png");
				tex = (Texture2D)Texture2D.makePNG(sb.toString()).autoRelease();
			}
			tex.loadTexture();
			// Called before setPerson, because getLevel also removes garments this piece replaces.
			int level = getLevel(clothes.getCatId());
			
			// A commodity with a frame uses that point instead of the level's offset.
			if(clothes.getFrame() == null){
				setPerson(level, tex);				
			}else{
				setPerson(level, tex, clothes.getFrame());
			}
		}
	}	

	public void clearClothes(int id){
		if(isSave){
			personLayerUpdater.clearClothes(id);
		}
		int level = getLevel(id);
		// Releases the texture first, because removeChild(level, true) below does not go through
		// the overload that does this.
		recycleChild(level); // 供手動清除配件使用
		removeChild(level, true);
		updateUnderwear(); // 供手動清除配件使用
	}
	
	public void setSkin(String img)
	{
		int level = getLevel(ID_SKIN);
		// A null image empties the skin slot.
		if(img == null){
			recycleChild(level);
			removeChild(level, true);
		}else{
			StringBuffer sb = new StringBuffer();
			sb.append("body").append(File.separator).append(img).append(".png");
			String path = sb.toString();
			
			// For img "s1": path is body/s1.png, open is body/s1_eye_1.png, and close replaces the
			// character before .png, giving body/s1_eye_2.png.
			String open = sb.insert(sb.length() - ".png".length(), "_eye_1").toString();
			String close = sb.replace(sb.length() - ".png".length() - 1, sb.length() - ".png".length(), "2").toString();
			
			Texture2D texOpen = (Texture2D)Texture2D.makePNG(open).autoRelease();
			Texture2D texClose = (Texture2D)Texture2D.makePNG(close).autoRelease();
			
			// Five open frames and one closed frame, looped forever, so the eyes stay open and
			// blink on the sixth frame.
			Animation anim = (Animation)new Animation(0, .4f, new Texture2D[]{texOpen, texOpen, texOpen, texOpen, texOpen, texClose}).autoRelease();
			Animate animate = (Animate)Animate.make(anim).autoRelease();
			Sprite eyesSprite;
			if(getChild(LEVEL_EYES) == null)
			{
				eyesSprite = Sprite.make(texOpen);
				PositionOffset.setPos(eyesSprite, x + OFFSET_XS[LEVEL_EYES], y + OFFSET_YS[LEVEL_EYES]);
				addChild(eyesSprite, LEVEL_EYES, LEVEL_EYES);	
			}
			else
			{					
				eyesSprite = Sprite.from_3(getChild(LEVEL_EYES).getPointer());
				// Stops the previous loop so animations do not pile up when the skin changes
				// again.
				eyesSprite.stopAllActions();
			}
			eyesSprite.runAction((Action)RepeatForever.make(animate).autoRelease());
			Texture2D tex = (Texture2D)Texture2D.makePNG(path).autoRelease();
			setPerson(level, tex);	
		}
	}
	
	public void setHair(String img, int[] hsv)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("body").append(File.separator).append(img).append(".png");
		Texture2D tex = (Texture2D)Texture2D.makePNG(sb.toString()).autoRelease();
		// The colour filter is set on this clone rather than on the texture makePNG returned.
		tex = tex.clone((int)System.currentTimeMillis());
		
		ColorMatrix colorMatrix = ColorMatrix.make();
		WiEngineHsvUtils.adjustHue(colorMatrix, hsv[0]);
		WiEngineHsvUtils.adjustSaturation(colorMatrix, hsv[1]);
		WiEngineHsvUtils.adjustBrightness(colorMatrix, hsv[2]);
		ColorMatrixColorFilter colorMatrixColorFilter = ColorMatrixColorFilter.make(colorMatrix);
		tex.setColorFilter(colorMatrixColorFilter);
		
		setPerson(LEVEL_HAIRS, tex);
	}
	
	/**
	 * 獲取身上配件的level
	 * @param id
	 * @return
	 */
	public int getLevel(int id)
	{
		Node node;
		int level = 0;
		// Shows both base pieces before any removal. setPerson or clearClothes then calls
		// updateUnderwear, which hides them again if needed.
		enableUnderwear();
		// Has side effects: each garment case removes conflicting slots through the overload that
		// also clears them in the updater. An id not listed here yields 0, the skin level.
		switch (id) {
		case ID_SKIN:
			level = LEVEL_SKIN;
			break;
		case ID_EYES:
			level = LEVEL_EYES;
			break;
		case ID_SHOES:
			level = LEVEL_SHOES;
			node = getChild(LEVEL_BOOTS);
			if(node != null)
			{
				removeChild(ID_BOOTS, node, true);
			}
			break;
		case ID_PANTS:
			level = LEVEL_PANTS;
			node = getChild(LEVEL_DRESS);
			if(node != null)
			{
				removeChild(ID_DRESSES, node, true);
			}			
			node = getChild(LEVEL_FATPANTS);
			if(node != null)
			{
				removeChild(ID_FATPANS, node, true);
			}
			break;
		case ID_BOOTS:
			level = LEVEL_BOOTS;
			node = getChild(LEVEL_SHOES);
			if(node != null)
			{
				removeChild(ID_SHOES, node, true);
			}			
			break;
		case ID_FATPANS:
			level = LEVEL_FATPANTS;			
			node = getChild(LEVEL_PANTS);
			if(node != null)
			{
				removeChild(ID_PANTS, node, true);
			}			
			node = getChild(LEVEL_DRESS);
			if(node != null)
			{
				removeChild(ID_DRESSES, node, true);
			}	
			break;
		case ID_CLOTHES:
			level = LEVEL_CLOTHES;
			node = getChild(LEVEL_DRESS);
			if(node != null)
			{
				removeChild(ID_DRESSES, node, true);
			}
			break;
		case ID_DRESSES://DRESS
			level = LEVEL_DRESS;			
			node = getChild(LEVEL_PANTS);
			// A dress removes pants, or fatpants only when no pants are present, and always
			// removes a top.
			if(node != null)
			{
				removeChild(ID_PANTS, node, true);
			}
			else
			{
				node = getChild(LEVEL_FATPANTS);
				if(node != null)
				{
					removeChild(ID_FATPANS, node, true);
				}
			}
			node = getChild(LEVEL_CLOTHES);
			if(node != null)
			{
				removeChild(ID_CLOTHES, node, true);
			}	
			break;
		case ID_BRACELETS:
			level = LEVEL_BRACELETS;			
			break;
			
		case ID_BAGS:
			level = LEVEL_BAGS;			
			break;		
		case ID_JEWERLYS:
			level = LEVEL_JEWERLYS;			
			break;		
		case ID_HAIRS:
			level = LEVEL_HAIRS;			
			break;		
		case ID_GLASSES:
			level = LEVEL_GLASSES;			
			break;	
		case ID_EARRINGS:
			level = LEVEL_EARRINGS;			
			break;
		case ID_WATCH:
			level = LEVEL_WATCH;			
			break;	
		case ID_HAT:
			level = LEVEL_HAT;			
			break;
		case ID_BALLOON:
			level = LEVEL_BALLOON;			
			break;	
		}
		return level;
	}
	
	/**
	 * 某些特殊配件使用的方法，獲取特定模型片的定位
	 * @param level
	 * @param tex
	 * @param frame
	 */
	public void setPerson(int level, Texture2D tex, PointF frame)
	{
		
		Node node = getChild(level);
		if(node == null)
		{
			Sprite sprite = Sprite.make(tex);
			PositionOffset.setPos(sprite, frame.x + x, frame.y + y);
			addChild(sprite, level, level);
		}
		else
		{
			Sprite sprite = Sprite.from_3(node.getPointer());
			Texture2D preTex = sprite.getTexture();
			// The old texture is dropped from TextureManager before the new one is set, so
			// retexturing a slot does not keep both.
			TextureManager.getInstance().removeTexture(preTex, false);
			PositionOffset.setPos(sprite, frame.x + x, frame.y + y);
			sprite.setTexture(tex);
		}
		updateUnderwear();
	}
	
	/**
	 * 配件定位
	 * @param level
	 * @param tex
	 */
	public void setPerson(int level, Texture2D tex)
	{
		
		Node node = getChild(level);
		if(node == null)
		{
			Sprite sprite = Sprite.make(tex);
			PositionOffset.setPos(sprite, x + OFFSET_XS[level], y + OFFSET_YS[level]);
			addChild(sprite, level, level);
		}
		else
		{
			Sprite sprite = Sprite.from_3(node.getPointer());
			Texture2D preTex = sprite.getTexture();
			TextureManager.getInstance().removeTexture(preTex, false);
			PositionOffset.setPos(sprite, x + OFFSET_XS[level], y + OFFSET_YS[level]);
			sprite.setTexture(tex);
		}
		updateUnderwear();
	}
	
	public void enableUnderwear()
	{
		braNode.setVisible(true);
		underwearNode.setVisible(true);
	}
	
	public void updateUnderwear()
	{
		// Bra shows unless a top or dress is worn; underwear shows unless pants, fatpants or a
		// dress is worn.
		if(getChild(LEVEL_CLOTHES) == null && getChild(LEVEL_DRESS) == null)
		{
			braNode.setVisible(true);
		}
		else
		{
			braNode.setVisible(false);
		}
		
		if(getChild(LEVEL_PANTS) == null && getChild(LEVEL_FATPANTS) == null && getChild(LEVEL_DRESS) == null)
		{
			underwearNode.setVisible(true);
		}
		else
		{
			underwearNode.setVisible(false);
		}
	}
	
	/**
	 * id is the commodity category to clear in the updater, not a child tag.
	 */
	public void removeChild(int id, Node node, boolean cleanup)
	{
		if(this.isSave){
			personLayerUpdater.clearClothes(id);
		}
		Texture2D tex = Sprite.from_3(node.getPointer()).getTexture();
		TextureManager.getInstance().removeTexture(tex, false);
		super.removeChild(node, cleanup);
	}
	
	/**
	 * Releases the slot's texture but leaves the node attached; an empty slot is ignored.
	 */
	private void recycleChild(int level)
	{
		Node node = getChild(level);
		if(node != null){
			Texture2D tex = Sprite.from_3(node.getPointer()).getTexture();
			TextureManager.getInstance().removeTexture(tex, false);
		}
	}
	
	/**
	 * Releases the textures of every garment slot but not skin, eyes or underwear; hair is handled
	 * by recycleBody.
	 */
	public void recycleClothes()
	{
		recycleChild(LEVEL_SHOES);
		recycleChild(LEVEL_PANTS);
		recycleChild(LEVEL_BOOTS);
		recycleChild(LEVEL_FATPANTS);
		recycleChild(LEVEL_CLOTHES);
		recycleChild(LEVEL_DRESS);
		recycleChild(LEVEL_BAGS);
		recycleChild(LEVEL_JEWERLYS);
		recycleChild(LEVEL_GLASSES);
		recycleChild(LEVEL_EARRINGS);
		recycleChild(LEVEL_BRACELETS);
		recycleChild(LEVEL_WATCH);
		recycleChild(LEVEL_HAT);
		recycleChild(LEVEL_BALLOON);
	}
	
	public void recycleBody()
	{	
		recycleChild(LEVEL_HAIRS);
	}

}
