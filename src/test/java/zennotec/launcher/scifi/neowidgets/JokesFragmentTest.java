package zennotec.launcher.scifi.neowidgets;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;
import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.LauncherTestSupport;
import zennotec.launcher.scifi.MainActivity;
import zennotec.launcher.scifi.R;

@RunWith(RobolectricTestRunner.class)
public class JokesFragmentTest {

    /** With the home widget set to jokes, the home page shows a joke the jokes API answers over https. */
    @Test
    public void homeJokesWidgetShowsJokeFromServer() throws Exception {
        LocalServer.startOnce();
        Constants.setHomeWidget(LauncherTestSupport.app(), 2);
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        TextView joke = activity.findViewById(R.id.textView4);
        // the jokes in stubs/server/data/v2.jokeapi.dev/joke/Any, as the widget writes them
        List<String> jokes = Arrays.asList("A launcher walks into a bar. It opens every app at once.",
                "Why did the robot go on holiday?\n...It needed to recharge.",
                "What do you call a star that tells jokes?\n...A stand-up comet.");
        assertTrue(LauncherTestSupport.idleUntil(() -> jokes.contains(joke.getText().toString())));
    }
}
