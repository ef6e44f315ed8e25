/*
 * Empty class that holds no state and does nothing on construction.
 */
package com.sybenia.android_mallgirl.abandon;

public class SomeLayer
{
	public SomeLayer()
	{

	}

}
