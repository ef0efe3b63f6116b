/*
 * Plain holder for one account record: an id, a coin balance, a long time value, a per-day share
 * count and four separate coin amounts. Accessors only copy values in and out, and no total is
 * computed from the coin fields.
 */
package com.android.crazyquiz.bean;

public class RegistItem {
	String id;
	int gold_coins;
	/**
	 * Kept as a long, unlike the int coin fields; nothing in this class gives it a unit.
	 */
	long timeOfper;
	int shareCountPerDay;
	int loginFirstCoins;
	int inviteCoins;
	int loginCoins;
	int shareCoins;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getGold_coins() {
		return gold_coins;
	}
	public void setGold_coins(int gold_coins) {
		this.gold_coins = gold_coins;
	}
	public long getTimeOfper() {
		return timeOfper;
	}
	public void setTimeOfper(long timeOfper) {
		this.timeOfper = timeOfper;
	}
	public int getShareCountPerDay() {
		return shareCountPerDay;
	}
	public void setShareCountPerDay(int shareCountPerDay) {
		this.shareCountPerDay = shareCountPerDay;
	}
	public int getLoginFirstCoins() {
		return loginFirstCoins;
	}
	public void setLoginFirstCoins(int loginFirstCoins) {
		this.loginFirstCoins = loginFirstCoins;
	}
	public int getShareCoins() {
		return shareCoins;
	}
	public void setShareCoins(int shareCoins) {
		this.shareCoins = shareCoins;
	}
	public int getLoginCoins() {
		return loginCoins;
	}
	public void setLoginCoins(int loginCoins) {
		this.loginCoins = loginCoins;
	}
	public int getInviteCoins() {
		return inviteCoins;
	}
	public void setInviteCoins(int inviteCoins) {
		this.inviteCoins = inviteCoins;
	}
}
