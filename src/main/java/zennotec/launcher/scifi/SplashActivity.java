/*
 * Shows a logo video and then hands over to the main screen, until a stored flag reads "done".
 * While the flag is not "done", onCreate sizes the video view to 70% of the screen width and waits
 * 1.5 s before playing the raw video. Half a second after the video ends, this activity closes and
 * MainActivity starts.
 */
package zennotec.launcher.scifi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    RelativeLayout main_lay;
    VideoView videoView;
    int screenWidth,screenHeight;
    // Leaving the splash before the delay ends drops the pending playback and main screen start.
    final Handler delayHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //first time checker
        sharedPreferences = getSharedPreferences("Mypref",Context.MODE_PRIVATE);

        // A missing key reads as an empty string, so a fresh install falls through to the splash;
        // the comparison ignores case.
        String check = sharedPreferences.getString(Constants.FIRST_TIME_LAUNCHER,"");
        // On later launches the activity closes at once and opens the main screen; the layout
        // and the delayed playback below are not set up.
        if(check.equalsIgnoreCase("done")){

            finish();
            startActivity(new Intent(this,MainActivity.class));
            return;
        }


        setContentView(R.layout.splash_activity);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The black bars and the low-profile flag, which dims the system bar icons, keep the
        // screen dark around the video.
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);


        main_lay = findViewById(R.id.main_lay);
        videoView =findViewById(R.id.videoView);

        //mediaController
        MediaController mediaController = new MediaController(this);
        // Linking the controller to the video view lets the user bring up playback controls on the
        // video.
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);


        // Builds an android.resource URI from the package name and the raw resource id, which
        // VideoView can open directly.
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"+getPackageName() +"/" + R.raw.logo_splash);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);


        // The video is 70% of the width and centered, and its height wraps to the measured video.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth*70/100,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);

        //Delay
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.start();
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        // After a further 500 ms the splash closes and the main screen starts.
                        // finish only marks the activity to close, so the startActivity call after
                        // it still runs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                startActivity(new Intent(SplashActivity.this,MainActivity.class));
                            }
                        },500);

                    }
                });
            }
        },1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message on this handler.
        delayHandler.removeCallbacksAndMessages(null);
    }
}
