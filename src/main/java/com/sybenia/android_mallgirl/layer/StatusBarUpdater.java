/*
 * Keeps the player's vip, gold, cash and energy, loading them from SharedPreferences in the
 * constructor, committing each change back and pushing values to the most recently registered
 * StatusBarLayer. Energy regrows one point per energy_time milliseconds, counted from a saved
 * tick-start time. While a bar is registered and onPause has not run, a background thread calls
 * updateTime once a second to credit points and show the countdown. A pet effect adds to vip, the
 * regrow interval and the energy cap; changeVip reads petEffect, so onPetEffectChange must have
 * run first. Crossing a VIP_LEVELS threshold moves the level and reruns the store and job unlock
 * logic.
 */
package com.sybenia.android_mallgirl.layer;

import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.UserRecord;
import com.sybenia.android_mallgirl.bean.PetEffect;

import java.util.ArrayList;
import java.util.HashMap;

public class StatusBarUpdater {
	// SharePreferences Key
	private final String VIP = "vip";
	private final String GOLD = "gold";
	private final String CASH = "cash";

	public static final String ENERGY = "energy";
	public static final String TIME = "time";

	private SharedPreferences sp;
	private BaseActivity act;

	private int vip;
	private int gold;
	private int cash;
	private int energy;
	private long time;
	private PetEffect petEffect;

	/**
	 * Only the last bar registered is drawn to; unregisterBar pops it so the previous one takes
	 * over.
	 */
	private ArrayList<StatusBarLayer> statusBarLayerList = new ArrayList<StatusBarLayer>();

	private TimeUpdaterThread timeUpdaterThread = null;

	// 6分钟回复一个精力点数
	private int energy_time = ENERGY_TIME;
	private int max_energy = MAX_ENERGY;
	// VIP阶梯值
	private int[] VIP_LEVELS = new int[] { 0, 15, 40, 80, 150, 220, 300, 400,
			550 };
	/**
	 * Index into VIP_LEVELS of the highest threshold vip has reached; nextVipLevel holds the
	 * threshold for the next level, or 100000 past the last one.
	 */
	private int currentVipLevel = -1;
	private int nextVipLevel;

	/**
	 * 时间条极限
	 */
	public static final long MAX_TIME = 9000000L;

	public static final int ENERGY_TIME = 360000;
	public static final int MAX_ENERGY = 25;

	class TimeUpdaterThread extends Thread {

		public volatile boolean isUpdate = true;

		@Override
		public void run() {
			// Keeps ticking until onPause clears isUpdate; an interrupt is only logged and the
			// loop goes on.
			while (isUpdate) {
				updateTime();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public StatusBarUpdater(final SharedPreferences sp,
			final BaseActivity act) {
		this.sp = sp;
		this.act = act;
		this.vip = sp.getInt(VIP, Global.VIP);
		this.gold = sp.getInt(GOLD, Global.GOLD);
		this.cash = sp.getInt(CASH, Global.CASH);

		this.energy = sp.getInt(ENERGY, 0);
		this.time = sp.getLong(TIME, 0);

		// Example: vip 45 is not below 15 or 40 but is below 80, giving level 2 and next 80; vip
		// of 550 or more matches nothing and falls to the last level.
		for (int i = 1; i < VIP_LEVELS.length; i++) {
			if (vip < VIP_LEVELS[i]) {
				currentVipLevel = i - 1;
				nextVipLevel = VIP_LEVELS[i];
				break;
			}
		}
		if (currentVipLevel == -1) {
			currentVipLevel = VIP_LEVELS.length - 1;
			nextVipLevel = 100000;
		}
	}

	/**
	 * The first call adds the pet bonus and credits energy regrown while the app was closed; later
	 * calls swap the old bonus for the new one, redraw the bar and recheck VIP locks.
	 */
	synchronized public void onPetEffectChange(PetEffect petEffect) {
		boolean _init = false;
		int _energySec = 0;
		boolean _full = false;

		// 第一次设置宠物效果
		if (this.petEffect == null) {
			_init = true;
		} else {
			vip -= this.petEffect.petVip;
			energy_time -= this.petEffect.petSec;
			_energySec += this.petEffect.petSec;

			// Fullness is judged against the old cap, before the old pet's energy bonus is
			// removed.
			_full = this.isEnergyFull();
			max_energy -= this.petEffect.petEnergy;
		}

		PetEffect _preEffect = this.petEffect;

		// 加上新宠物效果
		this.petEffect = petEffect;
		vip += this.petEffect.petVip;
		energy_time += this.petEffect.petSec;
		_energySec -= this.petEffect.petSec;

		// On a swap, shifts the tick start by the old petSec minus the new petSec, so time already
		// waited is kept when the interval changes; the saved tick start is already the pet's.
		time += _init ? 0 : _energySec;
		if (_full) {
			if (!_init) {
				// When energy was full and the new pet raises the cap more than the old one did,
				// the countdown for the newly free point starts now.
				if (this.petEffect.petEnergy > _preEffect.petEnergy) {
					this.time = System.currentTimeMillis();
				}
			}

			saveTime(time);
		}

		max_energy += this.petEffect.petEnergy;

		if (energy > max_energy) {
			energy = max_energy;
			saveEnergy(energy);
		}

		if (_init) {
			// 计算离开期间恢复的精力点数
			long timeBetween = System.currentTimeMillis() - time;
			// Example: 800000 ms away with a 360000 ms interval gives 2 points and moves the tick
			// start on by 720000, keeping the 80000 ms already waited.
			int energyBetween = (int) (timeBetween / energy_time);
			this.energy += energyBetween;

			if (energy >= max_energy) {
				energy = max_energy;
			} else {
				time += (long) energy_time * energyBetween;
			}

			saveEnergy(energy);
		} else {
			// 更新VIP
			setBarVip();
			// 设置精力变更
			setBarEnergy();
			setBarTime();

			// 刷新开锁逻辑
			initJobStoreLock();
		}
		saveTime(time);
	}

	/**
	 * Moves the level at most one step per call. It goes up when vip reaches nextVipLevel, with a
	 * dialog and an analytics event, and down when vip drops below the current threshold; either
	 * move reruns the unlock logic. Example: at level 2 with next 80, vip 85 gives level 3 and
	 * next 150.
	 */
	private void initJobStoreLock() {
		boolean firstOpenLock = false;
		if (vip >= nextVipLevel) {
			firstOpenLock = true;
			currentVipLevel++;
			int index = currentVipLevel + 1;
			if (index < VIP_LEVELS.length) {
				nextVipLevel = VIP_LEVELS[index];
			} else {
				nextVipLevel = 100000;
			}

			// 弹出升级提示
			act.showConfirmDialog("", act.getString(R.string.upgrade),
					act.getString(R.string.ok), null);

			sendFlurry(currentVipLevel);
		} else {
			if (vip < VIP_LEVELS[currentVipLevel]) {
				currentVipLevel--;
				firstOpenLock = true;
				nextVipLevel = VIP_LEVELS[currentVipLevel + 1];
			}
		}

		if (firstOpenLock) {
			act.getStorePageBuilder().unlockStore();
			act.getJobPageBuilder().unlockJob();
		}
	}

	private void sendFlurry(final int currentVipLevel) {
		final UserRecord userRecord = act.getUserRecord();
		final String key = "Progress - User unlocks Floor "
				+ (currentVipLevel + 1);
		// The event is sent only if the user record says it has not happened yet.
		if (!userRecord.getEventHappen(key)) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("Days Played",
					String.valueOf(userRecord.getDayPlayed()));
			FlurryAgent.logEvent(key, paramMap);
		}
	}

	/**
	 * Each save helper writes one key with commit(), which blocks the calling thread until
	 * written, including the timer thread for saveTime.
	 */
	private void saveVip(int vip) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(VIP, vip);
		editor.commit();
	}

	private void saveGold(int gold) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(GOLD, gold);
		editor.commit();
	}

	private void saveCash(int cash) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(CASH, cash);
		editor.commit();
	}

	private void saveEnergy(int energy) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ENERGY, energy);
		editor.commit();
	}

	private void saveTime(long time) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(TIME, time);
		editor.commit();
	}

	public void registerBar(final StatusBarLayer barLayer) {
		statusBarLayerList.add(barLayer);
		setBarData();
	}

	public void unregisterBar() {
		statusBarLayerList.remove(statusBarLayerList.size() - 1);
		setBarData();
	}

	/**
	 * Energy is drawn by updateTime, reached through setBarTime together with the countdown.
	 */
	public void setBarData() {
		setBarVip();
		setBarGold();
		setBarCash();

		setBarTime();
	}

	/**
	 * 增加VIP等级
	 * 
	 * @param level
	 *            大于0增加VIP 小于0减少VIP等级
	 */
	synchronized public boolean changeVip(final int level) {
		// A change that would make vip negative is undone and returns false; otherwise levels and
		// locks update first, then the value is saved and drawn.
		vip += level;

		if (vip < 0) {
			vip -= level;
			return false;
		} else {
			initJobStoreLock();

			// 存到Pre里面的时候要把身上的MEI值减去
			saveVip(vip - petEffect.petVip);
			setBarVip();

			return true;
		}
	}

	/**
	 * 修改金钱数
	 * 
	 * @param type
	 *            0金币 1现金
	 * @param amount
	 *            大于0金币增加 小于0金币减少
	 */
	public boolean changeMoney(final int type, final int amount) {
		// Any type other than 0 or 1 changes nothing and returns false.
		if (type == 0) {
			return changeGold(amount);
		} else if (type == 1) {
			return changeCash(amount);
		}
		return false;
	}

	synchronized public boolean changeGold(final int gold) {
		// Spending 5 with 3 held leaves 3 and returns false, so a balance never goes negative.
		this.gold += gold;

		if (this.gold < 0) {
			this.gold -= gold;
			return false;
		} else {
			saveGold(this.gold);
			setBarGold();
			return true;
		}
	}

	synchronized public boolean changeCash(final int cash) {
		this.cash += cash;

		if (this.cash < 0) {
			this.cash -= cash;
			return false;
		} else {
			saveCash(this.cash);
			setBarCash();
			return true;
		}
	}

	/**
	 * 同时也会影响心跳 及时更新
	 * 
	 * @param energy
	 */
	synchronized public boolean changeEnergy(final int energy) {
		// While full, no time accrues toward a point, so spending from full restarts the countdown
		// now. A gain past max_energy is clamped yet still returns true: 24 plus 3 with a cap of
		// 25 gives 25.
		if (isEnergyFull() == true && energy < 0) {
			time = System.currentTimeMillis();
			saveTime(time);
		}
		this.energy += energy;

		if (this.energy < 0) {
			this.energy -= energy;
			return false;
		} else if (this.energy > max_energy) {
			this.energy = max_energy;
		}

		saveEnergy(this.energy);
		setBarEnergy();
		return true;
	}

	public StatusBarLayer getBarLayer() {
		if (statusBarLayerList.size() == 0) {
			return null;
		}
		return statusBarLayerList.get(statusBarLayerList.size() - 1);
	}

	public void setBarVip() {
		final StatusBarLayer statusBarLayer = getBarLayer();
		if (statusBarLayer != null) {
			statusBarLayer.setVip(vip);
		}
	}

	public void setBarGold() {
		final StatusBarLayer statusBarLayer = getBarLayer();
		if (statusBarLayer != null) {
			statusBarLayer.setGold(gold);
		}
	}

	public void setBarCash() {
		final StatusBarLayer statusBarLayer = getBarLayer();
		if (statusBarLayer != null) {
			statusBarLayer.setCash(cash);
		}
	}

	public void setBarEnergy() {
		final StatusBarLayer statusBarLayer = getBarLayer();
		if (statusBarLayer != null) {
			statusBarLayer.setEnergy(energy, max_energy);
		}
	}

	private void setBarTime() {
		onResume();
		updateTime();
	}

	/**
	 * Credits whole intervals since the tick start, advances the tick start by them and shows the
	 * time left in the current interval. The nested changeEnergy call reenters the same monitor.
	 * Example: 800000 ms elapsed with 360000 ms intervals credits 2 points, advances time by
	 * 720000 and shows 280000.
	 */
	synchronized private void updateTime() {
		final StatusBarLayer statusBarLayer = getBarLayer();
		if (statusBarLayer != null) {
			long timeBetween = System.currentTimeMillis() - time;
			int energyBetween = (int) (timeBetween / energy_time);

			long remainTime;
			if (energyBetween > 0) {
				remainTime = energy_time - timeBetween % energy_time;
				time += (long) energy_time * energyBetween;
				saveTime(time);
				// changeEnergy clamps at max_energy, so points past the cap are dropped while the
				// tick start still advances.
				changeEnergy(energyBetween);
			} else if (energyBetween == 0) {
				if (timeBetween > energy_time) {
					updateTime();
					return;
				}
				remainTime = energy_time - timeBetween;
			} else {
				// A negative count, when the clock reads at least one interval before the tick
				// start, resets the tick start to now.
				remainTime = 0;
				time = System.currentTimeMillis();
				saveTime(time);
			}

			// A full bar shows no countdown.
			if (isEnergyFull()) {
				remainTime = 0;
			}

			statusBarLayer.setEnergy(energy, max_energy);
			statusBarLayer.setTime(remainTime);
		}
	}

	public void onResume() {
		if (statusBarLayerList.size() > 0 && timeUpdaterThread == null) {
			timeUpdaterThread = new TimeUpdaterThread();
			timeUpdaterThread.start();
		}
	}

	public void onPause() {
		// The thread stops after its current sleep; dropping the reference lets the next onResume
		// start a fresh one.
		if (timeUpdaterThread != null) {
			timeUpdaterThread.isUpdate = false;
			timeUpdaterThread = null;
		}
	}

	public int getVip() {
		return vip;
	}

	public int getGold() {
		return gold;
	}

	public int getCash() {
		return cash;
	}

	/**
	 * 判断精力点是否已经满了。
	 */
	public boolean isEnergyFull() {
		// Energy above max_energy also counts as full.
		return energy >= max_energy;
	}

}
