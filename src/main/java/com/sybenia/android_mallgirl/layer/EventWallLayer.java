/*
 * Shows a row of event banners, each WIDTH wide, one at a time through a clip rectangle, and
 * slides to a neighbouring banner every few seconds. The scroll offset x is shared by setVisableX,
 * the overridden setPosition and the timer task: the layer is drawn shifted left by x while the
 * clip follows x, so the chosen banner stays where the caller placed the layer. The timer bounces
 * through the banners, 0→last and back again, and onResume/onPause start and stop it.
 */
package com.sybenia.android_mallgirl.layer;

import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.EventControl;
import com.sybenia.android_mallgirl.bean.Event;
import com.wiyun.engine.nodes.Layer;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Sprite;
import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EventWallLayer extends Layer {

	private ArrayList<Event> eventList;
	/**
	 * Milliseconds between automatic scrolls, also used as the delay before the first one.
	 */
	private final int INTERVAL_TIME = 5*1000;
	private final int ANIMATION_TIME = 20;
	/**
	 * Pixels moved per animation frame. x is an int, so += truncates the scaled step.
	 */
	private final float MOVE_STEP = 10 * App.scale;
	private Timer timer;
	private float layerX;
	private float layerY;
	private final int WIDTH = 162;
	private final int HEIGHT = 357;
	/**
	 * Current scroll offset: index*WIDTH at rest, or a value in between while the timer animates.
	 */
	private int x = 0;
	private int index = 0;
	private int size = 0;
	/**
	 * True while the timer is stepping back toward index 0.
	 */
	private boolean isRight = false;
	
	/**
	 * @param eventList
	 * @param index
	 */
	public EventWallLayer(ArrayList<Event> eventList, int index) {
		super();
		
		this.eventList = eventList;
		
		// A null list leaves size 0: a zero-width layer with no sprites and no timer.
		if(eventList != null){
			size = eventList.size();
		}
		int layerWidth = size * WIDTH;
		setContentSize(layerWidth, HEIGHT);
		setRelativeAnchorPoint(true);
		setAnchor(0, 0);
		
		for (int i = 0; i < size; i++) {
			addWallIcon(i);
		}
		
		setVisablePosition(index);
		
		onResume();
	}
	
	public void onResume(){
		// The null check keeps repeated calls from starting a second timer; a single banner never
		// scrolls.
		if(timer == null){
			if(eventList != null && eventList.size() >1){
				timer = new Timer();
				timer.schedule(new EventTimerTask(), INTERVAL_TIME, INTERVAL_TIME);
			}
		}
	}
	
	public void onPause(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * The sprite's tag is its list position, which setEventList relies on through getChild(i). An
	 * event without a texture gets no sprite.
	 */
	private void addWallIcon(int index){
		Event event = eventList.get(index);
		Texture2D tex = getWallTexture(event);
		if(tex != null){	
			Sprite wallSprite = Sprite.make(tex);
			wallSprite.autoRelease();
			wallSprite.setAnchor(0f, 0f);
			wallSprite.setPosition(index * WIDTH, 0);
			addChild(wallSprite, 0, index);
		}
	}
	
	public void setEventList(ArrayList<Event> eventList){
		int oldSize = size;
		size = eventList.size();
		// onResume reads the list, so the new one is in place before the timer starts.
		this.eventList = eventList;
		if(size < 2){
			onPause();
		}else{
			onResume();
		}
		// Example: index 4 and a new list of 3 gives index 2 and x = 324.
		if(index > size-1){
			index = size-1;
			x = index*WIDTH;
			setVisableX(x);
		}
		
		setContentSize(size * WIDTH, HEIGHT);
		// Walks up to the larger of the old and new sizes: existing tags get the new texture,
		// missing ones are created, and tags past the new size are removed.
		for (int i = 0; i < Math.max(size, oldSize); i++) {
			if(i < eventList.size()){
				Event event = eventList.get(i);
				Texture2D tex = getWallTexture(event);
				Node node = getChild(i);
				if(node != null){
					Sprite sprite = Sprite.from_3(node.getPointer());
					sprite.setTexture(tex);
				}else{
					addWallIcon(i);
				}
			}else{
				removeChild(i, true);
			}
		}
	}
	
	public void setVisableRect(WYRect clip){
		setClipRect(clip, true);
	}

	private void setVisablePosition(int index){
		x = index*WIDTH;
		this.index = index;
		setVisableX(x);
	}

	public void setVisableX(int x){
		// For x = 162 the clip shows the second banner and the layer moves 162 px left, so that
		// banner appears at layerX.
		WYRect clip = WYRect.make(x, 0, WIDTH, HEIGHT);
		setClipRect(clip, true);
		super.setPosition(layerX - x, layerY);
	}
	
	@Override
	public void setPosition(float x, float y){
		// Remembers the requested position so setVisableX can reapply the scroll offset later.
		layerX = x;
		layerY = y;
		super.setPosition(x - this.x, y);
	}
	
	/** 讓廣告定時自動捲動的定時器 */ 
	class EventTimerTask extends TimerTask{
		@Override
		public void run() {
			// Example with 3 banners at index 2 moving right: it turns, targets 162 and sets index
			// 1, then goes to 0, then turns again toward 162.
			if(size > 1){
				int nextX = 0;
				if(isRight){
					if(index <=0 ){
						isRight = false;
						nextX = WIDTH;
						index = 1;
					}else{
						nextX = (index -1) * WIDTH;
						index--;
					}
				}else{
					if(index >= size-1){
						isRight = true;
						nextX = (index -1) * WIDTH;
						index = size-2;
					}else{
						nextX = (index + 1) * WIDTH;
						index++;
					}
				}
				
				// 動畫捲動到下一個位置
				if(!isRight){
					// With a scale of 1, moving 162 px takes 17 frames of 20 ms, the last step
					// clamped to nextX.
					while(x<nextX)
					{
						x += MOVE_STEP;
						if(x > nextX)
						{
							x = nextX;
						}
						setVisableX(x);	
						try 
						{
							Thread.sleep(ANIMATION_TIME);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
				}else{
					while(x>nextX){
						x -= MOVE_STEP;
						if(x < nextX){
							x = nextX;
						}
						setVisableX(x);	
						try 
						{
							Thread.sleep(ANIMATION_TIME);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}						
				}
			}
		}
	}
	
	private Texture2D getWallTexture(Event event){
		Texture2D tex = null;
		
		// Only discount and promotion events get a texture; any other type returns null.
		if(event.getType() == Event.TYPE_DISCOUNT){
			tex = EventControl.getDiscountTexture(event.getUniqueName(), "discount_wall");
		}else if(event.getType() == Event.TYPE_PROMOTION){
			tex = EventControl.getPromotionTexture(event.getUniqueName(), "promotion_wall");
		}
		
		return tex;
	}
	
	public int getIndex(){
		return index;
	}
}
