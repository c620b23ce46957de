/*
 * Hosts one FeederBigMinimal as a child fragment, and replaces it with a new instance whenever a
 * local broadcast with action "LOAD_NEWS_FRAGMENT" arrives. The new instance then reads the stored
 * source afresh. onAttach sets context before onCreate registers the receiver with it, and
 * onDestroy unregisters it.
 */
package zennotec.launcher.scifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FeederBigMinimalWrapper extends Fragment {
    public FeederBigMinimalWrapper() {
        // Required empty public constructor
    }
    RelativeLayout feeder_container;
    Context context;
    FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadNews,new IntentFilter("LOAD_NEWS_FRAGMENT"));
    }

    @Override
    public void onAttach(Context in_context) {
        super.onAttach(in_context);
        context = in_context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadNews);
        }catch (Exception ignored){}
    }

    /**
     * Every broadcast builds a fresh child rather than refreshing the old one, so all of the
     * feed's state starts over.
     */
    BroadcastReceiver reloadNews = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment fragment = new FeederBigMinimal();
            String fragmentTag = "feed_big_minimal";
            redoFeedRead(fragment, fragmentTag);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feeder_minimal_wrapper, container, false);

        feeder_container = view.findViewById(R.id.feeder_container);


        Fragment fragment = new FeederBigMinimal();
        String fragmentTag = "feed_big_minimal";

        redoFeedRead(fragment, fragmentTag);

        return view;
    }

    void redoFeedRead(Fragment fragmentRead,String tag){
        // Requests are dropped until the fragment is attached and its view exists, because the
        // child goes into feeder_container.
        if(context==null||!isAdded()||feeder_container==null)return;
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.feeder_container, fragmentRead, tag);
        // Allowing state loss stops a broadcast that arrives after the host's state is saved from
        // throwing. The replacement may then be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
