/*
 * Parcelable FAQ node that nests: a category holds a list of question FaqItems, and each of those
 * is parcelled recursively through the same CREATOR.
 */
package com.eldalia.p2p.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 常见问题：分类（标题及问题列表）或问题（标题及答案）
 */
public class FaqItem implements Parcelable {

	/** 标题 */
	private String title;
	/** 答案，分类为null */
	private String answer;
	/** 分类下的问题，问题为null */
	private ArrayList<FaqItem> questions;

	public FaqItem(String title, String answer, ArrayList<FaqItem> questions) {
		this.title = title;
		this.answer = answer;
		this.questions = questions;
	}

	protected FaqItem(Parcel in) {
		title = in.readString();
		answer = in.readString();
		questions = in.createTypedArrayList(CREATOR);
	}

	public static final Creator<FaqItem> CREATOR = new Creator<FaqItem>() {
		@Override
		public FaqItem createFromParcel(Parcel in) {
			return new FaqItem(in);
		}

		@Override
		public FaqItem[] newArray(int size) {
			return new FaqItem[size];
		}
	};

	public String getTitle() {
		return title;
	}

	public String getAnswer() {
		return answer;
	}

	public ArrayList<FaqItem> getQuestions() {
		return questions;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order of title, answer and questions must mirror the read order in the Parcel
		// constructor. writeTypedList of a null list reads back as null, so a question keeps its
		// null questions.
		dest.writeString(title);
		dest.writeString(answer);
		dest.writeTypedList(questions);
	}
}
