/*
 * A plain mutable holder of five string fields, each with a getter and a setter. Nothing is
 * validated or converted, so every field stays null until its setter runs, and money and time are
 * kept as text.
 */
package com.android.crazyquiz;

/**
 * 消费记录的一条
 */
public class HistoryItem {

	String type;
	String title;
	String time;
	String money;
	String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
