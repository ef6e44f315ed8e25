/*
 * Builds a slide-out panel made of a background sprite, an arrow button and a vertically scrolling
 * two-column grid of item buttons. A three-line message shows when there are no items. Each
 * constructor runs init to create the nodes, then fills the grid from image names or from drawable
 * ids. Tapping an item passes its index to the registered listener. The arrow slides panel and
 * button between two x positions, and the button's action reports back through onStart and onStop,
 * which lock the arrow, flip isOpen and show or hide the panel.
 */
package com.sybenia.android_mallgirl.abandon;

import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.IItemClickListener;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.sybenia.android_mallgirl.bean.Commodity;
import com.wiyun.engine.actions.Action;
import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.actions.MoveByPath;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.NinePatchSprite;
import com.wiyun.engine.nodes.ScrollableLayer;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;
import com.wiyun.engine.utils.TargetSelector;
import com.wiyun.engine.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

public class GridLayer extends Layer implements Action.Callback
{
	// 小方块的大小
	private final int ITEM_SIZE = 110;
	// scrollable width
	private final int SCROLL_WIDTH = 300;

	// 执行动画需要的时间
	private final float ANIMATION_TIME = 0.5f;
	/**
	 * Index 0 is the open position and index 1 the closed one, for the button and panel
	 * respectively; both share y.
	 */
	private final float[] buttonXs = new float[]{321, 621};
	private final float[] layerXs = new float[]{490, 790};
	private final float y = 520;

	private int scroll_height;
	/** 元素之间的间距 */
	private int interval;
	private Button toggleButton;
	private ScrollableLayer layer;
	/** 方块的缩放比例 */
	private float scale;
	private Sprite bgSprite;
	private Label label1;
	private Label label2;
	private Label label3;

	// open or close
	private boolean isOpen = true;

	private IItemClickListener iItemClickListener;

	
	
    /**
     * 当有创建类的时候，设置参数
     * @param itemSize 单个方块的大小
     * @param commoditieList 要显示的商品
     */
    public GridLayer(int itemSize, ArrayList<Commodity> commoditieList) {
        super();
        // init must run first, because setGirdContent uses the layer and labels it creates.
        init(itemSize);
        setGirdContent(commoditieList);
    }
    
    public GridLayer(int itemSize, int[] commodities) {
    	super();
    	init(itemSize);
    	setGirdContent(commodities);
    }

	private void init(int itemSize)
	{

		interval = 26;

		// 需要在y轴上滚动
		scroll_height = 600 - interval * 2;

		// 缩小的比例，在本游戏中为一定值
		scale = ITEM_SIZE / (itemSize * 1.0f);

		// 背景
		bgSprite = Sprite.make(R.drawable.menu_contentview);
		PositionOffset.setPos(bgSprite, layerXs[0], y);
		this.addChild(bgSprite);

		toggleButton = Button.make(R.drawable.menu_arrow, 0, this, "onToggleClicked");
		PositionOffset.setPos(toggleButton, buttonXs[0], y);

		this.addChild(toggleButton);

		// 大方块中的滚动层
		layer = ScrollableLayer.make();

		// 设置背景层滚动信息状态
		// 注意： ContentSize和Width及height
		layer.setContentSize(SCROLL_WIDTH, scroll_height);
		layer.setRelativeAnchorPoint(true);
		PositionOffset.setPos(layer, layerXs[0], y);

		layer.setVertical(true);
		layer.setLeftMargin(interval);

		// The labels are plain children, not scrollable ones, so clearing the grid keeps them and
		// setGirdContent only toggles their visibility.
		label1 = Label.make("There are", 30);
		label1.setColor(Global.textColor);
		label1.setPosition(SCROLL_WIDTH / 2, scroll_height / 2 + 35);
		layer.addChild(label1);

		label2 = Label.make("no items", 30);
		label2.setColor(Global.textColor);
		label2.setPosition(SCROLL_WIDTH / 2, scroll_height / 2);
		layer.addChild(label2);
		
		label3 = Label.make("in this category", 30);
		label3.setColor(Global.textColor);
		label3.setPosition(SCROLL_WIDTH / 2, scroll_height / 2 - 35);
		layer.addChild(label3);

		this.addChild(layer);


		// scroll bar
		NinePatchSprite vThumb = NinePatchSprite.make(Texture2D.makePNG(R.drawable.vertical_thumb), WYRect
				.make(5, 7, 1, 1));
		layer.setVerticalThumb(vThumb);
		layer.setThumbFadeOutTime(2.0f);
		autoRelease();
	}

	public void setGirdContent(ArrayList<Commodity> commoditieList)
	{
		// Removes the previous buttons, so a repeated call replaces the grid instead of adding to
		// it.
		layer.removeAllScrollableChildrenLocked(false);

		if (commoditieList.size() == 0)
		{
			label1.setVisible(true);
			label2.setVisible(true);
			label3.setVisible(true);
		}
		else
		{
			label1.setVisible(false);
			label2.setVisible(false);
			label3.setVisible(false);
		}

		for (int i = 0; i < commoditieList.size(); i++)
		{
			// 每行两个：r为行，c为列
			int r = i / 2;

			int c = i % 2;

			// Cells step by interval plus ITEM_SIZE, which is 136, and rows grow downward. So i =
			// 3 lands at row 1, column 1, at position (136, -136).
			float x = (interval + ITEM_SIZE) * c ;
			float y = -r * (interval + ITEM_SIZE);

			// 按钮
			Texture2D texture2d = Texture2D.make(Utilities.loadPNG(Global.APP_PATH + "clothes"
					+ Global.ICON + File.separator + "icon_"
					+ commoditieList.get(i).getImg() + ".png", true));
			Sprite sprite = Sprite.make(texture2d);
			// The selector passes i to onButtonClicked, so the reported index is the item's
			// position in the list last passed in.
			Button button = Button.make(sprite, null, null, null, new TargetSelector(this,
					"onButtonClicked(int)", new Object[]
					{ i }));
			button.setScale(scale);
			button.setPosition(x, y);
			layer.addScrollableChild(button);

		}
	}
	public void setGirdContent(int[] commodities)
	{
		layer.removeAllScrollableChildrenLocked(false);
		
		if (commodities.length == 0)
		{
			label1.setVisible(true);
			label2.setVisible(true);
			label3.setVisible(true);
		}
		else
		{
			label1.setVisible(false);
			label2.setVisible(false);
			label3.setVisible(false);
		}
		
		for (int i = 0; i < commodities.length; i++)
		{
			// 每行两个：r为行，c为列
			int r = i / 2;
			
			int c = i % 2;
			
			float x = (interval + ITEM_SIZE) * c ;
			float y = -r * (interval + ITEM_SIZE);
			
			
			// 按钮
			Sprite sprite = Sprite.make(commodities[i]);
			Button button = Button.make(sprite, null, null, null, new TargetSelector(this,
					"onButtonClicked(int)", new Object[]
							{ i }));
			button.setScale(scale);
			button.setPosition(x, y);
			layer.addScrollableChild(button);
			
		}
	}

	/**
	 * 点击其中一个单元格时所要执行的代码
	 * 
	 * @param index
	 */
	public void onButtonClicked(int index)
	{
			// Clicks are ignored while no listener is set.
			if(iItemClickListener!=null)
			{
				iItemClickListener.onItemClickListener(index);
			}
			
	}

	/**
	 * Each path runs from the current resting x to the other one over ANIMATION_TIME. When open,
	 * the panel moves out to index 1; when closed, it returns to index 0.
	 */
	public void onToggleClicked()
	{
		// 执行动画
		MoveByPath moveButton = MoveByPath.make();
		moveButton.autoRelease();

		MoveByPath moveLayer = MoveByPath.make();
		moveLayer.autoRelease();

		// Path points go through PositionOffset correction, matching the positions set with
		// PositionOffset.setPos in init.
		float _y = PositionOffset.getCorrectY(y);

		if (isOpen)
		{
			// 按钮移动
			moveButton.addPoint(PositionOffset.getCorrectX(buttonXs[0]), _y, 0);
			moveButton.addPoint(PositionOffset.getCorrectX(buttonXs[1]), _y, ANIMATION_TIME);

			// scroll先前移
			moveLayer.addPoint(PositionOffset.getCorrectX(layerXs[0]), _y, 0);
			moveLayer.addPoint(PositionOffset.getCorrectX(layerXs[1]), _y, ANIMATION_TIME);

		}
		else
		{

			// 按钮移动
			moveButton.addPoint(PositionOffset.getCorrectX(buttonXs[1]), _y, 0);
			moveButton.addPoint(PositionOffset.getCorrectX(buttonXs[0]), _y, ANIMATION_TIME);

			// scroll后移
			moveLayer.addPoint(PositionOffset.getCorrectX(layerXs[1]), _y, 0);
			moveLayer.addPoint(PositionOffset.getCorrectX(layerXs[0]), _y, ANIMATION_TIME);
		}
		
		IntervalAction moveButtonAction = (IntervalAction) moveButton.autoRelease();
		IntervalAction moveLayerAction = (IntervalAction) moveLayer.autoRelease();

		// The background gets its own copy of the panel's path, so each node runs a separate
		// action.
		IntervalAction bgSpriteAction = (IntervalAction) moveLayerAction.copy().autoRelease();

		// Only the button's action carries the callback, so onStart and onStop fire once per
		// toggle.
		moveButtonAction.setCallback(this);

		toggleButton.runAction(moveButtonAction);
		layer.runAction(moveLayerAction);
		bgSprite.runAction(bgSpriteAction);
	}
	
	
	
	@Override
	public void onStart(int arg0)
	{
		// 开始动画，将layer显示
		if (!isOpen)
		{
			// Before sliding back in, the hidden panel is shown so it stays visible during the
			// move.
			layer.setVisible(true);
			bgSprite.setVisible(true);
		}
		
		// 并将按钮设为不可用
		toggleButton.setEnabled(false);
		
	}
	
	@Override
	public void onStop(int arg0)
	{
		if (isOpen)
		{
			// After sliding out, the button is pinned to its closed position, its arrow is swapped
			// and the panel is hidden.
			isOpen = false;

			Texture2D texture2d = Texture2D.makePNG(R.drawable.menu_arrow_2);

			toggleButton.setTexture(texture2d, null, null, null);
			PositionOffset.setPos(toggleButton, buttonXs[1], y);
			layer.setVisible(false);
			bgSprite.setVisible(false);
		}
		else
		{
			// After sliding in, the panel is already visible from onStart, so only the arrow image
			// changes back.
			isOpen = true;

			// 更换按钮的箭头图片
			Texture2D texture2d = Texture2D.makePNG(R.drawable.menu_arrow);
			toggleButton.setTexture(texture2d, null, null, null);
		}

		// 按钮状态恢复
		toggleButton.setEnabled(true);
	}
	
	@Override
	public void onUpdate(int arg0, float arg1)
	{
	}

	public IItemClickListener getiItemClickListener() {
		return iItemClickListener;
	}

	public void setiItemClickListener(IItemClickListener iItemClickListener) {
		this.iItemClickListener = iItemClickListener;
	}


}
