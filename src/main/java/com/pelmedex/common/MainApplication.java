/*
 * At app start, checks whether a fixed cutoff time has passed and no ad type has been chosen yet.
 * If so, it writes ad type 2 under several keys of the "config" preferences and changes the shared
 * default in ADBaseActivity to match.
 */
package com.pelmedex.common;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Date date = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If parsing fails, date stays null, and the check below then never switches the ad type.
        try {
            //设置截止时间
            date = df.parse("2017-08-04 11:31:11");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //当前时间
        Date curDate = new Date();
        SharedPreferences pref = getSharedPreferences("config",
                Activity.MODE_PRIVATE);
        // When "ad_type" has never been stored, this falls back to the static default, so -1 here
        // can come from either source.
        int type = pref.getInt("ad_type", ADBaseActivity.defaultAdType);
        //已过截止时间且未设置广告类型
        if (date != null && date.before(curDate) && type == -1) {
            SharedPreferences.Editor value = pref.edit();
            value.putInt("ad_type", 2);
            value.putInt("ad_type_int", 2);
            value.putInt("ad_type_splash", 2);
            value.putInt("ad_type_1", 1);
            value.putInt("ad_type_int_1", 1);
            value.putInt("ad_type_splash_1", 1);
            // commit writes synchronously, so screens that read "config" later, such as the splash
            // screen, already see the new values.
            value.commit();
            // Code that reads "ad_type" with this default also gets 2 for the rest of this
            // process.
            ADBaseActivity.defaultAdType = 2;
            Log.d("tester","match change defalut type");
        }

    }
}
