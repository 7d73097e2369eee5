package com.alex.mix;

import com.alex.mix.activity.MainActivity;

import org.junit.Test;

/**
 * The app's start under Robolectric, its host here: MainActivity in InitApp, its first download
 * from the lesson server, then each tab's title with the lessons it lists. The lesson server is the
 * one started by hand (README). Run with: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Override
    public void startServer() {
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        for (int i = 0; i < activity.TITLES.length; i++) {
            System.out.println(activity.TITLES[i]);
            for (String title : i < activity.TITLES.length - 1 ? lessonTitles(activity, i) : java.util.Collections.<String>emptyList()) {
                System.out.println("    " + title);
            }
        }
    }
}
