/*
 * Describes a tab as a NavigationFragment subclass, its argument Bundle and a title resource id,
 * and passes through Android Parcels; both constructors reject a null class, and the two-argument
 * one sets titleResId to 0.
 */
package com.brilalor.datingapp.model.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.brilalor.datingapp.ui.navigation.NavigationFragment;

public class FragmentTab implements Parcelable {
	public Class<? extends NavigationFragment> fragment;
	public Bundle args;
	public int titleResId;

	public FragmentTab(Class<? extends NavigationFragment> fragment, Bundle args) {
		this(fragment, args, 0);
	}

	public FragmentTab(Class<? extends NavigationFragment> fragment, Bundle args, int titleResId) {
		if (fragment == null) {
			throw new IllegalArgumentException("Cannot create FragmentTab without a Fragment class");
		}

		this.fragment = fragment;
		this.args = args;
		this.titleResId = titleResId;
	}

	/**
	 * Reads the class, then the bundle, then the int, in the same order writeToParcel writes them;
	 * changing one side without the other misreads the parcel.
	 */
	protected FragmentTab(Parcel in) {
		fragment = (Class) in.readValue(Class.class.getClassLoader());
		args = in.readBundle();
		titleResId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(fragment);
		dest.writeBundle(args);
		dest.writeInt(titleResId);
	}

	public static final Creator<FragmentTab> CREATOR = new Creator<FragmentTab>() {
		@Override
		public FragmentTab createFromParcel(Parcel in) {
			return new FragmentTab(in);
		}

		@Override
		public FragmentTab[] newArray(int size) {
			return new FragmentTab[size];
		}
	};
}
