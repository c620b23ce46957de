/*
 * Hosts app widgets and builds each widget's view as a WidgetView, so every hosted widget gets
 * that class's touch handling instead of the platform default.
 */
package zennotec.launcher.scifi.utils;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class WidgetHost extends AppWidgetHost {

    public WidgetHost(Context context, int hostId) {
        super(context, hostId);

    }

    @Override
    protected AppWidgetHostView onCreateView(Context context,
                                             int appWidgetId, AppWidgetProviderInfo appWidget) {
        // The widget id and provider info are not used; each view is built from the context alone.
        return new WidgetView(context);

    }

}
