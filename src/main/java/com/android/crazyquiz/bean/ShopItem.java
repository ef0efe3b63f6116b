/*
 * A mutable holder for one shop entry: an integer id and five strings for name, exchange, status,
 * intro and image address. No field is checked or converted, so the strings stay null and the id
 * stays 0 until set.
 */
package com.android.crazyquiz.bean;

public class ShopItem {

	int id;
	String name;
	String exchange;
	String status;
	String intro;
	String imgUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
