/*
 * A mutable holder for one coin package: an id, a price and a coin count, all kept as strings
 * exactly as they were set.
 */
package com.android.crazyquiz.bean;

public class BuyCoinsItem {

	String id;
	String money;
	String coins;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCoins() {
		return coins;
	}

	public void setCoins(String coins) {
		this.coins = coins;
	}
}
