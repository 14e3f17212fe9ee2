package com.ralvevik.easepool.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Universal {

    //Get Current TimeStamp
    public static String getTimeStamp() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    // Convert TimeStamp to Date and Time
    public static String convertToDate(String timeStamp) {

        DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a"); //Date and time

        Date date = new Date(Long.valueOf(timeStamp) * 1000);

        return df.format(date);

    }


    public static String dateToStr(Date date) {
        MyLog.e("Arrieved as " + date);
        return date.toString();
    }

    // Parse a string produced by Date.toString(); returns null if it cannot be parsed
    public static Date strToDate(String dateString) {
        Date date = null;
        // Date.toString() writes English day and month names whatever the device's language
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
        try {
            date = sdf.parse(dateString);
            long timeInMilliseconds = date.getTime();
            MyLog.e("Date in milli :: " + timeInMilliseconds);
            MyLog.e("Arrieved as " + dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    //Get Todays Date

    public static Date getTodaysDate() {

        Date time = null;

        try {
            Calendar cal = Calendar.getInstance();
            time = cal.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;

    }

    public static void rateApp(Context mContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + mContext.getApplicationInfo().packageName));
        mContext.startActivity(intent);
    }


}
