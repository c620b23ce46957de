/*
 * Sends in-app broadcasts that tell other parts of the launcher to reload a page or panel. Each
 * static method builds an Intent whose action is the constant of the same name and sends it
 * through LocalBroadcastManager. The broadcast goes only to receivers in this app process that are
 * registered for that action string. Constant values equal their names, so a receiver filters on
 * the same constant the sender uses.
 */
package zennotec.launcher.scifi.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ApplyChanges {
    /**
     * These strings are the Intent actions. A receiver must register an IntentFilter with exactly
     * the same string to be notified.
     */
    public static final String LOAD_EVERYTHING="LOAD_EVERYTHING";
    public static final String LOAD_HOME_FRAGMENT="LOAD_HOME_FRAGMENT";
    public static final String LOAD_NEWS_FRAGMENT="LOAD_NEWS_FRAGMENT";
    public static final String LOAD_UTI_PAGE="LOAD_UTI_PAGE";
    public static final String LOAD_NOTIFICATION_BOX="LOAD_NOTIFICATION_BOX";
    public static final String LOAD_HOME_FRAGMENT_2="LOAD_HOME_FRAGMENT_2";
    public static final String LOAD_WIDGET_PAGE="LOAD_WIDGET_PAGE";
    public static final String LOAD_CATEGORY_PAGE="LOAD_CATEGORY_PAGE";
    public static final String LOAD_ALL_APPS_PAGE="LOAD_ALL_APPS_PAGE";
    public static final String LOAD_GLOBAL_SEARCH_PAGE="LOAD_GLOBAL_SEARCH_PAGE";
    public static final String LOAD_MAIN_ACTIVITY="LOAD_MAIN_ACTIVITY";



    /**
     * LocalBroadcastManager.sendBroadcast queues the intent and returns at once; receivers run
     * later on the main thread. Every sender here logs the same "sender" message, so the log alone
     * does not tell which page was requested.
     */
    public static void LOAD_MAIN_ACTIVITY(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_MAIN_ACTIVITY);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static void LOAD_EVERYTHING(Context context){
    }
    /**
     * Same pattern as LOAD_MAIN_ACTIVITY, with the LOAD_HOME_FRAGMENT action.
     */
    public static void LOAD_HOME_FRAGMENT(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_HOME_FRAGMENT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public static void LOAD_NEWS_FRAGMENT(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_NEWS_FRAGMENT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void LOAD_UTI_PAGE(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_UTI_PAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void LOAD_NOTIFICATION_BOX(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_NOTIFICATION_BOX);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static void LOAD_HOME_FRAGMENT_2(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_HOME_FRAGMENT_2);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Unlike the other senders, this one sends without logging.
     */
    public static void LOAD_WIDGET_PAGE(Context context){
        Intent intent = new Intent(LOAD_WIDGET_PAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void LOAD_CATEGORY_PAGE(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_CATEGORY_PAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void LOAD_ALL_APPS_PAGE(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_ALL_APPS_PAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static void LOAD_GLOBAL_SEARCH_PAGE(Context context){
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent(LOAD_GLOBAL_SEARCH_PAGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
