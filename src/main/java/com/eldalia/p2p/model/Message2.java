/*
 * Holds one site message and makes it Parcelable. writeToParcel writes the five string fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. CREATOR is the
 * factory Android uses to rebuild the object from a Parcel.
 */
package com.eldalia.p2p.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 站内信
 */
// status is "YD" (read) or "WD" (unread). Parcelable so the detail screen gets it as an extra.
public class Message2 implements Parcelable {

	private String id;
	private String title;
	private String content;
	/** 发送时间 */
	private String sendTime;
	private String status;

	public Message2() {
	}

	/**
	 * The reads must match writeToParcel field for field, so a new field has to go in at the same
	 * position in both.
	 */
	protected Message2(Parcel in) {
		id = in.readString();
		title = in.readString();
		content = in.readString();
		sendTime = in.readString();
		status = in.readString();
	}

	public static final Creator<Message2> CREATOR = new Creator<Message2>() {
		@Override
		public Message2 createFromParcel(Parcel in) {
			return new Message2(in);
		}

		@Override
		public Message2[] newArray(int size) {
			return new Message2[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero, because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(sendTime);
		dest.writeString(status);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
