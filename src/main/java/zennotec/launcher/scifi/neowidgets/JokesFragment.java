/*
 * Shows a joke fetched as JSON over HTTP with Volley, styled with the app's typeface and theme
 * colors. onAttach stores the context, which onCreate and onCreateView then use; onCreateView
 * picks a layout by style, tints it and sends the first request. Each tap on the refresh icon
 * sends another request through requestJoke. The request queue is made by the first request,
 * shared by later ones and stopped in onDestroyView. While a request is pending the refresh icon
 * is hidden, so it cannot be tapped again until a response or error arrives.
 */
package zennotec.launcher.scifi.neowidgets;

import static zennotec.launcher.scifi.Constants.getColor1;
import static zennotec.launcher.scifi.Constants.getColor2;
import static zennotec.launcher.scifi.Constants.getTypeface;
import static zennotec.launcher.scifi.Constants.isClassic;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import zennotec.launcher.scifi.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JokesFragment extends Fragment {
    /**
     * Set in onAttach; onCreate and onCreateView read it, so they rely on the fragment being
     * attached first.
     */
    Context context;
    TextView jokeText;
    ImageView refreshIcon;
    ConstraintLayout mainlay;
    int screenWidth, screenHeight;
    RequestQueue queue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Both layouts must contain the textView4, imageView6 and mainlay ids, because the lookups
        // below are used without null checks.
        if (isClassic(context)) {
            view = inflater.inflate(R.layout.jokes_frag_2, container, false);
        } else {
            view = inflater.inflate(R.layout.jokes_frag, container, false);
        }

        jokeText = view.findViewById(R.id.textView4);
        refreshIcon = view.findViewById(R.id.imageView6);
        mainlay = view.findViewById(R.id.mainlay);

        jokeText.setTypeface(getTypeface(context));
        jokeText.setTextColor(getColor2(context));

        // Only non-classic styles tint the background; MULTIPLY multiplies the drawable's colors
        // by color1.
        if (!isClassic(context))
            mainlay.getBackground().setColorFilter(getColor1(context), PorterDuff.Mode.MULTIPLY);

        // Must come after the lookups above, since requestJoke hides refreshIcon straight away.
        requestJoke();
        refreshIcon.getDrawable().setColorFilter(getColor2(context),
                PorterDuff.Mode.MULTIPLY);
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestJoke();
            }
        });

        return view;
    }

    void requestJoke() {
        // The icon comes back only in onResponse (after its guards pass) or in onErrorResponse,
        // which blocks repeat taps while a request is pending.
        refreshIcon.setVisibility(View.GONE);
        HashMap<String, String> map = new HashMap<>();
        // The body is an empty JSON object built from an empty map, passed along with a GET.
        JSONObject object = new JSONObject(map);
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET, "https://v2.jokeapi.dev/joke/Any?blacklistFlags=nsfw,religious,political,racist,sexist,explicit", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("res_joke", response.toString());
                        // A response may arrive after the fragment has been removed; the UI is
                        // then left alone and the icon stays hidden.
                        if (context == null || !isAdded()) return;
                        if (refreshIcon == null) return;
                        refreshIcon.setVisibility(View.VISIBLE);
                        try {
                            // getString turns a boolean false into the string "false", so the
                            // check works whether the field is a boolean or a string; any other
                            // value leaves the old text in place.
                            String error = response.getString("error");
                            if (error.equalsIgnoreCase("false")) {
                                Log.e("joke_error", "no error");
                                String type = response.getString("type");
                                // A two-part joke is joined with a line break and an ellipsis,
                                // e.g. setup "Why?" and delivery "Because." show as
                                // "Why?\n...Because.".
                                if (type.equalsIgnoreCase("twopart")) {
                                    String setup = response.getString("setup");
                                    String delivery = response.getString("delivery");
                                    jokeText.setText(setup + "\n..." + delivery);
                                } else {
                                    String joke = response.getString("joke");
                                    jokeText.setText(joke);
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key throws here and the previous joke text stays on
                            // screen; the icon is already visible again.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error == null) return;
                // On a network or server error the text is kept and the icon is shown again, so
                // the user can retry.
                refreshIcon.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        // Each attempt times out after 3000 ms, using Volley's default retry count and backoff
        // multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // One request queue serves every call of this view, including every tap on the refresh
        // icon; it is stopped when the view is destroyed.
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        queue.add(objectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (queue != null) {
            queue.stop();
            // Clearing the field makes the next requestJoke, from a newly created view, build a
            // fresh queue.
            queue = null;
        }
    }

}
