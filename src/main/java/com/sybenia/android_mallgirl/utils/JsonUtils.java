/*
 * Parses the game's JSON data files into in-memory lists, publishes most of them through static
 * fields on App, and returns one list for a promotion folder. Each public reader opens its file,
 * either from the APK assets or, for promotions, from a storage path. It creates the target
 * collections and, in most readers, stores them on App before parsing. It then streams the JSON
 * with a Gson JsonReader and closes the reader in a finally block. Shared private helpers turn one
 * JSON object into a Commodity, Job, JobCategorie, Food or PetItem and skip unknown keys. The
 * clothes loaders also check the database of bought clothes, and the shop loader exchanges
 * discount maps with the activity's event control.
 */
package com.sybenia.android_mallgirl.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;

import com.google.gson.stream.JsonReader;
import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.Food;
import com.sybenia.android_mallgirl.bean.Job;
import com.sybenia.android_mallgirl.bean.JobCategorie;
import com.sybenia.android_mallgirl.bean.JobDetail;
import com.sybenia.android_mallgirl.bean.PetItem;
import com.sybenia.android_mallgirl.bean.PetProbability;
import com.sybenia.android_mallgirl.bean.Store;
import com.sybenia.android_mallgirl.db.DBManager;
import com.sybenia.android_mallgirl.layer.PersonLayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 读取json文件相关的工具类
 */
public class JsonUtils {
	
	/**
	 * Activity whose event control supplies the discount map read by readJsonClothes and receives
	 * the per-store discount maps it builds.
	 */
	private BaseActivity act;
	private AssetManager assetManager;
	/**
	 * Base context of the activity, used to get the asset manager and to open DBManager.
	 */
	private Context context;
	
	public JsonUtils(BaseActivity act){
		this.act = act;
		context = act.getBaseContext();
		assetManager = context.getAssets();
	}
	
	/**
     * 读取衣服列表，结果存入App.clotheList，按商店、类别储存商品
     * @param fileName：json文件路径
     * @throws IOException
     */
    public void readJsonClothes(String fileName) throws IOException {
    	DBManager db = new DBManager(context);
    	// Keyed by image name; any clothing whose img appears here is left out of every list
    	// below, so it is never counted as new or treated as discounted.
    	HashMap<String, Commodity> buyClothesMap = db.getAllClothes();// 获取被用户购买的服装map
    	
		// Asset files are decoded as UTF-8.
		InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
		JsonReader reader = new JsonReader(inputStreamReader);
		
		//clotheList商店类别
		ArrayList<ArrayList<ArrayList<Commodity>>> clotheList = new ArrayList<ArrayList<ArrayList<Commodity>>>();
		// Published to App before parsing, so if parsing throws, App is left holding the partly
		// filled lists.
		App.clotheList = clotheList;
		// 28 stores (indices 0 to 27), each with six category lists; a commodity with sid s goes
		// to index s-1, so sid must lie in 1..28 or the lookup throws.
		for (int i = 0; i <= 27; i++) {
			ArrayList<ArrayList<Commodity>> storeList = new ArrayList<ArrayList<Commodity>>();
			clotheList.add(storeList);
			
			for (int j = 0; j < 6; j++) {// 商品类别
				ArrayList<Commodity> commoditieList = new ArrayList<Commodity>();
				storeList.add(commoditieList);
			}
		}
		//New标签数量
		int[] storeNews = new int[clotheList.size()];
		// One counter per store for unbought items flagged new; for example, three new items with
		// sid 5 give storeNews[4] == 3.
		App.storeNews = storeNews;
		
		boolean isDiscount = false;
		
		//折扣品
		ArrayList<HashMap<String, Commodity>> discountStoreMapList = null;
		HashMap<String, Commodity> discountMap = act.getEventControl().getDiscountClothesMap();
		// Discount handling is switched on only when the event control has a non-empty map; that
		// map is keyed by commodity id, while the per-store maps built here are keyed by image
		// name.
		if (discountMap != null && discountMap.size() != 0) {// 有打折品
			isDiscount = true;
			discountStoreMapList = new ArrayList<>();
			discountMap = act.getEventControl().getDiscountClothesMap();
			for (int i = 0; i < clotheList.size(); i++) {// 初始化折扣map
				HashMap<String, Commodity> discountStoreMap = new HashMap<>();
				discountStoreMapList.add(discountStoreMap);
			}
		}
		
		try {
			// The file is an object whose first value is the array of items; the key name itself
			// is not checked.
			reader.beginObject();
			reader.nextName();
			reader.beginArray();
			while (reader.hasNext()) {
				Commodity commodity = readClothes(reader, false);
				if (!buyClothesMap.containsKey(commodity.getImg())) {// 购买过的衣服不做记录
					ArrayList<ArrayList<Commodity>> storeList = clotheList.get(commodity.getSid()-1);//获取商店对应的二维Commodity list
					// The returned index must be 0..5 to fit the six category lists of a store.
					int index = ClothesUtils.getIndexFromCatId(commodity.getCatId());//commodity对应栏目的键值
					storeList.get(index).add(commodity);
					// New items are only counted and are never matched against the discount map.
					if (commodity.isNew()) {
						storeNews[commodity.getSid()-1]++;
					} else {
						//保存打折品
						if (isDiscount && discountMap.containsKey(commodity.getId())) {// 是打折品
							Commodity discountCommodity = discountMap.get(commodity.getId());
							// The event control's discount entry takes the image name from the
							// file and is then filed under that image in its store's map.
							discountCommodity.setImg(commodity.getImg());
							discountStoreMapList.get(commodity.getSid()-1).put(discountCommodity.getImg(), discountCommodity);
						}
					}
				}
			}
			reader.endArray();
			reader.endObject();
		} finally {
			reader.close();
		}
		
		//打折处理
		if (isDiscount) {// 打折
			// The list of 28 per-store maps, some possibly empty, is handed to the event control;
			// with no discounts the event control is left untouched.
			act.getEventControl().setDiscountStoreClothesMapList(discountStoreMapList);
		}
    }
    
    /** 读取美容美发
     * @param fileName
     * @throws IOException
     */
    public void readJsonSalons(String fileName) throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
		JsonReader reader = new JsonReader(inputStreamReader);
		
		// Hair colors are split into groups of 12, and the list starts with one empty group so the
		// first hair entry has somewhere to go; with no hair entries it stays as one empty group.
		ArrayList<ArrayList<Commodity>> salonList = new ArrayList<ArrayList<Commodity>>();// 每个元素为一组发色
		ArrayList<Commodity> hairList = new ArrayList<Commodity>();
		salonList.add(hairList);
		ArrayList<Commodity> skinList = new ArrayList<Commodity>();
		App.salonList = salonList;
		App.skinList = skinList;
		
		try {
			final int hairColorNum = 12;//一组发型的发色数
			reader.beginObject();
			reader.nextName();
			reader.beginArray();
			
			while (reader.hasNext()) {
				// HSV strings are parsed here, unlike for shop clothes.
				Commodity salon = readClothes(reader, true);
				switch (salon.getCatId()) {
					
					case PersonLayer.ID_HAIRS:// 发色
						hairList = salonList.get(salonList.size()-1);
						// Example: 25 hair entries give groups of 12, 12 and 1, in file order.
						if (hairList.size() >= hairColorNum) {// 大于一组，新建一组
							hairList = new ArrayList<Commodity>();
							salonList.add(hairList);
						}
						hairList.add(salon);
						break;
						
					case PersonLayer.ID_SKIN:// 肌肤
						skinList.add(salon);
						break;

					// Entries of any other category are read but dropped.
					default:
						break;
				}
			}
			reader.endArray();
			reader.endObject();
		} finally {
			reader.close();
		}
    }
    
    /**
     * 读取工作列表
     * @param fileName：json文件路径
     * @throws IOException
     */
    public void readJsonJobs(String fileName) throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
		JsonReader reader = new JsonReader(inputStreamReader);
		
		// The array sizes fix how many entries are read: exactly 9 categories, then exactly 27
		// jobs, read by count rather than by hasNext.
		String[] jobCategories = new String[9];//工作分类
		Job[] jobs = new Job[27];//工作列表
		App.jobCategories = jobCategories;
		App.jobs = jobs;
		
		try {
			// The top object holds two arrays in fixed order, categories first and jobs second;
			// key names are not checked.
			reader.beginObject();
			reader.nextName();
			reader.beginArray();
			for (int i = 0; i < jobCategories.length; i++) {
				JobCategorie jobCategorie = readJobCategories(reader);
				// Placed by id rather than by file order, so ids must be 1..9; a duplicate id
				// overwrites an earlier one and leaves another slot null.
				jobCategories[jobCategorie.getId()-1] = jobCategorie.getName();
			}
			reader.endArray();
			reader.nextName();
			reader.beginArray();
			for (int i = 0; i < jobs.length; i++) {
				Job job = readJobs(reader);
				// Jobs follow the same rule: ids 1..27 go into slot id-1.
				jobs[job.getId()-1] = job;
			}
			reader.endArray();
			reader.endObject();
		} finally {
			reader.close();
		}
    }
    
    /**
     * 读取食物列表
     * @param fileName：json文件路径
     * @throws IOException
     */
    public void readJsonFoods(String fileName) throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
		JsonReader reader = new JsonReader(inputStreamReader);
		
		ArrayList<Food> foodList = new ArrayList<Food>();
		App.foodList = foodList;
		
		try {
			reader.beginObject();
			reader.nextName();
			reader.beginArray();
			
			// Foods keep file order, with no filtering.
			while (reader.hasNext()) {
				Food food = readFoods(reader);
				foodList.add(food);
			}
			reader.endArray();
			reader.endObject();
		} finally {
			reader.close();
		}
    }
    
    /**
     * 读取商店列表
     * @param fileName：json文件路径
     * @throws IOException
     */
    public void readJsonStores(String fileName) throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
		JsonReader reader = new JsonReader(inputStreamReader);
		
		ArrayList<Store> storeList = new ArrayList<Store>();
		App.storeList = storeList;
		
		try {
			reader.beginObject();
			reader.nextName();
			reader.beginArray();
			// The array holds nested arrays of store objects; every store is appended to one flat
			// list in file order, whichever inner array it came from.
			while (reader.hasNext()) {
				while (reader.hasNext()) {
					reader.beginArray();
					while (reader.hasNext()) {
						reader.beginObject();
						Store store = new Store();
						while(reader.hasNext()){
							String flag = reader.nextName();
							if (flag.equals("sid")) {
								store.setSid(reader.nextInt());
							}
							else if (flag.equals("vip")) {
								store.setVip(reader.nextInt());
							}
							else if (flag.equals("name")) {
								store.setName(reader.nextString());
							}
							else if (flag.equals("img")) {
								// The img key fills the background, while floor_img fills the
								// image field.
								store.setBg(reader.nextString());
							} else if (flag.equals("floor_img")) {// 店门图标
								store.setImg(reader.nextString());
							} else {
								reader.skipValue();
							}
						}
						storeList.add(store);
						reader.endObject();
					}
					reader.endArray();
				}
			}
			reader.endArray();
			reader.endObject();
		} finally {
			reader.close();
		}
    }
    
    /**
     * 读取宠物游玩列表
     * @param fileName：json文件路径
     * @throws IOException 
     */
    public void readPetPlays(String fileName) throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
		JsonReader reader = new JsonReader(inputStreamReader);
		
		ArrayList<PetItem> petPlayList = new ArrayList<PetItem>();
		App.petPlayList = petPlayList;
		
		try {
			// Pet files are a bare top-level array, unlike the object-wrapped files read above.
			reader.beginArray();
			
			while (reader.hasNext()) {
				PetItem petPlay = readPetItem(reader);
				petPlayList.add(petPlay);
			}
			reader.endArray();
		} finally {
			reader.close();
		}
    }
    
    /**
     * 读取宠物食物列表
     * @param fileName：json文件路径
     * @throws IOException 
     */
    public void readPetFoods(String fileName) throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
		JsonReader reader = new JsonReader(inputStreamReader);
		
		ArrayList<PetItem> petFoodList = new ArrayList<PetItem>();
		App.petFoodList = petFoodList;
		
		try {
			reader.beginArray();
			
			while (reader.hasNext()) {
				PetItem petFood = readPetItem(reader);
				petFoodList.add(petFood);
			}
			reader.endArray();
		} finally {
			reader.close();
		}
    }
    
    /**
     * 读取宠物玩具列表
     * @param fileName：json文件路径
     * @throws IOException 
     */
    public void readPetToys(String fileName) throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
		JsonReader reader = new JsonReader(inputStreamReader);
		
		ArrayList<PetItem> petToyList = new ArrayList<PetItem>();
		App.petToyList = petToyList;
		
		try {
			reader.beginArray();
			
			while (reader.hasNext()) {
				PetItem petToy = readPetItem(reader);
				petToyList.add(petToy);
			}
			reader.endArray();
		} finally {
			reader.close();
		}
    }
    
    /**
     * 读取宠物概率列表
     * @param fileName：json文件路径
     * @throws IOException 
     */
    public void readPetProbabilitys(String fileName) throws IOException {
		InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
		JsonReader reader = new JsonReader(inputStreamReader);
		
		ArrayList<PetProbability> petProbabilitieList = new ArrayList<PetProbability>();
		App.petProbabilitieList = petProbabilitieList;
		
		try {
			reader.beginArray();			
			while (reader.hasNext()) {
				PetProbability petProbability = new PetProbability();
				reader.beginObject();
				while (reader.hasNext()) {
					String flag = reader.nextName();
					if (flag.equals("range")) {
						String range = reader.nextString();
						// range holds two integers with one wrapping character at each end and a
						// comma plus one space between them; for "[0, 10]" start becomes 0 and
						// area becomes 10.
						int division = range.indexOf(",");
						petProbability.setStart(Integer.valueOf(range.substring(1, division)));
						petProbability.setArea(Integer.valueOf(range.substring(division+2, range.length()-1)));
					}
					else if (flag.equals("dict")) {
						// dict maps index strings to values, and keys must be 0..7; for example
						// {"3": 20} sets probability[3] to 20, and absent indices stay 0.
						int[] probability = new int[8];
						petProbability.setProbability(probability);
						
						reader.beginObject();
						while (reader.hasNext()) {
							probability[Integer.valueOf(reader.nextName())] = reader.nextInt();
						}
						reader.endObject();
					}
					else {
						reader.skipValue();
					}
				}
				reader.endObject();
				petProbabilitieList.add(petProbability);
			}
			reader.endArray();
		} finally {
			reader.close();
		}
    }

    /**
     * Reads one clothing or salon object into a Commodity and leaves a field unset when its key is
     * absent; isReadHSV decides whether the hsv string is parsed or skipped.
     */
    private Commodity readClothes(JsonReader reader, boolean isReadHSV) throws IOException {
    	Commodity clothes = new Commodity();
    	
    	reader.beginObject();
    	while(reader.hasNext()){
    		String flag = reader.nextName();
    		if (flag.equals("catid")) { // 分类id
        		clothes.setCatId(reader.nextInt());
    		}
    		else if (flag.equals("earnvip")) {// 对工作有加成
    			clothes.setEarnVip(reader.nextInt());
    		}
    		else if (flag.equals("hsv")) {// HSV修改值
    			if (isReadHSV) {// 读HSV，格式为"h,s,v"
    				// For "10,-5,20" the result is {10, -5, 20}; the string needs exactly two
    				// commas, or parsing throws.
    				String hsvStr = reader.nextString();
    				int[] hsv = new int[3];
    				int index1 = 0;
    				int index2 = hsvStr.indexOf(",");
    				hsv[0] = Integer.parseInt(hsvStr.substring(index1, index2));
    				index1 = index2+1;
    				index2 = hsvStr.indexOf(",", index1);
    				hsv[1] = Integer.parseInt(hsvStr.substring(index1, index2));
    				index1 = index2+1;
    				index2 = hsvStr.length();
    				hsv[2] = Integer.parseInt(hsvStr.substring(index1, index2));
    				clothes.setHsv(hsv);
    			} else {// 不读HSV
        			reader.skipValue();
				}
    		}
    		else if (flag.equals("id")) {// 编号
    			clothes.setId(reader.nextString());// 字符串
    		}
    		else if (flag.equals("img")) {// 图片名
    			clothes.setImg(reader.nextString());
    		}
    		else if (flag.equals("name")) {// 不读取名字
    			reader.skipValue();
    		}
    		else if (flag.equals("price")) {// 价格
    			clothes.setPrice(reader.nextInt());
    		}
    		else if (flag.equals("ptype")) {// 货币类型？
    			clothes.setPtype(reader.nextInt());
    		}
    		else if (flag.equals("sid")) {// 商店id
    			clothes.setSid(reader.nextInt());
    		}
    		else if (flag.equals("nitem")) {// 新品
    			int itemFlag = reader.nextInt();
    			// Any non-zero nitem marks the item as new.
    			if (itemFlag == 0) {// 非新品
    				clothes.setNew(false);
				} else {// 新品
					clothes.setNew(true);
				}
    		}
    		else if (flag.equals("frame")) {
				String str = reader.nextString();
				// An empty frame string leaves the frame unset; otherwise it is "x,y", so
				// "12.5,40" gives x 12.5 and y 40.
				if (str.length() > 0) {
					int comma = str.indexOf(",");
					PointF pointF = new PointF();
					pointF.x = Float.parseFloat(str.substring(0, comma));
					pointF.y = Float.parseFloat(str.substring(comma+1));
					clothes.setFrame(pointF);
				}
			}
    		else {
    			reader.skipValue();
    		}
    	}
    	reader.endObject();
    	
    	return clothes;
    }
    
    private JobCategorie readJobCategories(JsonReader reader) throws IOException {
    	reader.beginObject();        	
    	JobCategorie jobCategorie = new JobCategorie();
    	while(reader.hasNext()){
    		String flag = reader.nextName();
    		if (flag.equals("id")) {
				jobCategorie.setId(reader.nextInt());
			}
    		else if (flag.equals("name")) {
				jobCategorie.setName(reader.nextString());
			}
    		else {
    			reader.skipValue();
    		}
    	}
    	reader.endObject();
    	
    	return jobCategorie;
    }
    
    /**
     * Reads one job object, including its nested jobs array of detail objects.
     */
    private Job readJobs(JsonReader reader) throws IOException {
    	Job job = new Job();
    	
    	reader.beginObject();
    	while(reader.hasNext()){
    		String flag = reader.nextName();
    		if (flag.equals("bg")) {
				job.setBg(reader.nextString());
			}
    		else if (flag.equals("cid")) {
				job.setCid(reader.nextInt());
			}
    		else if (flag.equals("id")) {
				job.setId(reader.nextInt());
			}
    		else if (flag.equals("img")) {
				job.setImg(reader.nextString());
			}
    		else if (flag.equals("jobs")) {
    			reader.beginArray();
    			// The jobs array may hold at most three entries; with fewer, the trailing slots
    			// stay null.
    			JobDetail[] jobDetails = new JobDetail[3];
    			int i = 0;
    			while (reader.hasNext()) {
    				reader.beginObject();
    				JobDetail jobDetail = new JobDetail();
					while (reader.hasNext()) {
						flag = reader.nextName();
						if (flag.equals("coin")) {
							jobDetail.setCoin(reader.nextInt());
						}
						else if (flag.equals("cash")) {
							jobDetail.setCash(reader.nextInt());
						}
						else if (flag.equals("energy")) {
							jobDetail.setEnergy(reader.nextInt());
						}
						else if (flag.equals("id")) {
							jobDetail.setId(reader.nextInt());
						}
						else if (flag.equals("name")) {
							jobDetail.setName(reader.nextString());
						}
						else if (flag.equals("per")) {
							// per is read as a double, unlike the other numeric fields.
							jobDetail.setPer(reader.nextDouble());
						}
						else if (flag.equals("vip")) {
							jobDetail.setVip(reader.nextInt());
						}
						else {
							reader.skipValue();
						}
					}
					reader.endObject();
					jobDetails[i++] = jobDetail;
				}
    			reader.endArray();
    			job.setJobDetails(jobDetails);
			}
    		else if (flag.equals("name")) {
				job.setName(reader.nextString());
			}
    		else if (flag.equals("vip")) {
				job.setVip(reader.nextInt());
			}
    		else {
    			reader.skipValue();
    		}
    	}
    	reader.endObject();
    	
    	return job;
    }

    /**
     * Reads one food object; the hsv and name values are skipped.
     */
    private Food readFoods(JsonReader reader) throws IOException {
    	Food food = new Food();
    	
    	reader.beginObject();
    	while(reader.hasNext()){
    		String flag = reader.nextName();
    		if (flag.equals("energy")) {// 体力回复值
    			food.setEnergy(reader.nextInt());
    		}
    		else if (flag.equals("hsv")) {
    			reader.skipValue();
    		}
    		else if (flag.equals("id")) {// 编号
	    		food.setId(reader.nextInt());
    		}
    		else if (flag.equals("img")) {// 图片名
    			food.setImg(reader.nextString());
    		}
    		else if (flag.equals("name")) {
    			reader.skipValue();
    		}
    		else if (flag.equals("price")) {// 价格
    			food.setPrice(reader.nextInt());
    		}
    		else if (flag.equals("ptype")) {// 货币类型？
    			food.setPtype(reader.nextInt());
    		}
    		else if (flag.equals("sid")) {// 商店id
    			food.setSid(reader.nextInt());
    		}
    		else {
    			reader.skipValue();
    		}
    	}
    	reader.endObject();
    	
    	return food;
    }

    /**
     * Shared by the pet play, food and toy loaders, which differ only in where the list is stored.
     */
    private PetItem readPetItem(JsonReader reader) throws IOException {
    	PetItem petItem = new PetItem();
    	
    	reader.beginObject();
    	while(reader.hasNext()){
    		String flag = reader.nextName();
    		if (flag.equals("name")) {// 宠物名
	    		petItem.setName(reader.nextString());
    		}
    		else if (flag.equals("price")) {// 货币类型、价格
    			// price packs currency type and amount as "type, amount", split on a comma plus
    			// space, so "1, 300" gives type 1 and price 300.
    			String[] array = reader.nextString().split(", ");
    			petItem.setPriceType(Integer.parseInt(array[0]));
    			petItem.setPrice(Integer.parseInt(array[1]));
    		}
    		else if (flag.equals("image")) {// 图片名
    			petItem.setImage(reader.nextString());
    		}
    		else if (flag.equals("happy")) {// 开心值？
    			petItem.setHappy(reader.nextInt());
    		}
    		else if (flag.equals("capacity")) {// 容量？
    			petItem.setCapacity(reader.nextInt());
    		}
    		else {
    			reader.skipValue();
    		}
    	}
    	reader.endObject();
    	
    	return petItem;
    }
    
    /**
     * 读取活动衣服列表
     * 
     * @param dirName 活动文件夹名字
     * @return 按类别储存商品的list
     * @throws IOException
     */
    public ArrayList<ArrayList<Commodity>> readPromotionClothes(String dirName) throws IOException {
    	DBManager db = new DBManager(context);
    	HashMap<String, Commodity> buyClothesMap = db.getAllClothes();// 获取被用户购买的服装map

    	// Resource folder path for the promotion; it is captured as dir before "clothes" is
    	// appended, so each commodity records the folder, not the file.
    	StringBuilder sb = PromotionUtils.getPromotionResDir(dirName);
		String dir = sb.toString();
		sb.append("clothes");
		FileInputStream fileInputStream = new FileInputStream(sb.toString());
		// No charset is given, so this file is decoded with the platform default rather than
		// UTF-8.
		InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
		JsonReader reader = new JsonReader(inputStreamReader);
		
		// One store's six category lists, returned to the caller rather than stored on App; bought
		// items are skipped as in readJsonClothes.
		ArrayList<ArrayList<Commodity>> storeList = new ArrayList<ArrayList<Commodity>>();
		for (int i = 0; i < 6; i++) {// 商品类别
			ArrayList<Commodity> commoditiyList = new ArrayList<Commodity>();
			storeList.add(commoditiyList);
		}
		
		try {
			reader.beginObject();
			reader.nextName();
			reader.beginArray();
			
			while (reader.hasNext()) {
				Commodity commodity = readClothes(reader, false);
				if (!buyClothesMap.containsKey(commodity.getImg())) {// 购买过的衣服不做记录
					// Unlike shop clothes, promotion items carry the file flag and folder path and
					// get no new count or discount handling.
					commodity.setFile(true);
					commodity.setDir(dir);
					int index = ClothesUtils.getIndexFromCatId(commodity.getCatId());
					storeList.get(index).add(commodity);
				}
			}
			reader.endArray();
			reader.endObject();
		} finally {
			reader.close();
		}
    	
		return storeList;
    }
}
