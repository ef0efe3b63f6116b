/*
 * Mutable data holder for one quiz question: its id, text, map of answers, correct answer, two
 * long timestamps, a countdown and several coin and answer counters. Every accessor reads or
 * writes its field directly, with no validation, defaults or copying, so unset objects hold null
 * and zero.
 */
package com.android.crazyquiz.bean;

import java.util.HashMap;

public class QuestionItem {
	String id;
	String question;
	/**
	 * The map instance itself is stored and returned, so changes made through the map from
	 * getAnswers() show up in this object and in the caller's map.
	 */
	HashMap<String, String> answers;
	String correctAnswer;
	/**
	 * Both timestamps are plain longs; nothing here fixes their unit or ties them to countDown.
	 */
	long openTime;
	long servTime;
	int countDown;
	int giveCoins;
	int allCoins;
	int anserNumber;
	int trueNumber;
	int falseNumber;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public HashMap<String, String> getAnswers() {
		return answers;
	}
	public void setAnswers(HashMap<String, String> answers) {
		this.answers = answers;
	}
	public String getCorrectAnswer() {
		return correctAnswer;
	}
	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}
	public long getOpenTime() {
		return openTime;
	}
	public void setOpenTime(long openTime) {
		this.openTime = openTime;
	}
	public long getServTime() {
		return servTime;
	}
	public void setServTime(long servTime) {
		this.servTime = servTime;
	}
	public int getCountDown() {
		return countDown;
	}
	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}
	public int getAllCoins() {
		return allCoins;
	}
	public void setAllCoins(int allCoins) {
		this.allCoins = allCoins;
	}
	public int getGiveCoins() {
		return giveCoins;
	}
	public void setGiveCoins(int giveCoins) {
		this.giveCoins = giveCoins;
	}
	public int getAnserNumber() {
		return anserNumber;
	}
	public void setAnserNumber(int anserNumber) {
		this.anserNumber = anserNumber;
	}
	public int getTrueNumber() {
		return trueNumber;
	}
	public void setTrueNumber(int trueNumber) {
		this.trueNumber = trueNumber;
	}
	public int getFalseNumber() {
		return falseNumber;
	}
	public void setFalseNumber(int falseNumber) {
		this.falseNumber = falseNumber;
	}
}
