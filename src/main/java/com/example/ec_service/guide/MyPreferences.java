/*
 * Records in the SharedPreferences file my_pref whether each of three guide screens has been
 * dismissed. It uses one key per guide number from 1 to 3, and each key holds a fixed flag string
 * once set. activityIsGuided reads the key for a number, and setIsGuided writes the key picked by
 * the static myNum. Numbers outside 1 to 3 are neither read nor written.
 */
package com.example.ec_service.guide;

import android.content.Context;

import com.example.ec_service.utils.LogU;

public class MyPreferences {
	public static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY_01 = "guide_activity_01";
    private static final String KEY_GUIDE_ACTIVITY_02 = "guide_activity_02";
    private static final String KEY_GUIDE_ACTIVITY_03 = "guide_activity_03";
    /**
     * Shared static state, set by activityIsGuided (and by BasicActivity's guide click) and read
     * by setIsGuided, so those calls must run in that order.
     */
    static int myNum = 0;
    
    /**
     * @param num -用来区分不同的Activity引导页的标志，可自定义，但需要在所有界面全局统一
     */
    public static boolean activityIsGuided(Context context, int num) {
    	// Stays false for a null context or a number other than 1 to 3; with a null context myNum
    	// is also left unchanged.
    	boolean isTrue = false;
    	if(context!=null) {
    		myNum = num;
    		if(myNum==1) {
    			LogU.i("MyPreferences", "myNum==1中");
    			// A key that was never written returns the default, which does not equal the flag,
    			// so the result is false until setIsGuided stores it.
    			String sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
    					Context.MODE_WORLD_READABLE).getString(KEY_GUIDE_ACTIVITY_01,"");
    			if (sp.equals("flag01"))
    				isTrue = true;
    		} else if(myNum==2) {
    			LogU.i("MyPreferences", "myNum==2中");
    			String sp2 = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
    					Context.MODE_WORLD_READABLE).getString(KEY_GUIDE_ACTIVITY_02,"");
    			if (sp2.equals("flag02"))
    				isTrue = true;
    		} else if(myNum==3) {
    			LogU.i("MyPreferences", "myNum==3中");
    			String sp3 = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
    					Context.MODE_WORLD_READABLE).getString(KEY_GUIDE_ACTIVITY_03,"");
    			if (sp3.equals("flag03"))
    				isTrue = true;
    		}
    	}
    	return isTrue;
    }
    
    // 根据最近一次activityIsGuided传入的编号记录引导标志
    public static void setIsGuided(Context context) {
    	// Example: after activityIsGuided(ctx, 2), this call writes guide_activity_02 with the
    	// value flag02; with myNum at 0 nothing is written.
    	if(myNum == 1) {
    		if (context != null) {
    			context.getSharedPreferences(SHAREDPREFERENCES_NAME,
    					Context.MODE_WORLD_READABLE).edit()
    					.putString(KEY_GUIDE_ACTIVITY_01, "flag01").commit();
    		}
    	} else if(myNum == 2) {
    		if (context != null) {
    			context.getSharedPreferences(SHAREDPREFERENCES_NAME,
    					Context.MODE_WORLD_READABLE).edit()
    					.putString(KEY_GUIDE_ACTIVITY_02, "flag02").commit();
    		}
    	} else if(myNum == 3) {
    		if (context != null) {
    			context.getSharedPreferences(SHAREDPREFERENCES_NAME,
    					Context.MODE_WORLD_READABLE).edit()
    					.putString(KEY_GUIDE_ACTIVITY_03, "flag03").commit();
    		}
    	}
    }
}
