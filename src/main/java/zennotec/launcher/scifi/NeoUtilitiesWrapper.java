/*
 * Hosts the utilities page inside utilities_container and rebuilds it on request. onCreateView
 * places a new NeoUtilitiesFragment there. A local broadcast with action LOAD_UTI_PAGE replaces
 * that page with another new instance, so it is rebuilt from the current stored settings. The
 * receiver is registered in onCreate and removed in onDestroy.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NeoUtilitiesWrapper extends Fragment {

    Context context;
    RelativeLayout utilities_container;
    FragmentTransaction fragmentTransaction;


    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.neo_wrapper,container,false);
        utilities_container = view.findViewById(R.id.utilities_container);

        redoFragment(new NeoUtilitiesFragment(),"uti_tag");
        return view;
    }


    /**
     * Uses the same guarded replace as the page's own helper: it is skipped when this fragment is
     * detached or the container or context is null, and the commit allows state loss.
     */
    void redoFragment(Fragment newFragment,String tag) {
        if (!isAdded()) {
            return;
        }
        if (utilities_container != null && context != null) {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.utilities_container,newFragment,tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so context is already set here. The receiver lives from
        // creation to destruction, not only while the view exists.
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadPage,new IntentFilter("LOAD_UTI_PAGE"));
    }

    BroadcastReceiver reloadPage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            redoFragment(new NeoUtilitiesFragment(),"uti_tag");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is swallowed, so a failure here does not interrupt
            // destruction.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadPage);
        }
        catch (Exception e){}
    }
}
