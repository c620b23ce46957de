package zennotec.launcher.scifi.utils;

import android.app.Application;
import android.appwidget.AppWidgetManager;

/**
 * Creates the widget manager and the widget host once for the whole app; WidgetPage uses them.
 */
public class MyApplication extends Application {

    /**
     * Host id of the launcher's widgets; it must stay the same so bound widget ids survive.
     */
    public static final int APPWIDGET_HOST_ID = 1024;

    public static AppWidgetManager mAppWidgetManager;
    public static WidgetHost mAppWidgetHost;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        mAppWidgetHost = new WidgetHost(this, APPWIDGET_HOST_ID);
        mAppWidgetHost.startListening();
    }
}
