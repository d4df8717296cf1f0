package com.xm.sdk.ads.common.widget.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.my.sxg.core_framework.utils.CheckUtils;

/**
 * Video player view: plays one url with the platform's MediaPlayer on its surface. One player
 * plays at a time; releaseAllVideos() releases the one playing.
 */
public class Jzvd extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Static: shared by every Jzvd, and it is the view whose startVideo ran last.
     */
    private static Jzvd playing;

    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private String url;
    private Listener listener;
    private boolean prepared;
    private boolean completed;

    public Jzvd(Context context) {
        super(context);
        // Black shows until the surface draws the first frame.
        setBackgroundColor(Color.BLACK);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    /**
     * Releases the player that plays, then prepares this url and starts it once prepared.
     */
    public void startVideo() {
        // The previous player is released first, this view's own included, so a restart never
        // leaves a MediaPlayer running.
        releaseAllVideos();
        playing = this;
        prepared = false;
        completed = false;
        player = new MediaPlayer();
        // The surface may not exist yet; surfaceCreated attaches it when it does.
        if (!CheckUtils.isNull(surfaceHolder)) {
            player.setDisplay(surfaceHolder);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // pause and resume check this, since MediaPlayer rejects start and pause before it
                // is prepared.
                prepared = true;
                mp.start();
                listener.onStart();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Keeps resume from restarting a video that has finished.
                completed = true;
                listener.onComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so onCompletion is not called after it.
                releaseAllVideos();
                listener.onError();
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // setDataSource throws for a bad or null url; this takes the same path as a playback
            // error.
            releaseAllVideos();
            listener.onError();
        }
    }

    public void pause() {
        if (!CheckUtils.isNull(player) && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (!CheckUtils.isNull(player) && prepared && !completed && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Releases whatever is playing.
     */
    public static void releaseAllVideos() {
        if (!CheckUtils.isNull(playing) && !CheckUtils.isNull(playing.player)) {
            // Set to null so that pause and resume on that view do nothing afterwards.
            playing.player.release();
            playing.player = null;
        }
        playing = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (!CheckUtils.isNull(player)) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player keeps its state without a display; surfaceCreated attaches the next surface.
        surfaceHolder = null;
        if (!CheckUtils.isNull(player)) {
            player.setDisplay(null);
        }
    }

    public interface Listener {
        void onStart();

        void onComplete();

        void onError();
    }
}
