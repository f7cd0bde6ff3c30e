package kr.co.welsafen.mergemasterv2.common;

/********************************************************************************************************
 * 
 * @Cont : 상수처리 전용 클래스 (서버 및 클라이언트 환경분류용)
 * 
 *
 ********************************************************************************************************/
public class ConstantsServer {
	/**
	 * The setting -Dmergemaster.server=http://host:port/ takes the place of both hosts below (merge and club);
	 * without it the addresses stay as written.
	 */
	private static final String SERVER = System.getProperty("mergemaster.server");

	public static final String  HOST_PPOM = host("http://203.0.113.1/");
	
	public static final String  HOST_PPOM_PROFILE = host("http://203.0.113.1/") + "auMergeClub/member/profileimg/";

	public static final String  URL_CLUB_HOST = host("http://203.0.113.10/") + "auMergeClub/"; //뽐내기 서버
	
	public static boolean HOST_TOGLE = true;
	
	/**
	 * These hosts are not final and may be reassigned at runtime.
	 */
	public static       String  URL_SERVER1        	    = host("http://203.0.113.1/");
	public static       String  URL_SERVER2        	    = host("http://203.0.113.1/");
	public static       String  URL_MERGE_HOST     		= host("http://203.0.113.1/");
	public static       String  HOST                		= host("http://203.0.113.1/");
	
	public static       String  HOST_APP_NAME               = "MergeEffect/";
	
	/**
	 * This is built once at class load from URL_MERGE_HOST, which already ends in "/", so it has a
	 * double slash after the host. Later changes to URL_MERGE_HOST do not reach it.
	 */
	public static final String  HOST_CATEGORY_IMG 			= URL_MERGE_HOST + "/MergeBoard/categoryImg/"; //카테고리 이미지 서버

	private static String host(String address) {
		return SERVER != null ? SERVER : address;
	}
}
