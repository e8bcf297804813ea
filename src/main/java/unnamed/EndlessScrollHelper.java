/*
 * Two pieces of state are shared by an adapter observer and a scroll listener: the item count last
 * seen and whether a page request is outstanding. The scroll listener sets the flag and calls
 * onLoadMore. Only the observer, when the count changes, or pageFailed clears it again.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a list with a LinearLayoutManager nears its end. It asks once, then
 * waits until the adapter's item count changes (a page that arrives with items, or a clear) or
 * the caller reports the page failed. The caller loads the first page itself, so nothing is asked
 * while the list is empty. The adapter must be set on the list before attach.
 */
public class EndlessScrollHelper {
    /**
     * How many rows before the last one count as near the end.
     */
    private static final int VISIBLE_THRESHOLD = 2;

    /**
     * Starts at 0, so the first non-empty page counts as a change and clears loading.
     */
    private int lastCount = 0;
    private boolean loading = false;

    public void attach(RecyclerView recyclerView, final OnLoadMoreListener listener) {
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only onChanged is overridden, so the adapter must call notifyDataSetChanged;
        // notifyItemRangeInserted alone never clears loading.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // An empty page leaves the count as it was, so no further page is asked for.
                if (adapter.getItemCount() != lastCount) {
                    lastCount = adapter.getItemCount();
                    loading = false;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The cast accepts a LinearLayoutManager or a subclass such as GridLayoutManager;
                // any other manager throws ClassCastException.
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                if (!loading && totalItemCount > 0
                        && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
                    // Set before the call, so the many onScrolled events of one fling ask only
                    // once.
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    /**
     * The page asked for did not come: the next scroll to the end asks for it again.
     */
    public void pageFailed() {
        loading = false;
    }
}
