package kr.co.welsafen.mergemasterv2.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class LGUtil {
    /**
     * Created once when the class loads, and the code below never resets it. Every get() reads
     * that same captured instant, not the current time.
     */
    public static Calendar oCalendar = Calendar.getInstance();
    public static final String LAST_CLICK = "last_click";
    
    @SuppressLint("WorldWriteableFiles")
    public static void setCommonPrefInteger(Context _c, String _name, int _value){
        SharedPreferences oPref;
        SharedPreferences.Editor oEditor;

        // Modes 2 and 1 are the world-writeable and world-readable flags; both calls open the same
        // "adry" file.
        oPref = _c.getSharedPreferences("adry", 2);
        oEditor = oPref.edit();
        oEditor.putInt(_name, _value);
        oEditor.commit();
    }

    @SuppressLint("WorldReadableFiles")
    public static int getCommonPrefInteger(Context _c, String _name) {
        SharedPreferences oPref;

        oPref = _c.getSharedPreferences("adry", 1);

        // Returns -1 until an hour (0 to 23) has been stored, so isSameTime is false before the
        // first setLastClickTime.
        return oPref.getInt(_name, -1);
    }
    
    public static void setLastClickTime(Context context) {
        LGUtil.setCommonPrefInteger(context, LAST_CLICK, oCalendar.get(Calendar.HOUR_OF_DAY));
    }
    
    public static boolean isSameTime(Context context) {
        boolean isSame = false;
        // Only the hour of day is compared, so the same hour on different days still counts as
        // equal.
        if(oCalendar.get(Calendar.HOUR_OF_DAY) == LGUtil.getCommonPrefInteger(context, LAST_CLICK)){
            isSame = true;
        }
        return isSame;
    }
    
}
