/*
 * A bottom tab bar: equally wide buttons sit over a background sprite. Tapping one swaps its
 * texture to the selected image, restores the previous button's normal image and tells the
 * listener, but only when the selection actually changes. The constructor selects button 0 before
 * any listener can be set, so that first selection is never reported.
 */
package com.sybenia.android_mallgirl.layer;

import com.sybenia.android_mallgirl.Global;
import com.sybenia.android_mallgirl.IItemClickListener;
import com.sybenia.android_mallgirl.PositionOffset;
import com.sybenia.android_mallgirl.R;
import com.wiyun.engine.nodes.Button;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.utils.TargetSelector;

public class ToggleBarLayer extends Layer {

	private int[] normalResIds;
	private int[] selectResIds;

	private Button[] buttons;
	// 按钮左右间距
	private final int INTERVAL = 4;
	private final int Y = 40;

	private int currentSelect = -1;

	private IItemClickListener itemClickListener;

	public ToggleBarLayer(int[] _normalResIds, int[] _selectResIds) {
		normalResIds = _normalResIds;
		selectResIds = _selectResIds;
		buttons = new Button[normalResIds.length];

		Sprite bg = Sprite.make(R.drawable.bottom_bar);
		PositionOffset.setPos(bg, 320, Y);
		addChild(bg);

		// The width leaves an INTERVAL gap before, between and after the buttons. Button i is
		// centred at INTERVAL*(i+1) + width*i + width/2, so with four buttons, five 4-pixel gaps
		// are taken out of RES_WIDTH.
		int buttonWidth = (Global.RES_WIDTH - INTERVAL * (normalResIds.length + 1))
				/ normalResIds.length;

		for (int i = 0; i < normalResIds.length; i++) {
			// The engine calls onButtonClicked through its name and signature string, passing i as
			// the int argument.
			final Button button = Button.make(normalResIds[i], 0, 0, 0,
					new TargetSelector(this, "onButtonClicked(int)",
							new Object[] { i }));
			buttons[i] = button;
			PositionOffset.setPos(button, INTERVAL * (i + 1) + buttonWidth * i
					+ buttonWidth / 2, Y - 3);
			addChild(button);
		}

		setSelectButton(0);

		this.autoRelease();
	}

	/**
	 * A select of -1 clears the highlight; any other value must be a valid button index.
	 */
	public void setSelectButton(int select) {
		if (currentSelect >= 0) {
			Button button = buttons[currentSelect];
			button.setTexture(Texture2D.makePNG(normalResIds[currentSelect]),
					null, null, null);
		}

		if (select >= 0) {
			Button button = buttons[select];
			button.setTexture(Texture2D.makePNG(selectResIds[select]), null,
					null, null);
		}

		currentSelect = select;
	}

	public void onButtonClicked(int index) {
		if (currentSelect != index) {
			setSelectButton(index);

			if (itemClickListener != null) {
				itemClickListener.onItemClickListener(index);
			}
		}
	}

	public IItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(IItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
