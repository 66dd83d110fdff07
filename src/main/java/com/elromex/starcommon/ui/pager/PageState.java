/*
 * Pairs a page type with its argument Bundle; PagerFragment keeps one per page index, saves the
 * whole map in its instance state and rebuilds pages from it.
 */
package com.elromex.starcommon.ui.pager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PageState implements Parcelable, Serializable {
	private int pageType;
	private Bundle pageArgs;

	public static final Creator CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel in) {
			return fromParcel(in);
		}

		@Override
		public Object[] newArray(int size) {
			return newPageStateArray(size);
		}

		public PageState fromParcel(Parcel source) {
			return new PageState(source);
		}

		public PageState[] newPageStateArray(int size) {
			return new PageState[size];
		}
	};

	public PageState(int pageType, Bundle pageArgs) {
		this.pageType = pageType;
		this.pageArgs = pageArgs;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public PageState(Parcel source) {
		this.pageType = source.readInt();
		this.pageArgs = source.readBundle();
	}

	public int getPageType() {
		return pageType;
	}

	public Bundle getPageArgs() {
		return pageArgs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type is written before the bundle, and the Parcel constructor reads them back in
		// this same order, so the two must change together.
		dest.writeInt(pageType);
		dest.writeBundle(pageArgs);
	}
}
