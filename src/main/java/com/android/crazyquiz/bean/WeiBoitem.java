/*
 * Holds the string values of one weibo table row; WeiboDB.queryWeibo fills every field from its
 * matching column, and every field stays null when the table is empty.
 */
package com.android.crazyquiz.bean;

public class WeiBoitem {

	String uid;
	String sina_token;
	/**
	 * For sina, WeiboDB.addWeibo writes a millisecond timestamp here, which is read back as text.
	 */
	String sina_expires;
	String qq_openid;
	String qq_token;
	String qq_expires;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getSina_token() {
		return sina_token;
	}
	public void setSina_token(String sina_token) {
		this.sina_token = sina_token;
	}
	public String getSina_expires() {
		return sina_expires;
	}
	public void setSina_expires(String sina_expires) {
		this.sina_expires = sina_expires;
	}
	public String getQq_openid() {
		return qq_openid;
	}
	public void setQq_openid(String qq_openid) {
		this.qq_openid = qq_openid;
	}
	public String getQq_token() {
		return qq_token;
	}
	public void setQq_token(String qq_token) {
		this.qq_token = qq_token;
	}
	public String getQq_expires() {
		return qq_expires;
	}
	public void setQq_expires(String qq_expires) {
		this.qq_expires = qq_expires;
	}
	
}
