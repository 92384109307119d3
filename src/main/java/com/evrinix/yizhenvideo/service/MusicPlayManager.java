/*
 * Plays looping alert sounds from the app's assets for busy, outgoing and incoming video calls,
 * and vibrates for incoming ones. One shared instance holds one MediaPlayer and one Vibrator. Each
 * play call resets the player, loads a new asset and prepares it asynchronously. The prepared
 * listener, set once in the constructor, then starts playback. stopPlay halts the sound and
 * cancels vibration.
 */
package com.evrinix.yizhenvideo.service;

import android.app.Service;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.evrinix.yizhenvideo.EvriNixVideoManager;
import com.evrinix.yizhenvideo.utils.VideoLogUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MusicPlayManager {
    private static final String TAG = "MuiscService";

    /**
     * Shared by every play, so each sound repeats until stopPlay.
     */
    private static boolean isLoop = true;
    private MediaPlayer mMediaPlayer = null;
    private Vibrator mVibrator = null;


    /**
     * Built eagerly when the class loads, so the manager's context must already be set by then.
     */
    private static MusicPlayManager ourInstance = new MusicPlayManager();

    public static MusicPlayManager getInstance() {
        return ourInstance;
    }

    public static final String VIDEO_BUSY = "video_busy.mp3";
    public static final String VIDEO_CALLING = "video_calling.mp3";
    public static final String VIDEO_RECEIVING = "video_receiving.mp3";


    private MusicPlayManager() {

        if (mMediaPlayer != null){
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mVibrator = (Vibrator)EvriNixVideoManager.getInstance().getContext().getSystemService(Service.VIBRATOR_SERVICE);
        mMediaPlayer = getMediaPlayer();
        // Registered once; every later prepareAsync ends here, which starts the sound.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
    }


    /**
     * Builds a MediaPlayer; on KitKat and later it also tries to attach a subtitle controller
     * holding a Handler, through hidden framework classes.
     */
    static MediaPlayer getMediaPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return mediaPlayer;
        } else {
            try {
                //通过反射给 MediaPlayer 设置一个带 Handler 的 SubtitleController
                Class mediaTimeProviderClass = Class.forName("android.media.MediaTimeProvider");
                Class subtitleControllerClass = Class.forName("android.media.SubtitleController");
                Class anchorClass = Class.forName("android.media.SubtitleController$Anchor");
                Class listenerClass = Class.forName("android.media.SubtitleController$Listener");
                Constructor constructor = subtitleControllerClass.getConstructor(Context.class, mediaTimeProviderClass, listenerClass);
                // Built with a null time provider and listener; only its handler field is filled
                // in below.
                Object subtitleInstance = constructor.newInstance(EvriNixVideoManager.getInstance().getContext(), null, null);
                Field field = subtitleControllerClass.getDeclaredField("mHandler");
                field.setAccessible(true);
                try {
                    // new Handler() binds to the calling thread's Looper; on a thread without one
                    // it throws, the outer catch takes it, and the plain player is returned.
                    field.set(subtitleInstance, new Handler());
                } catch (IllegalAccessException e) {
                    return mediaPlayer;
                } finally {
                    // Restores the field's access flag even when setting it failed.
                    field.setAccessible(false);
                }
                Method method = mediaPlayer.getClass().getMethod("setSubtitleAnchor", subtitleControllerClass, anchorClass);
                method.invoke(mediaPlayer, subtitleInstance, null);
            } catch (Exception e) {
                //ignore
            }
            // A failure at any reflection step still returns a usable player, just without the
            // controller.
            return mediaPlayer;
        }
    }


    /**
     * openFd needs the asset stored uncompressed; if it is not, an IOException is logged and
     * nothing plays.
     */
    public void playMusic(String file_name){

        try {
            // Returns the player to idle from any state so that a new data source can be set.
            mMediaPlayer.reset();

            AssetFileDescriptor afd = EvriNixVideoManager.getInstance().getContext().getAssets().openFd(file_name);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The caller may close the descriptor once setDataSource returns.
            afd.close();
            // Returns at once; playback begins in the prepared listener.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setLooping(isLoop);
        }catch (IllegalStateException e){
            VideoLogUtils.e(TAG, "playMusic wrong " + " IllegalStateException");
        }
        catch (IOException e) {
            VideoLogUtils.e(TAG, "playMusic wrong");
        }
    }

    public void playBusy(){
        playMusic(VIDEO_BUSY);
    }

    public void playCalling(){
        playMusic(VIDEO_CALLING);
    }

    public void playReceiving(){
        playMusic(VIDEO_RECEIVING);
        // Only the incoming-call alert also vibrates.
        shake();
    }

    public void stopPlay(){
        if (mMediaPlayer != null){
            // Leaves the player stopped; the next playMusic resets it before reuse.
            mMediaPlayer.stop();
        }
        shakeCancel();
    }



    public void shake(){
        if (mVibrator == null){
            mVibrator = (Vibrator)EvriNixVideoManager.getInstance().getContext().getSystemService(Service.VIBRATOR_SERVICE);
        }
        // Timings in milliseconds: wait 100, vibrate 500, wait 100, vibrate 500.
        long[] pattern = { 100, 500, 100, 500 };
        // Repeat index 0 loops the whole pattern until cancel is called.
        mVibrator.vibrate(pattern, 0);
    }

    public void shakeCancel(){
        // Fetches the vibrator again if the earlier lookup left it null.
        if (mVibrator == null){
            mVibrator = (Vibrator)EvriNixVideoManager.getInstance().getContext().getSystemService(Service.VIBRATOR_SERVICE);
        }
        mVibrator.cancel();
    }
}
