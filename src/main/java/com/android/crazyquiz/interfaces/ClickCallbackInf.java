/*
 * Callback receiving a clicked position together with a record id.
 */
package com.android.crazyquiz.interfaces;

public interface ClickCallbackInf {
	public void onClick(int position, int recordId);
}
