package kr.co.welsafen.mergemasterv2.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class LGUtil {
    /**
     * Created once when the class loads and never reset, so it holds that instant. The hour
     * methods below read the current time instead.
     */
    public static Calendar oCalendar = Calendar.getInstance();
    public static final String LAST_CLICK = "last_click";
    
    public static void setCommonPrefInteger(Context _c, String _name, int _value){
        SharedPreferences oPref;
        SharedPreferences.Editor oEditor;

        // Both calls open the same private "adry" file.
        oPref = _c.getSharedPreferences("adry", Context.MODE_PRIVATE);
        oEditor = oPref.edit();
        oEditor.putInt(_name, _value);
        oEditor.commit();
    }

    public static int getCommonPrefInteger(Context _c, String _name) {
        SharedPreferences oPref;

        oPref = _c.getSharedPreferences("adry", Context.MODE_PRIVATE);

        // Returns -1 until an hour (0 to 23) has been stored, so isSameTime is false before the
        // first setLastClickTime.
        return oPref.getInt(_name, -1);
    }
    
    public static void setLastClickTime(Context context) {
        LGUtil.setCommonPrefInteger(context, LAST_CLICK, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }
    
    public static boolean isSameTime(Context context) {
        boolean isSame = false;
        // Only the hour of day is compared, so the same hour on different days still counts as
        // equal.
        if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == LGUtil.getCommonPrefInteger(context, LAST_CLICK)){
            isSame = true;
        }
        return isSame;
    }
    
}
