/*
 * A mutable holder of a result flag and two integer fields, count and money. They default to false
 * and 0 until their setters run.
 */
package com.android.crazyquiz.bean;

public class ShareItem {

	boolean result;
	int count;
	int money;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}
}
