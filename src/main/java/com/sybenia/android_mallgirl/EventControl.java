/*
 * Fetches three JSON feeds (discounts, one ATM discount and promotions), downloads and unzips
 * their UI archives into the app directory, and tracks how long each event has left against a tick
 * counter. downloadDiscountList runs the whole chain and then evaluates status once; a Timer it
 * creates fires UpdateTime every Global.MINUTE_TIME. Each tick increments runTime, then either
 * re-evaluates status or, while no download has succeeded, retries the download and builds
 * per-store discount maps. The isClothesEvent and isATMDiscount flags are pushed to the registered
 * main layer and dialog builder, and the timer is cancelled once both are false. Static helpers
 * load discount and promotion PNGs as textures or drawables.
 */
package com.sybenia.android_mallgirl;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.gson.stream.JsonReader;
import com.sybenia.android_mallgirl.bean.AtmDiscount;
import com.sybenia.android_mallgirl.bean.AtmDiscountItem;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.Event;
import com.sybenia.android_mallgirl.layer.view.PromotionLayer;
import com.sybenia.android_mallgirl.utils.EventUtils;
import com.sybenia.android_mallgirl.utils.FileUtils;
import com.sybenia.android_mallgirl.utils.NetDetector;
import com.sybenia.android_mallgirl.utils.PromotionUtils;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.utils.UrlUtils;
import com.sybenia.android_mallgirl.utils.ZipUtils;
import com.sybenia.android_mallgirl.view.EventDialogBuilder;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 管理在线折扣、ATM折扣与促销事件，并定时检测它们的到期时间。
 */
public class EventControl {

	/**
	 * Null until registerMainLayer is called, so every use below checks it first.
	 */
	private MainActivity.MainLayer mainLayer;
	private MainActivity act;
	private EventDialogBuilder eventDialogBuilder;
	/**
	 * 记录事件控制器的定时器
	 */
	private Timer timer;
	/**
	 * 记录定时器已经运行的时间。
	 */
	private int runTime = 0;
	
	/**
	 * 当前是否有可显示在某商品上的事件
	 */
	private boolean isClothesEvent = false;
	/**
	 * True while the ATM discount's remaining time minus runTime is positive; getAtmDiscount
	 * returns null whenever this is false.
	 */
	private boolean isATMDiscount = false;
	/**
	 * 标明是否已经成功链接网络
	 */
	private boolean isNetConnect = false;
	/**
	 * 为所有店面的每一件打折衣服 <img, Commodity>
	 * 这是用于判断是否为优惠商品的数据结构。
	 */
	private ArrayList<HashMap<String, Commodity>> discountStoreClothesMapList;
	/**
	 * 当前折扣下所有商品的HashMap
	 */
	private HashMap<String, Commodity> discountClothesMap;
	/**
	 * 当前折扣列表
	 */
	private ArrayList<Event> discountList;
	/**
	 * 当前普通促销列表
	 */
	private ArrayList<Event> promotionList;
	/**
	 * Atm折扣对象
	 */
	private AtmDiscount atmDiscount;
	
	private UserRecord userRecord;
	
	private PromotionLayer promotionLayer;
	
	public EventControl(MainActivity act){
		this.act = act;
		
		eventDialogBuilder = new EventDialogBuilder(act, this);
		// The user record is read once here and later answers whether an event's hour or day
		// warning has already happened.
		userRecord = act.getUserRecord();
	}
	
	/**
	 * 当主界面被加载时调用这个函数
	 * @param mainLayer
	 */
	public void registerMainLayer(MainActivity.MainLayer mainLayer){
		// Replays the current flags, so a layer loaded after the download finished still shows
		// active events.
		this.mainLayer = mainLayer;
		
		showMainLayerDiscount();
	}
	
	/**
	 * Only true flags are pushed here; changes to false reach the layer through
	 * onClothesEventChange and onAtmDiscountChange.
	 */
	private void showMainLayerDiscount(){
		if(isClothesEvent){
			mainLayer.updateClothesEvent(isClothesEvent);
		}
		if(isATMDiscount){
			mainLayer.updateAtmPromotion(isATMDiscount);
		}
	}
	
	public void registerPromotionLayer(PromotionLayer promotionLayer){
		this.promotionLayer = promotionLayer;
	}
	
	public void unRegisterPromotion(){
		promotionLayer = null;
	}
	
	/**
	 * 在定时器中调用这个函数，以确保事件的实时更新。
	 */
	private void updateEventStatus(){
		if(atmDiscount != null){
			// Remaining times count down by one per tick; with remain_time 30, the discount ends
			// on the tick where runTime reaches 30. The change callback runs only when the flag
			// actually flips.
			if(atmDiscount.getRemainTime() - runTime > 0){
				if(!isATMDiscount){
					isATMDiscount = true;		
					onAtmDiscountChange();
				}
			}
			else if(isATMDiscount){
				isATMDiscount = false;
				onAtmDiscountChange();
			}
		}
		// The clothes and promotion checks run only while discountList is non-null; once it is
		// nulled below, later ticks skip them until the next successful download.
		if(discountList != null){
			boolean isChange = false;
			ArrayList<Event> removeDiscountList = new ArrayList<Event>();
			for(int i = 0; i < discountList.size(); i++){
				Event event = discountList.get(i);
				// Expired events are collected first and removed after both loops, so the lists
				// are not changed while being iterated.
				if(event.getRemainTime() - runTime <= 0){
					removeDiscountList.add(event);
				}
			}
			ArrayList<Event> removePromotionList = new ArrayList<Event>();
			for(int i = 0; i < promotionList.size(); i++){
				Event event = promotionList.get(i);
				// Example with remain_time 1500: at runTime 60 the value is 1440, inside the day
				// window; at runTime 1440 it is 60, the hour window; at runTime 1500 it is 0 and
				// the event ends.
				int remainTime = event.getRemainTime() - runTime;
				// The end dialog appears only on the exact tick where remainTime is 0; an event
				// already negative at download is removed without a dialog.
				if(remainTime <= 0){
					removePromotionList.add(event);
					/**
					 * 仅当促销结束时，弹框提示用户
					 */
					if(act.isLoaded && remainTime == 0){
						//弹出过期对话框
						String content = act.getString(R.string.promotion_time_over_content);
						content = StringUtils.replaceString(content, new String[]{event.getUniqueName()});
						act.showConfirmDialog(act.getString(R.string.promotion_time_over_title), content, act.getString(R.string.ok), null);
					}
				}
				else if(remainTime <= 60){
					if(act.isLoaded){
						StringBuffer sb = new StringBuffer(event.getUniqueName());
						sb.append("hour");
						// The key is the unique name plus "hour", distinct from the "day" key, and
						// the dialog is shown only while the record reports it has not happened.
						boolean isHappen = userRecord.getEventHappen(sb.toString());
						if(!isHappen){
							//弹出即将到期对话框
							String content = act.getString(R.string.promotion_time_hour_content);
							content = StringUtils.replaceString(content, new String[]{event.getUniqueName()});
							act.showConfirmDialog(act.getString(R.string.promotion_time_hour_title), content, act.getString(R.string.ok), null);
						}
					}
				}
				else if(remainTime <= 24 * 60){
					if(act.isLoaded){
						StringBuffer sb = new StringBuffer(event.getUniqueName());
						sb.append("day");
						boolean isHappen = userRecord.getEventHappen(sb.toString());
						if(!isHappen){
							//弹出即将到期对话框
							String content = act.getString(R.string.promotion_time_day_content);
							content = StringUtils.replaceString(content, new String[]{event.getUniqueName()});
							act.showConfirmDialog(act.getString(R.string.promotion_time_day_title), content, act.getString(R.string.ok), null);
						}
					}
				}
			}
			// With nothing removed, the flag is raised the first time either list is non-empty. If
			// both lists are empty, discountList is nulled so the block above stops running.
			if(removeDiscountList.size() == 0 && removePromotionList.size() == 0){
				if(!isClothesEvent && (promotionList.size() != 0 || discountList.size() != 0)){
					isClothesEvent = true;
					isChange = true;
					onClothesEventChange();
				}
				else if(promotionList.size() == 0 && discountList.size() == 0){
					discountList = null;
					isClothesEvent = false;
					isChange = true;
					onClothesEventChange();
				}
			}
			else{
				// Whenever anything expired, onClothesEventChange runs even if the flag keeps its
				// value, so views drop the removed events.
				discountList.removeAll(removeDiscountList);
				promotionList.removeAll(removePromotionList);
				if(discountList.size() == 0 && promotionList.size() == 0){
					isClothesEvent = false;
					isChange = true;
					onClothesEventChange();
				}
				else{
					isClothesEvent = true;
					isChange = true;
					onClothesEventChange();
				}
			}
			
			//刷新计时
			if(!isChange && discountList.size() != 0){
				eventDialogBuilder.updateEventDialog();
			}
			if(promotionLayer != null){
				// The promotion layer receives the raw tick count and works out its own countdown
				// from it.
				promotionLayer.setTimeLabel(runTime);
			}
		}
	}
	
	/**
	 * 商品事件状态变化时刷新界面，并在没有任何事件时停止定时器。
	 */
	private void onClothesEventChange(){
		eventDialogBuilder.changeEventDialog();
		
		if(mainLayer != null){ 
			mainLayer.updateClothesEvent(isClothesEvent);
			act.getStorePageBuilder().updateSaleViews();
		}
		// Per-store and merged discount maps are dropped once no discount remains, so lookups stop
		// returning discount prices.
		if(discountList == null || discountList.size() == 0){
			discountStoreClothesMapList = null;
			discountClothesMap = null;
		}
		// The timer stops only when both the clothes and ATM flags are off; after that no tick
		// runs until downloadDiscountList creates a new timer.
		if(!isClothesEvent && !isATMDiscount){
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			atmDiscount = null;
		}
	}
	
	/**
	 * Mirrors onClothesEventChange for the ATM flag, with the same rule for stopping the timer.
	 */
	private void onAtmDiscountChange(){
		if(mainLayer != null) mainLayer.updateAtmPromotion(isATMDiscount);
		if(!isATMDiscount && !isClothesEvent){
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			atmDiscount = null;
		}
	}
	
	public void onDestory(){
		if(timer != null) timer.cancel();
		if(eventDialogBuilder != null) eventDialogBuilder.onDestory();
	}
	
	/**
	 * Called directly and from UpdateTime while offline. Any exception in any step resets
	 * discountList, discountClothesMap and atmDiscount to null and leaves isNetConnect false, so
	 * the next tick tries again.
	 */
	public void downloadDiscountList(){
		try{
			InputStreamReader isr = 
				new InputStreamReader(UrlUtils.getInputStreamFromHref("http://liveupdate.app-vendor.example/mall-girl-android/discount/discount_list.json"), "UTF-8");
			JsonReader reader = new JsonReader(isr);
			discountList = new ArrayList<Event>();
			reader.beginObject();
			// The root object's first member name is read and ignored; its value is expected to be
			// the event array.
			String flag = reader.nextName();
			reader.beginArray();
			while(reader.hasNext()){
				Event discount = new Event();
				reader.beginObject();
				// Unknown keys are skipped, so extra fields in the feed do not break parsing.
				while(reader.hasNext()){
					flag = reader.nextName();
					if(flag.equals("clothes_data_url")){
						discount.setClothesUrl(reader.nextString());
					}
					else if(flag.equals("end_time")){
						discount.setEndTime(reader.nextString());
					}
					else if(flag.equals("unique_name")){
						discount.setUniqueName(reader.nextString());
					}
					else if(flag.equals("remain_time")){
						discount.setRemainTime(reader.nextInt());
					}
					else{
						reader.skipValue();
					}
				}
				reader.endObject();
				// The unique name is later used to build file paths, so an event whose name is not
				// a single path segment is dropped.
				if(!isPathSegment(discount.getUniqueName())){
					continue;
				}
				discount.setType(Event.TYPE_DISCOUNT);
				discountList.add(discount);
			}
			reader.endArray();
			reader.endObject();
			reader.close();
			// The remaining times count from this download, not from the timer's first minute.
			runTime = 0;
			// Order matters: updateEventStatus iterates promotionList without a null check, so
			// downPromotionList must fill it before the status check.
			downloadDiscountUI(discountList);
			downloadDiscountClothes(discountList);
			downloadAtmDiscount();
			
			downPromotionList();
			updateEventStatus();
			if(discountList != null && discountList.size() != 0){
				// Example: with the first discount named spring, this logs "Sale spring - 1 -
				// Network Detected".
				String event = getDiscountEvent("Sale <X> - 1 - Network Detected");
				FlurryAgent.logEvent(event);
			}
			// Set only after every step succeeded, which switches UpdateTime from retrying to
			// plain status checks.
			isNetConnect = true;
		}
		catch(Exception e){
			discountList = null;
			discountClothesMap = null;
			atmDiscount = null;
			e.printStackTrace();
		}
		// The timer is created even after a failed download so that later ticks can retry.
		if(timer == null){
			timer = new Timer();
			//1min check a time
			int updateTime = Global.MINUTE_TIME;
			timer.schedule(new UpdateTime(), updateTime, updateTime);
		}
	}
	
	/**
	 * 下载折扣中UI的资源并解压
	 * @param discountList
	 * @throws IOException
	 */
	public void downloadDiscountUI(ArrayList<Event> discountList) throws IOException{
		// For each unexpired discount: a leftover APP_PATH/name.zip next to an existing folder is
		// unzipped and deleted without downloading; a folder that passes the completeness check is
		// kept; otherwise the archive is fetched, written, unzipped into APP_PATH and deleted.
		FileUtils fileUtils = new FileUtils();
		for(Event discount : discountList){
			if(discount.getRemainTime() <= 0){//折扣已经过期
				continue;
			}
			StringBuilder sb = new StringBuilder(Global.APP_PATH);
			sb.append(discount.getUniqueName());
			File dir = new File(sb.toString());
			// sb becomes the zip path only in this branch; the download branch below builds a
			// fresh builder.
			if(dir.exists()){
				sb.append(".zip");
				String zipPath = sb.toString();
				File file = new File(zipPath);
				if(file.exists()){//解压
					ZipUtils.upZipFile(file, Global.APP_PATH);
					file.delete();
					continue;
				}
				//检测文件完整性，判断是否需要下载
				if(EventUtils.checkDiscountFileComplete(dir)){
					continue;
				}
			}
			sb = new StringBuilder("http://liveupdate.app-vendor.example/mall-girl-android/discount/");
			sb.append(discount.getUniqueName()).append(".zip");
			InputStream inputStream = UrlUtils.getInputStreamFromHref(sb.toString());
			File file = fileUtils.writeFile(Global.APP_PATH, discount.getUniqueName() + ".zip", inputStream);
			ZipUtils.upZipFile(file, Global.APP_PATH);
			file.delete();
		}
	}
	
	public void downloadDiscountClothes(ArrayList<Event> discountList) throws IOException{
		// One map is merged across all discounts, so a commodity id in two discount files keeps
		// the later file's entry. Expired discounts are fetched too, unlike in downloadDiscountUI.
		discountClothesMap = new HashMap<String, Commodity>();
		for(Event discount : discountList){
			InputStreamReader isr = 
				new InputStreamReader(UrlUtils.getInputStreamFromHref(discount.getClothesUrl()), "UTF-8");
			JsonReader reader = new JsonReader(isr);
			reader.beginObject();
			String flag = reader.nextName();
			reader.beginArray();
			while(reader.hasNext()){
				Commodity commodity = new Commodity();
				reader.beginObject();
				while(reader.hasNext()){
					flag = reader.nextName();
					if(flag.equals("id")){
						commodity.setId(reader.nextString());
					}
					else if(flag.equals("price")){
						commodity.setPrice(reader.nextInt());
					}
					else if(flag.equals("ptype")){
						commodity.setPtype(reader.nextInt());
					}
					else{
						reader.skipValue();
					}
				}
				reader.endObject();
				discountClothesMap.put(commodity.getId(), commodity);
			}
			reader.endArray();
			reader.endObject();
			reader.close();
		}
	}
	
	/**
	 * 下载ATM折扣商品json文件。同时建立好索引，key为iap_id，
	 * value为折扣具体信息
	 * @throws IOException 
	 */
	public void downloadAtmDiscount() throws IOException{
		// Field names are read but not checked: the root object must hold the remaining time as an
		// int, then the end time as a string, then the item array, in that order.
		InputStreamReader isr = 
			new InputStreamReader(UrlUtils.getInputStreamFromHref("http://liveupdate.app-vendor.example/mall-girl-android/discount/atm_discount.json"), "UTF-8");
		JsonReader reader = new JsonReader(isr);
		atmDiscount = new AtmDiscount();
		HashMap<String, AtmDiscountItem> discountMap = new HashMap<String, AtmDiscountItem>();
		atmDiscount.setDiscountMap(discountMap);
		String flag;
		reader.beginObject();
		flag = reader.nextName();
		atmDiscount.setRemainTime(reader.nextInt());
		flag = reader.nextName();
		atmDiscount.setEndTime(reader.nextString());
		flag = reader.nextName();
		reader.beginArray();
		while(reader.hasNext()){
			AtmDiscountItem discount = new AtmDiscountItem();
			reader.beginObject();
			while(reader.hasNext()){
				flag = reader.nextName();
				if(flag.equals("exchange")){
					discount.setExchange(reader.nextInt());
				}
				else if(flag.equals("iap_id")){
					discount.setIapId(reader.nextString());
				}
				else if(flag.equals("ui_change")){
					discount.setUiChange(reader.nextString());
				}
				else{
					reader.skipValue();
				}
			}
			reader.endObject();
			// Items are keyed by iap_id; a repeated id replaces the earlier item.
			discountMap.put(discount.getIapId(), discount);
		}
		reader.endArray();
		reader.endObject();
		reader.close();
	}
	
	/**
	 * 事件名称用作目录和文件名，必须是单一的路径段
	 */
	private static boolean isPathSegment(String name){
		// Example: "a/b" is rejected because getName returns "b". "." and ".." are rejected
		// explicitly because getName returns them unchanged.
		return name != null && name.length() != 0 && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}
	
	/**
	 * Returns null when there is no discount; otherwise replaces every "<X>" with the first
	 * discount's unique name.
	 */
	public String getDiscountEvent(String event){
		if(discountList == null || discountList.size() == 0){
			return null;
		}
		return event.replace("<X>", discountList.get(0).getUniqueName());
	}

	/**
	 * 获取折扣主推素材图片
	 * @return
	 */
	public static Texture2D getDiscountTexture(String discountName, String fileName){
		// Path is APP_PATH/discountName/fileName.png. A missing file only logs and prints a stack
		// trace, then null is returned.
		Texture2D texture2D = null;
		StringBuilder sb = new StringBuilder(Global.APP_PATH);
		sb.append(discountName).append(File.separator).append(fileName).append(".png");
		String path = sb.toString();
		File file = new File(path);
		if(!file.exists()){
			Log.e("------------------->error", "no picture!");
			try {
				throw new NullPointerException(path + "文件没有找到");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			texture2D = (Texture2D)Texture2D.make(Utilities.loadPNG(path, true)).autoRelease();
		}
		return texture2D;
	}
	
	/**
	 * Unlike the texture variant, this still calls createFromPath when the file is missing, after
	 * logging.
	 */
	public static Drawable getDiscountDrawable(String discountName, String fileName){
		StringBuilder sb = new StringBuilder(Global.APP_PATH);
		sb.append(discountName).append(File.separator).append(fileName).append(".png");
		String path = sb.toString();
		File file = new File(path);
		if(!file.exists()){
			Log.e("------------------->error", "no picture!");
			try {
				throw new Exception(path + "文件没有找到");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Drawable.createFromPath(path);
	}
	
	/**
	 * Same as getDiscountTexture, but the path comes from PromotionUtils.getPromotionUiPath plus
	 * ".png".
	 */
	public static Texture2D getPromotionTexture(String promotionName, String fileName){
		Texture2D texture2D = null;
		StringBuilder sb = PromotionUtils.getPromotionUiPath(promotionName, fileName);
		sb.append(".png");
		String path = sb.toString();
		File file = new File(path);
		if(!file.exists()){
			Log.e("------------------->error", "no picture!");
			try {
				throw new Exception(path + "文件没有找到");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			texture2D = (Texture2D)Texture2D.make(Utilities.loadPNG(path, true)).autoRelease();
		}
		return texture2D;
	}
	
	/**
	 * Same as getDiscountDrawable, but with the promotion UI path.
	 */
	public static Drawable getPromotionDrawable(String promotionName, String fileName){
		StringBuilder sb = PromotionUtils.getPromotionUiPath(promotionName, fileName);
		sb.append(".png");
		String path = sb.toString();
		File file = new File(path);
		if(!file.exists()){
			Log.e("------------------->error", "no picture!");
			try {
				throw new Exception(path + "文件没有找到");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Drawable.createFromPath(path);
	}
	
	/**
	 * 通过抓取json数据的json列表文件，来解析列表
	 * @throws IOException 
	 */
	public void downPromotionList() throws IOException{
		// Parses like downloadDiscountList but replaces promotionList, marks whether each
		// promotion's resource folder already exists, and downloads the UI archives at the end.
		InputStreamReader isr = 
			new InputStreamReader(UrlUtils.getInputStreamFromHref("http://liveupdate.app-vendor.example/mall-girl-android/promotions/promotion_list.json"), "UTF-8");
		JsonReader reader = new JsonReader(isr);
		promotionList = new ArrayList<Event>();
		reader.beginObject();
		String flag = reader.nextName();
		reader.beginArray();
		while(reader.hasNext()){
			Event event = new Event();
			reader.beginObject();
			while(reader.hasNext()){
				flag = reader.nextName();
				if(flag.equals("end_time")){
					event.setEndTime(reader.nextString());
				}
				else if(flag.equals("unique_name")){
					event.setUniqueName(reader.nextString());
				}
				else if(flag.equals("remain_time")){
					event.setRemainTime(reader.nextInt());
				}
				else if(flag.equals("resource_url")){
					event.setResouceUrl(reader.nextString());
				}
				else if(flag.equals("ui_url")){
					event.setUiUrl(reader.nextString());
				}
				else{
					reader.skipValue();
				}
			}
			reader.endObject();
			if(!isPathSegment(event.getUniqueName())){
				continue;
			}
			StringBuilder sb = PromotionUtils.getPromotionResDir(event.getUniqueName());
			//检测资源目录是否已存在
			String resDir = sb.toString();
			File dir = new File(resDir);
			if(dir.exists()){
				// The clothes-download flag only records whether the resource directory exists;
				// nothing is fetched for it here.
				event.setClothesDownload(true);
			}
			else{
				event.setClothesDownload(false);
			}
			event.setType(Event.TYPE_PROMOTION);
			promotionList.add(event);
		}
		reader.endArray();
		reader.endObject();
		reader.close();
		downloadPromotionUi(promotionList);
	}
	
	/**
	 * 下载促销中UI的资源并解压
	 * @param promotionList
	 * @throws IOException
	 */
	public void downloadPromotionUi(ArrayList<Event> promotionList) throws IOException{
		// Same reuse, completeness and download steps as downloadDiscountUI, but the archive is
		// unpacked into the promotion's own directory.
		FileUtils fileUtils = new FileUtils();
		for(Event event : promotionList){
			if(event.getRemainTime() <= 0){//促销已经过期
				continue;
			}
			StringBuilder sb = PromotionUtils.getPromotionDir(event.getUniqueName());
			String path = sb.toString();
			sb.append("ui/");
			String uiDir = sb.toString();
			File dir = new File(uiDir);
			if(dir.exists()){
				// Swaps the trailing "/" of ".../ui/" for ".zip", giving the same
				// promotionDir/ui.zip file that the download step writes.
				sb.replace(sb.length() - 1, sb.length(), ".zip");
				String zipPath = sb.toString();
				File file = new File(zipPath);
				if(file.exists()){//解压
					ZipUtils.upZipFile(file, path);
					file.delete();
					continue;
				}
				//检测文件完整性，判断是否需要下载
				if(EventUtils.checkPromotionFileComplete(dir)){
					continue;
				}
			}
			sb.delete(0, sb.length());
			sb = new StringBuilder("http://liveupdate.app-vendor.example/mall-girl-android/promotions/");
			sb.append(event.getUniqueName()).append("/ui.zip");
			InputStream inputStream = UrlUtils.getInputStreamFromHref(sb.toString());
			File file = fileUtils.writeFile(path, "ui.zip", inputStream);
			ZipUtils.upZipFile(file,path);
			file.delete();
		}
	}

	public boolean isATMDiscount() {
		return isATMDiscount;
	}

	public HashMap<String, Commodity> getDiscountClothesMap() {
		return discountClothesMap;
	}

	public AtmDiscount getAtmDiscount() {
		// The object can stay loaded while the discount has expired, so the flag decides what
		// callers see.
		return isATMDiscount ? atmDiscount : null;
	}

	public ArrayList<HashMap<String, Commodity>> getDiscountStoreClothesMapList() {
		return discountStoreClothesMapList;
	}
	
	/**
	 * storeIndex indexes the per-store list built in UpdateTime, one map per App.clotheList entry.
	 */
	public HashMap<String, Commodity> getDiscountStoreClothesMap(int storeIndex){
		if(discountList == null || discountList.size() == 0 || discountStoreClothesMapList == null){
			return null;
		}
		return discountStoreClothesMapList.get(storeIndex);
	}

	public void setDiscountStoreClothesMapList(
			ArrayList<HashMap<String, Commodity>> discountStoreClothesMapList) {
		this.discountStoreClothesMapList = discountStoreClothesMapList;
	}

	public boolean isNetConnect() {
		return isNetConnect;
	}

	public void setNetConnect(boolean isNetConnect) {
		this.isNetConnect = isNetConnect;
	}

	public MainActivity.MainLayer getMainLayer() {
		return mainLayer;
	}
	
	/**
	 * 即促销和折扣都返回到eventList
	 * @return
	 */
	public ArrayList<Event> getAllEvent(){
		// Returns a new list with promotions first, then discounts; changing it does not change
		// the stored lists.
		ArrayList<Event> eventList = new ArrayList<Event>();
		if(promotionList != null){
			eventList.addAll(promotionList);
		}
		if(discountList != null){
			eventList.addAll(discountList);
		}
		return eventList;
	}

	public EventDialogBuilder getEventDialogBuilder() {
		return eventDialogBuilder;
	}

	public int getRunTime() {
		return runTime;
	}
	
	/**
	 * run is synchronized on the task instance. runTime is incremented before anything else, so
	 * each tick takes one unit off every remaining time.
	 */
	class UpdateTime extends TimerTask{

		@Override
		public synchronized void run() {
			runTime++;
			// The per-store maps are built only on the tick where a retried download succeeds; the
			// direct downloadDiscountList call does not build them.
			if(isNetConnect){
				updateEventStatus();
			}
			else if(NetDetector.isConnectingToInternet(act)){
				downloadDiscountList();
				if(isNetConnect){
					if(discountClothesMap != null){
						discountStoreClothesMapList = new ArrayList<HashMap<String, Commodity>>();
						// Three levels are walked: stores, categories within a store, then
						// commodities within a category.
						for(int i = 0; i < App.clotheList.size(); i++){
							//第一层是对各个店铺的循环
							HashMap<String, Commodity> discountStoreMap = new HashMap<String, Commodity>();
							discountStoreClothesMapList.add(discountStoreMap);
							for(int j = 0; j < App.clotheList.get(i).size(); j++){
								//第二层是各个店铺中各个类的循环
								for(int k = 0; k < App.clotheList.get(i).get(j).size(); k++){
									Commodity commodity = App.clotheList.get(i).get(j).get(k);
									//如果这个商品不是新上架的，且为打折出售商品
									if(!commodity.isNew() && discountClothesMap.containsKey(commodity.getId())){
										Commodity discountCommodity = discountClothesMap.get(commodity.getId());
										discountCommodity.setImg(commodity.getImg());
										discountStoreMap.put(discountCommodity.getImg(), discountCommodity);
									}
								}
							}
						}
						
						// Store pages are refreshed once after all per-store maps are built.
						act.getStorePageBuilder().updateSaleViews();
					}
				}
			}
		}
	}

}
