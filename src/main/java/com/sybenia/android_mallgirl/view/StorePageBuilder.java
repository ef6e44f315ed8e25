/*
 * Builds the store browser inside the activity's view_store layout: a pager with one page per
 * floor name, each page showing that floor's three stores as banner images. Pages are created on
 * demand in instantiateItem and rebuilt whenever the adapter is notified, so VIP locks, sale
 * banners and new badges are read fresh each time a page is made. unlockStore, updateSaleViews and
 * updateNewViews all just trigger that rebuild. Layout parameters and the icon loader are set up
 * once in the constructor and shared by every page.
 */
package com.sybenia.android_mallgirl.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.IItemClickListener;
import com.sybenia.android_mallgirl.MainActivity;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.bean.Store;
import com.sybenia.android_mallgirl.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class StorePageBuilder
{
	/**
	 * One instance of each is shared by every view of its kind on every page built.
	 */
	private RelativeLayout.LayoutParams imageLayoutParams;
	private RelativeLayout.LayoutParams lockLayoutParams;
	private RelativeLayout.LayoutParams storeLayoutParams;
	private RelativeLayout.LayoutParams saleLayoutParams;
	private RelativeLayout.LayoutParams newLayoutParams;
	private LinearLayout.LayoutParams itemLayoutParams;
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	/**
	 * Floor title size scales with App.textScale, while the pixel sizes below use App.scale.
	 */
	private float textSize = 30 * App.textScale;

	private BaseActivity act;
	public boolean isHandler = false;

	private DrawableCreater iconDrawableCreater;
	private LinearLayout view_store;
	private IItemClickListener itemClickListener;

	public StorePageBuilder(BaseActivity act)
	{
		this.act = act;
		initParams();
	}

	/**
	 * Sizes are given on a 640-wide layout and multiplied by App.scale, with the PositionOffset
	 * correction added before scaling: scale 1.5 and correction 10 give paddingLeft (20 + 10) *
	 * 1.5 = 45.
	 */
	private void initParams()
	{
		paddingLeft = (int) (20 * App.scale + PositionOffset.getCorrectX(0)
				* App.scale);
		paddingTop = (int) (90 * App.scale + PositionOffset.getCorrectY(0)
				* App.scale);
		paddingRight = 0;
		paddingBottom = 0;

		// Each store cell is 620 by 220, 20 larger each way than the 600 by 200 banner that
		// storeLayoutParams pins to the bottom edge, so the 20 top margin of the sale and new
		// badges puts them level with the banner's top edge.
		itemLayoutParams = new LinearLayout.LayoutParams(
				(int) (620 * App.scale), (int) (220 * App.scale));
		imageLayoutParams = new RelativeLayout.LayoutParams(
				(int) (600 * App.scale), (int) (200 * App.scale));
		storeLayoutParams = new RelativeLayout.LayoutParams(
				(int) (600 * App.scale), (int) (200 * App.scale));
		storeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		saleLayoutParams = new RelativeLayout.LayoutParams(
				(int) (124 * App.scale), (int) (173 * App.scale));
		saleLayoutParams.topMargin = (int) (20 * App.scale);

		newLayoutParams = new RelativeLayout.LayoutParams(
				(int) (117 * App.scale), (int) (127 * App.scale));
		newLayoutParams.topMargin = (int) (20 * App.scale);
		newLayoutParams.rightMargin = (int) (20 * App.scale);

		lockLayoutParams = new RelativeLayout.LayoutParams(
				(int) (83 * App.scale), (int) (104 * App.scale));
		lockLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Loads store banners from assets at store + Global.ICON + separator + name + .jpg; an
		// IOException is printed and null is returned, leaving that image empty.
		iconDrawableCreater = new DrawableCreater()
		{

			@Override
			public Drawable createDrawable(String img)
			{
				Drawable drawable = null;
				try
				{
					StringBuffer imgPath = new StringBuffer();
					imgPath.append("store").append(Global.ICON)
							.append(File.separator).append(img).append(".jpg");

					InputStream is = act.getAssets().open(imgPath.toString());
					drawable = Drawable.createFromStream(is, null);
					is.close();

				} catch (IOException e)
				{
					e.printStackTrace();
				}
				return drawable;
			}
		};
	}

	private void createStore()
	{
		view_store = (LinearLayout) act.findViewById(R.id.view_store);
		view_store.setVisibility(View.GONE);
		ViewPager viewPager_store = new ViewPager(act);
		// id used to find the pager again when refreshing pages
		viewPager_store.setId(900);
		view_store
				.addView(viewPager_store,
						new LinearLayout.LayoutParams(
								(int) ((640 + 2 * PositionOffset.getCorrectX(0)) * App.scale),
								(int) (820 * App.scale + PositionOffset
										.getCorrectY(0) * App.scale)));
		// One dot per floor name, the same count getCount returns.
		final IndexView indexView = new IndexView(act,
				MainActivity.FLOOR_NAMES.length, R.drawable.img_index_select,
				R.drawable.img_index_unselect, (int) (20 * App.scale));
		viewPager_store.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				indexView.setSelection(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});
		LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		indexParams.gravity = Gravity.CENTER_HORIZONTAL;
		view_store.addView(indexView, indexParams);
		viewPager_store.setAdapter(new PagerAdapter()
		{

			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView((View) object);
				System.gc();
			}

			@Override
			public int getCount()
			{

				return MainActivity.FLOOR_NAMES.length;
			}

			@Override
			public Object instantiateItem(final View container,
					final int position)
			{
				// Read each time a page is built, so a rebuild after a level change shows the new
				// lock state.
				final int VIP = act.getStatusBarUpdater().getVip();
				LinearLayout pageLayout = new LinearLayout(act);
				pageLayout.setPadding(paddingLeft, paddingTop, paddingRight,
						paddingBottom);
				pageLayout.setOrientation(LinearLayout.VERTICAL);
				TextView storeName = new TextView(act);
				storeName.setTextColor(Color.parseColor("#FEE183"));
				storeName.setTextSize(textSize);
				storeName.setText(MainActivity.FLOOR_NAMES[position]);
				LinearLayout.LayoutParams storeNameParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				storeNameParams.gravity = Gravity.CENTER_HORIZONTAL;
				storeNameParams.bottomMargin = (int) (10 * App.scale);
				pageLayout.addView(storeName, storeNameParams);
				for (int k = 0; k < 3; ++k)
				{
					// Three stores per floor: floor 2 shows stores 6, 7 and 8. App.storeList and
					// App.storeNews need three entries for each floor name.
					final int index = position * 3 + k;
					final Store store = App.storeList.get(index);
					RelativeLayout itemRelativeLayout = new RelativeLayout(act);
					RelativeLayout pageItemLayout = new RelativeLayout(act);
					ImageView imageView = new ImageView(act);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageDrawable(iconDrawableCreater
							.createDrawable(store.getImg()));
					pageItemLayout.addView(imageView, imageLayoutParams);
					itemRelativeLayout.addView(pageItemLayout,
							storeLayoutParams);
					// A positive count in storeNews adds the new badge, aligned to the cell's
					// right edge.
					if (App.storeNews[index] > 0)
					{
						View newView = new View(act);
						newView.setBackgroundResource(R.drawable.icon_new_item);
						newLayoutParams
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						itemRelativeLayout.addView(newView, newLayoutParams);
					}
					// A sale banner appears only when the event control returns a non-null map
					// with at least one discounted item for this store.
					HashMap<String, Commodity> storeSaleMap = act
							.getEventControl().getDiscountStoreClothesMap(index);
					if (storeSaleMap != null && storeSaleMap.size() > 0)
					{
						View saleView = new View(act);
						saleView.setBackgroundResource(R.drawable.banner_sale1);
						itemRelativeLayout.addView(saleView, saleLayoutParams);
					}
					// Stores above the player's VIP level get a lock centred on the banner and a
					// dialog naming the required level instead of selection.
					if (store.getVip() > VIP)
					{
						ImageView vipImageView = new ImageView(act);
						vipImageView
								.setImageResource(R.drawable.item_job_lock);
						pageItemLayout.addView(vipImageView,
								lockLayoutParams);
						imageView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								String message = act
										.getString(R.string.floor_lock);
								message = StringUtils.replaceString(message,
										new String[] { store.getVip() + "" });
								act.showConfirmDialog("", message,
										act.getString(R.string.ok), null);
							}
						});
					} else
					{
						imageView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Read at click time, so a listener set after pages exist still
								// gets clicks.
								if (itemClickListener != null)
								{
									itemClickListener
											.onItemClickListener(index);
								}
							}

						});
					}
					pageLayout.addView(itemRelativeLayout, itemLayoutParams);
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				((ViewPager) container).addView(pageLayout, layoutParams);
				return pageLayout;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			// rebuild every page when notifyDataSetChanged is called
			@Override
			public int getItemPosition(Object object)
			{
				return POSITION_NONE;
			}
		});
	}

	/**
	 * Forces every live page to be rebuilt so the locks match the current VIP level; does nothing
	 * before the first inStore or after onDestory.
	 */
	public void unlockStore()
	{
		act.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (view_store != null)
				{
					// Finds the pager by the id given to it in createStore.
					ViewPager viewPager = (ViewPager) view_store
							.findViewById(900);
					PagerAdapter pagerAdapter = viewPager.getAdapter();
					pagerAdapter.notifyDataSetChanged();

				}
			}
		});
	}

	/**
	 * Runs the same rebuild, which also re-reads the discount maps for the sale banners.
	 */
	public void updateSaleViews()
	{
		act.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (view_store != null)
				{
					ViewPager viewPager = (ViewPager) view_store
							.findViewById(900);
					PagerAdapter pagerAdapter = viewPager.getAdapter();
					pagerAdapter.notifyDataSetChanged();

				}
			}
		});
	}

	/**
	 * Runs the same rebuild, which re-reads storeNews for the new badges.
	 */
	public void updateNewViews()
	{
		act.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (view_store != null)
				{
					ViewPager viewPager = (ViewPager) view_store
							.findViewById(900);
					PagerAdapter pagerAdapter = viewPager.getAdapter();
					pagerAdapter.notifyDataSetChanged();

				}
			}
		});
	}

	public void inStore()
	{
		act.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// The first call builds the pager and indicator; later calls only replay the
				// animation and show the panel.
				if (view_store == null)
				{
					createStore();
					unlockStore();
				}
				Animation animation = AnimationUtils.loadAnimation(act,
						R.anim.alpha_view);
				view_store.startAnimation(animation);
				view_store.setVisibility(View.VISIBLE);
			}
		});
	}

	public void outStore()
	{
		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// view_store must already have been created by inStore.
				view_store.clearAnimation();
				view_store.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * After this the three refresh methods do nothing, and the next inStore builds a new pager
	 * from scratch.
	 */
	public void onDestory()
	{
		view_store = null;
	}

	public IItemClickListener getItemClickListener()
	{
		return itemClickListener;
	}

	public void setItemClickListener(IItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}
}
