package com.torrero.loadup.Core;

import android.hardware.Camera;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps focus refreshed by re-running a single autofocus two seconds after each one completes,
 * until stopped.
 */
public class AutoFocusEngine implements Camera.AutoFocusCallback{
	static final String LOG_TAG = "DBG_"+AutoFocusEngine.class.getName();
    private boolean running;
    private Camera camera;
    private TimerTask focusTask;
    private Timer timer;

    public static AutoFocusEngine New(Camera camera){
        return new AutoFocusEngine(camera);
    }


    public boolean isRunning(){
        return running;
    }

    private AutoFocusEngine(Camera cm){
        camera = cm;
    }
    /**
     * The running flag is set only after the first focus request has been issued. Each start gets
     * a new timer, as stop ends the old one's thread.
     */
    public void start(){
        timer = new Timer();
        triggerFocus();
        running = true;
    }
    /**
     * Cancels both the autofocus in progress and any pending re-trigger, and ends the timer's
     * thread.
     */
    public void stop(){
        camera.cancelAutoFocus();
        if(focusTask!=null){
            focusTask.cancel();
            focusTask = null;
        }
        if(timer!=null){
            timer.cancel();
        }
        running = false;
    }
    private void triggerFocus(){
        camera.autoFocus(this);
    }
    @Override
    public void onAutoFocus(boolean b, Camera camera) {
        // A focus that completes after stop() starts no new round.
        if(!running){
            return;
        }
        // re-trigger auto focus after a delay
        focusTask = new TimerTask() {
            @Override
            public void run() {
                triggerFocus();
            }
        };
        // The delay is in milliseconds, so the loop refocuses about every 2 seconds.
        timer.schedule(focusTask,2000);
    }
}
