/*
 * Sets up RecyclerViews for paged lists: loading and loadingasGridview install a linear or grid
 * layout manager, a scroll listener that calls WindowCallBack.doWork when the list scrolls down
 * with its last item visible, and a touch listener that swallows touches while a
 * SwipeRefreshLayout is refreshing. refresh wires the same callback type to pull-to-refresh. The
 * static manager fields keep only the last manager created, shared across every list set up.
 */
package com.draletro.robotproject.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draletro.robotproject.R;

public class LoadUtils {
    private boolean isLoading = false;
    /**
     * The manager most recently set; each scroll listener measures its own list's manager.
     */
    private static LinearLayoutManager layoutManager;
    private static GridLayoutManager layoutManager_gv;

    public static void loading(Context context, final SwipeRefreshLayout swiperefresh, final RecyclerView recyclerview, boolean horizontal, final WindowCallBack callBack) {
        // Horizontal gives a left-to-right, non-reversed list; otherwise the default vertical one
        // is used.
        if (horizontal) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerview.setLayoutManager(layoutManager);
        } else {
            layoutManager = new LinearLayoutManager(context);

            recyclerview.setLayoutManager(layoutManager);
        }

        if (callBack != null) {
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int countItem = layoutManager.getItemCount();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Example: 20 items with position 19 visible gives 19 >= 19, true. An empty
                    // list (count 0, last position -1) also counts as bottom.
                    final boolean isBottom = lastVisiblePosition >= (countItem - 1);
                    // dy > 0 means vertical scroll toward later items; layout passes report dy 0
                    // and don't trigger. The call repeats for every such scroll event while at the
                    // bottom, so doWork must tolerate repeated calls.
                    if (isBottom && dy > 0) {
                        callBack.doWork();
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (context == null)
                        return;
                }
            });
        }
        if (swiperefresh != null) {
            recyclerview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event, so the list can't be scrolled or tapped
                    // until refreshing ends.
                    return swiperefresh.isRefreshing();
                }
            });
        }
    }

    /**
     * Builds a vertical grid of spancount columns with the same load-more and touch rules as
     * loading.
     */
    public static void loadingasGridview(Context context, final SwipeRefreshLayout swiperefresh, final RecyclerView recyclerview, int spancount, final WindowCallBack callBack) {
        layoutManager_gv = new GridLayoutManager(context, spancount);
        recyclerview.setLayoutManager(layoutManager_gv);
        if (callBack != null) {
            recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Throws ClassCastException if the list's manager was later replaced by a
                    // non-grid one.
                    GridLayoutManager layoutManager_gv = (GridLayoutManager) recyclerView.getLayoutManager();
                    int countItem = layoutManager_gv.getItemCount();
                    int lastVisiblePosition = layoutManager_gv.findLastVisibleItemPosition();
                    final boolean isBottom = lastVisiblePosition >= (countItem - 1);
                    if (isBottom && dy > 0) {
                        callBack.doWork();
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (context == null)
                        return;
                }
            });
        }
        if (swiperefresh != null) {
            recyclerview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return swiperefresh.isRefreshing();
                }
            });
        }
    }

    /**
     * Only sets a grid manager; nothing here calls back or reacts to refreshing.
     */
    public static void loadingasJGridview(Context context, final RecyclerView recyclerview, int spancount) {
        layoutManager_gv = new GridLayoutManager(context, spancount);
        recyclerview.setLayoutManager(layoutManager_gv);


        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (context == null)
                    return;
            }
        });


    }

    /**
     * callBack must not be null, or the first pull throws. The spinner, and any touch block set by
     * loading, stay on until the caller stops refreshing on the layout.
     */
    public static void refresh(Context context, final SwipeRefreshLayout swipeRefreshLayout, final WindowCallBack callBack) {
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callBack.doWork();
            }
        });
    }

    /**
     * One action, used both for loading more at the bottom and for pull-to-refresh.
     */
    public interface WindowCallBack {
        void doWork();
    }
}
