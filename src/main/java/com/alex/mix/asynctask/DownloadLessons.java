/*
 * Runs the lesson download as an AsyncTask. onPreExecute tells the delegate it started, and
 * doInBackground fetches and parses the feed off the main thread, then rewrites the themes table.
 * Afterwards AsyncTask calls either onPostExecute or onCancelled, so the delegate sees asyncStart
 * followed by exactly one of asyncComplete or asyncCancel. URL_images gathers every lesson's icon
 * and image URLs so the caller can prefetch them.
 */
package com.alex.mix.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.alex.mix.R;
import com.alex.mix.db.DataBaseHelper;
import com.alex.mix.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads the lesson feed and replaces the themes table with it, keeping the favorite flag of
 * each title already stored. On any failure the table stays as it was and the delegate's
 * asyncCancel is called.
 */
public class DownloadLessons extends AsyncTask<Void, Void, Boolean> {

    /**
     * All three callbacks run on the main thread, because they are called from onPreExecute,
     * onPostExecute and onCancelled.
     */
    public interface AsyncDelegate {
        void asyncStart();

        void asyncCancel();

        void asyncComplete(boolean newLessonsAvailable, ArrayList<String> URL_images);
    }

    private AsyncDelegate delegate;
    private Context context;
    /**
     * Filled in doInBackground and handed over in onPostExecute; AsyncTask makes the background
     * thread's writes visible there.
     */
    private ArrayList<String> URL_images = new ArrayList<>();

    public DownloadLessons(AsyncDelegate delegate, Context context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        delegate.asyncStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Reads the whole feed into one string. A network or JSON error jumps to the catch
            // before the database is read.
            JSONArray lessons = new JSONArray(Utils.convertStreamToString(new URL(context.getString(R.string.lessons_url)).openStream()));

            // Favorites by title, as stored before this download.
            HashMap<String, String> favorites = new HashMap<>();
            Cursor cursor = DataBaseHelper.getAllData(DataBaseHelper.TABLE_THEMES);
            // If a title is stored more than once, the flag of its last row wins.
            while (cursor.moveToNext()) {
                favorites.put(cursor.getString(cursor.getColumnIndex(DataBaseHelper.TITLE)), cursor.getString(cursor.getColumnIndex(DataBaseHelper.FAVORITES)));
            }
            cursor.close();

            // The whole feed is read before the table is touched, so bad JSON leaves it as it was.
            boolean newLessonsAvailable = false;
            ArrayList<ContentValues> rows = new ArrayList<>();
            for (int i = 0; i < lessons.length(); i++) {
                JSONObject lesson = lessons.getJSONObject(i);
                String title = lesson.getString(DataBaseHelper.TITLE);
                JSONArray images = lesson.getJSONArray(DataBaseHelper.IMAGES);
                ContentValues cv = new ContentValues();
                cv.put(DataBaseHelper.NEWLESSON, lesson.getString(DataBaseHelper.NEWLESSON));
                cv.put(DataBaseHelper.CATEGORY, lesson.getString(DataBaseHelper.CATEGORY));
                cv.put(DataBaseHelper.ICON, lesson.getString(DataBaseHelper.ICON));
                cv.put(DataBaseHelper.TITLE, title);
                cv.put(DataBaseHelper.IMAGES, images.toString());
                cv.put(DataBaseHelper.BODY, lesson.getString(DataBaseHelper.BODY));
                // A title that wasn't stored before counts as new, so the task returns true when
                // at least one feed title is new. Example: stored {A, B} and feed {B, C}: B keeps
                // its flag, A is dropped, C starts at "0", and the result is true.
                if (favorites.containsKey(title)) {
                    cv.put(DataBaseHelper.FAVORITES, favorites.get(title));
                } else {
                    cv.put(DataBaseHelper.FAVORITES, "0");
                    newLessonsAvailable = true;
                }
                rows.add(cv);
                // Icon first, then the lesson's images in feed order; a URL shared by several
                // lessons is added each time.
                URL_images.add(lesson.getString(DataBaseHelper.ICON));
                for (int j = 0; j < images.length(); j++) {
                    URL_images.add(images.getString(j));
                }
            }

            DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(context);
            dataBaseHelper.delTable(DataBaseHelper.TABLE_THEMES);
            for (ContentValues cv : rows) {
                dataBaseHelper.insert(DataBaseHelper.TABLE_THEMES, cv);
            }
            return newLessonsAvailable;
        } catch (Exception e) {
            e.printStackTrace();
            // cancel(false) marks the task cancelled, so AsyncTask calls onCancelled instead of
            // onPostExecute, and the false returned here is ignored.
            cancel(false);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean newLessonsAvailable) {
        // The list holds every URL gathered, whether or not any lesson was new.
        delegate.asyncComplete(newLessonsAvailable, URL_images);
    }

    @Override
    protected void onCancelled() {
        delegate.asyncCancel();
    }
}
