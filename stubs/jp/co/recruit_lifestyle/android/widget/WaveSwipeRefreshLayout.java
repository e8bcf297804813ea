// Stand-in for the WaveSwipeRefreshLayout library (not served): a pull-to-refresh layout on the support SwipeRefreshLayout.
package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around one scrolling child. The wave colour fills the refresh circle and the
 * colour scheme tints its arrow.
 */
public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library paints its wave in this colour; this only fills the refresh circle.
     */
    public void setWaveColor(int color) {
        setProgressBackgroundColorSchemeColor(color);
    }

    /**
     * Called once per pull that passes the trigger distance; the indicator keeps spinning until
     * setRefreshing(false).
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }
}
