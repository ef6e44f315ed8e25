/*
 * Tests of the mall, the home dress-up, the salon and the food screen, run as a returning player.
 * Each test writes money or owned clothes before calling launch(), which sets act, walks the
 * screens through Game's helpers, and checks preferences, the clothes table in mallgirl.db, the
 * scene description and the drawables that views show. Views are found by searching the tree for a
 * resource id or a text, through views, shows and res. Only the floor pager's id 900 and the
 * store's child positions are fixed here.
 */
package com.sybenia.android_mallgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.sybenia.android_mallgirl.Game.scene;
import static com.sybenia.android_mallgirl.Game.views;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.db.DBManager;
import com.wiyun.engine.nodes.Director;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Store list, try on, buy with coins or cash, home dress-up, salon, food. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
	/**
	 * The dialogs here put confirm and ATM on the negative button, which sits on the right; the
	 * positive button, on the left, cancels.
	 */
	private static final int RIGHT = AlertDialog.BUTTON_NEGATIVE, LEFT = AlertDialog.BUTTON_POSITIVE;
	/**
	 * Set only by launch(); every helper that uses it needs a test to have launched first.
	 */
	private MainActivity act;

	@After
	public void tearDown() {
		Game.finish();
	}

	/** A returning player, with whatever the test wrote to the preferences before. */
	private void launch() {
		// Marks the tutorial as done, so no tutorial dialog hides the screens under test.
		Game.prefs().edit().putBoolean("isNovice", false).commit();
		act = Game.launch().get();
	}

	private static boolean onMain() {
		return Director.getInstance().getRunningScene() instanceof MainScene;
	}

	private static int res(Drawable d) {
		// Maps a drawable to the resource it was created from; null gives 0, which no view's
		// resource id matches.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** Whether the view or one inside it shows the drawable. */
	private static boolean shows(View v, int id) {
		// Searches the whole subtree, so a badge or lock nested anywhere inside a store or cell
		// still counts.
		return !views(v, x -> res(x.getBackground()) == id || x instanceof ImageView && res(((ImageView) x).getDrawable()) == id).isEmpty();
	}

	private GridView grid() {
		// The first GridView found depth-first under root_grid; the tests expect it to be the grid
		// of the active screen.
		return (GridView) views(act.findViewById(R.id.root_grid), v -> v instanceof GridView).get(0);
	}

	private void pick(int position) {
		grid().performItemClick(grid().getChildAt(position), position, 0);
		Game.idle(100);
	}

	private void buy() {
		// Finds the button by its buybutton background; get(0) throws when no cell shows one.
		views(grid(), v -> res(v.getBackground()) == R.drawable.buybutton).get(0).performClick();
		Game.idle(100);
	}

	/** The store list's k-th store on the floor, paged to with the up arrow first if needed. */
	private ViewGroup store(int floor, int k) {
		// Game.scene gives the description string; when the store list is not on it, the up arrow
		// opens it from the main scene.
		if (!scene().contains("StoreListLayer")) {
			Game.tap("arrow_mainpage");
		}
		ViewPager pager = act.findViewById(900);
		// The pager jumps without smooth scrolling, and the idle lets it lay out that page before
		// the search.
		pager.setCurrentItem(floor, false);
		Game.idle(100);
		String name = MainActivity.FLOOR_NAMES[floor];
		// Stores are found next to the floor's title text, so the search stays right whatever
		// order the pager gives its pages.
		View title = views(pager, v -> v instanceof TextView && name.equals(((TextView) v).getText().toString())).get(0);
		return (ViewGroup) ((ViewGroup) title.getParent()).getChildAt(1 + k);
	}

	private void enter(ViewGroup store) {
		((ViewGroup) store.getChildAt(0)).getChildAt(0).performClick();
		Game.idle(100);
	}

	/** The bought item's clothes row as "catId/sId", or null. */
	private String row(String img) {
		// Opens the game's database directly; the cursor closes at the end of the try and the
		// database in the finally.
		SQLiteDatabase db = act.openOrCreateDatabase("mallgirl.db", 0, null);
		try (Cursor c = db.rawQuery("select catId, sId from clothes where img=?", new String[] { img })) {
			// Gives the first matching row, for example "101/1" for a top bought in category 101.
			return c.moveToFirst() ? c.getInt(0) + "/" + c.getInt(1) : null;
		} finally {
			db.close();
		}
	}

	/**
	 * Writes an owned item straight into the database before launch, with sId 1, as a purchase
	 * would leave it.
	 */
	private static void own(String img, int catId) {
		Commodity c = new Commodity();
		c.setImg(img);
		c.setCatId(catId);
		c.setSid(1);
		new DBManager(RuntimeEnvironment.getApplication()).insertClothes(c);
	}

	@Test
	public void storeListPagesFloorsWithBadgesAndLocks() {
		launch();
		ViewGroup first = store(0, 0);
		assertTrue(scene().contains("StoreListLayer"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.view_store).getVisibility());
		// The first store has the new-items badge and no lock, while the second floor's store is
		// locked.
		assertTrue(shows(first, R.drawable.icon_new_item));
		assertFalse(shows(first, R.drawable.item_job_lock));
		ViewGroup second = store(1, 0);
		assertTrue(shows(second, R.drawable.item_job_lock));
		enter(second);
		assertEquals("This floor opens at VIP level 15.", Game.message());
		Game.answer(LEFT);
		// The third store on the ninth floor, which needs VIP 550.
		enter(store(8, 2));
		assertEquals("This floor opens at VIP level 550.", Game.message());
		Game.answer(LEFT);
		Game.back();
		assertTrue(onMain());
		// Going back to the main scene also hides the store list view.
		assertEquals(View.GONE, act.findViewById(R.id.view_store).getVisibility());
	}

	@Test
	public void tryingOnDressesTheGirlWithoutSaving() {
		launch();
		enter(store(0, 0));
		// The first category lists two items, the girl shows the bare model, and the home's
		// default dress6 is not in the store.
		assertTrue(scene(), scene().contains("ClothesLayer") && scene().contains("model_bra") && !scene().contains("dress6"));
		assertEquals(2, grid().getCount());
		pick(0);
		assertTrue(scene().contains("clothes/top1.png") && !scene().contains("model_bra"));
		// Picking the item that is on takes it off again.
		pick(0);
		assertFalse(scene().contains("clothes/top1.png"));
		Game.tap("bottom_dress");
		pick(0);
		assertTrue(scene().contains("clothes/dress1.png"));
		// Trying on writes no worn-item key: no "101", and "103" is not dress1.
		assertFalse(Game.prefs().contains("101") || Game.prefs().getString("103", "").equals("dress1"));
		Game.back();
		assertTrue(scene().contains("StoreListLayer"));
		// The scene really is spelled "transiation"; until it is gone, the views underneath can
		// still change.
		Game.await("the transition still covers the stores", 5, () -> !scene().contains("transiation"));
		assertEquals(View.GONE, act.findViewById(R.id.root_grid).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.view_store).getVisibility());
		// Trying on spends nothing: gold is still the default 100.
		assertEquals(100, act.getStatusBarUpdater().getGold());
	}

	@Test
	public void buyingWithCoinsStoresTheItemAndShowsItSoldOutThenAtHome() {
		launch();
		enter(store(0, 0));
		// Item 0 is priced in gold and item 1 in cash.
		assertTrue(shows(grid().getChildAt(0), R.drawable.main_gold));
		assertTrue(shows(grid().getChildAt(1), R.drawable.main_cash));
		pick(0);
		buy();
		// 100 gold less 20 leaves 80, and VIP goes from the default 1 to 6.
		assertEquals(80, Game.prefs().getInt("gold", 0));
		assertEquals(6, Game.prefs().getInt("vip", 0));
		assertTrue(scene().contains("Label \"80\"") && scene().contains("Label \"6\""));
		assertEquals("101/1", row("top1"));
		assertTrue(shows(grid().getChildAt(0), R.drawable.soldout));
		// After the purchase no cell offers a buy button.
		assertTrue(views(grid(), v -> res(v.getBackground()) == R.drawable.buybutton).isEmpty());
		Game.back();
		Game.back();
		Game.tap("home_button");
		// The home grid lists only owned items, so it shows just the top bought here.
		assertEquals(1, grid().getCount());
		pick(0);
		assertTrue(scene().contains("HomeLayer") && scene().contains("clothes/top1.png"));
	}

	@Test
	public void buyingWithCashAsksFirstAndClearsTheNewBadge() {
		launch();
		enter(store(0, 0));
		Game.tap("bottom_dress");
		assertTrue(shows(grid().getChildAt(1), R.drawable.new_icon) && shows(grid().getChildAt(1), R.drawable.main_cash));
		pick(1);
		buy();
		// Cash purchases ask first: nothing is charged until the answer, so cash still shows 10.
		assertEquals("This item costs 5 cash. Buy it?", Game.message());
		assertEquals(10, act.getStatusBarUpdater().getCash());
		Game.answer(RIGHT);
		// Confirming takes 5 of the 10 cash and raises VIP from 1 to 11.
		assertEquals(5, Game.prefs().getInt("cash", 0));
		assertEquals(11, Game.prefs().getInt("vip", 0));
		assertEquals("103/1", row("dress2"));
		assertTrue(shows(grid().getChildAt(1), R.drawable.soldout));
		assertEquals(2, App.buyClotheList.get(2).size());
		Game.back();
		// Buying the new dress removes the new-items badge from the first store.
		assertFalse(shows(store(0, 0), R.drawable.icon_new_item));
	}

	@Test
	public void tooLittleMoneyOffersTheAtmAndChargesNothing() {
		// 10 gold is below the first item's 20, and 2 cash is below the second item's price.
		Game.prefs().edit().putInt("gold", 10).putInt("cash", 2).commit();
		launch();
		enter(store(0, 0));
		pick(0);
		buy();
		// The failed purchase charges nothing and does not mark the item sold out.
		assertEquals(act.getString(R.string.buy_cothes_failed), Game.message());
		assertEquals(10, act.getStatusBarUpdater().getGold());
		assertFalse(shows(grid().getChildAt(0), R.drawable.soldout));
		// The right button opens the ATM; going back returns to the same clothes screen with its
		// grid shown.
		Game.answer(RIGHT);
		assertTrue(scene().contains("AtmLayer"));
		Game.back();
		assertTrue(scene().contains("ClothesLayer"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.root_grid).getVisibility());
		assertEquals(2, grid().getCount());
		pick(1);
		buy();
		// Confirming the cash price with too little cash gives the same failure; the left button
		// stays on the clothes screen.
		Game.answer(RIGHT);
		assertEquals(act.getString(R.string.buy_cothes_failed), Game.message());
		Game.answer(LEFT);
		assertTrue(scene().contains("ClothesLayer"));
		// Neither failed purchase changed cash or wrote a clothes row.
		assertEquals(2, Game.prefs().getInt("cash", 0));
		assertNull(row("top1"));
		assertNull(row("top2"));
	}

	@Test
	public void homeDressUpPersistsAndRedrawsTheMainGirl() {
		own("top1", 101);
		own("pants1", 102);
		launch();
		Game.tap("home_button");
		// With no worn items stored, home shows the default dress6.
		assertTrue(scene().contains("clothes/dress6.png"));
		pick(0);
		assertEquals("top1", Game.prefs().getString("101", null));
		// Putting on a top must not add a dress key ("103").
		assertFalse(Game.prefs().contains("103"));
		Game.back();
		// Leaving in a top only is refused with not_fully_dressed; the left button stays at home.
		assertEquals(act.getString(R.string.not_fully_dressed), Game.message());
		Game.answer(LEFT);
		Game.tap("bottom_bottom");
		pick(0);
		assertEquals("pants1", Game.prefs().getString("102", null));
		Game.back();
		assertTrue(onMain());
		String main = scene();
		// Back on the main scene, the girl is drawn in the saved top and pants instead of the
		// default dress.
		assertTrue(main, main.contains("clothes/top1.png") && main.contains("clothes/pants1.png") && !main.contains("dress6"));
		Game.tap("home_button");
		pick(0);
		// The second pick takes the top off and deletes its key.
		pick(0);
		assertFalse(Game.prefs().contains("101"));
		assertFalse(scene().contains("clothes/top1.png"));
	}

	@Test
	public void clashingClothesTakeEachOtherOffAndOnlyAFullOutfitLeaves() {
		// Categories: 101 top, 102 pants, 115 fat pants, 114 boots.
		own("top1", 101);
		own("pants1", 102);
		own("fatpants1", 115);
		own("boots1", 114);
		launch();
		Game.tap("home_button");
		Game.tap("bottom_shoes");
		// Position 1 on the shoes tab is boots1; wearing it removes the shoe key "104".
		pick(1);
		assertEquals("boots1", Game.prefs().getString("114", null));
		assertFalse(Game.prefs().contains("104") || scene().contains("default_shoes"));
		Game.tap("bottom_top");
		pick(0);
		Game.tap("bottom_bottom");
		pick(0);
		assertFalse(Game.prefs().contains("103"));
		// The fat pants replace the plain pants, so key "102" and its picture go.
		pick(1);
		assertEquals("fatpants1", Game.prefs().getString("115", null));
		assertFalse(Game.prefs().contains("102") || scene().contains("clothes/pants1.png"));
		Game.tap("bottom_dress");
		// The dress takes off both the top and the fat pants.
		pick(0);
		assertEquals("dress6", Game.prefs().getString("103", null));
		assertFalse(Game.prefs().contains("101") || Game.prefs().contains("115") || scene().contains("clothes/top1.png"));
		// Taking the dress off leaves the girl not fully dressed, so leaving is refused until the
		// dress is put back on.
		pick(0);
		Game.back();
		assertEquals(act.getString(R.string.not_fully_dressed), Game.message());
		Game.answer(LEFT);
		pick(0);
		Game.back();
		assertTrue(onMain());
		assertTrue(scene().contains("clothes/boots1.png") && scene().contains("clothes/dress6.png"));
	}

	@Test
	public void salonChargesFiveCashPerChangeAndSaves() {
		launch();
		// Skin position 1 shows skin2.png and hair position 2 shows hair3.png.
		Game.tap("salon_button");
		pick(1);
		Game.tap("salon_hair");
		pick(2);
		assertTrue(scene().contains("body/skin2.png") && scene().contains("body/hair3.png"));
		Game.back();
		// Two changes at 5 cash each cost 10; confirming spends all 10 of the default cash.
		assertEquals("This change costs 10 cash. Go ahead?", Game.message());
		Game.answer(RIGHT);
		assertEquals(0, Game.prefs().getInt("cash", -1));
		assertEquals(1, Game.prefs().getInt("skin", 0));
		assertEquals(2, Game.prefs().getInt("hair", 0));
		assertTrue(onMain());
		assertTrue(scene().contains("body/skin2.png") && scene().contains("body/hair3.png"));
	}

	@Test
	public void salonDropsTheChangesOnNoOrTooLittleCash() {
		// 4 cash is less than one 5-cash change.
		Game.prefs().edit().putInt("cash", 4).commit();
		launch();
		Game.tap("salon_button");
		Game.back();
		// Leaving with no change asks nothing.
		assertNull(Game.dialog());
		assertTrue(onMain());
		Game.tap("salon_button");
		pick(1);
		Game.back();
		assertEquals("This change costs 5 cash. Go ahead?", Game.message());
		// The left button declines, and the skin change is dropped.
		Game.answer(LEFT);
		Game.tap("salon_button");
		Game.tap("salon_color");
		pick(3);
		Game.back();
		Game.answer(RIGHT);
		// Confirming with only 4 cash fails, and the colour change is dropped as well.
		assertEquals(act.getString(R.string.purchase_cash_failed), Game.message());
		assertTrue(onMain());
		assertTrue(scene().contains("body/skin1.png") && scene().contains("body/hair1.png"));
		// Nothing is stored and the girl keeps skin1 and hair1.
		assertFalse(Game.prefs().contains("skin") || Game.prefs().contains("hair_color"));
		assertEquals(4, act.getStatusBarUpdater().getCash());
	}

	@Test
	public void foodAddsEnergyUpToTheCapAndIsRefusedWhenFull() {
		// The regain time is now, so no energy comes back during the test.
		Game.prefs().edit().putInt("cash", 7).putInt("energy", 20).putLong("time", System.currentTimeMillis()).commit();
		launch();
		Game.tap("food_button");
		pick(2);
		buy();
		assertEquals("Buy this for 5 cash? It gives 25 energy.", Game.message());
		// 7 cash less 5 leaves 2, and 20 energy plus 25 is capped at 25.
		Game.answer(RIGHT);
		assertEquals(2, Game.prefs().getInt("cash", 0));
		assertEquals(25, Game.prefs().getInt("energy", 0));
		assertTrue(scene().contains("Label \"25/25\""));
		buy();
		// With energy at the cap the food is refused before any charge, so cash stays 2.
		assertEquals(act.getString(R.string.already_full), Game.message());
		Game.answer(LEFT);
		assertEquals(2, act.getStatusBarUpdater().getCash());
	}
}
