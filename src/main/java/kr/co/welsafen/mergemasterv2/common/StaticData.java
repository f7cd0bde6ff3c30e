/*
 * Process-wide mutable state: list flags and a category ad list, all public static fields that any
 * class can read or replace.
 */
package kr.co.welsafen.mergemasterv2.common;

import java.util.ArrayList;

import kr.co.welsafen.mergemasterv2.info.CategoryAdInfo;

public class StaticData {
	
	public static boolean mIsPPomList = false;
	public static boolean mIsPPomListRefresh = false;

	public static boolean mCategoryAdResult = false;
	public static ArrayList<CategoryAdInfo> mCategoryAd = new ArrayList<CategoryAdInfo>();
		
}
