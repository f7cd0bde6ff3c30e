/*
 * Holds app-wide values as public statics. The numeric codes, relative storage paths and list-kind
 * codes are final. The ad settings, the login value and the refresh flags are plain statics, so
 * any class can change them at run time and every reader sees the latest write, which makes them
 * shared global state.
 */
package kr.co.welsafen.mergemasterv2.common;

/********************************************************************************************************
 * 
 * @Cont : 상수처리 전용 클래스
 *
 ********************************************************************************************************/
public class Constants {
	public static boolean     	SEND_KAKAO_TALK 			= false;
	
	/**
	 * These ad fields are not final, so they begin at the defaults written here and may be
	 * reassigned by other code while the app runs.
	 */
	public static String 		AD_APK_URL 		        	= "";
	public static int 			AD_APK_CHANGE 				= 0;
	
	public static int 			ADCNT       				= 1;
	public static int 			AD_RANDOM 		= 10;
	public static int 			AD_CLICK 		= 0;            // 광고 뜬 회수
	
	public static int 			AD_SERVER_VER_CODE 			= 0; // 서버상 최신버전..
	public static int 			AD_TYPE_SERVER 				= 1;
				
	/**
	 * NETWORK_ codes lie in 2001–2023 and 2100–2101. HANDLER_ codes use the 1000s and the list
	 * kinds use the 5700s, so one receiver can test values from all three groups without their
	 * ranges overlapping.
	 */
	public static final int     NETWORK_OK               	= 2001;
	public static final int     NETWORK_ERROR            	= 2002;
	public static final int     NETWORK_OK_VIEW_LIST     	= 2003;
	public static final int     NETWORK_OK_VIEW_REPLY_LIST 	= 2004;
	public static final int     NETWORK_OK_DOWN_IMG     	= 2005;
	public static final int     NETWORK_OK_DOWN_IMG_SHARE 	= 2006;
	public static final int     NETWORK_LISTLODING_ERROR 	= 2007;
	public static final int     NETWORK_DELAY            	= 2008;
	public static final int     NETWORK_COMMENT_OK 	 		= 2008;
	public static final int     NETWORK_COMMENT_ERROR 		= 2009;
	public static final int     NETWORK_COMMENT_WRITE_OK	= 2010;
	public static final int     NETWORK_PPOM_BOOMUP      	= 2011;
	public static final int     NETWORK_PPOM_REFRESH_CLICKABLE = 2012;
	public static final int     NETWORK_PPOM_LISTLOADING_OK = 2013;
	public static final int     NETWORK_JOIN_OK  			= 2014;
	public static final int     NETWORK_PPOM_LOGIN_FAIL  	= 2015;
	public static final int     NETWORK_PPOM_LOGIN_ERROR   	= 2016;
	public static final int     NETWORK_JOIN_NICK_OK		= 2016;
	public static final int     NETWORK_JOIN_EMAIL_OK  		= 2015;
	public static final int     NETWORK_JOIN_FAIL            = 2017;
	public static final int     NETWORK_JOIN_EMAIL_FAIL		= 2018;
	public static final int     NETWORK_JOIN_NICK_FAIL		= 2019;
	public static final int     NETWORK_PPOM_LOGIN_OK   	= 2014;
	public static final int     NETWORK_PPOM_MEMBER_MEMO_CHANGE_OK = 2017;
	public static final int     NETWORK_PPOM_MEMBER_MEMO_CHANGE_ERROR = 2018;
	public static final int     NETWORK_PPOM_MEMBER_PROFILE_OK = 2019;
	public static final int     NETWORK_PPOM_MEMBER_PROFILE_ERROR = 2020;
	public static final int     NETWORK_NOTICE_OK   		= 2020;
	public static final int     NETWORK_NOTICE_ERROR        = 2021;
	public static final int     NETWORK_CATEGORY_AD_OK   	= 2022;
	public static final int     NETWORK_CATEGORY_AD_ERROR   = 2023;
	public static final int     NETWORK_COMMENT_DEL_OK		= 2100;
	public static final int     NETWORK_COMMENT_DEL_ERROR	= 2101;
	/**
	 * Not final, unlike the codes around it, so it starts at 100 and can be reassigned during a
	 * run.
	 */
	public static       int     PPOM_LOGIN          		= 100;

	/**
	 * HANDLER_ codes run from 1001 to 1012. No constant here takes 1003, and ACTIVITY_FINISH holds
	 * 1008, out of order with its neighbours.
	 */
	public static final int     HANDLER_OK               	= 1001;
	public static final int     HANDLER_ERROR            	= 1002;
	public static final int     HANDLER_ACTIVITY_FINISH  	= 1008;
	public static final int     HANDLER_START_ACTIVITY   	= 1004;
	public static final int     HANDLER_TAB_UP_DOWN      	= 1005;
	public static final int     HANDLER_TOAST_BOOMUP     	= 1006; // 화면 아래에서 위로 올라가는 토스트
	public static final int     HANDLER_TOAST_BOOMDOWN   	= 1007; // 화면 위에서 아래로 내려가는 토스트
	public static final int     HANDLER_SINGO_FINISHED   	= 1009;
	public static final int     HANDLER_COMMENTSINGO_FINISHED = 1010;
	public static final int     HANDLER_UPDATE_PROGRESS 	= 1011; // 전송(파일전송) 퍼센테이지 업데이트
	public static final int     HANDLER_AD_RECEIVE 			= 1012;
	
	/**
	 * Mutable flags shared across the app; they stay false until some code sets them.
	 */
	public static       boolean     REFRESH_PPOM_INTRO  = false;
	public static       boolean     REFRESH_PPOM_LIST   = false;
	
	/**
	 * Paths are relative and begin with '/', so callers put a root in front of them, as CacheClear
	 * does with the external storage path.
	 */
	public static final String    PATH_DOWN_APK             	= "/welsafen/apk/";
	/**
	 * Every other welsafen path here lies below this root, so when CacheClear deletes it, the apk,
	 * nomedia and merge cache folders go too. PATH_DOWN_IMG_DOWN lies outside it and is kept.
	 */
	public static final String    PATH_DOWN_IMAGE_ROOT      	= "/welsafen/";
	public static final String    PATH_DOWN_IMG_DOWN 			= "/mergemaster/";
	public static final String    PATH_DOWN_IMAGE_NOMEDIA  		= "/welsafen/.nomedia/";
	/**
	 * The four merge cache folders share the parent /welsafen/.nomedia/merge/ and differ only in
	 * their last segment.
	 */
	public static final String    PATH_DOWN_IMAGE_CACHE     	= "/welsafen/.nomedia/merge/newthum/";
	public static final String    PATH_DOWN_IMAGE_DETAIL_CACHE  = "/welsafen/.nomedia/merge/detail/";
	public static final String    PATH_DOWN_IMAGE_OLD_CACHE     = "/welsafen/.nomedia/merge/thum/";
	public static final String    PATH_DOWN_IMAGE_CAMERA_CACHE     = "/welsafen/.nomedia/merge/camera/";
	                                                         
	/**
	 * List-kind codes 5700–5702, kept apart from the message code ranges above.
	 */
	public static final int       PPOM_PPOMPY_LIST            = 5700;
	public static final int       PPOM_MERGE_LIST             = 5701;
	public static final int       PPOM_MAIN_MERGE_LIST        = 5702;
}
