/*
 * Callback that receives the int position of a clicked item.
 */
package com.sybenia.android_mallgirl;

public interface IItemClickListener {

	public void onItemClickListener(int position);

}
