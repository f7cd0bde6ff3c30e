package kr.co.welsafen.mergemasterv2.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the logged-in account, the terms agreement, the effect chosen last
 * and the once-only marks (recommend, report). Text getters answer "" when nothing is stored,
 * number getters 0 and flags false, unless a getter says otherwise.
 */
public class AusPref {

	private static final String PREF_NAME = "merge_pref";

	// 계정
	private static final String KEY_PPOM_ID = "ppom_id";
	private static final String KEY_PPOM_PASSWORD = "ppom_password";
	private static final String KEY_PPOM_EMAIL = "ppom_email";
	private static final String KEY_PPOM_SEX = "ppom_sex";
	private static final String KEY_PPOM_THUMBNAIL = "ppom_thumbnail";
	private static final String KEY_PPOM_INTRO = "ppom_intro";
	private static final String KEY_PPOM_DISMISS = "ppom_dismiss";
	private static final String KEY_CHECK_LOGIN = "check_login";
	// 약관 동의
	private static final String KEY_AGREE = "agree";
	// 현재 선택한 효과
	private static final String KEY_CURRENT_IMG = "current_img";
	private static final String KEY_CURRENT_IMG_NO = "current_img_no";
	private static final String KEY_CURRENT_IMG_MCATE = "current_img_mcate";
	private static final String KEY_CURRENT_IMG_WIDTH = "current_img_width";
	private static final String KEY_CURRENT_IMG_HEIGHT = "current_img_height";
	// 번호별 한번만 기록 (뒤에 번호가 붙는다)
	private static final String KEY_EFFECT_UP = "effect_up_";
	private static final String KEY_SIREN = "siren_";
	private static final String KEY_BOOM_UP = "boom_up_";

	private SharedPreferences mPref;

	public AusPref(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private void putString(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	private void putInt(String key, int value) {
		mPref.edit().putInt(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	/* 계정 */
	public void insertPpomID(String id) {
		putString(KEY_PPOM_ID, id);
	}

	public String getPpomID() {
		return mPref.getString(KEY_PPOM_ID, "");
	}

	/**
	 * The callers store the MD5 hex string of the password, never the password itself.
	 */
	public void insertPpomPassWord(String passWord) {
		putString(KEY_PPOM_PASSWORD, passWord);
	}

	public String getPpomPassWord() {
		return mPref.getString(KEY_PPOM_PASSWORD, "");
	}

	public void insertPpomEmail(String email) {
		putString(KEY_PPOM_EMAIL, email);
	}

	public String getPpomEmail() {
		return mPref.getString(KEY_PPOM_EMAIL, "");
	}

	public void insertPpomSex(String sex) {
		putString(KEY_PPOM_SEX, sex);
	}

	public void insertPpomIdThumbnail(String thumbnail) {
		putString(KEY_PPOM_THUMBNAIL, thumbnail);
	}

	public String getPpomPpomIdThumbnail() {
		return mPref.getString(KEY_PPOM_THUMBNAIL, "");
	}

	public void insertPpomIntro(String intro) {
		putString(KEY_PPOM_INTRO, intro);
	}

	public String getPpomIntro() {
		return mPref.getString(KEY_PPOM_INTRO, "");
	}

	/**
	 * 1 means the account is suspended.
	 */
	public void insertPpomDismiss(int dismiss) {
		putInt(KEY_PPOM_DISMISS, dismiss);
	}

	public int getPpomDismiss() {
		return mPref.getInt(KEY_PPOM_DISMISS, 0);
	}

	public void insertCheckLogin(boolean login) {
		putBoolean(KEY_CHECK_LOGIN, login);
	}

	public boolean getCheckLogin() {
		return mPref.getBoolean(KEY_CHECK_LOGIN, false);
	}

	/* 약관 동의 */
	public void insertAgree() {
		putBoolean(KEY_AGREE, true);
	}

	public boolean getAgree() {
		return mPref.getBoolean(KEY_AGREE, false);
	}

	/* 현재 선택한 효과 */
	public void insertCurrentImg(String img) {
		putString(KEY_CURRENT_IMG, img);
	}

	public String getCurrentImg() {
		return mPref.getString(KEY_CURRENT_IMG, "");
	}

	public void insertCurrentImgNo(int no) {
		putInt(KEY_CURRENT_IMG_NO, no);
	}

	public int getCurrentImgNo() {
		return mPref.getInt(KEY_CURRENT_IMG_NO, 0);
	}

	public void insertCurrentImgMcate(int mCate) {
		putInt(KEY_CURRENT_IMG_MCATE, mCate);
	}

	public int getCurrentImgMcate() {
		return mPref.getInt(KEY_CURRENT_IMG_MCATE, 0);
	}

	public void insertCurrentImgWidth(int width) {
		putInt(KEY_CURRENT_IMG_WIDTH, width);
	}

	public int getCurrentImgWdith() {
		return mPref.getInt(KEY_CURRENT_IMG_WIDTH, 0);
	}

	public void insertCurrentImgHeight(int height) {
		putInt(KEY_CURRENT_IMG_HEIGHT, height);
	}

	public int getCurrentImgHeight() {
		return mPref.getInt(KEY_CURRENT_IMG_HEIGHT, 0);
	}

	/* 효과 추천 (효과 번호별 한번) */
	public void insertEffectUp(int no, boolean up) {
		putBoolean(KEY_EFFECT_UP + no, up);
	}

	public boolean getEffectUp(int no) {
		return mPref.getBoolean(KEY_EFFECT_UP + no, false);
	}

	/* 댓글 신고 (댓글 번호별 한번) */
	public void insertSiren(int no) {
		putBoolean(KEY_SIREN + no, true);
	}

	public boolean getSiren(int no) {
		return mPref.getBoolean(KEY_SIREN + no, false);
	}

	/* 뽐내기 추천 (글 번호별 한번) */
	public void insertBoomUpLog(int no) {
		putInt(KEY_BOOM_UP + no, no);
	}

	/**
	 * Answers the stored post number, or -1 when this post was never recommended here.
	 */
	public int getBoomUpLog(int no) {
		return mPref.getInt(KEY_BOOM_UP + no, -1);
	}
}
