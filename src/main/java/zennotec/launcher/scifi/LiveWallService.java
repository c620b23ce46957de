/*
 * Plays a chosen video file as the wallpaper background. Each VideoEngine registers for the
 * refresh broadcast in onCreate, and both that broadcast and surface creation call play, which
 * builds a new MediaPlayer drawing onto the engine's surface. Visibility changes start or pause
 * the current player, while surface and engine destruction release it. The surfaceHolder field is
 * the state these callbacks share: play does nothing until onSurfaceCreated has set it.
 */
package zennotec.launcher.scifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Live wallpaper that loops, muted, the video whose path LiveWallpaperActivity stores in "Mypref"
 * under "live_path"; the "wallpaper_refresh" broadcast makes it load that path again.
 */
public class LiveWallService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each call gets its own engine, and so its own player, surface and receiver.
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        /**
         * Null whenever nothing is loaded, meaning before the surface exists, after a failed load,
         * or after release.
         */
        MediaPlayer mediaPlayer;
        /**
         * Set in onSurfaceCreated and cleared in onSurfaceDestroyed; play checks it before
         * building a player.
         */
        SurfaceHolder surfaceHolder;

        /**
         * The action must match LiveWallpaperActivity.reloadWallService.
         */
        private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                play();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            IntentFilter filter = new IntentFilter("wallpaper_refresh");
            // The RECEIVER_NOT_EXPORTED constant exists only from API 33, so older versions use
            // the two-argument overload.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(refreshReceiver, filter);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceHolder = holder;
            // Starting here is required because any play call made before the surface existed
            // returned early.
            play();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // There may be no player, for example when prepare failed, so the check avoids a null
            // call.
            if (mediaPlayer != null) {
                if (visible) mediaPlayer.start();
                else mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The player is released before the surface goes away so it never draws into a dead
            // surface.
            release();
            surfaceHolder = null;
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            // Unregistering first means no later broadcast can start a new player on this dying
            // engine.
            unregisterReceiver(refreshReceiver);
            release();
            super.onDestroy();
        }

        /**
         * Starts over with the current "live_path"; nothing plays before the surface exists.
         */
        void play() {
            // Releasing first means repeated refreshes never leave an older player running.
            release();
            if (surfaceHolder == null) return;
            // The path is reread on every call, so a refresh picks up a newly stored choice.
            String path = getSharedPreferences("Mypref", MODE_PRIVATE).getString("live_path", "");
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setSurface(surfaceHolder.getSurface());
                // Fills the whole surface and crops whatever overflows, instead of letterboxing.
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                // Synchronous prepare. If the wallpaper is hidden, playback waits for
                // onVisibilityChanged(true).
                mediaPlayer.prepare();
                if (isVisible()) mediaPlayer.start();
            } catch (IOException e) {
                L.d("cannot play %s: %s", path, e);
                // Clearing the player here makes onVisibilityChanged skip it later.
                release();
            }
        }

        void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
