package com.sybenia.android_mallgirl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.Store;
import com.sybenia.android_mallgirl.utils.JsonUtils;
import com.sybenia.android_mallgirl.utils.PromotionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/** The Loader's reads of the asset data, and a data file of the wrong shape. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	@After
	public void tearDown() {
		Game.finish();
	}

	private static ArrayList<String> imgs(ArrayList<Commodity> list) {
		ArrayList<String> names = new ArrayList<String>();
		for (Commodity c : list) {
			names.add(c.getImg());
		}
		return names;
	}

	@Test
	public void loaderFillsTheListsWithWhatTheFilesHold() {
		Game.launch();
		// clothes: by store (sid-1) and tab; the new items counted per store
		assertEquals("[top1, top2]", imgs(App.clotheList.get(0).get(0)).toString());
		assertEquals("[pants1, fatpants1]", imgs(App.clotheList.get(0).get(1)).toString());
		assertEquals("[shoes1, boots1]", imgs(App.clotheList.get(0).get(3)).toString());
		assertEquals(1, App.clotheList.get(0).get(0).get(1).getPtype());
		assertEquals(1, App.storeNews[0]);
		assertEquals(1, App.storeNews[2]);
		// jobs: categories by id, jobs by id with their three rows
		assertEquals("Shop", App.jobCategories[0]);
		assertEquals(1, App.jobs[0].getId());
		assertEquals(27, App.jobs[26].getId());
		assertEquals(3, App.jobs[0].getJobDetails().length);
		assertEquals(25.0, App.jobs[0].getJobDetails()[0].getPer(), 0);
		// stores in sid order, their pictures
		assertEquals(0, App.storeList.get(0).getVip());
		assertEquals(15, App.storeList.get(3).getVip());
		// salon: hair colours grouped twelve to a style, skins apart, hsv parsed
		assertEquals(7, App.salonList.size());
		assertEquals(12, App.salonList.get(0).size());
		assertEquals(3, App.skinList.size());
		assertArrayEquals(new int[] { 60, 0, 0 }, App.salonList.get(0).get(2).getHsv());
		// pet items: the price "type, price" split
		assertEquals(4, App.petPlayList.size());
		assertEquals(30, App.petPlayList.get(0).getPrice());
		assertEquals(2, App.petPlayList.get(0).getHappy());
		assertEquals(1, App.petFoodList.get(0).getCapacity());
		assertEquals(3, App.petToyList.size());
		// probability: "0".."7" into an array of eight
		assertEquals(70, App.petProbabilitieList.get(0).getProbability()[1]);
		assertEquals(5, App.foodList.get(0).getEnergy());
	}

	/** VIP comes from buying clothes: the floors that are open must sell enough to open the next. */
	@Test
	public void everyStoreSellsAndTheOpenFloorsClothesOpenTheNext() {
		Game.launch();
		int[] earnVip = new int[App.storeList.size()];
		for (int i = 0; i < earnVip.length; i++) {
			for (ArrayList<Commodity> tab : App.clotheList.get(i)) {
				for (Commodity c : tab) {
					earnVip[i] += c.getEarnVip();
				}
			}
			assertTrue("store " + (i + 1) + " sells nothing", earnVip[i] > 0);
		}
		for (Store store : App.storeList) {
			int below = 0;
			for (int i = 0; i < earnVip.length; i++) {
				below += App.storeList.get(i).getVip() < store.getVip() ? earnVip[i] : 0;
			}
			assertTrue("VIP " + store.getVip() + " is out of reach: " + below, below >= store.getVip());
		}
		assertEquals(550, App.storeList.get(earnVip.length - 1).getVip());
	}

	@Test
	public void clothesOfTheWrongShapeFail() throws IOException {
		MainActivity act = Game.launch().get();
		File dir = new File(PromotionUtils.getPromotionResDir("bad").toString());
		assertTrue(dir.mkdirs());
		// an array where the reader wants an object holding the array
		FileWriter out = new FileWriter(new File(dir, "clothes"));
		out.write("[{\"catid\":101,\"img\":\"top9\",\"price\":20,\"ptype\":0,\"sid\":1}]");
		out.close();
		JsonUtils jsonUtils = new JsonUtils(act);
		assertThrows(IllegalStateException.class, () -> jsonUtils.readPromotionClothes("bad"));
		// a price that is not a number
		out = new FileWriter(new File(dir, "clothes"));
		out.write("{\"c\":[{\"catid\":101,\"img\":\"top9\",\"price\":\"cheap\"}]}");
		out.close();
		assertThrows(NumberFormatException.class, () -> jsonUtils.readPromotionClothes("bad"));
	}
}
