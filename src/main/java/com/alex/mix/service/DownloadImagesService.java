/*
 * Fills ImageLoader's caches with images ahead of use. onHandleIntent runs on the IntentService
 * worker thread and loads each URL synchronously in turn, and the service stops after the last
 * one. isRunning checks the system's list of running services, so callers can avoid starting a
 * second pass.
 */
package com.alex.mix.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Fetches every image URL of the "URL_images" extra into ImageLoader's cache, off the main thread,
 * and stops when all are done.
 */
public class DownloadImagesService extends IntentService {

    public DownloadImagesService() {
        super("DownloadImagesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Callers must supply this extra; without it the list is null.
        ArrayList<String> URL_images = intent.getStringArrayListExtra("URL_images");
        for (String url : URL_images) {
            ImageLoader.getInstance().loadImageSync(url);
        }
    }

    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name; the MAX_VALUE bound asks for the whole list of running services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadImagesService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
