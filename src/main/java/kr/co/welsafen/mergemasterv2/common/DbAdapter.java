/*
 * Wraps a SQLite file holding two tables, saved friends and sent messages, behind insert, select
 * and delete methods. The constructor opens it through the inner SQLiteOpenHelper. Every public
 * method reopens the database first if mDb is null or closed, so calls made after close() still
 * work. The helper creates both tables on first use, and on an upgrade it drops and recreates
 * them, which loses stored rows; deleteDB does the same on demand. The selects read columns by
 * position, so they depend on the column order in the create statements.
 */
package kr.co.welsafen.mergemasterv2.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import kr.co.welsafen.mergemasterv2.info.FriendInfo;
import kr.co.welsafen.mergemasterv2.ppom.info.PpomMessageInfo;

public class DbAdapter {

	// Context
	private Context mContext = null;
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;

	private static final String DATABASE_NAME = "merge2.db";
	/**
	 * Raising this makes onUpgrade drop and recreate both tables, which erases saved data.
	 */
	private static final int DATABASE_VERSION = 4;
	public static final String TABLE_MERGE_FRIEND = "friend"; // 친구
	public static final String FILD_NO = "no";
	public static final String FILD_NAME = "name";
	public static final String FILD_IMAGE = "image";
	public static final String FILD_TYPE = "type";
	public static final String FILD_PIC_COUNT = "pic_count";
	public static final String FILD_PIC_ADDR = "pic_addr";
	public static final String FILD_PIC_WIDTH = "width";
	public static final String FILD_PIC_HEIGHT = "height";
	public static final String FILD_SERVER_NO= "serverNo";

	public static final String TABLE_PPOM_SEND_MESSAGE   = "ppomsendmessage"; // 보낸 메시지
	public static final String FILD_PPOMSENDMESSAGE_NO   = "no";
	public static final String FILD_PPOMSENDMESSAGE_RECEIVEID   = "receiveNick";
	public static final String FILD_PPOMSENDMESSAGE_THUMB   = "sendPic";
	public static final String FILD_PPOMSENDMESSAGE_MEMO   = "sendMemo";
	public static final String FILD_PPOMSENDMESSAGE_DATE   = "sendDate";
	public static final String FILD_PPOMSENDMESSAGE_SENDID   = "sendNick";
	public static final String FILD_PPOMSENDMESSAGE_IMAGEFILE   = "sendMemoPic";

	public static final String TABLE_MERGE_ENG = "picjoke";
	
	/**
	 * 친구목록 생성
	 */
	private static final String DATABASE_MERGE_FRIEND = 
			"create table " + TABLE_MERGE_FRIEND + "("
					+ FILD_NO + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ FILD_NAME + " TEXT," 	// 이름
					+ FILD_IMAGE + " TEXT," 	// 이미지
					+ FILD_SERVER_NO + " INTEGER" // 서버번호
					+ ");";


	/**
	 * 보낸 메시지 생성
	 */
	private static final String DATABASE_PPOM_SEND_MESSAGE = 
			"create table " + TABLE_PPOM_SEND_MESSAGE + "("
					+ FILD_PPOMSENDMESSAGE_NO + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ FILD_PPOMSENDMESSAGE_RECEIVEID + " TEXT," 	// 받는 아이디
					+ FILD_PPOMSENDMESSAGE_THUMB + " TEXT," 	// 받는 아이디 썸네일 이미지
					+ FILD_PPOMSENDMESSAGE_MEMO + " TEXT," 	   // 메시지
					+ FILD_PPOMSENDMESSAGE_DATE + " TEXT,"     // 작성시간
					+ FILD_PPOMSENDMESSAGE_SENDID + " TEXT,"   // 보내는 아이디
					+ FILD_PPOMSENDMESSAGE_IMAGEFILE + " TEXT"    // 보내는 첨부이미지
					+ ");";


	/**
	 * @Cont : 생성자
	 * @param context
	 */
	public DbAdapter(Context context) {
		this.mContext = context;
		// DB 오픈
		open();
	}

	/**
	 * @Cont : DB 오픈됐는지 체크 - 열려 있지 않을시 OPEN
	 * @return
	 */
	public boolean isOpenDB() {
		// Reopens on demand, so false comes back only if a fresh open gives a closed database; an
		// open that fails throws instead.
		if (mDb == null || mDb.isOpen() == false) {
			open();
		}
		
		return mDb.isOpen();
	}
	
	/**
	 * @Cont : DB 오픈
	 * @return
	 * @throws SQLException
	 */
	private DbAdapter open() throws SQLException {
		// Builds a new helper on every call, replacing the old one; the helper creates or upgrades
		// the tables when the database is first opened here.
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * @Cont : DB 닫기
	 */
	public void close() {
		// Closes both the helper and the database; the other methods reopen it on their next call.
		mDbHelper.close();
		mDb.close();
	}


	/**
	 * @Cont : 친구 등록
	 * @param no
	 * @param name
	 * @param image
	 * @param serverNo
	 * @return
	 */
	public long insertFriend(int no, String name, String image, int serverNo) {
		
		if (mDb == null || mDb.isOpen() == false) {
			open();
		}
		
		// The caller supplies the primary key no. Inserting a no that already exists makes insert
		// return -1 rather than throw.
		ContentValues vals = new ContentValues();

		vals.put(FILD_NO, no);
		vals.put(FILD_NAME, name);
		vals.put(FILD_IMAGE, image);
		vals.put(FILD_SERVER_NO, serverNo);

		return  mDb.insert(TABLE_MERGE_FRIEND, null, vals);
	}
	
	/**
	 * @Cont : 친구 목록 조회
	 * @return
	 */
	public ArrayList<FriendInfo> selectFriend() {
		
		if (mDb == null || mDb.isOpen() == false) {
			open();
		}
		
		ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();

		// Reached only if open() left mDb closed; it then falls back to a read-only handle.
		if (mDb == null || mDb.isOpen() == false) {
			mDb = mDbHelper.getReadableDatabase();
		}
		// Sorted by name in descending order. Columns are read by index (0 no, 1 name, 3
		// serverNo), and the image column at index 2 is not loaded.
		Cursor c = mDb.query(TABLE_MERGE_FRIEND, null, null, null, null, null, "name desc");
		while(c.moveToNext()){
			FriendInfo info = new FriendInfo();
			info.setNo(c.getInt(0));
			info.setName(c.getString(1));
			info.setServerNo(c.getInt(3));
			list.add(info);
		}
		
		if ( c != null ) 
			c.close();
		
		return list;
		
	}
	
	/**
	 * @Cont : 친구 삭제
	 * @param rowId
	 * @return
	 */
	public boolean deleteFriend(int rowId) {
		
		if (mDb == null || mDb.isOpen() == false) {
			open();
		}
		
        // Returns true when at least one row matched, so an unknown id gives false.
        return mDb.delete(TABLE_MERGE_FRIEND, FILD_NO + "='" + rowId + "'", null) > 0;
    }
	
	// 보낸메시지 
	public long insertPpomSendMessage(String receiveNick, String sendPic, String sendMemo, String sendDate, 
			String sendNick, String sendMemoPic) {
		
		if (mDb == null || mDb.isOpen() == false) {
			open();
		}
		
		ContentValues vals = new ContentValues();

		// no is left out so that AUTOINCREMENT assigns it; insert returns the new row id, or -1 on
		// failure.
		vals.put(FILD_PPOMSENDMESSAGE_RECEIVEID, receiveNick);
		vals.put(FILD_PPOMSENDMESSAGE_THUMB, sendPic);
		vals.put(FILD_PPOMSENDMESSAGE_MEMO, sendMemo);
		vals.put(FILD_PPOMSENDMESSAGE_DATE, sendDate);
		vals.put(FILD_PPOMSENDMESSAGE_SENDID, sendNick);
		vals.put(FILD_PPOMSENDMESSAGE_IMAGEFILE, sendMemoPic);

		return  mDb.insert(TABLE_PPOM_SEND_MESSAGE, null, vals);
	}
	
	// 보낸 메시지 삭제
	public boolean deletePpomSendMessage(int rowId) {
		
		if (mDb == null || mDb.isOpen() == false) {
			open();
		}
			
	    // The id is unquoted here, unlike in deleteFriend; both forms match the integer key.
	    return mDb.delete(TABLE_PPOM_SEND_MESSAGE, FILD_PPOMSENDMESSAGE_NO + "=" + rowId, null) > 0;
    }
	
	// 보낸 메시지 리스트
	public ArrayList<PpomMessageInfo> selectPpomSendMessage() {
		
		if (mDb == null || mDb.isOpen() == false) {
			open();
		}
		
		ArrayList<PpomMessageInfo> list = new ArrayList<PpomMessageInfo>();

		if (mDb == null || mDb.isOpen() == false) {
			mDb = mDbHelper.getReadableDatabase();
		}
		// With no ORDER BY, rows come back in SQLite's own order; indexes 0–6 follow the column
		// order of the create statement.
		Cursor c = mDb.query(TABLE_PPOM_SEND_MESSAGE, null, null, null, null, null, null);
		while(c.moveToNext()){
			PpomMessageInfo info = new PpomMessageInfo();

			info.setNo(c.getInt(0));
			info.setReceiveNick(c.getString(1));
			info.setSendPic(c.getString(2));
			info.setSendMemo(c.getString(3));
			info.setSendDate(c.getString(4));
			info.setSendNick(c.getString(5));
			info.setSendMemoPic(c.getString(6));

			list.add(info);
		}
		if ( c != null ) 
			c.close();


		return list;

	}
	
	/**
	 * @Cont : DB 초기화 (삭제 후 새로 만듬)
	 */
	public void deleteDB() {
		
		if (mDb == null || mDb.isOpen() == false) {
			open();
		}
		
		// A plain drop table throws if the table is missing, unlike IF EXISTS in onUpgrade; each
		// table is recreated empty right after it is dropped.
		mDb.execSQL("drop table " + TABLE_PPOM_SEND_MESSAGE);
		mDb.execSQL(DATABASE_PPOM_SEND_MESSAGE);

		mDb.execSQL("drop table " + TABLE_MERGE_FRIEND);
		mDb.execSQL(DATABASE_MERGE_FRIEND);
	}

	/**
	 * @Cont : DB HELPER 클래스
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The version given here decides whether SQLiteOpenHelper calls onCreate or onUpgrade when
		 * the database is opened.
		 */
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_MERGE_FRIEND);
			db.execSQL(DATABASE_PPOM_SEND_MESSAGE);

		}

		/**
		 * Any upgrade discards all friends and sent messages; no rows are carried over.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PPOM_SEND_MESSAGE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MERGE_FRIEND);
			onCreate(db);

		}
	}
	
}
