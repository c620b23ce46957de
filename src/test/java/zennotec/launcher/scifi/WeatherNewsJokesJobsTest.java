/*
 * Robolectric tests for the home screen's weather readout, news strip and jokes widget, using the
 * local HTTP server and HomeJobsTestBase, whose start() opens the launcher and fills activity and
 * app. Weather views are reached through static fields on HomeFragment. askWeather types into the
 * city dialog and submits it. The news checks cover both the home strip and the news page
 * fragment. volleyDispatchers counts Volley's live network threads, which shows whether a refresh
 * created a new request queue.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

/** Jobs 26, 29 and 30: weather from a typed city in °C or °F, news headlines from a chosen source, jokes. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsJokesJobsTest extends HomeJobsTestBase {

    /**
     * Shortens the many text reads in the assertions below.
     */
    static String text(TextView view) {
        return view.getText().toString();
    }

    /** Opens the weather dialog from the home page's city, types the text, maybe picks °F, and adds it. */
    void askWeather(String city, boolean fahrenheit) {
        // Clicking the city label builds the dialog and stores it in HomeFragment.weatheDialog, so
        // the field is read only after the click.
        HomeFragment.city_text.performClick();
        Dialog dialog = HomeFragment.weatheDialog;
        if (fahrenheit) {
            // radioButton2 selects Fahrenheit; without this click the unit the dialog opens with
            // stays selected.
            dialog.findViewById(R.id.radioButton2).performClick();
        }
        ((EditText) dialog.findViewById(R.id.editTextTextPersonName)).setText(city);
        // button2 submits the typed city and the chosen unit.
        dialog.findViewById(R.id.button2).performClick();
    }

    @Test
    public void homeShowsTheCitysWeatherAndTheDialogChangesCityAndUnit() throws Exception {
        // This class has no setUp, so each test that needs the server starts it itself; the call
        // does nothing if the server is already running.
        LocalServer.startOnce();
        start();
        // The launcher's start asks for the saved city, London.
        assertTrue(LauncherTestSupport.idleUntil(() -> text(HomeFragment.tempText).equals("14")));
        assertEquals("London", text(HomeFragment.city_text));
        assertEquals("broken clouds", text(HomeFragment.weather_desc));
        assertEquals("°C", text(HomeFragment.c_and_f));

        // The padded "  Paris " checks that surrounding spaces are trimmed before the lookup,
        // since the label later shows plain "Paris".
        askWeather("  Paris ", true);
        // The unit preference changes as soon as the dialog is submitted, before any response
        // arrives.
        assertFalse(Constants.isCelcius(app));
        assertTrue(LauncherTestSupport.idleUntil(() -> text(HomeFragment.city_text).equals("Paris")));
        // 21.3 °C is 70.34 °F, shown cut to a whole number.
        assertEquals("70", text(HomeFragment.tempText));
        assertEquals("°F", text(HomeFragment.c_and_f));
        // Humidity is shown as a decimal string.
        assertEquals("52.0", text(HomeFragment.humidText));
    }

    @Test
    public void anUnknownCityKeepsTheSavedOneAndAnEmptyFieldRefreshesIt() throws Exception {
        LocalServer.startOnce();
        start();
        assertTrue(LauncherTestSupport.idleUntil(() -> text(HomeFragment.tempText).equals("14")));
        // The server has no weather for "Atlantis".
        askWeather("Atlantis", false);
        // The sleep gives the failing request real time to finish, and the idle runs its
        // callbacks; the saved city and the label both stay London.
        Thread.sleep(1000);
        LauncherTestSupport.idle(100);
        assertEquals("London", Constants.getCityName(app));
        assertEquals("London", text(HomeFragment.city_text));

        // An empty city field fetches the saved city again, now converted to Fahrenheit.
        askWeather("", true);
        assertTrue(LauncherTestSupport.idleUntil(() -> text(HomeFragment.tempText).equals("58")));
        assertEquals("°F", text(HomeFragment.c_and_f));
    }

    @Test
    public void offlineNoWeatherIsFetchedButTheUpdateMessageShows() {
        // No active network means the dialog can fetch nothing.
        shadowOf((ConnectivityManager) LauncherTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        // Toasts from the launcher's start are cleared so only the dialog's toast is checked.
        ShadowToast.reset();
        askWeather("Paris", false);
        LauncherTestSupport.idle(500);
        assertEquals(app.getString(R.string.upda_wea_data), ShadowToast.getTextOfLatestToast());
        // The label keeps the old city and the temperature stays "--", because no reading ever
        // arrived offline.
        assertEquals("London", text(HomeFragment.city_text));
        assertEquals("--", text(HomeFragment.tempText));
    }

    @Test
    public void newsStripShowsHeadlinesOpensThemAndSwitchesToAChosenSource() throws Exception {
        LocalServer.startOnce();
        start();
        ViewGroup news = activity.findViewById(R.id.news_container);
        // The source line becomes visible only after the feed has loaded.
        assertTrue(LauncherTestSupport.idleUntil(() -> news.findViewById(R.id.disclaim_text).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.content_source) + " Yahoo News", text(news.findViewById(R.id.disclaim_text)));
        RecyclerView headlines = news.findViewById(R.id.recyclerView);
        assertEquals(3, headlines.getAdapter().getItemCount());
        // Tapping the first headline opens its article link with an ACTION_VIEW intent.
        headlines.getChildAt(0).findViewById(R.id.single_list).performClick();
        Intent article = LauncherTestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals(Uri.parse("http://localhost:8089/articles/1.html"), article.getData());

        // The settings icon opens the source picker, which fills its rows as the source list
        // arrives.
        news.findViewById(R.id.settings_icon).performClick();
        ViewGroup sources = ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_container);
        assertTrue(LauncherTestSupport.idleUntil(() -> sources.getChildCount() == 2));
        // Sources are listed by country: India's before World's.
        ViewGroup first = (ViewGroup) sources.getChildAt(0);
        // The row's third child holds the label, with two spaces before the dash.
        assertEquals(app.getString(R.string.content_source) + "  - Local Tech", text((TextView) first.getChildAt(2)));
        first.performClick();
        // The chosen source is saved as name and URL joined by "---".
        assertEquals("Local Tech---http://localhost:8089/rss/tech.xml", Constants.getNewsSource(app));
        ViewGroup newNews = activity.findViewById(R.id.news_container);
        // The home strip reloads and names the new source at the end of its disclaimer.
        assertTrue(LauncherTestSupport.idleUntil(() -> text(newNews.findViewById(R.id.disclaim_text)).endsWith(" Local Tech")));
        // The news page (page 0) follows the choice too.
        assertTrue(LauncherTestSupport.idleUntil(() -> text(LauncherTestSupport.fragment(activity, FeederBigMinimal.class)
                .getView().findViewById(R.id.disclaim_text)).endsWith("\nLocal Tech")));
    }

    @Test
    public void aNewsFeedThatFailsToLoadEndsTheWaitWithAMessage() throws Exception {
        LocalServer.startOnce();
        // A feed the server does not serve is saved before the launcher starts, so the first load
        // fails.
        Constants.setNewsSource(LauncherTestSupport.app(), "Local Gone", "http://localhost:8089/rss/gone.xml");
        start();
        // The news page's spinner goes and both it and the home strip say so.
        View page = LauncherTestSupport.fragment(activity, FeederBigMinimal.class).getView();
        // The news page's progress bar is hidden once the failure arrives.
        assertTrue(LauncherTestSupport.idleUntil(() -> page.findViewById(R.id.pr_bar).getVisibility() == View.GONE));
        assertEquals(app.getString(R.string.some_went_wring), text(page.findViewById(R.id.disclaim_text)));
        ViewGroup news = activity.findViewById(R.id.news_container);
        assertEquals(app.getString(R.string.some_went_wring), text(news.findViewById(R.id.disclaim_text)));
        // The home strip shows the same error and makes its disclaimer visible.
        assertEquals(View.VISIBLE, news.findViewById(R.id.disclaim_text).getVisibility());
    }

    @Test
    public void jokesRefreshShowsTheNextJoke() throws Exception {
        LocalServer.startOnce();
        // Settings' home widget choice 2: jokes on the home apps page.
        Constants.setHomeWidget(LauncherTestSupport.app(), 2);
        start();
        TextView joke = activity.findViewById(R.id.textView4);
        View refresh = activity.findViewById(R.id.imageView6);
        // The refresh button appears only after a joke has loaded.
        assertTrue(LauncherTestSupport.idleUntil(() -> refresh.getVisibility() == View.VISIBLE && !text(joke).isEmpty()));
        String first = text(joke);
        // The thread count is taken before the click so it can be compared afterwards.
        long dispatchers = volleyDispatchers();
        refresh.performClick();
        // The click hides the refresh button at once, and it comes back when the next joke
        // arrives.
        assertEquals(View.GONE, refresh.getVisibility());
        assertTrue(LauncherTestSupport.idleUntil(() -> refresh.getVisibility() == View.VISIBLE));
        assertNotEquals(first, text(joke));
        // The refresh asks through the widget's request queue, starting no new dispatcher threads.
        assertEquals(dispatchers, volleyDispatchers());
    }

    /**
     * Each started Volley RequestQueue runs its own NetworkDispatcher threads, so building a new
     * queue on refresh would raise this count.
     */
    static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }
}
