package com.SoldaLor.GirlFriend;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
