/*
 * Shows the game's events in a full-screen dialog with one ViewPager page per event, flanked by
 * left and right arrow views that page by simulated drags. Each page is built from the event's
 * type: discount events get a countdown text and a button into the shop, and promotion events get
 * either a button into the promotion or a get button that starts a background download. A download
 * thread fetches and unzips the promotion's resources, updates a progress bar on the page found
 * through the event's list index, and on success marks the event downloaded and has the adapter
 * rebuild its pages. eventDialog is shared by all of these and is null whenever no dialog is open.
 */
package com.sybenia.android_mallgirl.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.EventControl;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Event;
import com.sybenia.android_mallgirl.utils.FieldUtils;
import com.sybenia.android_mallgirl.utils.PromotionUtils;
import com.sybenia.android_mallgirl.utils.StringUtils;
import com.sybenia.android_mallgirl.utils.UrlUtils;
import com.sybenia.android_mallgirl.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class EventDialogBuilder {
	private BaseActivity act;
	private EventControl eventControl;
	/**
	 * Created by show() only when null, and reset to null by the dismiss listener, so UI callbacks
	 * from background threads check it before touching views.
	 */
	private Dialog eventDialog;
	/**
	 * Snapshot of the control's events; pager positions, page ids and the download thread's
	 * lastIndexOf lookups all index into this list, which changeEventDialog replaces.
	 */
	private ArrayList<Event> eventList;
	/**
	 * Each page's background size, scaled from a 478×854 design; it matches the pager's own size.
	 */
	private int bg_width = (int) (478 * App.scale);
	private int bg_height = (int) (854 * App.scale);
	/**
	 * 获取按钮
	 */
	public static final int VIEWGET_ID = 994;

	/**
	 * 进度条
	 */
	public static final int VIEWPROGRESS_ID = 995;

	/**
	 * 大促销限时文本
	 */
	public static final int VIEWTIMELIMIT_ID = 996;

	/**
	 * 右Viewpager滑动条
	 */
	public static final int VIEWRIGHT_ID = 997;

	/**
	 * 左Viewpager滑动条
	 */
	public static final int VIEWLEFT_ID = 998;

	/**
	 * Viewpager
	 */
	public static final int VIEWPAGER_ID = 999;

	/**
	 * Set while a FakeDragThread is paging, so arrow clicks during a drag are ignored instead of
	 * starting overlapping fake drags.
	 */
	private boolean isDragging = false;
	
	/**
	 * Running downloads, kept so onDestory can flag them to stop; each thread removes itself when
	 * it finishes or fails.
	 */
	private ArrayList<PromotionClothesDownloadThread> downloadThreadList = new ArrayList<PromotionClothesDownloadThread>();

	public EventDialogBuilder(BaseActivity act, EventControl eventControl) {
		this.act = act;
		this.eventControl = eventControl;
		this.eventList = eventControl.getAllEvent();
	}

	/**
	 * 创建活动dialog
	 * 
	 * @param index
	 */
	private void createEventDialog(int index) {
		// Layout is a full-screen RelativeLayout holding a centered horizontal row of left arrow,
		// pager and right arrow, all sized by App.scale.
		eventDialog = new Dialog(act, R.style.DialogTheme);

		// 创建一个layout，点击背景后，该dialog消失
		RelativeLayout root_event = new RelativeLayout(act);
		// Taps that reach the background layout close the dialog.
		root_event.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				eventDialog.dismiss();
			}
		});

		// No orientation is set, so children are laid out left to right: left arrow, pager, right
		// arrow, in the order they are added.
		LinearLayout view_event = new LinearLayout(act);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (640 * App.scale),
				(int) (854 * App.scale));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root_event.addView(view_event, layoutParams);
		eventDialog.setContentView(root_event, layoutParams);

		// 生成左翻页按钮，参数73*64
		LinearLayout.LayoutParams left_layoutParams = new LinearLayout.LayoutParams((int) (73 * App.scale),
				(int) (64 * App.scale));
		left_layoutParams.gravity = Gravity.CENTER_VERTICAL;
		left_layoutParams.leftMargin = (int) (10 * App.scale);
		View view_left = new View(act);
		view_left.setId(VIEWLEFT_ID);
		view_left
				.setBackgroundResource(R.drawable.event_left);
		view_event.addView(view_left, left_layoutParams);

		// 将索引限制在有效范围内
		if (index < 0) {
			index = 0;
		} else if (index >= eventList.size()) {
			index = eventList.size() - 1;
		}

		ViewPager viewPager = new ViewPager(act);
		viewPager.setId(VIEWPAGER_ID);
		// Keeps two pages on each side alive, so a page with a running download is less likely to
		// be torn down while the user pages nearby.
		viewPager.setOffscreenPageLimit(2);
		LinearLayout.LayoutParams viewPagerLayoutParams = new LinearLayout.LayoutParams((int) (478 * App.scale),
				(int) (854 * App.scale));
		view_event.addView(viewPager, viewPagerLayoutParams);

		// 生成右翻页按钮，参数73*64
		LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) left_layoutParams);
		rightLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightLayoutParams.leftMargin = 0;
		View view_right = new View(act);
		view_right.setId(VIEWRIGHT_ID);
		view_right
				.setBackgroundResource(R.drawable.event_right);
		view_event.addView(view_right, rightLayoutParams);

		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			// Returning POSITION_NONE makes every notifyDataSetChanged re-run instantiateItem, so
			// a page shows a go button once its download finishes; it also drops any progress bar,
			// which the download thread re-creates.
			@Override
			public int getItemPosition(Object object) {
				// notifyDataSetChanged时重建所有页面
				return POSITION_NONE;
			}

			@Override
			public int getCount() {
				return eventList.size();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						bg_width, bg_height);
				final Event event = eventList.get(position);
				final RelativeLayout parentLayout = new RelativeLayout(act);
				// The page's view id is its list position, which the download thread uses to find
				// this page again through eventList.lastIndexOf(event).
				parentLayout.setId(position);
				RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(bg_width, bg_height);
				Drawable bg_drawable = getBgDrawable(event);
				View bgView = new View(act);
				bgView.setBackgroundDrawable(bg_drawable);
				parentLayout.addView(bgView, imgLayoutParams);
				// 类型1为折扣活动，类型2为特卖活动
				if (event.getType() == Event.TYPE_DISCOUNT) {
					TextView saleContent = new TextView(act);
					saleContent.setId(VIEWTIMELIMIT_ID);
					RelativeLayout.LayoutParams timeLimitLayoutParams = new RelativeLayout.LayoutParams((int) (240 * App.scale),
							(int) (87 * App.scale));
					timeLimitLayoutParams.topMargin = (int) (215 * App.scale);
					timeLimitLayoutParams.leftMargin = (int) (215 * App.scale);
					saleContent.setLines(2);
					saleContent.setTextColor(Color.WHITE);
					saleContent.setTextSize(22 * App.textScale);
					// Remaining time is the event's remaining time minus the control's run time,
					// formatted by getTimeString.
					saleContent.setText(getTimeString("Limited Time Offers! ", event.getRemainTime() - eventControl.getRunTime()));
					parentLayout.addView(saleContent, timeLimitLayoutParams);

					RelativeLayout.LayoutParams goBtnLayoutParams = new RelativeLayout.LayoutParams((int) (205 * App.scale),
							(int) (87 * App.scale));
					goBtnLayoutParams.topMargin = (int) (751 * App.scale);
					goBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					View goBtn = new View(act);
					goBtn.setBackgroundDrawable(EventControl.getDiscountDrawable(event.getUniqueName(),
							"discount_go"));
					parentLayout.addView(goBtn, goBtnLayoutParams);
					goBtn.setOnClickListener(new OnClickListener() {
						// 去购物
						@Override
						public void onClick(View v) {
							eventDialog.dismiss();
							eventControl.getMainLayer().onUpClick();
						}
					});
				} else if (event.getType() == Event.TYPE_PROMOTION) {
					// A promotion whose clothes are already downloaded gets a go button; otherwise
					// it gets the get button that starts the download.
					if (event.isClothesDownload()) {
						RelativeLayout.LayoutParams goBtnLayoutParams = new RelativeLayout.LayoutParams((int) (205 * App.scale),
								(int) (87 * App.scale));
						goBtnLayoutParams.topMargin = (int) (751 * App.scale);
						goBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						View goBtn = new View(act);
						goBtn.setBackgroundDrawable(EventControl.getPromotionDrawable(event.getUniqueName(),
								"promotion_go"));
						parentLayout.addView(goBtn, goBtnLayoutParams);
						goBtn.setOnClickListener(new OnClickListener() {
							// 穿衣服
							@Override
							public void onClick(View v) {
								eventDialog.dismiss();
								eventControl.getMainLayer().goPromotion(event);
							}
						});
					} else {
						final RelativeLayout.LayoutParams getBtnLayoutParams = new RelativeLayout.LayoutParams(
								(int) (393 * App.scale), (int) (95 * App.scale));
						getBtnLayoutParams.topMargin = (int) (741 * App.scale);
						getBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						final View getBtn = new View(act);
						getBtn.setId(VIEWGET_ID);
						getBtn.setBackgroundDrawable(EventControl.getPromotionDrawable(event.getUniqueName(),
								"promotion_download"));
						parentLayout.addView(getBtn, getBtnLayoutParams);
						getBtn.setOnClickListener(new OnClickListener() {

							@SuppressLint("UseValueOf")
							@Override
							public void onClick(View v) {
								// The get button is replaced in place by a progress bar with the
								// same size and position, so a second tap cannot start a second
								// download for this page.
								parentLayout.removeView(getBtn);
								final RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(
										(int) (393 * App.scale), (int) (95 * App.scale));
								progressLayoutParams.topMargin = (int) (741 * App.scale);
								progressLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
								final ProgressBar progressBar = new ProgressBar(act);
								progressBar.setId(VIEWPROGRESS_ID);
								FieldUtils.setFieldValue(progressBar, "mOnlyIndeterminate", new Boolean(false));
								progressBar.setIndeterminate(false);
								progressBar.setProgressDrawable(act.getResources()
										.getDrawable(R.drawable.progress));
								parentLayout.addView(progressBar, progressLayoutParams);

								// The download runs off the UI thread; its progress and result
								// come back through act.runOnUiThread.
								PromotionClothesDownloadThread thread = new PromotionClothesDownloadThread(event);
								thread.start();
								// 记录当前下载线程，当dialog在整个线程没结束的时候消失的话，则调用onDestroy释放其资源
								downloadThreadList.add(thread);
							}
						});
					}
				}
				((ViewPager) container).addView(parentLayout, layoutParams);
				return parentLayout;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// Selecting the page programmatically does not go through the page-change listener set
		// further down, so the arrow visibility is set directly.
		viewPager.setCurrentItem(index);
		enableOrientationView(index);

		view_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A positive step drags the content to the right, showing the previous page; 20
				// steps of 20 units move 400 scaled pixels in total.
				new FakeDragThread(viewPager, 20).start();
			}
		});

		view_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new FakeDragThread(viewPager, -20).start();
			}
		});

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				enableOrientationView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		// Clearing the field lets the next show() build a new dialog and makes pending UI
		// callbacks skip their work.
		eventDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				eventDialog = null;
			}
		});
	}

	/**
	 * 模拟拖动,实现左右箭头点击翻页效果
	 * 
	 */
	class FakeDragThread extends Thread {
		private int dragStep;
		private ViewPager viewPager;

		public FakeDragThread(ViewPager viewPager, int step) {
			this.dragStep = step;
			this.viewPager = viewPager;
		}

		@Override
		public void run() {
			// With an empty list there is no page to move to, so nothing is dragged.
			if (!isDragging && (eventList.size() != 0)) {
				isDragging = true;
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						viewPager.beginFakeDrag();
					}
				});
				// Twenty steps, each about 20 ms apart, posted to the UI thread because ViewPager
				// may only be touched there; each step checks isFakeDragging in case the drag has
				// already ended.
				for (int i = 0; i < 20; i++) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					act.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (viewPager.isFakeDragging()) {
								viewPager.fakeDragBy(dragStep);
							}
						}
					});
				}
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (viewPager.isFakeDragging()) {
							viewPager.endFakeDrag();
						}
					}
				});
				// Cleared right after the end-drag is posted, so a new click can start another
				// drag.
				isDragging = false;
			}
		}
	};

	/**
	 * 根据viewPager当前索引来隐藏或显示翻页按钮
	 * 
	 * @param index
	 */
	public void enableOrientationView(int index) {
		// Does nothing before the dialog exists or after it is dismissed.
		if (eventDialog != null) {
			View leftView = eventDialog.findViewById(VIEWLEFT_ID);
			View rightView = eventDialog.findViewById(VIEWRIGHT_ID);
			if (leftView != null && rightView != null) {
				// Example with three events: index 0 hides left and shows right, index 2 shows
				// left and hides right, index 1 shows both; one event hides both.
				if (eventList.size() < 2) {
					leftView.setVisibility(View.INVISIBLE);
					rightView.setVisibility(View.INVISIBLE);
				} else if (index == 0) {
					leftView.setVisibility(View.INVISIBLE);
					rightView.setVisibility(View.VISIBLE);
				} else if (index == eventList.size() - 1) {
					leftView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.INVISIBLE);
				} else {
					leftView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void show(int index) {
		// A second call while the dialog is open is ignored, so the index passed then has no
		// effect.
		if (eventDialog == null) {
			createEventDialog(index);
			eventDialog.show();
		}
	}

	/**
	 * 当已经创建的活动dialog有变动时被调用
	 */
	public void changeEventDialog() {
		// The list is reloaded even when no dialog is open, so the next show() uses the current
		// events.
		eventList = eventControl.getAllEvent();
		if (eventDialog != null) {
			// When the last event is gone, the dialog is dismissed rather than left with an empty
			// pager.
			if (eventList.size() != 0) {
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							ViewPager viewPager = (ViewPager) eventDialog
									.findViewById(VIEWPAGER_ID);
							// Rebuilds all pages because getItemPosition returns POSITION_NONE;
							// the current item is then read so the arrows match the new list size.
							viewPager.getAdapter().notifyDataSetChanged();
							int index = viewPager.getCurrentItem();
							enableOrientationView(index);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				eventDialog.dismiss();
			}
		}
	}

	/**
	 * 倒计时换算
	 * 
	 * @param preStr
	 * @param time
	 * @return
	 */
	public static String getTimeString(String preStr, int time) {
		// The time is taken as minutes. Example: 1500 gives 25 hours, so 1 day with 1 hour left
		// over, "End in: 1 Day 1 Hr"; 125 gives "End in: 2 Hrs 5 Mins"; 1 gives "End in: 1 Min".
		int minute, hour, day;
		StringBuilder sbBuilder = new StringBuilder(preStr);
		sbBuilder.append("End in: ");
		if (time >= 1440) {
			minute = time;
			hour = minute / 60;
			day = hour / 24;
			hour = hour % 24;
			sbBuilder.append(day).append(" ");
			if (day > 1) {
				sbBuilder.append("Days");
			} else {
				sbBuilder.append("Day");
			}
			sbBuilder.append(" ").append(hour).append(" ");
			if (hour > 1) {
				sbBuilder.append("Hrs");
			} else {
				sbBuilder.append("Hr");
			}
		} else if (time >= 60) {
			minute = time;
			hour = minute / 60;
			minute = minute % 60;
			sbBuilder.append(hour).append(" ");
			if (hour > 1) {
				sbBuilder.append("Hrs");
			} else {
				sbBuilder.append("Hr");
			}
			sbBuilder.append(" ").append(minute).append(" ");
			if (minute > 1) {
				sbBuilder.append("Mins");
			} else {
				sbBuilder.append("Min");
			}
		} else if (time >= 1) {
			minute = time;
			sbBuilder.append(minute).append(" ");
			if (minute > 1) {
				sbBuilder.append("Mins");
			} else {
				sbBuilder.append("Min");
			}
		} else if (time > 0) {
			sbBuilder.append("< 1 Min");
		} else if (time <= 0) {
			// Zero or negative time, meaning the event is over, shows "0 Min".
			return sbBuilder.append("0 Min").toString();
		}
		return sbBuilder.toString();
	}

	/**
	 * 更新活动dialog
	 */
	public void updateEventDialog() {
		// May be called from a download thread, so the adapter refresh is posted to the UI thread;
		// any failure there, such as a missing pager, is only logged.
		if (eventDialog != null) {
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						ViewPager viewPager = (ViewPager) eventDialog
								.findViewById(VIEWPAGER_ID);
						viewPager.getAdapter().notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 停止所有后台下载线程
	 */
	public void onDestory() {
		Iterator<PromotionClothesDownloadThread> threads = downloadThreadList.iterator();
		while(threads.hasNext()) {
			// Only sets each thread's flag; every thread stops after its current read, deletes its
			// partial zip and returns.
			threads.next().isStop = true;
		}
	}

	/**
	 * 获取活动内容的背景资源
	 * 
	 * @param event
	 * @return
	 */
	private Drawable getBgDrawable(Event event) {
		Drawable usingDrawable = null;
		// Discount events use the discount image set and every other type uses the promotion set,
		// both keyed by the event's unique name.
		if (event.getType() == Event.TYPE_DISCOUNT) {
			usingDrawable = EventControl.getDiscountDrawable(event.getUniqueName(),
					"discount_introduce");
		} else {
			usingDrawable = EventControl.getPromotionDrawable(event.getUniqueName(),
					"promotion_introduce");
		}
		return usingDrawable;
	}

	/**
	 * 下载特卖件衣服
	 *
	 */
	class PromotionClothesDownloadThread extends Thread {

		private Event event;
		/**
		 * Volatile so the value set by onDestory on another thread is seen by the read loop.
		 */
		public volatile boolean isStop = false;
		/**
		 * Counts written buffers; the progress bar is refreshed only every tenth one, so at most
		 * once per about 40 KB.
		 */
		private int chunkCount = 0;
		int progress;

		public PromotionClothesDownloadThread(Event event) {
			this.event = event;
		}

		@Override
		public void run() {
			try {
				StringBuilder promotionDirs = PromotionUtils.getPromotionDir(event
						.getUniqueName());
				String dirs = promotionDirs.toString();

				StringBuilder sbUrl = new StringBuilder(
						"http://updates.example/mall-girl-android/promotions/");
				sbUrl.append(event.getUniqueName()).append("/").append("resource.zip");
				// The zip is saved as resource.zip inside the promotion's own directory, which is
				// created first if missing.
				HttpURLConnection con = UrlUtils.getURLConnection(sbUrl.toString());

				InputStream is = con.getInputStream();
				File zipDirs = new File(dirs);
				if (!zipDirs.exists()) {
					zipDirs.mkdirs();
				}
				File zipFile = new File(dirs + "resource.zip");
				if (!zipFile.exists()) {
					zipFile.createNewFile();
				}
				OutputStream os = new FileOutputStream(zipFile);
				int length = con.getContentLength();
				int temp;
				byte[] buffer = new byte[4096];
				while (((temp = is.read(buffer)) != -1) && !isStop) {
					os.write(buffer, 0, temp);
					chunkCount++;
					if (chunkCount % 10 == 0) {
						// Percent of the content length already on disk; for example 409600 bytes
						// expected and 81920 written gives 20.
						progress = (int) (((zipFile.length()) / (length * 1.0f)) * 100);
						Log.i("----------------------PROGRESS", String.valueOf(progress));
						// The page may have been rebuilt since the download started, so its views
						// are looked up again by the event's position on each update.
						act.runOnUiThread(new Runnable() {

							@SuppressLint("UseValueOf")
							@Override
							public void run() {
								if (eventDialog != null) {
									int index = eventList.lastIndexOf(event);
									ViewGroup parentLayout = (ViewGroup) eventDialog.findViewById(index);
									if(parentLayout != null) {
										ProgressBar progressBar = (ProgressBar) parentLayout
												.findViewById(VIEWPROGRESS_ID);
										// A rebuilt page has the get button again instead of the
										// progress bar, so the button is swapped for a new bar
										// here.
										if (progressBar == null) {
											View getBtn = parentLayout.findViewById(VIEWGET_ID);
											if (getBtn != null) {
												parentLayout.removeView(getBtn);
												RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(
														(int) (393 * App.scale), (int) (95 * App.scale));
												progressLayoutParams.topMargin = (int) (741 * App.scale);
												progressLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
												progressBar = new ProgressBar(act);
												progressBar.setId(VIEWPROGRESS_ID);
												FieldUtils.setFieldValue(progressBar, "mOnlyIndeterminate",
														new Boolean(false));
												progressBar.setIndeterminate(false);
												progressBar.setProgressDrawable(act.getResources()
														.getDrawable(R.drawable.progress));
												parentLayout.addView(progressBar, progressLayoutParams);
											}
										}
										if (progressBar != null) {
											progressBar.setProgress(progress);
										}
									}
								}
							}
						});
					}
				}
				os.close();
				// A stopped download leaves no partial zip and skips unzipping, the downloaded
				// flag and the success message.
				if (isStop) {
					zipFile.delete();
					return;
				}
				// The archive is extracted into the same directory and then deleted; marking the
				// event downloaded and refreshing the adapter turns the get button into a go
				// button.
				ZipUtils.upZipFile(zipFile, dirs);
				zipFile.delete();
				event.setClothesDownload(true);
				updateEventDialog();
				String successTemplate = act.getString(R.string.promotion_download_success);
				String message = StringUtils.replaceString(successTemplate, new String[] { event.getUniqueName() });
				act.showConfirmDialog("", message, act.getString(R.string.ok),
						null);
				downloadThreadList.remove(this);
			} catch (IOException e) {
				// On any I/O failure the thread is forgotten, the user is told, and the page's
				// progress bar is swapped back for a get button that starts a fresh download
				// thread with the same behaviour.
				downloadThreadList.remove(this);
				act.showConfirmDialog("", act.getString(R.string.promotion_download_failed),
						act.getString(R.string.ok), null);
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (eventDialog != null) {
							int index = eventList.lastIndexOf(event);
							final ViewGroup parentLayout = (ViewGroup) eventDialog.findViewById(index);
							if(parentLayout != null) {
								final ProgressBar progressBar = (ProgressBar) parentLayout.findViewById(VIEWPROGRESS_ID);
								if(progressBar != null) {
									parentLayout.removeView(progressBar);
									final RelativeLayout.LayoutParams getBtnLayoutParams = new RelativeLayout.LayoutParams(
											(int) (393 * App.scale), (int) (95 * App.scale));
									getBtnLayoutParams.topMargin = (int) (741 * App.scale);
									getBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
									final View getBtn = new View(act);
									getBtn.setId(VIEWGET_ID);
									getBtn.setBackgroundDrawable(EventControl.getPromotionDrawable(event.getUniqueName(),
											"promotion_download"));
									parentLayout.addView(getBtn, getBtnLayoutParams);
									getBtn.setOnClickListener(new OnClickListener() {

										@SuppressLint("UseValueOf")
										@Override
										public void onClick(View v) {
											parentLayout.removeView(getBtn);											
											RelativeLayout.LayoutParams progressLayoutParams_ = new RelativeLayout.LayoutParams(
													(int) (393 * App.scale), (int) (95 * App.scale));
											progressLayoutParams_.topMargin = (int) (741 * App.scale);
											progressLayoutParams_.addRule(RelativeLayout.CENTER_HORIZONTAL);
											ProgressBar progressBar_ = new ProgressBar(act);
											progressBar_.setId(VIEWPROGRESS_ID);
											FieldUtils.setFieldValue(progressBar_, "mOnlyIndeterminate", new Boolean(false));
											progressBar_.setIndeterminate(false);
											progressBar_.setProgressDrawable(act.getResources()
													.getDrawable(R.drawable.progress));
											parentLayout.addView(progressBar_, progressLayoutParams_);

											PromotionClothesDownloadThread thread = new PromotionClothesDownloadThread(event);
											thread.start();
											// 记录当前下载线程，当dialog在整个线程没结束的时候消失的话，则调用onDestroy释放其资源
											downloadThreadList.add(thread);
										}
									});
								}
							}
						}
					}
				});
				e.printStackTrace();
			}
		}
	}
}
