/*
 * Holds two QuestionItem references, one previous and one current; either stays null until its
 * setter is called.
 */
package com.android.crazyquiz.bean;

public class Questions {

	QuestionItem preQuestion;
	QuestionItem thisQuestion;
	public QuestionItem getPreQuestion() {
		return preQuestion;
	}
	public void setPreQuestion(QuestionItem preQuestion) {
		this.preQuestion = preQuestion;
	}
	public QuestionItem getThisQuestion() {
		return thisQuestion;
	}
	public void setThisQuestion(QuestionItem thisQuestion) {
		this.thisQuestion = thisQuestion;
	}
	
}
