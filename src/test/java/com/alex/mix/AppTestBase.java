package com.alex.mix;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CursorAdapter;

import com.alex.mix.activity.MainActivity;
import com.alex.mix.db.DataBaseHelper;
import com.alex.mix.fragment.CategoryFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Serves the lesson server's stand-in (stubs/server) at the address the app names, and clears the
 * app's static state after each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            File file = new File("stubs/server" + exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    protected void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @After
    public void reset() throws Exception {
        stopServer();
        ImageLoader.getInstance().destroy();
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /**
     * Runs the main looper until the condition holds (the app's downloads run on their own threads).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Starts the app's main screen and lets its first download end (the toast tells).
     */
    protected static MainActivity startMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    /**
     * The pager's page of this type at this position (its "position" argument), as it is held now.
     */
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> type, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getArguments().getInt("position") == position) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    protected static CategoryFragment page(MainActivity activity, int position) {
        return page(activity, CategoryFragment.class, position);
    }

    /**
     * The lesson titles that the tab at this position lists.
     */
    protected static List<String> lessonTitles(MainActivity activity, int position) {
        List<String> titles = new ArrayList<>();
        Cursor cursor = ((CursorAdapter) page(activity, position).getListAdapter()).getCursor();
        for (int row = 0; cursor.moveToPosition(row); row++) {
            titles.add(cursor.getString(cursor.getColumnIndex(DataBaseHelper.TITLE)));
        }
        return titles;
    }
}
