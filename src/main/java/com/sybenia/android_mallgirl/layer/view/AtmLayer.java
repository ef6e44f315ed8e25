/*
 * Shows the bank screen, where the player buys cash or gold packages through in-app billing. The
 * grid has three tabs: all packages, cash only and coin only. Tapping a package maps its grid
 * position to an index in Global.IAP_NAMES and starts a single purchase through the activity's
 * Purchase object. The billing callbacks on this layer credit cash or gold to the status bar and
 * log analytics events. The static App.isBuying flag is set when a purchase starts and cleared in
 * either callback, so only one purchase is pending at a time.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.porting.common.billing.CatalogEntry;
import com.android.porting.common.billing.Consts;
import com.android.porting.common.billing.Managed;
import com.android.porting.common.billing.Purchase;
import com.android.porting.common.billing.PurchaseHandler;
import com.flurry.android.FlurryAgent;
import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.IItemClickListener;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.UserRecord;
import com.sybenia.android_mallgirl.bean.AtmDiscountItem;
import com.sybenia.android_mallgirl.layer.PersonLayer;
import com.sybenia.android_mallgirl.layer.ToggleBarLayer;
import com.wiyun.engine.nodes.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtmLayer extends ViewLayer implements PurchaseHandler {

	/**
	 * Normal and highlighted tab images use the same order as list: all, cash, coin.
	 */
	public static final int[] ATM_NORMAL_RESOUCES = { 
		R.drawable.atm_all, R.drawable.atm_cash, R.drawable.atm_coin };

	public static final int[] ATM_SELECT_RESOUCES = { 
		R.drawable.atm_all_h, R.drawable.atm_cash_h, R.drawable.atm_coin_h };
	
	/**
	 * Amounts credited per package when no discount entry matches. ATM_CASH covers IAP name
	 * indices 0 to 5 and ATM_COIN covers indices from 6 on, so index 8 credits ATM_COIN[2], which
	 * is 1980 gold.
	 */
	public static final int[] ATM_CASH = {18, 47, 99, 207, 540, 1125};
	public static final int[] ATM_COIN = {180, 930, 1980, 4140, 10800, 22500};
	
	/**
	 * Selected tab (0 all, 1 cash, 2 coin); it picks both the list shown and the click listener
	 * used.
	 */
	private int toggleIndex = 0;
	/**
	 * Stays null when the event control has no ATM discount, so every lookup first checks for
	 * null.
	 */
	private HashMap<String, AtmDiscountItem> discountMap = null;
	private AdapterView.OnItemClickListener[] onItemClickListeners = new AdapterView.OnItemClickListener[3];
	private PersonLayer personLayer;
	private Purchase purchase;
	private ArrayList<AtmDiscountItem> cash;
	private ArrayList<AtmDiscountItem> coin;
	private ArrayList<ArrayList<AtmDiscountItem>> list;
	
	public AtmLayer(BaseActivity baseActivity, int index) {
		super(baseActivity);
		toggleIndex = index;
		
		purchase = act.getPurchase();
		// Registering here means the billing callbacks of any purchase started from this screen
		// reach this layer.
		purchase.register(this);
		
		if (act.getEventControl().getAtmDiscount() != null) {
			discountMap = act.getEventControl().getAtmDiscount().getDiscountMap();
		}
		
		act.addBaseLayer(this, R.drawable.atm_bg);
		
		Button backButton = Button.make(R.drawable.back_button, 0, this,
				"onBackClick");
		PositionOffset.setPos(backButton, 60, 130);
		addChild(backButton);

		ToggleBarLayer toggleBarLayer = new ToggleBarLayer(ATM_NORMAL_RESOUCES,
				ATM_SELECT_RESOUCES);
		addChild(toggleBarLayer);

		personLayer = new PersonLayer(190, 485, act.getPersonLayerUpdater(), true);
		addChild(personLayer, 4);
		
		autoRelease();

		// The order in which tabs are added must match toggleIndex and the image arrays: index 0
		// all, 1 cash, 2 coin.
		list = new ArrayList<ArrayList<AtmDiscountItem>>();
		cash = AtmDiscountItem.getCash();
		coin = AtmDiscountItem.getCoin();
		ArrayList<AtmDiscountItem> all = new ArrayList<AtmDiscountItem>();
		all.addAll(cash);
		all.addAll(coin);
		
		list.add(all);
		list.add(cash);
		list.add(coin);
		
		// The all tab lists cash items first and coin items after them. A position past the cash
		// part is shifted back and handed to the coin listener. With six cash items, position 7
		// becomes coin position 1.
		onItemClickListeners[0] = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= cash.size()) {
					position -= cash.size();
					onItemClickListeners[2].onItemClick(parent, view, position, id);
				} else {
					onItemClickListeners[1].onItemClick(parent, view, position, id);
				}
			}
		
		};
		
		onItemClickListeners[1] = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				purchase(position);
			}
		
		};
		
		// Adding the cash count turns a coin position into an IAP name index, matching the
		// cash-then-coin order that pruchaseResponse relies on.
		onItemClickListeners[2] = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				purchase(position + cash.size());
			}
		
		};
		
		// The first fill passes isAlpha true, while later tab switches pass false.
		setGridContent(all, onItemClickListeners[toggleIndex], true);
		
		toggleBarLayer.setSelectButton(toggleIndex);
		
		toggleBarLayer.setItemClickListener(new IItemClickListener() {

			@Override
			public void onItemClickListener(int index) {
				// Tapping the current tab again does nothing. Any other tab refills the grid with
				// that tab's list and listener.
				if (toggleIndex != index) {
					toggleIndex = index;
					setGridContent(list.get(index), onItemClickListeners[index], false);
				}
			}
			
		});
		
	}
	
	/**
	 * The grid is an Android view, so its content is set from a runnable posted to the UI thread.
	 */
	protected void setGridContent(final ArrayList<AtmDiscountItem> atmDiscountItemList, 
			final AdapterView.OnItemClickListener onItemClickListener, final boolean isAlpha) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				gridViewBuilder.setAtmGridContent(atmDiscountItemList, discountMap, onItemClickListener, isAlpha);
			}
		});
	}
	/**
	 * 购买
	 * @param position
	 */
	private void purchase(final int position) {
		// While an earlier purchase is pending, a wait dialog is shown instead of starting a
		// second billing request.
		if (App.isBuying) {
			act.showConfirmDialog("", getString(R.string.wait_buy), getString(R.string.ok), null);
		} else {
			App.isBuying = true;
			// The IAP name at this position is used for both catalog arguments. The position must
			// be a valid index into Global.IAP_NAMES.
			CatalogEntry catalog = new CatalogEntry(Global.IAP_NAMES[position], Global.IAP_NAMES[position], Managed.UNMANAGED);
			purchase.singlePurchase(catalog);
		}
	}

	/**
	 * Logs one analytics event with three string parameters: days played, sessions played and the
	 * package name.
	 */
	private void sendFlurry(String key, int dayPlayed, int sessionsPlayed, 
			String product) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Days Played", String.valueOf(dayPlayed));
		map.put("Sessions Played", String.valueOf(sessionsPlayed));
		map.put("Package Purchased", product);
		FlurryAgent.logEvent(key, map);
	}

	@Override
	public void pruchaseResponse(List<CatalogEntry> datas) {
		// Each returned entry is checked against every IAP name. A matching id credits currency
		// and logs events; an id with no match is skipped.
		if (datas != null) {
			for (CatalogEntry e : datas) {
				String id = e.catalogId;
				for (int i = 0; i < Global.IAP_NAMES.length; i++) {
					String name = Global.IAP_NAMES[i];
					if (name.equals(id)) {
						UserRecord userRecord = act.getUserRecord();
						
						userRecord.increaseIapTime();
						// getFirstIap is read after increaseIapTime. Values 1 to 4 choose which
						// first-purchase events are sent; any other value sends only the
						// any-purchase event below.
						int firstIap = userRecord.getFirstIap();
						switch (firstIap) {
						case 1:
							sendFlurry("Revenue - Bank - First Purchase Ever", userRecord.getDayPlayed(), userRecord.getSessionTime(), name);
							sendFlurry("Revenue - Bank - First Purchase Today", userRecord.getDayPlayed(), userRecord.getSessionTime(), name);
							sendFlurry("Revenue - Bank - First Purchase Month", userRecord.getDayPlayed(), userRecord.getSessionTime(), name);
							break;
						case 2:
							sendFlurry("Revenue - Bank - First Purchase Today", userRecord.getDayPlayed(), userRecord.getSessionTime(), name);
							break;
						case 3:
							sendFlurry("Revenue - Bank - First Purchase Today", userRecord.getDayPlayed(), userRecord.getSessionTime(), name);
							sendFlurry("Revenue - Bank - First Purchase Month", userRecord.getDayPlayed(), userRecord.getSessionTime(), name);
							break;
						case 4:
							sendFlurry("Revenue - Bank - First Purchase Month", userRecord.getDayPlayed(), userRecord.getSessionTime(), name);
							break;
						}
						
						sendFlurry("Revenue - Bank - Any Purchase", userRecord.getDayPlayed(), userRecord.getSessionTime(), name);
						
						boolean isDiscount = false;
						AtmDiscountItem item = null;
						// A discount entry keyed by the same catalog id replaces the fixed table
						// amount with the entry's exchange value.
						if (discountMap != null && discountMap.containsKey(id)) {
							isDiscount = true;
							item = discountMap.get(id);
						}
						// Indices below ATM_CASH.length credit cash. Higher indices credit gold,
						// shifted down by the cash count.
						if (i < ATM_CASH.length) {
							if (isDiscount) {
								statusBarUpdater.changeCash(item.getExchange());
							} else {
								statusBarUpdater.changeCash(ATM_CASH[i]);
							}
						} else {
							if (isDiscount) {
								statusBarUpdater.changeGold(item.getExchange());
							} else {
								statusBarUpdater.changeGold(ATM_COIN[i - ATM_CASH.length]);
							}
						}
					}
				}
			}
		} 
		// Cleared even when datas is null, so the player can start a new purchase.
		App.isBuying = false;
	}

	@Override
	public void errorResponse(String catalogId, Consts.ResponseCode errorCode) {
		Log.e("errorCode---------------------->", String.valueOf(errorCode));
		// Only network, service-unavailable and billing-unavailable errors show a failure dialog.
		// Other codes end the pending purchase without a message.
		if (errorCode == Consts.ResponseCode.RESULT_NETWORKERROR || errorCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE
				|| errorCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE) {
			act.showConfirmDialog("", getString(R.string.purchase_failed), getString(R.string.ok), null);
		}
		App.isBuying = false;
	}

	
}
