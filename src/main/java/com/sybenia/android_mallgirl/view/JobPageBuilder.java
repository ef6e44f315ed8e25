/*
 * Builds a paged grid of job icons inside the activity's view_job layout, nine jobs per page in
 * three titled rows of three. initPageJob must run first, because it fills pages_job and the
 * jobViews and lockViews arrays. The first inJob call then creates the pager over pages_job and
 * runs unlockJob, which reads those arrays. Each icon either shows a dialog naming the VIP level
 * it needs or passes its job index to itemClickListener, depending on the job's VIP level against
 * the player's. onDestory drops the built views.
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
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Job;
import com.sybenia.android_mallgirl.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class JobPageBuilder
{
	/**
	 * Prebuilt page layouts, one per group of three categories; the adapter only attaches and
	 * detaches these, so list order is page order.
	 */
	private ArrayList<View> pages_job = new ArrayList<View>();

	private LinearLayout view_job;

	/**
	 * Indexed by job index, so unlockJob can reach each icon and lock overlay directly instead of
	 * walking the layout tree.
	 */
	private View[] jobViews;
	private View[] lockViews;
	private BaseActivity act;
	public boolean isHandler = false;

	private IItemClickListener itemClickListener;

	public JobPageBuilder(BaseActivity act)
	{
		this.act = act;
	}

	private void createJob()
	{

		view_job = (LinearLayout) act.findViewById(R.id.view_job);
		view_job.setVisibility(View.GONE);
		ViewPager viewPager_job = new ViewPager(act);
		view_job.addView(viewPager_job, new LinearLayout.LayoutParams(
				(int) ((640 + 2 * PositionOffset.getCorrectX(0)) * App.scale),
				(int) (820 * App.scale + PositionOffset.getCorrectY(0)
						* App.scale)));
		// Three categories per page, so 7 categories give 2 dots; this matches the number of pages
		// initPageJob builds.
		int size = App.jobCategories.length / 3;
		final IndexView indexView = new IndexView(act, size,
				R.drawable.img_index_select, R.drawable.img_index_unselect,
				(int) (20 * App.scale));
		viewPager_job.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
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
		view_job.addView(indexView, indexParams);
		viewPager_job.setAdapter(new PagerAdapter()
		{

			// Removing pages_job.get(position) is the same as removing the passed object, since
			// instantiateItem returns that view as the key.
			@Override
			public void destroyItem(View container, int position, Object object)
			{
				((ViewPager) container).removeView(pages_job.get(position));
			}

			@Override
			public int getCount()
			{

				return pages_job.size();
			}

			@Override
			public Object instantiateItem(View container, int position)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				((ViewPager) container).addView(pages_job.get(position), params);
				return pages_job.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{

				// Holds because instantiateItem returns the page view itself as its key object.
				return view == object;
			}
		});
	}

	public void initPageJob()
	{
		// Read once, so the lock state built here stays as of this moment until unlockJob
		// reapplies it.
		final int VIP = act.getStatusBarUpdater().getVip();
		// PositionOffset correction scaled like the other sizes, used as left and right padding of
		// each page.
		final int PADDING = (int) (PositionOffset.getCorrectX(0) * App.scale);
		int top = (int) (120 * App.scale + PositionOffset.getCorrectY(0)
				* App.scale);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				(int) (187 * App.scale), (int) (180 * App.scale));
		itemParams.rightMargin = (int) (13 * App.scale);
		itemParams.leftMargin = itemParams.rightMargin;
		RelativeLayout.LayoutParams lock_params = new RelativeLayout.LayoutParams(
				(int) (83 * App.scale), (int) (104 * App.scale));
		lock_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		final float TEXT_SIZE = 35 * App.textScale;
		final int TEXT_COLOR = Color.parseColor("#FEE183");
		DrawableCreater iconDrawableCreater = new DrawableCreater()
		{

			@Override
			public Drawable createDrawable(String img)
			{
				Drawable drawable = null;
				try
				{
					StringBuffer imgPath = new StringBuffer();
					imgPath.append("job").append(Global.ICON)
							.append(File.separator).append(img).append(".png");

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
		jobViews = new View[App.jobs.length];
		lockViews = new View[App.jobs.length];
		// h is the page, r the category row, c the column: category h*3+r titles row r and the job
		// index is c + r*3 + h*9, so page 1, row 2, column 0 shows category 5 and job 15. App.jobs
		// needs nine entries for each page.
		for (int h = 0; h < App.jobCategories.length / 3; ++h)
		{
			LinearLayout pageLayout = new LinearLayout(act);

			pageLayout.setPadding(PADDING, top, PADDING, 0);
			pageLayout.setOrientation(LinearLayout.VERTICAL);
			for (int r = 0; r < 3; ++r)
			{
				TextView job_name = new TextView(act);
				job_name.setTextColor(TEXT_COLOR);
				job_name.setTextSize(TEXT_SIZE);
				job_name.setText(App.jobCategories[h * 3 + r]);
				job_name.setPadding(itemParams.rightMargin, 0, 0, 0);
				pageLayout.addView(job_name);
				LinearLayout itemLayout = new LinearLayout(act);
				for (int c = 0; c < 3; ++c)
				{
					final int jobIndex = c + r * 3 + h * 9;
					final Job job = App.jobs[jobIndex];
					RelativeLayout jobLayout = new RelativeLayout(act);
					ImageView imgView = new ImageView(act);
					Drawable jobIcon = iconDrawableCreater
							.createDrawable(App.jobs[jobIndex].getImg());
					imgView.setImageDrawable(jobIcon);
					jobLayout.addView(imgView, itemParams);
					ImageView vipView = new ImageView(act);
					vipView.setId(jobIndex);
					vipView.setImageResource(R.drawable.item_job_lock);

					jobLayout.addView(vipView, lock_params);
					if (jobViews != null)
						jobViews[jobIndex] = imgView;
					if (lockViews != null)
						lockViews[jobIndex] = vipView;
					// A job above the player's level keeps the lock overlay visible and shows a
					// dialog with the required level instead of selecting.
					if (job.getVip() > VIP)
					{
						imgView.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// The placeholder in the job_lock string is filled with the
								// required VIP level through StringUtils.replaceString.
								String message = act.getString(R.string.job_lock);
								message = StringUtils.replaceString(message,
										new String[] { job.getVip() + "" });
								act.showConfirmDialog("", message,
										act.getString(R.string.ok), null);
							}
						});
					} else
					{
						vipView.setVisibility(View.GONE);
						imgView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The listener is read at click time, so one set after the pages
								// are built still receives clicks.
								if (itemClickListener != null)
								{
									itemClickListener
											.onItemClickListener(jobIndex);
								}

							}
						});
					}
					itemLayout.addView(jobLayout, itemParams);
				}
				pageLayout.addView(itemLayout);
			}
			pages_job.add(pageLayout);

		}
	}

	/**
	 * Reapplies the lock state of every job against the current VIP level, replacing each icon's
	 * click listener so both locking and unlocking are handled. Does nothing before createJob has
	 * run or after onDestory, since view_job is null then.
	 */
	public void unlockJob()
	{
		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (view_job != null)
				{
					final int VIP = act.getStatusBarUpdater().getVip();
					for (int i = 0; i < App.jobs.length; ++i)
					{
						final int index = i;
						final Job job = App.jobs[i];
						// Needs initPageJob to have filled both arrays for every index of
						// App.jobs.
						View lockView = lockViews[i];
						View jobView = jobViews[i];
						if (job.getVip() <= VIP)
						{
							lockView.setVisibility(View.GONE);
							jobView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									if (itemClickListener != null)
									{
										itemClickListener
												.onItemClickListener(index);
									}
								}
							});
						} else
						{

							lockView.setVisibility(View.VISIBLE);

							jobView.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									String message = act
											.getString(R.string.job_lock);
									message = StringUtils.replaceString(
											message,
											new String[] { job.getVip() + "" });
									act.showConfirmDialog("", message,
											act.getString(R.string.ok), null);
								}
							});
						}
					}

				}
			}
		});
	}

	public void inJob()
	{
		act.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// The first call builds the pager and indicator and applies the locks; later calls
				// only replay the animation and show the panel.
				if (view_job == null)
				{
					createJob();
					unlockJob();
				}
				Animation animation = AnimationUtils.loadAnimation(act,
						R.anim.alpha_view);
				view_job.startAnimation(animation);
				view_job.setVisibility(View.VISIBLE);
			}
		});
	}

	public void outJob()
	{
		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// view_job must already exist, so this has to follow an inJob; any running
				// animation is stopped before hiding.
				view_job.clearAnimation();
				view_job.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A later inJob rebuilds the panel through createJob, but pages_job is empty, so initPageJob
	 * must run again first for the pager to have pages.
	 */
	public void onDestory()
	{
		pages_job.clear();
		view_job = null;
		lockViews = null;
		jobViews = null;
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
