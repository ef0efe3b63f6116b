/*
 * Plain holder pairing an answer string with an integer total; accessors only read and write the
 * two fields.
 */
package com.android.crazyquiz.bean;

public class ErrorAnswerItem {

	String errorAnser;
	int allMoney;

	public String getErrorAnser() {
		return errorAnser;
	}

	public void setErrorAnser(String errorAnser) {
		this.errorAnser = errorAnser;
	}

	public int getAllMoney() {
		return allMoney;
	}

	public void setAllMoney(int allMoney) {
		this.allMoney = allMoney;
	}

	
	
}
