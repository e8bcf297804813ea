/*
 * Builds on AppTestSupport for the browsing tests, reading what is on screen and acting as a user
 * would. Each helper pumps the main looper or waits through waitFor before looking at views,
 * because the fragments and lists fill in only after the looper runs. pull simulates a drag
 * gesture and then calls the refresh listener itself. moreAds rewrites the server's seed data
 * through serveData, so the tests that use it see longer lists.
 */
package com.obbetor.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbetor.app.activity.AdsActivity;
import com.obbetor.app.activity.MainActivity;

import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the browsing tests share: following the screen an activity starts, the main screen's tab
 * lists, opening an ad from the urgent tab, pulling a list down, and a server with more ads.
 */
public abstract class BrowseSupport extends AppTestSupport {

    /** The HTML the activity's web view was last given, "" before any. */
    public static String html(Activity activity, int id) {
        // Only loadDataWithBaseURL calls are recorded, so a page shown through loadUrl still reads
        // as "".
        ShadowWebView.LoadDataWithBaseURL last = shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }

    /** The colour the view of the given id under root is filled with. */
    public static int background(View root, int id) {
        // Assumes the background is a plain colour. Any other drawable throws ClassCastException.
        return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
    }

    /** The root view of the main screen's tab at the given position, after switching to it. */
    public static View tab(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Switching pages only queues the fragment work. Idling the looper creates and attaches
        // the fragment, so its getView is not null.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the urgent tab used by openUrgentAd.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** The list of the picker shown last over the activity (a region or category picker level). */
    public static RecyclerView topPicker(FragmentActivity activity, int listId) throws Exception {
        // Idling first commits pending fragment transactions, so the newest picker level is
        // already in the list of fragments.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // The last fragment is the topmost picker level. The wait needs at least one row, so that
        // a click on getChildAt(0) has a view.
        return waitForRows((RecyclerView) shown.get(shown.size() - 1).getView().findViewById(listId), 1);
    }

    /** The ad screen that a tap on the given row of the urgent tab opens. */
    public static AdsActivity openUrgentAd(int row) throws Exception {
        MainActivity main = startApp();
        // The wait asks for row + 1 rows so that getChildAt(row) exists. For example, row 0 waits
        // for one row.
        RecyclerView list = waitForRows((RecyclerView) tab(main, 2).findViewById(R.id.fragment_1_recycler_view), row + 1);
        list.getChildAt(row).performClick();
        return next(main, AdsActivity.class);
    }

    /**
     * Drags a finger down the layout past the refresh distance, then tells its refresh listener,
     * as the layout does once its spinner has moved into place: that last step comes from drawing
     * the spinner's animation, and Robolectric draws nothing.
     */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        // The finger goes down at y = 10 and moves in 30-pixel steps from 40 to 640, 21 moves in
        // all. Each event's time is offset by its y, so the 630-pixel drag has increasing
        // timestamps.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        // Proves the drag passed the refresh distance before the listener is called by hand.
        assertTrue(layout.isRefreshing());
        // mListener is the layout's private refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Restarts the server on its port and its data with each active ad there added copies more
     * times, under new ids.
     */
    public void moreAds(int copies) throws Exception {
        // serveData restarts the server, so any server reference taken earlier is out of date
        // after this call.
        serveData(data -> {
            JsonArray ads = data.getAsJsonArray("ads");
            // The loop iterates over a snapshot of the original ads, so the copies added to ads
            // are never copied again.
            JsonArray seed = ads.deepCopy();
            for (int k = 1; k <= copies; k++) {
                for (JsonElement e : seed) {
                    JsonObject copy = e.getAsJsonObject().deepCopy();
                    // Only ads with status 1 are copied.
                    if (copy.get("status").getAsInt() == 1) {
                        // Each round shifts the ids by 100 × k. For example, with copies = 2, ad
                        // 12 is added again as 112 and 212.
                        copy.addProperty("id", copy.get("id").getAsLong() + 100 * k);
                        ads.add(copy);
                    }
                }
            }
        });
    }
}
