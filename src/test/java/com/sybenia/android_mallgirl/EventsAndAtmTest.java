/*
 * Robolectric tests of events, promotions, store sales and the ATM, run against whatever server
 * Game serves, with the game folder under Global.APP_PATH wiped before each test. launch() starts
 * the game, takes its EventControl and cancels that control's real Timer. From then on, time moves
 * only when minutes(n) runs the control's own UpdateTime task n times on another thread and then
 * idles the main looper. The other helpers find views by predicate, tap a grid item and its buy
 * button, and wait on conditions within a bound.
 */
package com.sybenia.android_mallgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.sybenia.android_mallgirl.Game.scene;
import static com.sybenia.android_mallgirl.Game.views;
import static com.sybenia.android_mallgirl.view.EventDialogBuilder.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.porting.common.billing.CatalogEntry;
import com.android.porting.common.billing.Managed;
import com.android.porting.common.billing.Purchase;
import com.android.porting.common.billing.PurchaseHandler;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.Event;
import com.sybenia.android_mallgirl.db.DBManager;
import com.sybenia.android_mallgirl.layer.EventWallLayer;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.utils.ZipUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** ATM, sale item, event download, countdown, wall, event dialog, promotion. */
@RunWith(RobolectricTestRunner.class)
public class EventsAndAtmTest {
	private MainActivity act;
	private EventControl events;

	@Before
	public void setUp() {
		Game.prefs().edit().putBoolean("isNovice", false).commit();
		// file("") is APP_PATH itself, removed with all its contents.
		delete(file("")); // the game's folder as on a fresh device
	}

	@After
	public void tearDown() {
		Game.finish();
	}

	@Test
	public void startUpDownloadsTheEvents() throws Exception {
		launch();
		assertEquals("[beach_party, summer_sale]", names());
		assertTrue(file("summer_sale/discount_go.png").isFile() && file("beach_party/ui/promotion_download.png").isFile());
		// Both zips are gone after extraction, and the promotion's resource is not fetched at
		// start-up.
		assertFalse(file("summer_sale.zip").exists() || file("beach_party/ui.zip").exists() || file("beach_party/resource").exists());
		// The sale maps: per store and by picture, only for items that are not new (glasses1 is).
		HashMap<String, Commodity> store3 = events.getDiscountStoreClothesMap(2);
		// Index 2 is store 3; its two sale items are keyed by picture.
		assertEquals(2, store3.size());
		// Sale price 45, and ptype 1, which GridItem treats as cash.
		assertTrue(store3.get("top4").getPrice() == 45 && store3.get("shoes3").getPtype() == 1);
		// Store 1 has an empty map, unlike the null map once the sale ends.
		assertTrue(events.getDiscountStoreClothesMap(0).isEmpty());
	}

	@Test
	public void offlineThereAreNoEventsAndTheTimerRetries() throws Exception {
		Game.online(false);
		launch();
		// Offline, the start-up fetch yields no events, so there is no wall and the plain ATM
		// button shows.
		assertTrue(events.getAllEvent().isEmpty());
		assertFalse(scene(), scene().contains("EventWallLayer"));
		assertTrue(scene(), scene().contains("Button 'atm_button'"));
		Game.online(true);
		// One tick after going online is enough for the retry to fetch both events.
		minutes(1);
		assertEquals("[beach_party, summer_sale]", names());
		assertTrue(scene(), scene().contains("EventWallLayer") && scene().contains("'atm_button_sale'"));
		assertEquals(45, events.getDiscountStoreClothesMap(2).get("top4").getPrice());
	}

	@Test
	public void eventsCountDownWarnOnceAndGo() throws Exception {
		launch();
		// beach_party lasts 1500 minutes. After 59 + 1 ticks, 1440 remain (one day); after 1379 +
		// 1 more, 60 remain (one hour); 60 more end it. The sale's 2880 minutes run out 1380 ticks
		// later, at 1500 + 1380.
		minutes(59);
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		minutes(1); // beach_party (1500 min) has a day left
		assertEquals(text(R.string.promotion_time_day_content, "beach_party"), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		minutes(1379);
		// Still one dialog after 1379 more ticks: the day warning is not repeated.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		minutes(1); // an hour left
		assertEquals(text(R.string.promotion_time_hour_content, "beach_party"), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		minutes(60);
		assertEquals(text(R.string.promotion_time_over_content, "beach_party"), Game.message());
		assertEquals("[summer_sale]", names());
		// Splitting on "_wall.png" into two parts means that picture name now occurs once, for the
		// sale.
		assertTrue(scene(), scene().contains("EventWallLayer") && scene().split("_wall.png").length == 2);
		minutes(1380); // the sale and the ATM sale (2880 min) end
		assertTrue(events.getAllEvent().isEmpty());
		// Once the sale ends, its per-store map is null, not just empty.
		assertNull(events.getDiscountStoreClothesMap(2));
		assertFalse(scene(), scene().contains("EventWallLayer") || scene().contains("discount_border"));
		assertTrue(scene(), scene().contains("Button 'atm_button'"));
		// Day, hour and end of beach_party make three, so the sale's end adds no dialog.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theMainScreenShowsTheEventWall() throws Exception {
		launch();
		String scene = scene();
		assertTrue(scene, scene.contains("EventWallLayer at (15.0, 532.5)") && scene.contains("beach_party/ui/promotion_wall.png")
				&& scene.contains("summer_sale/discount_wall.png") && scene.contains("Button 'discount_border_blank'")
				&& scene.contains("Sprite 'promotion_arrow'"));
		// The wall moves from x 15 to x -147, 162 units left.
		await(() -> scene().contains("EventWallLayer at (-147.0, 532.5)")); // every 5 s the next panel
	}

	@Test
	public void aWallThatGrowsToTwoEventsStartsScrolling() throws Exception {
		launch();
		ArrayList<Event> all = events.getAllEvent();
		// Built with one event and then given both; the index reaching 1 shows the grown wall
		// scrolls.
		EventWallLayer wall = new EventWallLayer(new ArrayList<>(all.subList(0, 1)), 0);
		wall.setEventList(all);
		await(() -> wall.getIndex() == 1);
		wall.onPause();
	}

	@Test
	public void theEventDialogPagesAndGoOpensTheStores() throws Exception {
		launch();
		ViewPager pager = openEvents();
		assertEquals(2, pager.getAdapter().getCount());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View right = dialog.findViewById(VIEWRIGHT_ID);
		// The left arrow is hidden on the first page; after moving right, the right arrow is
		// hidden on the last.
		assertEquals(View.INVISIBLE, dialog.findViewById(VIEWLEFT_ID).getVisibility());
		right.performClick();
		await(() -> pager.getCurrentItem() == 1);
		assertEquals(View.INVISIBLE, right.getVisibility());
		ViewGroup sale = pager.findViewById(1);
		TextView time = sale.findViewById(VIEWTIMELIMIT_ID);
		// 2880 minutes, shown as 2 days and 0 hours.
		assertEquals("Limited Time Offers! End in: 2 Days 0 Hr", time.getText().toString());
		// Child 2 of the sale page is its Go button. Tapping it closes the dialog and opens the
		// store list.
		sale.getChildAt(2).performClick(); // Go
		Game.idle(100);
		assertFalse(dialog.isShowing());
		assertTrue(scene(), scene().contains("StoreListLayer"));
	}

	@Test
	public void promotionClothesDownloadAndRetry() throws Exception {
		launch();
		ViewPager pager = openEvents();
		ViewGroup page = pager.findViewById(0);
		Game.online(false);
		// Offline, the tap swaps the get button for a progress view; the button comes back once
		// the download fails.
		page.findViewById(VIEWGET_ID).performClick();
		assertNotNull(page.findViewById(VIEWPROGRESS_ID));
		await(() -> page.findViewById(VIEWGET_ID) != null);
		assertEquals(act.getString(R.string.promotion_download_failed), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		Game.online(true);
		page.findViewById(VIEWGET_ID).performClick();
		await(() -> Game.dialog() != null && Game.dialog().isShowing());
		assertEquals(text(R.string.promotion_download_success, "beach_party"), Game.message());
		assertTrue(file("beach_party/resource/clothes").isFile() && !file("beach_party/resource.zip").exists());
		assertTrue(events.getAllEvent().get(0).isClothesDownload());
		assertNull(pager.findViewById(0).findViewById(VIEWGET_ID)); // the page shows Go now
	}

	@Test
	public void aDownloadedPromotionSellsItsClothes() throws Exception {
		// An earlier session downloaded the promotion's clothes.
		ZipUtils.upZipFile(new File("stubs/server/updates.example/mall-girl-android/promotions/beach_party/resource.zip"),
				Global.APP_PATH + "beach_party/");
		launch();
		((ViewGroup) openEvents().findViewById(0)).getChildAt(1).performClick(); // Go
		Game.idle(200);
		// 1500 minutes is 25 hours, shown as 1 day 1 hour.
		assertTrue(scene(), scene().contains("PromotionLayer at") && scene().contains("Label \"End in: 1 Day 1 Hr\""));
		buy(0); // beach_top, 30 gold
		// The starting 100 gold less 30.
		assertEquals(70, act.getStatusBarUpdater().getGold());
		assertTrue(new DBManager(act).getAllClothes().containsKey("beach_top"));
		Commodity top = App.buyClotheList.get(0).get(0); // the tops as read back from the database
		assertTrue(top.isFile());
		// Bought promotion clothes are saved with isFile set and the promotion's resource folder
		// as dir.
		assertEquals(Global.APP_PATH + "beach_party/resource/", top.getDir());
		minutes(1);
		// 1499 minutes left is 24 h 59 min. The extra minutes are cut off, giving 1 Day 0 Hr.
		assertTrue(scene(), scene().contains("Label \"End in: 1 Day 0 Hr\""));
		minutes(1499); // the promotion ends and its screen closes
		assertTrue(scene(), scene().startsWith("MainScene"));
	}

	@Test
	public void saleItemsAtSalePricesAndTheBannerGoes() throws Exception {
		launch();
		Game.tap("arrow_mainpage");
		View store = act.findViewById(R.id.view_store);
		List<View> banners = views(store, v -> background(v) == R.drawable.banner_sale1);
		assertEquals(1, banners.size());
		ViewGroup item = (ViewGroup) banners.get(0).getParent();
		((ViewGroup) item.getChildAt(0)).getChildAt(0).performClick(); // store 3
		Game.idle(200);
		assertTrue(shows(grid(), "45"));
		buy(0); // top4: 60 gold, on sale for 45
		assertEquals(55, act.getStatusBarUpdater().getGold());
		Game.tap("bottom_shoes");
		buy(0); // shoes3: 75 gold, on sale for 6 cash
		assertEquals(text(R.string.clothes_cash_buy, "6"), Game.message());
		Game.answer(AlertDialog.BUTTON_NEGATIVE); // OK
		assertEquals(55, act.getStatusBarUpdater().getGold());
		// Gold is untouched and cash drops from 10 to 4.
		assertEquals(4, act.getStatusBarUpdater().getCash());
		// Each bought sale item leaves the store's sale map. With both gone the map is empty, and
		// the banner disappears after going back.
		assertTrue(events.getDiscountStoreClothesMap(2).isEmpty());
		Game.back();
		assertTrue(views(store, v -> background(v) == R.drawable.banner_sale1).isEmpty());
	}

	@Test
	public void anAtmSaleWithNoOtherEventShowsAtOnce() throws Exception {
		Game.serve("src/test/resources/server/atm_sale_only"); // no store sale, no promotion
		launch();
		Game.tap("atm_button_sale");
		GridView grid = grid();
		assertTrue(shows(grid, "130") && shows(grid, "5000"));
	}

	@Test
	public void atmCreditsOnlyWhatTheStorePaid() throws Exception {
		launch();
		Game.tap("atm_button_sale");
		assertTrue(scene(), scene().contains("AtmLayer at"));
		GridView grid = grid();
		// The 24 shown is the cash the paid sale pack adds below.
		assertEquals(12, grid.getAdapter().getCount());
		assertTrue(shows(grid, "24"));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// A second tap while the first purchase is pending only shows the wait_buy message.
		grid.performItemClick(grid.getChildAt(0), 0, 0); // while the first is pending
		assertEquals(act.getString(R.string.wait_buy), Game.message());
		Game.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(act.getString(R.string.purchase_failed), Game.message()); // the store answered unpaid
		// Nothing was paid, so cash stays 10 and iap_time stays 0.
		assertEquals(10, act.getStatusBarUpdater().getCash());
		assertEquals(0, Game.prefs().getInt("iap_time", 0));
		// The store's part, played here: it answers paid for the sale cash pack and a coin pack.
		Field handler = Purchase.class.getDeclaredField("handler");
		// The private handler is read by reflection so the store's response can be delivered by
		// hand.
		handler.setAccessible(true);
		((PurchaseHandler) handler.get(act.getPurchase())).pruchaseResponse(List.of(
				new CatalogEntry(Global.IAP_NAMES[0], "", Managed.UNMANAGED), new CatalogEntry(Global.IAP_NAMES[7], "", Managed.UNMANAGED)));
		// Each paid entry is credited once: 24 cash for the sale pack and 930 gold for the coin
		// pack at index 7. iap_time counts both, giving 2.
		assertEquals(10 + 24, act.getStatusBarUpdater().getCash());
		assertEquals(100 + 930, act.getStatusBarUpdater().getGold());
		assertEquals(2, Game.prefs().getInt("iap_time", 0));
	}

	private void launch() throws Exception {
		act = Game.launch().get();
		events = act.getEventControl();
		Field timer = EventControl.class.getDeclaredField("timer"); // real-time: minutes() ticks in its place
		timer.setAccessible(true);
		((Timer) timer.get(events)).cancel();
		// The start-up dialog is dismissed and ShadowDialog reset, so shown-dialog counts in the
		// tests start at zero.
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
			ShadowDialog.reset();
		}
	}

	/** The game's minute timer ticks n times, on a thread of its own as a Timer does. */
	private void minutes(int n) throws InterruptedException {
		// An inner-class instance bound to this EventControl, so its ticks update the same state
		// the cancelled timer's would.
		EventControl.UpdateTime tick = events.new UpdateTime();
		Thread timer = new Thread(() -> {
			for (int i = 0; i < n; i++) {
				tick.run();
			}
		});
		timer.start();
		// join waits for every tick; the idle then lets the main looper run the UI work the ticks
		// posted.
		timer.join();
		Game.idle(100);
	}

	private ViewPager openEvents() {
		Game.tap("discount_border_blank");
		return (ViewPager) ShadowDialog.getLatestDialog().findViewById(VIEWPAGER_ID);
	}

	/** Taps the grid's item and then its buy button. */
	private void buy(int position) {
		GridView grid = grid();
		grid.performItemClick(grid.getChildAt(position), position, 0);
		views(grid, v -> background(v) == R.drawable.buybutton).get(0).performClick();
		Game.idle(100);
	}

	private GridView grid() {
		Game.idle(100);
		// The first GridView under root_grid, taken after an idle so a just-opened screen has laid
		// out.
		return (GridView) views(act.findViewById(R.id.root_grid), v -> v instanceof GridView).get(0);
	}

	private String text(int id, String value) {
		return StringUtils.replaceString(act.getString(id), new String[] { value });
	}

	private String names() {
		return events.getAllEvent().stream().map(Event::getUniqueName).collect(Collectors.toList()).toString();
	}

	private static boolean shows(View root, String text) {
		return !views(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)).isEmpty();
	}

	private static int background(View v) {
		// 0 for a view with no background; otherwise the resource id its drawable was created
		// from.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void await(BooleanSupplier done) {
		Game.await("timed out", 15, done);
	}

	private static File file(String path) {
		return new File(Global.APP_PATH + path);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a missing path or a plain file, which ends the recursion. Children
		// go first, so each directory is empty when it is deleted.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
