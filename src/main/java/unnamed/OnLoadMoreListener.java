/*
 * One callback with no arguments; the listener finds and loads the next items itself.
 */
package unnamed;

/**
 * Told when a list scrolled by EndlessScrollHelper nears its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
