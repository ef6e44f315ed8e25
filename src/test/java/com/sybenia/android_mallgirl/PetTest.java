/*
 * Robolectric tests that drive the game's pet screens by seeding SharedPreferences, launching,
 * tapping named nodes and answering dialogs, then checking stored preferences and the running
 * scene's text description. The helpers build one editor in layers: player sets money and skips
 * the tutorial, owner adds a tier-1 puppy with love state, and stocked fills three store slots.
 * Tests commit that editor before Game.launch so the game starts from the seeded values. Time
 * passing is simulated by comeBackAfter, which ages every stored timestamp instead of moving the
 * clock.
 */
package com.sybenia.android_mallgirl;

import static com.sybenia.android_mallgirl.Game.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.sybenia.android_mallgirl.bean.Pet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** Pet home and feeding, play, buy a pet, food, toy, love level, SPCA. */
@RunWith(RobolectricTestRunner.class)
public class PetTest {
	/**
	 * Unlike the platform names, the game's affirmative choice sits on BUTTON_NEGATIVE and its
	 * decline on BUTTON_POSITIVE, so tests answer with these two constants.
	 */
	private static final int YES = AlertDialog.BUTTON_NEGATIVE; // the right button: Yes, Buy, OK, Get more
	private static final int NO = AlertDialog.BUTTON_POSITIVE;

	/**
	 * Closes the launched game after each test so the next test's launch starts from its own
	 * seeded preferences.
	 */
	@After
	public void tearDown() {
		Game.finish();
	}

	/** A returning player with the given money, as an earlier session left it. */
	private static SharedPreferences.Editor player(int gold, int cash) {
		// isNovice false skips the first-launch welcome that StartUpTest has to dismiss, and the
		// editor is returned uncommitted so callers can chain more keys.
		return Game.prefs().edit().putBoolean("isNovice", false).putInt("gold", gold).putInt("cash", cash);
	}

	/** A player who owns a tier-1 puppy (+4 VIP) at love level llevel, last loved hoursAgo. */
	private static SharedPreferences.Editor owner(int gold, int cash, int llevel, int points, int hoursAgo) {
		// Image index 3 is the 'pet/puppy_3.png' sprite the tests look for, and petLoveTime is now
		// minus hoursAgo; with 73 the pet is already in the shelter at launch, as
		// rescueThePetFromTheShelter checks.
		return player(gold, cash).putInt("petKind", 1).putInt("petLevel", 1).putInt("petImgIndex", 3)
				.putInt("llevel", llevel).putInt("lovePoint", points)
				.putLong("petLoveTime", System.currentTimeMillis() - hours(hoursAgo).toMillis());
	}

	/** The pet store stocked an hour ago: a tier-2 puppy, a tier-1 bunny and a tier-1 kitten. */
	private static SharedPreferences.Editor stocked(SharedPreferences.Editor e) {
		// A refresh time one hour back keeps this stock on launch, and only comeBackAfter(24)
		// brings it past a day and restocks. Slot suffixes 0 to 2 pair kind, tier and image, and
		// the image indexes 3, 5 and 7 match the icons that buyAPet taps.
		return e.putLong("petRefreshTime", System.currentTimeMillis() - hours(1).toMillis())
				.putInt("petKind0", 1).putInt("petLevel0", 2).putInt("petImgIndex0", 3)
				.putInt("petKind1", 3).putInt("petLevel1", 1).putInt("petImgIndex1", 5)
				.putInt("petKind2", 2).putInt("petLevel2", 1).putInt("petImgIndex2", 7);
	}

	private static Duration hours(int h) {
		return Duration.ofHours(h);
	}

	/**
	 * The -1 default tells a missing key apart from a stored zero.
	 */
	private static int pref(String key) {
		return Game.prefs().getInt(key, -1);
	}

	/**
	 * The player leaves and comes back h hours later. The game reads the wall clock, which the test
	 * does not drive, so every instant it stored is moved h hours into the past instead.
	 */
	private static void comeBackAfter(int h) {
		// The session is closed before its stored times are rewritten, and it is relaunched
		// afterwards so the game reads the shifted values.
		Game.finish();
		SharedPreferences.Editor e = Game.prefs().edit();
		for (Map.Entry<String, ?> p : Game.prefs().getAll().entrySet()) {
			// Every non-zero long is treated as an instant and aged by h, e.g. petLoveTime and
			// petRefreshTime alike; zero longs stay zero, so unset times stay unset.
			if (p.getValue() instanceof Long && (Long) p.getValue() != 0) {
				e.putLong(p.getKey(), (Long) p.getValue() - hours(h).toMillis());
			}
		}
		e.commit();
		Game.launch();
	}

	/** Selects a cell of the open store or play grid and taps its buy button. */
	private static void buy(String picture) {
		// The buy button acts on whichever cell is selected, which is why takeThePetToPlay can tap
		// it again alone to repeat the last choice.
		Game.tap(picture);
		Game.tap("buybutton");
	}

	@Test
	public void buyAPet() {
		stocked(player(400, 10)).putBoolean("petSuperLevel", true).commit(); // as an earlier pet left it
		Game.launch();
		Game.tap("pet_icon");
		Game.tap("pet_store");
		buy("pet_icon/puppy_3_icon.png");
		// The tier-2 puppy's VIP bonus shows once the cell is selected, before any purchase.
		assertTrue(scene(), scene().contains("Label \"+6 vip\""));
		assertEquals("Buy this pet for 200 coins?", Game.message());
		Game.answer(YES);
		// 400 coins minus the 200 price.
		assertEquals(200, pref("gold"));
		assertEquals(1, pref("petKind"));
		assertEquals(2, pref("petLevel"));
		// The purchase clears the flag seeded as true.
		assertFalse(Game.prefs().getBoolean("petSuperLevel", true));
		assertTrue(Game.prefs().getBoolean("petIsBuy0", false));
		// Slot 0 now shows sold out, and the VIP reads 7, which is the base VIP of 1 plus the
		// puppy's 6.
		assertTrue(scene(), scene().contains("Sprite 'soldout'") && scene().contains("Label \"7\""));
		buy("pet_icon/bunny_5_icon.png");
		// Because a pet is already owned, the prompt warns that it will be replaced.
		assertEquals("Buy this pet for 150 coins? It replaces your current pet.", Game.message());
		Game.answer(YES);
		// 200 minus the bunny's 150 leaves 50.
		assertEquals(50, pref("gold"));
		assertEquals(3, pref("petKind"));
		assertTrue(scene(), scene().contains("Label \"1\"") && scene().contains("Label \"25/26\""));
		buy("pet_icon/kitten_7_icon.png");
		assertTrue(scene(), scene().contains("Label \"-10 sec\""));
		Game.answer(YES);
		// The kitten costs more than the 50 left, so the game refuses it, and answering yes goes
		// to the ATM without spending anything.
		assertEquals("You do not have enough coins.", Game.message());
		Game.answer(YES);
		assertTrue(scene(), scene().contains("AtmLayer"));
		assertEquals(50, pref("gold"));
		// Three backs lead out of the ATM, store and pet home to the main screen, which now shows
		// the bunny.
		Game.back();
		Game.back();
		Game.back();
		assertTrue(scene(), scene().contains("Sprite 'pet/bunny_5.png'"));
		// The store restocks a day later.
		comeBackAfter(24);
		Game.tap("pet_icon");
		Game.tap("pet_store");
		assertFalse(scene(), scene().contains("soldout"));
		assertFalse(Game.prefs().getBoolean("petIsBuy0", true));
	}

	@Test
	public void buyPetFood() {
		player(100, 10).commit();
		Game.launch();
		Game.tap("pet_icon");
		Game.tap("pet_store");
		Game.tap("pettab_foods");
		buy("pet_food_icon/can_icon.png");
		// 100 coins minus 40 leaves 60, and the food count becomes 5.
		assertEquals("Buy 5 pet food for 40 coins?", Game.message());
		Game.answer(YES);
		assertEquals(60, pref("gold"));
		assertEquals(5, pref("food"));
		// The big bag costs more than the 60 left.
		buy("pet_food_icon/bigbag_icon.png");
		Game.answer(YES);
		assertEquals("You do not have enough coins.", Game.message());
		// Declining the ATM keeps the player in the store, and back then shows the food count of 5
		// on the pet home.
		Game.answer(NO);
		Game.back();
		assertTrue(scene(), scene().contains("PetLayer") && scene().contains("Label \"5\" at (546.0"));
	}

	@Test
	public void withoutAPetCareLeadsToTheStoreThenAToyAddsLove() {
		stocked(player(200, 10)).commit();
		Game.launch();
		Game.tap("pet_icon");
		Game.tap("pet_food");
		// With no pet, feeding offers the store instead, and yes opens it.
		assertEquals("You have no pet to feed. Get one in the pet store?", Game.message());
		Game.answer(YES);
		Game.tap("pettab_toys");
		buy("pet_toy_icon/ball_icon.png");
		assertEquals("You have no pet to play with. Get one in the pet store?", Game.message());
		// The same offer from the toys tab switches the store to its pets tab, which is
		// highlighted.
		Game.answer(YES);
		assertTrue(scene(), scene().contains("Button 'pettab_pets_h'"));
		buy("pet_icon/bunny_5_icon.png");
		Game.answer(YES);
		Game.tap("pettab_toys");
		buy("pet_toy_icon/ball_icon.png");
		assertEquals("Buy Ball for 1 cash? It gives your pet 2 happiness.", Game.message());
		Game.answer(YES);
		assertEquals("Your pet loves the Ball.", Game.message());
		// The ball is paid in cash (10 to 9) and adds 2 love points to the new bunny.
		assertEquals(9, pref("cash"));
		assertEquals(2, pref("lovePoint"));
	}

	@Test
	public void feedThePet() {
		owner(100, 10, 1, 0, 0).putInt("food", 1).commit();
		Game.launch();
		Game.tap("pet_icon");
		String home = scene();
		// Level 1 needs 6 love points, and the label at x 546 is the food count of 1.
		assertTrue(home, home.contains("Label \"0/6\"") && home.contains("Sprite 'level1'")
				&& home.contains("Label \"1\" at (546.0") && home.contains("Button 'pet/puppy_3.png'"));
		Game.tap("pet_food");
		assertEquals("Your pet enjoyed the meal.", Game.message());
		Game.answer(YES);
		assertEquals(0, pref("food"));
		assertEquals(1, pref("lovePoint"));
		// Food runs out at 0, so the feed button is disabled.
		assertTrue(scene(), scene().contains("Label \"1/6\"") && scene().contains("Button 'pet_food' disabled"));
		// Hungry again three hours later, but the food is gone.
		comeBackAfter(3);
		Game.tap("pet_icon");
		Game.tap("pet_food");
		assertEquals("You have no pet food left. Buy some?", Game.message());
		Game.answer(YES);
		// Yes opens the store already on its foods tab.
		assertTrue(scene(), scene().contains("PetStoreLayer") && scene().contains("Button 'pettab_foods_h'"));
	}

	@Test
	public void takeThePetToPlay() {
		owner(100, 10, 1, 0, 0).commit();
		Game.launch();
		Game.tap("pet_icon");
		Game.tap("pet_play");
		buy("petplay_icon/park_icon.png");
		assertEquals("Play Park with your pet for 30 coins?", Game.message());
		Game.answer(YES);
		assertEquals("Your pet loved playing Park.", Game.message());
		Game.answer(YES);
		// 100 coins minus the park's 30, and the play adds 2 love points.
		assertEquals(70, pref("gold"));
		assertEquals(2, pref("lovePoint"));
		// Repeating the park at once is refused because the pet does not want to play yet.
		Game.tap("buybutton");
		assertEquals("Your pet does not want to play yet.", Game.message());
		Game.answer(YES);
		// A day later play is allowed again, but the spa's 120 exceeds the 70 coins left, so the
		// player is sent to the ATM.
		comeBackAfter(24);
		Game.tap("pet_icon");
		Game.tap("pet_play");
		buy("petplay_icon/spa_icon.png");
		assertEquals("Play Spa with your pet for 120 coins?", Game.message());
		Game.answer(YES);
		assertEquals("You do not have enough coins.", Game.message());
		Game.answer(YES);
		assertTrue(scene(), scene().contains("AtmLayer"));
	}

	@Test
	public void reachingTheLovePointsRaisesTheLevelWithItsReward() {
		owner(100, 10, 1, 5, 0).putInt("food", 1).commit();
		Game.launch();
		Game.tap("pet_icon");
		Game.tap("pet_food");
		// 5 of 6 points plus one meal reaches 6, which raises the level to 2 and resets the points
		// to 0.
		assertEquals(2, pref("llevel"));
		assertEquals(0, pref("lovePoint"));
		assertEquals(200, pref("gold")); // level 1's reward, 100 coins
		// Level 2 needs 12 points.
		assertTrue(scene(), scene().contains("Label \"0/12\"") && scene().contains("Sprite 'level2'"));
		// Alert dialogs are filtered out, so only the non-alert popup shown on level-up is
		// counted, and exactly one is expected.
		long popups = ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof AlertDialog)).count();
		assertEquals(1, popups);
	}

	@Test
	public void pointsDecayAndAPetLeftAtZeroDropsALevelThenGoesToTheShelter() {
		owner(100, 10, 2, 3, 0).commit();
		Game.launch();
		// At level 2 one point goes every 15 h, so 31 h costs 2 points (3 to 1), with 1 h to
		// spare.
		comeBackAfter(31); // two level-2 decay intervals of 15 h
		assertEquals(1, pref("lovePoint"));
		assertEquals(2, pref("llevel"));
		comeBackAfter(88); // the last point goes after 15 h, then 73 h at zero
		assertEquals(0, pref("lovePoint"));
		assertEquals(1, pref("llevel"));
		// After dropping to level 1 the puppy is still shown.
		assertTrue(scene(), scene().contains("pet/puppy_3.png"));
		// Another 73 h at zero on level 1 sends the pet away while the level stays 1.
		comeBackAfter(73);
		assertEquals(1, pref("llevel"));
		assertFalse(scene(), scene().contains("pet/puppy_3.png"));
		assertTrue(scene(), scene().contains("Label \"1\"")); // the puppy's +4 VIP is gone
	}

	@Test
	public void rescueThePetFromTheShelter() {
		owner(100, 10, 1, 0, 73).commit();
		Game.launch();
		assertFalse(scene(), scene().contains("pet/puppy_3.png"));
		// The pet is already away at launch, so the VIP shows only its base of 1.
		assertTrue(scene(), scene().contains("Label \"1\""));
		Game.tap("pet_icon");
		Game.tap("spca");
		assertEquals("Your pet ran away to the SPCA. Get it back for 4 cash?", Game.message());
		Game.answer(YES);
		// 10 cash minus the 4 rescue price.
		assertEquals(6, pref("cash"));
		assertFalse(scene(), scene().contains("'spca'"));
		Game.back();
		// The puppy returns, and its +4 puts the VIP back at 5.
		assertTrue(scene(), scene().contains("Sprite 'pet/puppy_3.png'") && scene().contains("Label \"5\""));
	}

	@Test
	public void theStoreDrawsThreePetsOfOneTierByTheOddsForTheVip() {
		Game.launch();
		int[] tiers = new int[8];
		for (int n = 0; n < 500; n++) {
			// The argument is the VIP. Each draw must give three pets of one tier, at most two of
			// any kind (kinds 1 to 3 index the array) and three different images.
			Pet[] pets = Pet.getRandomPets(1);
			int[] kinds = new int[4];
			for (Pet pet : pets) {
				assertEquals(pets[0].getLevel(), pet.getLevel());
				kinds[pet.getKind()]++;
			}
			assertTrue(kinds[1] <= 2 && kinds[2] <= 2 && kinds[3] <= 2);
			assertFalse(pets[0].getImg().equals(pets[1].getImg()) || pets[1].getImg().equals(pets[2].getImg())
					|| pets[0].getImg().equals(pets[2].getImg()));
			tiers[pets[0].getLevel()]++;
		}
		// VIP 0-9: tier 1 70%, 2 20%, 3 10%, none higher.
		assertTrue(tiers[1] > 300 && tiers[1] < 400 && tiers[2] > 60 && tiers[3] > 20);
		// The three counts sum to 500, so no draw gave a tier above 3.
		assertEquals(500, tiers[1] + tiers[2] + tiers[3]);
		boolean tier7 = false;
		for (int n = 0; n < 500; n++) {
			// A 5% chance per draw misses in all 500 draws with probability 0.95^500, about 8e-12.
			tier7 |= Pet.getRandomPets(999)[0].getLevel() == 7; // past the last band: its 5%
		}
		assertTrue(tier7);
	}
}
