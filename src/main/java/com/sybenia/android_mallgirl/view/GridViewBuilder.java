/*
 * Builds a two-column GridView panel inside the activity's root_grid container and fills it with
 * rows of item images, prices, sale badges and a selection frame with a buy button. The
 * constructor lays out the panel once. Each content setter then installs a fresh adapter and click
 * handler and shows the panel, with or without a fade. Selection state (selectIndex, firstVisible,
 * seletorView, buyImageView) is shared by the adapters' getView, the click handlers and
 * createSelectView, so a selected row can be patched in place without rebuilding every row. Buy
 * and cancel outcomes go back to the caller through OnGridItemBuyListener, and list data comes
 * from GridDataInterface.
 */
package com.sybenia.android_mallgirl.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.AtmDiscountItem;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.GridItem;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewBuilder {
	/**
	 * Density factor from App. Every pixel size below is a design value multiplied by it, e.g. 128
	 * * 1.5 = 192 px for an item.
	 */
	private float scale = App.scale;
	private BaseActivity activity;
	private RelativeLayout root_grid;
	private GridView view_gird = null;
	/**
	 * Adapter position of the selected row, or -1 for none. getView draws the selector on the row
	 * whose position equals it.
	 */
	private int selectIndex = -1;
	/**
	 * Adapter position of the first row on screen, updated by the scroll listener. Subtracting it
	 * from a position gives the GridView child index, because getChildAt counts only the views
	 * currently shown.
	 */
	private int firstVisible = 0;
	/**
	 * True when the current content was set with a buy listener. It gates price labels, sold-out
	 * overlays and the buy button.
	 */
	private boolean isCanBuy;
	/**
	 * Adapter stored by the three GridDataInterface setters. invalidate and setBuyStatus refresh
	 * it.
	 */
	private BaseAdapter adapter;
	/**
	 * A single selector and a single buy button are moved between rows on click. createSelectView
	 * replaces them with new instances when needed.
	 */
	private View seletorView;
	private View buyImageView;
	private GridDataInterface data;
	private OnItemClickListener gridItemClickListener;
	private OnGridItemBuyListener buyItemClickListener;
	private OnGridItemBuyListener cancelClickListener;
	/**
	 * Side of an item image in pixels, set in buildGridView.
	 */
	private int item_size;
	private float money_textSize;
	private float money_discount_textSize;
	private RelativeLayout.LayoutParams rllLayoutParams;
	/**
	 * Base for vertical spacing and grid padding: 14 design units, scaled.
	 */
	private int interval;
	/**
	 * Three-line empty-category hint, shown in place of an empty grid.
	 */
	private LinearLayout textLayoutHint;
	private ImageView img_open;
	private ImageView img_close;
	public GridViewBuilder(BaseActivity _activity) {
		this.activity = _activity;
		// buildGridView has to run first because it sets item_size, which the shared LayoutParams
		// below read. Running it later would size every item 0 by 0.
		buildGridView();
		{
			int money_size = (int) (35 * scale);
			int money_topMargin = (int) (125 * scale);
			money_textSize = 20 * App.textScale;
			// Discount prices use 80% of the normal size, e.g. 20 becomes 16 at textScale 1.
			money_discount_textSize = money_textSize * 0.8f;
			this.itemlayoutParams = new RelativeLayout.LayoutParams(item_size,
					item_size);
			// Row size when a price is shown: the image square plus 40 scaled units below it, e.g.
			// 128 by 168 at scale 1.
			this.parentItemLayoutParams = new RelativeLayout.LayoutParams(
					item_size, (int) (item_size + 40 * scale));
			this.moneyLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			moneyLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			moneyLayoutParams.topMargin = money_topMargin;
			coinLayoutParams = new LinearLayout.LayoutParams(money_size,
					money_size);
			coinTextLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			coinTextLayoutParams.topMargin = (int) (4 * scale);
			coinTextLayoutParams.leftMargin = (int) (6 * scale);
			// Small coin for discounted prices, 60% of the normal coin: 35 * 0.6 = 21 px at scale
			// 1.
			coinDiscountLayoutParams = new LinearLayout.LayoutParams(
					(int) (money_size * 0.6f), (int) (money_size * 0.6f));
			coinDiscountLayoutParams.topMargin = (int) (3 * scale);
			// Copies the small coin's size and top margin, then adds a left gap so the new price's
			// coin stands apart from the struck-out old price.
			coinDiscountLayoutParams2 = new LinearLayout.LayoutParams(
					(ViewGroup.MarginLayoutParams) coinDiscountLayoutParams);
			coinDiscountLayoutParams2.leftMargin = (int) (8 * scale);
			coinDiscountTextLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			coinDiscountTextLayoutParams.bottomMargin = (int) (3 * scale);
			coinDiscountTextLayoutParams.leftMargin = (int) (3 * scale);
			// Buy button of 64 by 36 units, centred horizontally 80 units down the item.
			buyLayoutParams = new RelativeLayout.LayoutParams((int) (64 * scale),
					(int) (36 * scale));

			buyLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			buyLayoutParams.topMargin = (int) (80 * scale);
		}
	}

	/**
	 * Lays out the panel once: a horizontal strip holding the close arrow and a fixed-size box
	 * that stacks the grid, the open arrow and the empty hint. The strip is pinned to the right
	 * edge of root_grid, which stays hidden until a content setter or inGridView shows it.
	 */
	private void buildGridView() {
		item_size = (int) (128 * scale);
		root_grid = (RelativeLayout) activity.findViewById(R.id.root_grid);
		root_grid.setVisibility(View.GONE);
		final LinearLayout ll_scroll = new LinearLayout(activity);
		this.rllLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Top offset of 127 units plus the PositionOffset correction, all scaled. setGirdHeight
		// recomputes the same margin from another base.
		rllLayoutParams.topMargin = (int) ((127 + PositionOffset
				.getCorrectY(0)) * scale);
		rllLayoutParams.rightMargin = (int) (PositionOffset.getCorrectX(0) * scale);
		root_grid.addView(ll_scroll, rllLayoutParams);
		final int scroll_width = (int) (300 * scale);
		final int scroll_height = (int) (630 * scale);
		int img_width = (int) (38 * scale);
		int img_height = (int) (172 * scale);
		img_close = new ImageView(activity);
		img_close.setBackgroundResource(R.drawable.arrow_in);
		LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(
				img_width, img_height);
		lp_img.gravity = Gravity.CENTER_VERTICAL;
		// LinearLayout defaults to horizontal orientation, so the arrow sits left of the grid box
		// added next.
		ll_scroll.addView(img_close, lp_img);

		interval = 14;
		// Scaled once here, e.g. scale 1.5 gives 21 px.
		interval = (int) (interval * scale);

		LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(
				scroll_width, scroll_height);

		RelativeLayout root = new RelativeLayout(activity);
		ll_scroll.addView(root, llLayoutParams);
		view_gird = new GridView(activity);
		root.addView(view_gird, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		img_open = new ImageView(activity);
		// Visible only while the panel is slid out. It sits at the right edge of the grid box and
		// is exactly img_width wide.
		img_open.setImageResource(R.drawable.arrow_out);
		RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
				img_width, img_height);
		rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		root.addView(img_open, rlLayoutParams);

		int textSize = (int) (30 * App.textScale);
		int textColor = Color.parseColor("#FEE183");
		textLayoutHint = new LinearLayout(activity);
		textLayoutHint.setOrientation(LinearLayout.VERTICAL);
		// Each content setter shows this only when its list is empty.
		textLayoutHint.setVisibility(View.GONE);
		LinearLayout.LayoutParams textMarginLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textMarginLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		{
			TextView textView = new TextView(activity);
			textView.setText("There are");
			textView.setTextSize(textSize);
			textView.setTextColor(textColor);
			textLayoutHint.addView(textView, textMarginLayoutParams);
			textView = new TextView(activity);
			textView.setText("no items");
			textView.setTextSize(textSize);
			textView.setTextColor(textColor);
			textLayoutHint.addView(textView, textMarginLayoutParams);
			textView = new TextView(activity);
			textView.setText("in this category");
			textView.setTextSize(textSize);
			textView.setTextColor(textColor);
			textLayoutHint.addView(textView, textMarginLayoutParams);
		}
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(textLayoutHint, textLayoutParams);

		int offPadding = (int) (6 * scale);
		// Left padding is interval plus one offPadding, top and bottom are interval plus two, and
		// right is zero. At scale 1 that gives 20, 26 and 26 px.
		view_gird.setPadding(interval + offPadding, interval + offPadding * 2,
				0, interval + offPadding * 2);
		view_gird.setBackgroundResource(R.drawable.menu_contentview);
		view_gird.setGravity(Gravity.CENTER);
		view_gird.setNumColumns(2);
		view_gird.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// An empty drawable turns off the GridView's own press highlight, so the only visible
		// selection is what seletorView draws.
		view_gird.setSelector(new Drawable() {
			public void setColorFilter(ColorFilter cf) {
			}

			public void setAlpha(int alpha) {
			}

			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}

			public void draw(Canvas canvas) {
			}
		});
		view_gird.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Kept for the click handlers, which use it to turn adapter positions into child
				// indexes.
				firstVisible = firstVisibleItem;
			}
		});

		img_open.setVisibility(View.GONE);
		// Slides the whole strip right by the grid width over 500 ms, and fillAfter keeps it drawn
		// there.
		img_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// View animations move only the drawing; layout and touch areas stay put. After
				// the slide, the close arrow is drawn exactly over img_open's unmoved spot,
				// because the box starts img_width in and img_open ends at its right edge. Making
				// img_open visible therefore lets a tap there reopen the panel.
				Animation a = new TranslateAnimation(0, scroll_width, 0, 0);
				a.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						// Disabling the arrow and the grid blocks taps during the slide, and
						// afterwards on the arrow's old, now empty, spot.
						img_close.setEnabled(false);
						view_gird.setEnabled(false);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						img_close.setBackgroundResource(R.drawable.arrow_out);
						img_open.setVisibility(View.VISIBLE);
						view_gird.setVisibility(View.GONE);
					}
				});
				a.setDuration(500);
				a.setFillAfter(true);
				ll_scroll.startAnimation(a);
			}
		});
		img_open.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Slides the strip back from scroll_width to its laid-out place.
				Animation a = new TranslateAnimation(scroll_width, 0, 0, 0);
				a.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						// The grid has to be visible as the slide begins so that it is drawn while
						// moving in.
						view_gird.setVisibility(View.VISIBLE);
						img_open.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Controls are re-enabled only once the strip is back, matching the
						// disable at the start of the close slide.
						img_close.setEnabled(true);
						view_gird.setEnabled(true);
						img_close.setBackgroundResource(R.drawable.arrow_in);
					}
				});
				a.setDuration(500);
				a.setFillAfter(true);
				ll_scroll.startAnimation(a);
			}
		});
	}

	/**
	 * Only stores the index. Rows are redrawn after invalidate.
	 */
	public void setSelect(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	/**
	 * Rebuilds rows through the stored adapter. The ATM and int[] setters do not store theirs, so
	 * this refreshes the last GridDataInterface content, and it needs one of those setters to have
	 * run.
	 */
	public void invalidate() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Built once in the constructor and passed to addView for every row. Because these are shared,
	 * changing a field here resizes that part of all rows.
	 */
	RelativeLayout.LayoutParams parentItemLayoutParams;
	RelativeLayout.LayoutParams itemlayoutParams;
	RelativeLayout.LayoutParams moneyLayoutParams;
	LinearLayout.LayoutParams coinLayoutParams;
	LinearLayout.LayoutParams coinTextLayoutParams;
	LinearLayout.LayoutParams coinDiscountLayoutParams;
	LinearLayout.LayoutParams coinDiscountLayoutParams2;
	LinearLayout.LayoutParams coinDiscountTextLayoutParams;
	RelativeLayout.LayoutParams buyLayoutParams;

	/**
	 * Fills the grid with ATM items. An item whose IAP id is a key of discountMap shows its old
	 * price struck out, then the exchange amount and a badge; a null discountMap means no
	 * discounts. The item listener gets raw positions, since getItem returns null and every id is
	 * 0.
	 */
	public void setAtmGridContent(
			final ArrayList<AtmDiscountItem> atmDiscountItemList,
			final HashMap<String, AtmDiscountItem> discountMap,
			final OnItemClickListener onItemClickListener, boolean isAlpha) {
		view_gird.setVerticalSpacing(0);
		if (atmDiscountItemList.size() == 0) {
			textLayoutHint.setVisibility(View.VISIBLE);
		} else {
			textLayoutHint.setVisibility(View.GONE);
		}
		// A local 15-unit gap, separate from the interval field, enlarges each cell. The image is
		// pinned bottom-left, which leaves room above and to the right for the badge.
		int interval = (int) (15 * scale);
		final RelativeLayout.LayoutParams moneyLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moneyLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The plain price sits 95 units down; the discounted pair sits at 100.
		moneyLayoutParams.topMargin = (int) (95 * scale);

		final RelativeLayout.LayoutParams moneyLayoutParamsDiscount = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moneyLayoutParamsDiscount.addRule(RelativeLayout.CENTER_HORIZONTAL);
		moneyLayoutParamsDiscount.topMargin = (int) (100 * scale);
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				item_size + interval, item_size + interval);
		final RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(
				item_size, item_size);
		imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		final RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(
				item_size, item_size);
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// convertView is ignored, so each call builds a new view tree.
				AtmDiscountItem atmDiscountItem = atmDiscountItemList
						.get(position);
				boolean isDiscount = false;
				if (discountMap != null
						&& discountMap.containsKey(atmDiscountItem.getIapId())) {
					isDiscount = true;
				}

				RelativeLayout parentLayout = new RelativeLayout(activity);

				RelativeLayout bgLayout = new RelativeLayout(activity);
				parentLayout.addView(bgLayout, layoutParams);
				RelativeLayout itemLayout = new RelativeLayout(activity);

				bgLayout.addView(itemLayout, imgLayoutParams);
				ImageView imageView = new ImageView(activity);

				imageView.setImageResource(atmDiscountItem.getImgId());
				itemLayout.addView(imageView, itemLayoutParams);

				LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textLayoutParams.bottomMargin = (int) (5 * scale);
				// 金额
				int old_money = atmDiscountItem.getPrice();
				TextView tvMoney;
				LinearLayout moneyLayout = new LinearLayout(activity);
				LinearLayout prePriceLayout;
				if (isDiscount) {
					AtmDiscountItem discountItem = discountMap
							.get(atmDiscountItem.getIapId());
					int money = discountItem.getExchange();
					prePriceLayout = new LinearLayout(activity);
					tvMoney = new TextView(activity);
					tvMoney.setTextColor(Color.WHITE);
					tvMoney.setTextSize(money_discount_textSize);
					tvMoney.setText(String.valueOf(old_money));
					tvMoney.setGravity(Gravity.CENTER);
					prePriceLayout.addView(tvMoney, textLayoutParams);

					RelativeLayout prePriceLayoutLayout = new RelativeLayout(
							activity);
					prePriceLayoutLayout.addView(prePriceLayout);
					View lineView = new View(activity);
					lineView.setBackgroundResource(R.drawable.delete);
					// Strike-through width grows 8 units per digit of the old price: 15 for one
					// digit, 23 for two, up to 47 for five or more. E.g. 250 at scale 1.5 gives 31
					// * 1.5 = 46 px wide and 4 px tall. A negative price falls into the first
					// branch.
					int length = 15;
					if (old_money < 10) {
						length = 15;
					} else if (old_money >= 10 && old_money < 100) {
						length = 23;
					} else if (old_money >= 100 && old_money < 1000) {
						length = 31;
					} else if (old_money >= 1000 && old_money < 10000) {
						length = 39;
					} else if (old_money >= 10000) {
						length = 47;
					}
					RelativeLayout.LayoutParams  layoutParams =new RelativeLayout.LayoutParams ((int) (length * scale),
							(int) (3 * scale));
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					prePriceLayoutLayout.addView(lineView,layoutParams);
					moneyLayout.addView(prePriceLayoutLayout);

					tvMoney = new TextView(activity);
					tvMoney.setTextColor(Color.WHITE);
					tvMoney.setTextSize(money_discount_textSize);
					tvMoney.setText(String.valueOf(money));
					tvMoney.setGravity(Gravity.CENTER);

					LinearLayout.LayoutParams textLayoutParams2 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textLayoutParams2.leftMargin = (int) (15 * scale);
					moneyLayout.addView(tvMoney, textLayoutParams2);
					itemLayout.addView(moneyLayout, moneyLayoutParamsDiscount);

					View v = new View(activity);
					// The badge drawable is looked up by name from the discount entry. A name with
					// no matching drawable gives id 0, which leaves the badge view without a
					// background.
					int resourceId = activity.getResources().getIdentifier(
							discountItem.getUiChange(), "drawable",
							activity.getPackageName());
					v.setBackgroundResource(resourceId);

					RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
							(int) (91 * scale), (int) (84 * scale));
					layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					bgLayout.addView(v, layoutParams2);
				} else {
					tvMoney = new TextView(activity);
					tvMoney.setTextColor(Color.WHITE);
					tvMoney.setTextSize(money_textSize);
					tvMoney.setText(String.valueOf(old_money));
					tvMoney.setGravity(Gravity.CENTER);
					moneyLayout.addView(tvMoney, textLayoutParams);

					itemLayout.addView(moneyLayout, moneyLayoutParams);
				}
				return parentLayout;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return atmDiscountItemList.size();
			}
		};

		view_gird.setAdapter(adapter);
		view_gird.setOnItemClickListener(onItemClickListener);
		// isAlpha fades the panel in; otherwise it appears at once.
		if (isAlpha) {
			inGridView();
		} else {
			root_grid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows plain images from drawable resource ids, one per cell, with no price or selection. An
	 * empty array shows the hint.
	 */
	public void setGridContent(final int[] commodities,
			final OnItemClickListener onItemClickListener, boolean isAlpha) {
		view_gird.setVerticalSpacing(0);
		if (commodities.length == 0) {
			textLayoutHint.setVisibility(View.VISIBLE);
		} else {
			textLayoutHint.setVisibility(View.GONE);
		}

		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				RelativeLayout itemLayout = new RelativeLayout(activity);
				RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(
						item_size, item_size);

				ImageView imageView = new ImageView(activity);

				imageView.setImageResource(commodities[position]);
				itemLayout.addView(imageView, itemLayoutParams);
				return itemLayout;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return commodities.length;
			}
		};

		view_gird.setAdapter(adapter);
		view_gird.setOnItemClickListener(onItemClickListener);
		
		if (isAlpha) {
			inGridView();
		} else {
			root_grid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Main selectable grid. It stores the data, listeners and starting selection in fields shared
	 * with createSelectView and the click handler. Its adapter draws the image (made by
	 * drawableCreater from the item's image and HSV), the price, the sold-out overlay and, on the
	 * selected row, the selector.
	 */
	public void setGridContent(
			final int index,
			GridDataInterface gridData,
			final HsvDrawableCreater drawableCreater,
			final OnItemClickListener onItemClickListener,
			final OnGridItemBuyListener cancelListener,
			final OnGridItemBuyListener buyItemClickListener, boolean isAlpha) {
		cancelClickListener = cancelListener;
		// Without a buy listener, rows are bare squares and interval spacing separates them; with
		// one, the extra 40 units in parentItemLayoutParams give the room instead. A null listener
		// leaves any earlier buyItemClickListener in place, but with isCanBuy false
		// createSelectView adds no buy button that could call it.
		if (buyItemClickListener == null) {
			view_gird.setVerticalSpacing(interval);
			isCanBuy = false;
		} else {
			view_gird.setVerticalSpacing(0);
			this.buyItemClickListener = buyItemClickListener;
			isCanBuy = true;
		}
		this.data = gridData;
		this.gridItemClickListener = onItemClickListener;
		this.selectIndex = index;
		// Reset because the new adapter starts at the top of the list.
		this.firstVisible = 0;

		// An empty list shows the hint over the empty grid box.
		if (data.size() == 0) {
			textLayoutHint.setVisibility(View.VISIBLE);
		} else {
			textLayoutHint.setVisibility(View.GONE);
		}

		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				GridItem gridItem = data.getItem(position);
				RelativeLayout parentLayout;
				RelativeLayout itemLayout;
				// Uses the captured parameter, which matches isCanBuy for this content. With a buy
				// listener, the item sits in a taller wrapper.
				if (buyItemClickListener != null) {
					parentLayout = new RelativeLayout(activity);
					itemLayout = new RelativeLayout(activity);
					parentLayout.addView(itemLayout, parentItemLayoutParams);

				} else {
					itemLayout = new RelativeLayout(activity);
					parentLayout = itemLayout;
				}
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ScaleType.FIT_XY);
				Drawable drawable = drawableCreater.createDrawable(
						gridItem.getImg(), gridItem.getHsv());
				imageView.setImageDrawable(drawable);
				itemLayout.addView(imageView, itemlayoutParams);

				// Layer order matters: image, then price, then sold-out overlay, then selector and
				// buy button on top.
				if (isCanBuy) {
					ViewGroup moneyLayout = getMoneyLayout(
							gridItem.getPtype(), gridItem.getPrice());
					itemLayout.addView(moneyLayout, moneyLayoutParams);
					if (gridItem.isBuy()) {
						ImageView soldoutImageView = new ImageView(activity);
						soldoutImageView.setImageResource(R.drawable.soldout);
						itemLayout.addView(soldoutImageView, itemlayoutParams);
					}
				}
				// The selector is also drawn on freshly built rows, so a rebuild through
				// notifyDataSetChanged keeps the current selection.
				if (selectIndex == position) {
					createSelectView(itemLayout, gridItem.isBuy());
				}
				return parentLayout;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return data.size();
			}
		};
		view_gird.setAdapter(adapter);
		view_gird.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public 
			synchronized void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {
				activity.getSettingUpdater().playButtonSound();
				boolean isNewView = true;
				boolean isBuy = gridData.getItem(position).isBuy();
				// First detaches the shared selector and buy button from the previously selected
				// row, if that row is on screen. getChildAt returns null for a row that is off
				// screen; isNewView then stays true and fresh views are built below.
				if (selectIndex >= 0 && selectIndex < data.size()) {
					boolean isPreBuy = gridData.getItem(selectIndex).isBuy();
					RelativeLayout layout = (RelativeLayout) parent
							.getChildAt(selectIndex - firstVisible);
					if (layout != null) {
						isNewView = false;
						// The old row carries a buy button only if it was buyable, so the button
						// is removed only in that case.
						if (isCanBuy && !isPreBuy) {
							layout.removeView(buyImageView);
							buyImageView.setVisibility(View.GONE);
						}
						layout.removeView(seletorView);
						seletorView.setVisibility(View.GONE);
					}
				}
				// Tapping the selected row again clears the selection and reports the item to the
				// cancel listener.
				if (selectIndex == position) {
					if (cancelClickListener != null) {
						cancelClickListener.onGridItemBuyClick(
								data.getItem(selectIndex), selectIndex);
					}
					// At index 0 the adapter is also refreshed; at other indexes the removal above
					// is the only redraw.
					if (selectIndex == 0) {
						selectIndex = -1;
						adapter.notifyDataSetChanged();
					} else {
						selectIndex = -1;
					}
				} else {
					selectIndex = position;
					RelativeLayout layout = (RelativeLayout) parent
							.getChildAt(position - firstVisible);
					try {
						// Fresh views are needed when nothing was detached, or when this row wants
						// a buy button and none has been made yet. E.g. on a first tap with
						// selectIndex -1, isNewView is true, so createSelectView builds both.
						if (isNewView || (isCanBuy && !isBuy && buyImageView == null)) {
							createSelectView(layout, isBuy);
						} else {
							if (isCanBuy && !isBuy) {
								buyImageView.setVisibility(View.VISIBLE);
								layout.addView(buyImageView, buyLayoutParams);
								buyImageView.setVisibility(View.VISIBLE);
							}
							layout.addView(seletorView, itemlayoutParams);
							seletorView.setVisibility(View.VISIBLE);
						}
					} catch (IllegalStateException e) {
						adapter.notifyDataSetChanged();
					}
					// The caller hears about a tap only when the selection moves, not when it is
					// cleared.
					if (gridItemClickListener != null) {
						gridItemClickListener.onItemClick(parent, viewClicked,
								position, id);
					}
				}

			}
		});
		
		if(isAlpha){
			inGridView();
		}else{
			root_grid.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same selection logic as the HSV setter, but items are Commodity instances drawn by a
	 * ClothesDrawableCreater. Each row is a single layout with no taller wrapper, even with a buy
	 * listener.
	 */
	public void setHomeGridContent(
			final int index,
			GridDataInterface gridData,
			final ClothesDrawableCreater drawableCreater,
			final OnItemClickListener onItemClickListener,
			final OnGridItemBuyListener cancelListener,
			final OnGridItemBuyListener buyItemClickListener, boolean isAlpha) {
		cancelClickListener = cancelListener;
		if (buyItemClickListener == null) {
			view_gird.setVerticalSpacing(interval);
			isCanBuy = false;
		} else {
			view_gird.setVerticalSpacing(0);
			this.buyItemClickListener = buyItemClickListener;
			isCanBuy = true;
		}
		this.data = gridData;
		this.gridItemClickListener = onItemClickListener;
		this.selectIndex = index;
		this.firstVisible = 0;

		if (data.size() == 0) {
			textLayoutHint.setVisibility(View.VISIBLE);
		} else {
			textLayoutHint.setVisibility(View.GONE);
		}

		adapter = new BaseAdapter() {

			@Override
			public View getView(int positon, View convertView, ViewGroup parent) {
				GridItem gridItem = data.getItem(positon);
				// The cast requires every item from gridData to be a Commodity; any other type
				// throws ClassCastException.
				Commodity commodity = (Commodity)gridItem;
				RelativeLayout layout = new RelativeLayout(activity);
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ScaleType.FIT_XY);
				Drawable drawable = drawableCreater.createDrawable(commodity);
				imageView.setImageDrawable(drawable);
				layout.addView(imageView, itemlayoutParams);
				if (isCanBuy) {
					ViewGroup moneyLayout = getMoneyLayout(
							gridItem.getPtype(), gridItem.getPrice());
					layout.addView(moneyLayout, moneyLayoutParams);
					if (gridItem.isBuy()) {
						ImageView soldoutImageView = new ImageView(activity);
						soldoutImageView.setImageResource(R.drawable.soldout);
						layout.addView(soldoutImageView, itemlayoutParams);
					}
				}
				if (selectIndex == positon) {
					createSelectView(layout, gridItem.isBuy());
				}
				return layout;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			@Override
			public int getCount() {
				return data.size();
			}
		};
		view_gird.setAdapter(adapter);
		view_gird.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public 
			synchronized void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {
				activity.getSettingUpdater().playButtonSound();
				boolean isNewView = true;
				boolean isBuy = gridData.getItem(position).isBuy();
				if (selectIndex >= 0 && selectIndex < data.size()) {
					boolean isPreBuy = gridData.getItem(selectIndex).isBuy();
					RelativeLayout layout = (RelativeLayout) parent
							.getChildAt(selectIndex - firstVisible);
					if (layout != null) {
						isNewView = false;
						if (isCanBuy && !isPreBuy) {
							layout.removeView(buyImageView);
							buyImageView.setVisibility(View.GONE);
						}
						layout.removeView(seletorView);
						seletorView.setVisibility(View.GONE);
					}
				}
				if (selectIndex == position) {
					if (cancelClickListener != null) {
						cancelClickListener.onGridItemBuyClick(
								data.getItem(selectIndex), selectIndex);
					}
					if (selectIndex == 0) {
						selectIndex = -1;
						adapter.notifyDataSetChanged();
					} else {
						selectIndex = -1;
					}
				} else {
					selectIndex = position;
					RelativeLayout layout = (RelativeLayout) parent
							.getChildAt(position - firstVisible);
					try {
						if (isNewView || (isCanBuy && !isBuy && buyImageView == null)) {
							createSelectView(layout, isBuy);
						} else {
							if (isCanBuy && !isBuy) {
								buyImageView.setVisibility(View.VISIBLE);
								layout.addView(buyImageView, buyLayoutParams);
								buyImageView.setVisibility(View.VISIBLE);
							}
							layout.addView(seletorView, itemlayoutParams);
							seletorView.setVisibility(View.VISIBLE);
						}
					} catch (IllegalStateException e) {
						adapter.notifyDataSetChanged();
					}
					if (gridItemClickListener != null) {
						gridItemClickListener.onItemClick(parent, viewClicked,
								position, id);
					}
				}

			}
		});
		
		if(isAlpha){
			inGridView();
		}else{
			root_grid.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Store variant of setHomeGridContent. It adds the taller wrapper, a new or sale badge, and
	 * discounted prices looked up in discountMap by the item's getImg() value.
	 */
	public void setStoreGridContent(
			final int index,
			final HashMap<String, Commodity> discountMap,
			GridDataInterface gridData,
			final ClothesDrawableCreater drawableCreater,
			final OnItemClickListener onItemClickListener,
			final OnGridItemBuyListener cancelListener,
			final OnGridItemBuyListener buyItemClickListener, boolean isAlpha) {
		cancelClickListener = cancelListener;
		if (buyItemClickListener == null) {
			isCanBuy = false;
			view_gird.setVerticalSpacing(interval);
		} else {
			this.buyItemClickListener = buyItemClickListener;
			view_gird.setVerticalSpacing(0);
			isCanBuy = true;
		}
		this.data = gridData;
		this.gridItemClickListener = onItemClickListener;
		this.selectIndex = index;
		this.firstVisible = 0;

		if (data.size() == 0) {
			textLayoutHint.setVisibility(View.VISIBLE);
		} else {
			textLayoutHint.setVisibility(View.GONE);
		}

		adapter = new BaseAdapter() {
			@Override
			public View getView(int positon, View convertView, ViewGroup parent) {
				GridItem gridItem = data.getItem(positon);
				Commodity commodity = (Commodity)gridItem;
				RelativeLayout layout = new RelativeLayout(activity);
				RelativeLayout itemLayout = new RelativeLayout(activity);
				layout.addView(itemLayout, parentItemLayoutParams);
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ScaleType.FIT_XY);
				Drawable drawable = drawableCreater.createDrawable(commodity);
				imageView.setImageDrawable(drawable);
				itemLayout.addView(imageView, itemlayoutParams);
				boolean isDiscount = false;
				if(discountMap != null && discountMap.containsKey(gridItem.getImg())  ){
					isDiscount = true;
				}
				// At most one badge is shown: a new item gets the new icon even when it is also
				// discounted.
				if(commodity.isNew()){
					View newView = new View(activity);
					newView.setBackgroundResource(R.drawable.new_icon);
					itemLayout.addView(newView, itemlayoutParams);
				}else if(isDiscount) {
					View newView = new View(activity);
					newView.setBackgroundResource(R.drawable.icon_sale);
					itemLayout.addView(newView, itemlayoutParams);
				} 
				if (isCanBuy) {
					ViewGroup moneyLayout;
					if(isDiscount){
						// The discount entry supplies the new currency type and price; the item
						// supplies the old ones.
						Commodity discountCommodity = discountMap.get(gridItem.getImg());
						moneyLayout = getDiscountMoneyLayout(gridItem.getPtype(),gridItem.getPrice(),
								discountCommodity.getPtype(), discountCommodity.getPrice()
								);
					}else{
						moneyLayout = getMoneyLayout(gridItem.getPtype(),gridItem.getPrice());
					}
					itemLayout.addView(moneyLayout, moneyLayoutParams);
					if (gridItem.isBuy()) {
						ImageView soldoutImageView = new ImageView(activity);
						soldoutImageView.setImageResource(R.drawable.soldout);
						itemLayout.addView(soldoutImageView, itemlayoutParams);
					}
				}
				if (selectIndex == positon) {
					createSelectView(itemLayout, gridItem.isBuy());
				}
				return layout;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			@Override
			public int getCount() {
				return data.size();
			}
		};
		view_gird.setAdapter(adapter);
		view_gird.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public 
			synchronized void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {
				activity.getSettingUpdater().playButtonSound();
				boolean isNewView = true;
				boolean isBuy = gridData.getItem(position).isBuy();
				if (selectIndex >= 0 && selectIndex < data.size()) {
					boolean isPreBuy = gridData.getItem(selectIndex).isBuy();
					RelativeLayout layout = (RelativeLayout) parent
							.getChildAt(selectIndex - firstVisible);
					if (layout != null) {
						isNewView = false;
						if (isCanBuy && !isPreBuy) {
							layout.removeView(buyImageView);
							buyImageView.setVisibility(View.GONE);
						}
						layout.removeView(seletorView);
						seletorView.setVisibility(View.GONE);
					}
				}
				if (selectIndex == position) {
					if (cancelClickListener != null) {
						cancelClickListener.onGridItemBuyClick(
								data.getItem(selectIndex), selectIndex);
					}
					if (selectIndex == 0) {
						selectIndex = -1;
						adapter.notifyDataSetChanged();
					} else {
						selectIndex = -1;
					}
				} else {
					selectIndex = position;
					RelativeLayout layout = (RelativeLayout) parent
							.getChildAt(position - firstVisible);
					try {
						if (isNewView || (isCanBuy && !isBuy && buyImageView == null)) {
							createSelectView(layout, isBuy);
						} else {
							if (isCanBuy && !isBuy) {
								buyImageView.setVisibility(View.VISIBLE);
								layout.addView(buyImageView, buyLayoutParams);
							}
							layout.addView(seletorView, itemlayoutParams);
							seletorView.setVisibility(View.VISIBLE);
						}
					} catch (IllegalStateException e) {
						adapter.notifyDataSetChanged();
					}
					if (gridItemClickListener != null) {
						gridItemClickListener.onItemClick(parent, viewClicked,
								position, id);
					}
				}

			}
		});

		if(isAlpha){
			inGridView();
		}else{
			root_grid.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns a horizontal coin-plus-number label. Type 0 picks the gold icon and any other value
	 * the cash icon.
	 */
	public ViewGroup getMoneyLayout(int type, int money) {
		LinearLayout moneyLayout = new LinearLayout(activity);
		
		ImageView iconImageView = new ImageView(activity);
		if (type == 0) {
			iconImageView.setImageResource(R.drawable.main_gold);
		} else {
			iconImageView.setImageResource(R.drawable.main_cash);
		}
		moneyLayout.addView(iconImageView, coinLayoutParams);
		TextView tvMoney = new TextView(activity);
		tvMoney.setTextColor(Color.WHITE);
		tvMoney.setTextSize(money_textSize);
		tvMoney.setText(String.valueOf(money));
		tvMoney.setGravity(Gravity.CENTER);
		moneyLayout.addView(tvMoney, coinTextLayoutParams);
		return moneyLayout;
	}

	/**
	 * Builds the old price with its coin, struck through, followed by the new coin and price, all
	 * in discount text size. type and nType choose each coin as in getMoneyLayout.
	 */
	public ViewGroup getDiscountMoneyLayout(int type, int money, int nType,
			int newMoney) {
		LinearLayout moneyLayout = new LinearLayout(activity);

		LinearLayout prePriceLayout = new LinearLayout(activity);
		ImageView iconImageView = new ImageView(activity);
		if (type == 0) {
			iconImageView.setImageResource(R.drawable.main_gold);
		} else {
			iconImageView.setImageResource(R.drawable.main_cash);
		}
		prePriceLayout.addView(iconImageView, coinDiscountLayoutParams);

		TextView tvMoney = new TextView(activity);
		tvMoney.setTextColor(Color.WHITE);
		tvMoney.setTextSize(money_discount_textSize);
		tvMoney.setText(String.valueOf(money));
		tvMoney.setGravity(Gravity.CENTER);
		
		prePriceLayout.addView(tvMoney, coinDiscountTextLayoutParams);
		
		RelativeLayout prePriceLayoutLayout = new RelativeLayout(activity);
		prePriceLayoutLayout.addView(prePriceLayout);
		View lineView = new View(activity);
		lineView.setBackgroundResource(R.drawable.delete);
		// The line spans the small coin and the digits: 38 units for one digit, plus 8 per extra
		// digit, up to 62 for four or more. E.g. 1500 at scale 2 gives 124 by 6 px.
		int length = 38;
		if (money < 10) {
			length = 38;
		} else if (money >= 10 && money < 100) {
			length = 46;
		} else if (money >= 100 && money < 1000) {
			length = 54;
		} else if (money >= 1000) {
			length = 62;
		}
		RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams ((int) (length * scale),
				(int) (3 * scale));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		prePriceLayoutLayout.addView(lineView,layoutParams);
		moneyLayout.addView(prePriceLayoutLayout);

		iconImageView = new ImageView(activity);
		if (nType == 0) {
			iconImageView.setImageResource(R.drawable.main_gold);
		} else {
			iconImageView.setImageResource(R.drawable.main_cash);
		}
		moneyLayout.addView(iconImageView, coinDiscountLayoutParams2);
		tvMoney = new TextView(activity);
		tvMoney.setTextColor(Color.WHITE);
		tvMoney.setTextSize(money_discount_textSize);
		tvMoney.setText(String.valueOf(newMoney));
		tvMoney.setGravity(Gravity.CENTER);
		// coinDiscountTextLayoutParams is shared by both prices, so they get the same margins.
		moneyLayout.addView(tvMoney, coinDiscountTextLayoutParams);
		return moneyLayout;
	}

	/**
	 * Makes a new selector and, when buying is on and the item is unsold, a buy button, storing
	 * both in the fields the click handlers reuse. Earlier instances are dropped from the fields
	 * but are not removed from their parents here.
	 */
	private void createSelectView(ViewGroup layout, boolean isBuy) {
		seletorView = new View(activity);
		seletorView.setBackgroundResource(R.drawable.selector);
		layout.addView(seletorView, itemlayoutParams);
		if (isCanBuy && !isBuy) {
			buyImageView = new View(activity);
			buyImageView.setBackgroundResource(R.drawable.buybutton);
			buyImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The buy uses selectIndex at click time, which is the row this button sits
					// on, since the button is detached whenever the selection moves.
					try {
						activity.getSettingUpdater().playBuySound();
						boolean isBuySuccess = buyItemClickListener
								.onGridItemBuyClick(
										data.getItem(selectIndex), selectIndex);

						// On success the item is marked bought. For rows other than 0, the visible
						// row is patched: a sold-out overlay is added, the button removed and the
						// selector raised above the overlay. Row 0 is rebuilt through the adapter
						// instead.
						if (isBuySuccess) {
							data.getItem(selectIndex).setBuy(isBuySuccess);
							if (selectIndex != 0) {
								RelativeLayout layout = (RelativeLayout) view_gird
										.getChildAt(selectIndex - firstVisible);
								ImageView soldoutImageView = new ImageView(
										activity);
								soldoutImageView
										.setImageResource(R.drawable.soldout);
								layout.addView(soldoutImageView,
										itemlayoutParams);
								layout.removeView(buyImageView);
								buyImageView.setVisibility(View.GONE);
								seletorView.bringToFront();
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						// Any failure, from the listener or the row lookup, is printed and
						// dropped, leaving the grid as it was at that point.
						e.printStackTrace();
					}

				}
			});
			// The buy button goes on the same layout as the selector, centred 80 units down.
			layout.addView(buyImageView, buyLayoutParams);
		}

	}

	/**
	 * Marks an item and rebuilds the rows. It needs data and adapter from a GridDataInterface
	 * setter.
	 */
	public void setBuyStatus(int index, boolean isBuy) {
		data.getItem(index).setBuy(isBuy);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread. It starts the fade animation
	 * and makes the panel visible in the same run.
	 */
	public void inGridView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(
						activity.getBaseContext(), R.anim.alpha_gird_view);
				animation.setStartOffset(0);
				
				root_grid.startAnimation(animation);
				root_grid.setVisibility(View.VISIBLE);
			}
		});
	}

	public void outGridView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing first stops a running fade, so the panel disappears at once.
				root_grid.clearAnimation();
				root_grid.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Changes the strip's shared LayoutParams in place without requesting a layout, so the new
	 * margin applies on the next layout pass. E.g. 200 at scale 1.5, with getCorrectY(0) returning
	 * 0, gives a 300 px top margin.
	 */
	public void setGirdHeight(int girdHeight) {
		rllLayoutParams.topMargin = (int) ((girdHeight + PositionOffset
				.getCorrectY(0)) * scale);
	}

	/**
	 * Drops the data and listeners and detaches the adapter from the grid. The adapter field
	 * itself stays, so a content setter has to run again before setBuyStatus or a row tap.
	 */
	public void clearReference() {
		data = null;
		view_gird.setAdapter(null);
		gridItemClickListener = null;
		buyItemClickListener = null;
		cancelClickListener = null;
	}
}
