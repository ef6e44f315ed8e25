/*
 * Draws a row of equally sized dot images and marks one as current by swapping between two
 * background drawables. The constructor and every setter call createIndexView, which rebuilds all
 * dots and, when there is more than one dot, resets the mark to index 0. setSelection then moves
 * the mark from the old dot to the new one.
 */
package com.sybenia.android_mallgirl.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sybenia.android_mallgirl.App;

public class IndexView extends LinearLayout
{
	/**
	 * Null until a rebuild with more than one dot; setSelection does nothing while it is null.
	 */
	private ImageView[] imgs;
	private int childNum;
	private int select = 0, imgSelect, imgUnSelect;
	private final int PADDING = (int) (20 * App.scale);
	private LayoutParams layoutParams;

	public IndexView(Context context, int childNum, int imgSelect,
			int imgUnSelect, int size)
	{
		super(context);
		this.childNum = childNum;
		this.imgSelect = imgSelect;
		this.imgUnSelect = imgUnSelect;
		layoutParams = new LayoutParams(size, size);
		layoutParams.leftMargin = PADDING;
		createIndexView();
	}

	public void setSelection(int newSelect)
	{
		if (imgs != null)
		{
			ImageView img = imgs[select];
			img.setBackgroundResource(imgUnSelect);
			select = newSelect;
			img = imgs[select];
			img.setBackgroundResource(imgSelect);
		}
	}

	public int getSelection()
	{
		return select;
	}

	public int getImgSelect()
	{
		return imgSelect;
	}

	public void setImgSelect(int imgSelect)
	{
		this.imgSelect = imgSelect;
		createIndexView();
	}

	public int getImgUnSelect()
	{
		return imgUnSelect;
	}

	public void setImgUnSelect(int imgUnSelect)
	{
		this.imgUnSelect = imgUnSelect;
		createIndexView();
	}

	public int getChildNum()
	{
		return childNum;
	}

	public void setChildNum(int childNum)
	{
		this.childNum = childNum;
		createIndexView();
	}

	private void createIndexView()
	{
		removeAllViews();
		// With zero or one child the view stays empty, so a single page shows no indicator.
		if (childNum > 1)
		{
			imgs = new ImageView[childNum];
			for (int i = 0; i < childNum; ++i)
			{
				ImageView img = new ImageView(getContext());
				img.setBackgroundResource(imgUnSelect);
				addView(img, layoutParams);
				imgs[i] = img;
			}
			// Zeroed first so setSelection unmarks dot 0 (already unselected) rather than an index
			// left from an earlier, possibly longer array.
			select = 0;
			setSelection(0);
		}
	}
}
