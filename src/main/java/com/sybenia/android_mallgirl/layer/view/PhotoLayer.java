/*
 * Shows the dressed character and an optional pet over a choice of mall backgrounds, and renders
 * the same scene to a JPEG when asked. The constructor adds the first background page right away
 * and adds the rest on the GL thread. The arrow buttons and page swipes both move the page
 * control, and onPageChanged keeps bgIndex and the arrow visibility in step. savePhoto rebuilds
 * the picture on an Android Canvas: the cropped background, then the body, eyes, clothing in a
 * fixed order, tinted hair, accessories, pet and caption text. It then writes the picture through
 * FileIoUtils. The share and save buttons both call savePhoto, and onBackClick frees the
 * background textures before leaving.
 */
package com.sybenia.android_mallgirl.layer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import com.sybenia.android_mallgirl.BaseActivity;
import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.sybenia.android_mallgirl.layer.PersonLayer;
import com.sybenia.android_mallgirl.layer.PersonLayerUpdater;
import com.sybenia.android_mallgirl.layer.PetUpdater;
import com.sybenia.android_mallgirl.utils.FileIoUtils;
import com.sybenia.android_mallgirl.utils.HsvUtils;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.ColorLayer;
import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.PageControl;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.opengl.TextureManager;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.types.WYColor4B;
import com.wiyun.engine.utils.TargetSelector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 保存照相layer
 *
 */
public class PhotoLayer extends ViewLayer implements PageControl.IPageControlCallback {

	/**
	 * The page control is not kept in a field, so this tag is how every handler finds it again
	 * through getChildPointer.
	 */
	public static final int TAG_PAGE_CONTROL = 20;

	/**
	 * The array position becomes the argument of onButtonClicked, so 0 goes back, 1 shares and 2
	 * saves.
	 */
	public static final int[] PHOTO_BUTTON_RESOUCES = { R.drawable.back_button,
			R.drawable.share, R.drawable.save };

	/**
	 * One page per background; bgIndex indexes this array both for the page control and for the
	 * crop in savePhoto.
	 */
	public static final int BG_RESOUCES[] = { R.drawable.mall_bg3,
			R.drawable.mall_bg2, R.drawable.mall_bg1 };

	/**
	 * Fixed file that each share overwrites.
	 */
	private final String IMAGE_PATH = Global.APP_PATH + "mallgirl.jpg";

	/**
	 * Time of the last accepted photo-button click; clicks within 3000 ms of it are ignored.
	 */
	private long lastClickTime = 0;
	/**
	 * Current page index; starts at the first background and is kept in step by onPageChanged and
	 * the arrow handlers.
	 */
	private int bgIndex = 0;
	private Button leftButton, rightButton;
	private String timeStr;
	private PersonLayerUpdater personLayerUpdater;
	private Context context;
	/**
	 * All background sprites are kept so onBackClick can remove their textures.
	 */
	private Sprite[] pages;

	@SuppressLint("SimpleDateFormat")
	public PhotoLayer(BaseActivity activity) {
		super(activity);

		context = act.getBaseContext();

		statusBarUpdater.registerBar(null);
		personLayerUpdater = act.getPersonLayerUpdater();

		ColorLayer bgColorLayer = ColorLayer.make(WYColor4B.make(78, 60, 116,
				255));
		bgColorLayer.setContentSize(Global.RES_WIDTH, Global.RES_HEIGHT);
		PositionOffset.setPos(bgColorLayer, 0, 0);
		addChild(bgColorLayer);

		pages = new Sprite[BG_RESOUCES.length];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = Sprite.make(Texture2D.makeJPG(BG_RESOUCES[i]));
		}

		PageControl pageControl = PageControl.make();
		pageControl.setTag(TAG_PAGE_CONTROL);
		pageControl.setCallback(this);
		pageControl.setPageSpacing(0);

		// Only the first page is added now; pages 1 onward are appended on the GL thread below,
		// once their textures are loaded.
		pageControl.addPage(pages[0]);
		pageControl.setInitialPage(bgIndex);
		addChild(pageControl);

		PersonLayer personLayer = new PersonLayer(310, 580,
				act.getPersonLayerUpdater(), true);
		personLayer.setScale(0.7f);
		addChild(personLayer);

		autoRelease();

		setPet();

		// The three photo buttons sit in a row 225 apart: x = 92, 317 and 542, all at y 60.
		int x = 92, y = 60;
		float interval = 225;
		for (int i = 0; i < PHOTO_BUTTON_RESOUCES.length; i++) {
			Button button = Button.make(PHOTO_BUTTON_RESOUCES[i], 0, 0, 0,
					new TargetSelector(this, "onButtonClicked(int)",
							new Object[] { i }));
			PositionOffset.setPos(button, x + i * interval, y);
			addChild(button);
		}

		Label nameLabel = Label.make("Mall Girl", 35, "GABRIOLA.ttf", false,
				100);
		nameLabel.setColor(WYColor3B.make(0, 0, 0));
		nameLabel.setAnchorX(0);
		PositionOffset.setPos(nameLabel, 78, 160);
		addChild(nameLabel);

		Date currentDate = new Date(); // 获取当前时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
		// Stored in a field because savePhoto draws the same date text onto the saved image.
		timeStr = dateFormat.format(currentDate);
		Label timeLabel = Label.make(timeStr, 35, "GABRIOLA.ttf", false, 200);
		timeLabel.setColor(WYColor3B.make(0, 0, 0));
		timeLabel.setAnchorX(1);
		PositionOffset.setPos(timeLabel, 555, 160);
		addChild(timeLabel);

		leftButton = Button.make(R.drawable.event_left, 0, this, "onLeftClick");
		PositionOffset.setPos(leftButton, 50, 480);
		addChild(leftButton);
		rightButton = Button.make(R.drawable.event_right, 0, this,
				"onRightClick");
		PositionOffset.setPos(rightButton, 590, 480);
		addChild(rightButton);

		// For the starting page 0 this hides the left arrow and shows the right one.
		enableOrientation(bgIndex);

		// Textures must be loaded on the GL thread; pages are appended in array order so the page
		// index matches the BG_RESOUCES index.
		Director.getInstance().runOnGLThread(new Runnable() {

			@Override
			public void run() {
				PageControl pageControl = PageControl
						.from_2(getChildPointer(TAG_PAGE_CONTROL));
				for (int i = 1; i < pages.length; i++) {
					Sprite page = pages[i];
					page.getTexture().loadTexture();
					pageControl.addPage(page);
				}
			}
		});
	}

	public void onLeftClick() {
		PageControl pageControl = PageControl
				.from_2(getChildPointer(TAG_PAGE_CONTROL));
		// The pre-decrement makes bgIndex name the target page passed to gotoPage, turned over 1
		// time unit.
		pageControl.gotoPage(--bgIndex, 1);
	}

	public void onRightClick() {
		PageControl pageControl = PageControl
				.from_2(getChildPointer(TAG_PAGE_CONTROL));
		pageControl.gotoPage(++bgIndex, 1);
	}

	/**
	 * 建设箭头图标显示
	 * 
	 * @param index
	 */
	public void enableOrientation(int index) {

		// With fewer than two backgrounds no arrow is useful; with three, index 0 shows only
		// right, index 2 only left, index 1 both.
		if (BG_RESOUCES.length < 2) {
			leftButton.setVisible(false);
			rightButton.setVisible(false);
		} else if (index == 0) {
			leftButton.setVisible(false);
			rightButton.setVisible(true);
		} else if (index == BG_RESOUCES.length - 1) {
			leftButton.setVisible(true);
			rightButton.setVisible(false);
		} else {
			leftButton.setVisible(true);
			rightButton.setVisible(true);
		}
	}

	/**
	 * 背景添加宠物
	 */
	public void setPet() {
		PetUpdater petUpdater = act.getPetUpdater();
		// The pet is drawn only when one is available and has an image name, loaded from the asset
		// pet/<img>.png.
		if (petUpdater.isPetAvailable()) {
			String img = petUpdater.getPetImg();
			if (img != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("pet").append(File.separator).append(img)
						.append(".png");
				Texture2D petTex = Texture2D.makePNG(sb.toString());
				Sprite petSprite = Sprite.make(petTex);
				petSprite.setAnchorY(0);
				PositionOffset.setPos(petSprite, 190, 300);
				petSprite.setScale(0.28f);
				addChild(petSprite);
			}
		}
	}

	public synchronized void onButtonClicked(int index) {
		// Example: accepted taps at 0 ms and 2500 ms run one action, since the second is under
		// 3000 ms; a tap at 3000 ms runs again.
		if (System.currentTimeMillis() - lastClickTime >= 3000) {
			lastClickTime = System.currentTimeMillis();
			act.getSettingUpdater().playButtonSound();
			switch (index) {
			case 0:
				// Leaves this scene first, then lets any listener react to the return.
				Director.getInstance().popScene();
				if (onSceneBackListener != null) {
					onSceneBackListener.onSceneBack();
				}
				break;
			case 1:
				// The photo is rendered to IMAGE_PATH first, so the stream Uri points at the
				// freshly written file.
				savePhoto(IMAGE_PATH);
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					File file = new File(IMAGE_PATH);
					intent.putExtra(
							Intent.EXTRA_SUBJECT,
							context.getResources().getString(
									R.string.share_subject));
					intent.putExtra(
							Intent.EXTRA_TEXT,
							context.getResources().getString(
									R.string.share_content));
					intent.setType("image/jpeg");// 此处可发送多种文件，文字则用"text/plain"
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					Intent.createChooser(intent, "Choose a Client");
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e("------------------>", "no app to share");
					act.showConfirmDialog("", getString(R.string.no_share),
							getString(R.string.ok), null);
				}
				break;
			case 2:
				// Saving uses a millisecond timestamp name, so each save gets its own file, unlike
				// the shared fixed path.
				StringBuffer sb = new StringBuffer(Global.APP_PATH);
				sb.append(System.currentTimeMillis()).append(".jpg");
				savePhoto(sb.toString());
				act.showConfirmDialog("", getString(R.string.photo_save),
						getString(R.string.ok), null);
				break;
			}
		}
	}

	/**
	 * 保存照片
	 * 
	 * @param fileName
	 */
	public void savePhoto(String fileName) {

		// The canvas is a 528x806 crop starting at (54, 27) of the chosen background; the full
		// bitmap is recycled once the crop exists.
		int bgRes = BG_RESOUCES[bgIndex];
		Bitmap bitmap = BitmapFactory.decodeResource(act.getResources(), bgRes);
		Bitmap bgBitmap = Bitmap.createBitmap(bitmap, 54, 27, 528, 806, null,
				false);
		bitmap.recycle();

		Canvas canvas = new Canvas(bgBitmap);

		StringBuffer sb = new StringBuffer();
		sb.append("body").append(File.separator)
				.append(personLayerUpdater.getSkin().getImg()).append(".png");
		String path = sb.toString();

		drawPath(canvas, path, 0, 0, 0.7f);

		// 眼睛
		String eyesPath = sb.insert(sb.length() - ".png".length(), "_eye_1")
				.toString();
		drawPath(canvas, eyesPath, -32, 328, 0.7f);

		// Draw order sets layering, since later draws paint over earlier ones: shoes and pants lie
		// under clothes and dresses, and glasses and hat come after hair.
		loadClothes(canvas, PersonLayer.ID_SHOES, -28, -198);
		loadClothes(canvas, PersonLayer.ID_PANTS, -4, -125);
		loadClothes(canvas, PersonLayer.ID_BOOTS, -28, -198);
		loadClothes(canvas, PersonLayer.ID_FATPANS, -4, -125);
		loadClothes(canvas, PersonLayer.ID_CLOTHES, -32, 155);
		loadClothes(canvas, PersonLayer.ID_DRESSES, -27, -27);
		loadClothes(canvas, PersonLayer.ID_BAGS, 95, 127);
		loadClothes(canvas, PersonLayer.ID_JEWERLYS, -22, 205);

		// The builder is reused, so it is cleared before the hair path is built.
		sb.delete(0, sb.length());
		// 头发
		Commodity hair = personLayerUpdater.getHair();
		sb.append("body").append(File.separator).append(hair.getImg())
				.append(".png");
		path = sb.toString();
		try {
			InputStream is = act.getAssets().open(path);
			Bitmap hairBitmap = BitmapFactory.decodeStream(is);
			is.close();
			int[] hsv = hair.getHsv();
			// Hair is recoloured with its HSV values before drawing; if the asset cannot be
			// opened, the hair is left off and the rest of the photo is still saved.
			hairBitmap = HsvUtils.dealImage(hairBitmap, hsv);
			drawBitmapOnPhoto(canvas, hairBitmap, -30, 285, 0.7f);
			hairBitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}

		loadClothes(canvas, PersonLayer.ID_GLASSES, -32, 327);
		loadClothes(canvas, PersonLayer.ID_EARRINGS, -30, 300);
		loadClothes(canvas, PersonLayer.ID_BRACELETS, 65, 195);
		loadClothes(canvas, PersonLayer.ID_WATCH, -117, 47);
		loadClothes(canvas, PersonLayer.ID_HAT, -28, 380);
		loadClothes(canvas, PersonLayer.ID_BALLOON, -86, 120);

		PetUpdater petUpdater = act.getPetUpdater();
		if (petUpdater.isPetAvailable()) {
			String img = petUpdater.getPetImg();
			sb.delete(0, sb.length());
			sb.append("pet").append(File.separator).append(img).append(".png");
			// At scale 0.28 the offset (-400, -800) centres the pet at x = 256 - 112 = 144 and y =
			// 373 + 224 = 597.
			drawPath(canvas, sb.toString(), -400, -800, 0.28f);
		}

		Paint paint = new Paint();
		paint.setTypeface(Typeface.createFromAsset(act.getAssets(),
				"GABRIOLA.ttf")); // 设置字体
		paint.setTextSize(35);// 设置字体大小
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		// Both captions sit on baseline 780, near the bottom of the 806-pixel-high crop.
		canvas.drawText("Mall Girl", 30, 780, paint);
		canvas.drawText(timeStr, 395, 780, paint);

		FileIoUtils.saveBitmap(bgBitmap, fileName);
	}

	/**
	 * Draws the item in slot id, if worn; a frame on the item overrides the default offsets.
	 * Stored items are read from dir + img + .png and skipped if decoding returns null; other
	 * items come from the assets folder clothes/.
	 */
	private void loadClothes(Canvas canvas, int id, float offsetX, float offsetY) {
		Commodity clothes = personLayerUpdater.getClothes(id);
		if (clothes != null) {
			if (clothes.getFrame() != null) {
				offsetX = clothes.getFrame().x;
				offsetY = clothes.getFrame().y;
			}
			if (clothes.isFile()) {
				StringBuffer sb = new StringBuffer(clothes.getDir())
						.append(clothes.getImg()).append(".png");
				Bitmap bmp = BitmapFactory.decodeFile(sb.toString());
				if (bmp != null) {
					drawBitmapOnPhoto(canvas, bmp, offsetX, offsetY, 0.7f);
				}
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("clothes").append(File.separator)
						.append(clothes.getImg()).append(".png");
				drawPath(canvas, sb.toString(), offsetX, offsetY, 0.7f);
			}
		}
	}

	/**
	 * Opens the asset, decodes it and draws it; an IOException is only printed, so that layer is
	 * simply missing.
	 */
	private void drawPath(Canvas canvas, String path, float offsetX,
			float offsetY, float scale) {
		Bitmap bmp;
		try {
			InputStream is = act.getAssets().open(path);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
			drawBitmapOnPhoto(canvas, bmp, offsetX, offsetY, scale);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts scene offsets, relative to the centre with y pointing up, into canvas pixels around
	 * (256, 373) with y flipped. For example, the hat default (-28, 380) at 0.7 lands at x = 236.4
	 * and y = 107. The bitmap is scaled, the input is recycled after copying, and the copy is
	 * drawn centred on that point.
	 */
	private void drawBitmapOnPhoto(Canvas canvas, Bitmap bmp, float offsetX,
			float offsetY, float scale) {
		// 位置
		float x = 256 + offsetX * scale;
		float y = 373 - offsetY * scale;
		Bitmap dst;
		if (scale != 1) {
			dst = Bitmap.createScaledBitmap(bmp,
					(int) (bmp.getWidth() * scale),
					(int) (bmp.getHeight() * scale), true);
			bmp.recycle();
		} else {
			dst = bmp;
		}
		canvas.drawBitmap(dst, x - dst.getWidth() / 2,
				y - dst.getHeight() / 2, null);
	}

	@Override
	public void onPagePositionChanged(int pageControl, int index,
			float offset) {
	}

	@Override
	public void onPageChanged(int pageControl, int index) {
		// Keeps bgIndex on the visible page so the arrows and the savePhoto crop match what is
		// shown.
		bgIndex = index;
		enableOrientation(bgIndex);
	}

	@Override
	public void onPageClicked(int pageControl, int index) {
	}

	@Override
	public void onBackClick() {
		// Frees the background textures created in the constructor before the base class handles
		// going back.
		TextureManager textureManager = TextureManager.getInstance();
		for (int i = 0; i < pages.length; i++) {
			textureManager.removeTexture(pages[i].getTexture(), true);
		}
		super.onBackClick();
	}

}
