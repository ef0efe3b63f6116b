/*
 * Pairs a count with a list of ShopItem. The count is stored on its own and is not derived from
 * the list's size, and the list starts empty rather than null.
 */
package com.android.crazyquiz.bean;

import java.util.ArrayList;

public class ShopList {

	int count;
	ArrayList<ShopItem> list = new ArrayList<ShopItem>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<ShopItem> getList() {
		return list;
	}

	public void setList(ArrayList<ShopItem> list) {
		this.list = list;
	}
}
