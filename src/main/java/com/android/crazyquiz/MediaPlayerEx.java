/*
 * Plays three sound assets, each on its own MediaPlayer, all held by one shared instance that is
 * built from the first context passed in. Each track follows the same cycle. Its start method
 * builds and prepares a player from an asset on first use, then starts it unless it is already
 * playing. Its pause method keeps the prepared player, while its stop method releases it and
 * clears the field, so the next start builds a new one. A static helper reports whether the app's
 * process is in the foreground.
 */
package com.android.crazyquiz;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class MediaPlayerEx{

    /**
     * Built by getInsance on its first call and kept in a static field from then on.
     */
    private static MediaPlayerEx mediaplayEx;
    
    private MediaPlayer backgroundPlayer;
    
    private MediaPlayer dadaPlayer;
    
    private MediaPlayer coinsPlayer;
    
    /**
     * Taken from the context given when the instance is built; contexts passed to later getInsance
     * calls are not used.
     */
    private AssetManager assetManager;

    
    private MediaPlayerEx(Context ctx)
    {
        assetManager = ctx.getAssets();
    }
    
    /**
     * Returns the shared instance; ctx is read only on the call that builds it.
     */
    public final static MediaPlayerEx getInsance(Context ctx)
    {
        if (mediaplayEx == null)
        {
            mediaplayEx = new MediaPlayerEx(ctx);
        }
         
        return mediaplayEx;
    }
    
   
    
    /**
     * The start method calls this only when the field is null, so there it always creates a new
     * idle player.
     */
    private MediaPlayer getBackGroundPlayerInstance()
    {
        if (backgroundPlayer == null)
        {
           backgroundPlayer = new MediaPlayer();
        }
        return backgroundPlayer;
    }
    
    private MediaPlayer getDadaPlayerInstance()
    {
        if (dadaPlayer == null)
        {
            dadaPlayer = new MediaPlayer();
        }
        return dadaPlayer;
    }
    
    public MediaPlayer getCoinsPlayerInstance()
    {
        if (coinsPlayer == null)
        {
        	coinsPlayer = new MediaPlayer();
        }
        return coinsPlayer;
    }
    
    public synchronized void startCoinMusic()
    {

        // Null means the coin player was never started or was released by stopCoinsMusic; only
        // then is the asset loaded and the player prepared.
        if (coinsPlayer == null)
        {		
        	coinsPlayer =  getCoinsPlayerInstance();
            try
            {
                AssetFileDescriptor afd = assetManager.openFd("coins.wav");
                // An asset descriptor points into the app package file, so the start offset and
                // length select just this sound within it.
                coinsPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                afd.close();
                coinsPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Plays once. A later call after it ends finds it not playing and starts it again
                // from the beginning, while a call during playback is ignored.
                coinsPlayer.setLooping(false);
                coinsPlayer.prepare();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } 
        }
        
        if (!coinsPlayer.isPlaying())
        {
        	coinsPlayer.start();
            Log.i("-=-","BaseActivity  start coins music -----------");
        }
    }
    
    public synchronized void pauseCoinsMusic()
    {
        if (coinsPlayer != null)
        {
            if (coinsPlayer.isPlaying())
            {
            	coinsPlayer.pause();
            }
        }
    }
    
    public synchronized void stopCoinsMusic()
    {
        if (coinsPlayer != null)
        {
            if (coinsPlayer.isPlaying())
            {
            	coinsPlayer.stop();
            }
            
            // Release happens whether or not the player was playing, and clearing the field makes
            // the next start build and prepare a fresh player.
            coinsPlayer.release();
            coinsPlayer = null;
        }
    }
    
    public synchronized void startDadaMusic()
    {
        if (dadaPlayer == null)
        {
            dadaPlayer =  getDadaPlayerInstance();
            try
            {
                AssetFileDescriptor afd = assetManager.openFd("dadada.mp3");
                dadaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                afd.close();
                dadaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Loops until paused or stopped, unlike the one-shot coin sound.
                dadaPlayer.setLooping(true);
                dadaPlayer.prepare();
            }
            catch (IOException e)
            {

            }
         }
        if (!dadaPlayer.isPlaying())
        {
            dadaPlayer.start();
            Log.i("-=-","BaseActivity  start dadada music -----------");
        }
    }
    
    public synchronized void pauseDadaMusic()
    {
        if (dadaPlayer != null)
        {
            if (dadaPlayer.isPlaying())
            {
                dadaPlayer.pause();
            }
        }
    }
    
    public synchronized void stopDadaMusic()
    {
        if (dadaPlayer != null)
        {
            if (dadaPlayer.isPlaying())
            {
            	dadaPlayer.stop();
            }
            
            dadaPlayer.release();
            dadaPlayer = null;
        }
    }
    public synchronized void startBackgroundMusic()
    {
        if (backgroundPlayer == null)
        {	
        	backgroundPlayer =  getBackGroundPlayerInstance();
        	
            try
            {
                AssetFileDescriptor afd = assetManager.openFd("background.mp3");
                backgroundPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                afd.close();
                backgroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                backgroundPlayer.setLooping(true);
                backgroundPlayer.prepare();
            }
            catch (IOException e)
            {
            }
           
        }
        
        if (!backgroundPlayer.isPlaying())
        {
        	backgroundPlayer.start();
            Log.i("-=-","BaseActivity  start background music -----------");
        }

    }
    
    public synchronized void pauseBackgroundMusic()
    {
        if (backgroundPlayer != null)
        {
            if (backgroundPlayer.isPlaying())
            {
            	backgroundPlayer.pause();
            }
        }
    }
    
    public synchronized void stopBackgroundMusic()
    {
        if (backgroundPlayer != null)
        {
            if (backgroundPlayer.isPlaying())
            {
            	backgroundPlayer.stop();
            }
            
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }
    
    /**
     * Stops only the two looping tracks; the coin player is left as it is.
     */
    public synchronized void stopMusic()
    {
    	stopDadaMusic();
    	stopBackgroundMusic();
    }
    
    /**
     * Scans the running processes for one named after this package with foreground importance; a
     * null process list or no match gives false.
     */
    public static boolean isAppOnForeground(Activity act) 
    {
        ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = act.getPackageName();
        
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        
        if (appProcesses == null)
        {
            return false;
        }
        
        for (RunningAppProcessInfo appProcess : appProcesses) 
        {
            // Matches only a process whose name is exactly the package name, which is the app's
            // default process name.
            if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
            {
                return true;
            }
        }
        
        return false;
    }
}
