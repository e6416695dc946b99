/*
 * Hooks scroll notifications onto a page's root view and chooses a PositionProvider that measures
 * how far that view has scrolled. observeScroll adds at most one listener per view. RecyclerView
 * scrolls arrive through an OnScrollListener and all other views through the view tree's
 * scroll-changed listener, and both paths end in ScrollCallback.onScroll. getPositionGetter maps
 * RecyclerView and AbsListView to last-visible-item getters and falls back to a bottom-offset
 * getter.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class PageScrollTracker {
    /**
     * Weak-keyed set of views that already have a listener, so repeated observeScroll calls on one
     * view add nothing and collected views drop out by themselves.
     */
    public static final Set<View> scrollListenedViews = Collections.newSetFromMap(new WeakHashMap<>());

    public static void observeScroll(View rootView, ScrollCallback scroller) {
        if (rootView == null) {
            return;
        }
        if (scrollListenedViews.contains(rootView)) {
            return;
        }
        scrollListenedViews.add(rootView); // track added views
        if (rootView instanceof RecyclerView) {
            addRecyclerScrollListener((RecyclerView) rootView, scroller);
        } else {
            // The tree observer fires for a scroll anywhere in the view's window tree, not only
            // for this view.
            rootView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener(scroller));
        }
    }

    /**
     * Keyed by base class, and the lookup uses isInstance, so subclasses such as ListView or
     * GridView match the AbsListView entry.
     */
    public static final HashMap<Class<? extends View>, PositionProvider> positionGetters
            = new HashMap<>();

    static {
        positionGetters.put(RecyclerView.class, new RecyclerViewPositionGetter());
        positionGetters.put(AbsListView.class, new ListViewPositionGetter());
    }

    public static final BottomOffsetGetter defaultGetter = new BottomOffsetGetter();

    @NonNull
    public static PositionProvider getPositionGetter(View rootView) {
        // HashMap iteration order is unspecified, but a view cannot be both a RecyclerView and an
        // AbsListView, so at most one of the two keys can match.
        for (Map.Entry<Class<? extends View>, PositionProvider> entry : positionGetters.entrySet()) {
            Class<? extends View> viewClass = entry.getKey();
            if (viewClass.isInstance(rootView)) {
                return entry.getValue();
            }
        }
        return defaultGetter;
    }

    public static final class RecyclerViewPositionGetter implements PositionProvider {
        /**
         * The one instance in positionGetters shares this scratch array across every RecyclerView
         * it measures. The array is reused between calls and grows only when a layout has more
         * spans than it holds.
         */
        public int[] lastSpanPositions;

        @Override
        public int getPosition(View view) {
            // Callers must pass a RecyclerView, since any other view throws ClassCastException
            // here.
            final RecyclerView rv = (RecyclerView) view; // must be
            final RecyclerView.LayoutManager lm = rv.getLayoutManager();
            // This branch also covers GridLayoutManager, which extends LinearLayoutManager.
            if (lm instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            } else if (lm instanceof StaggeredGridLayoutManager) {
                int lastVisiblePosition = RecyclerView.NO_POSITION;
                StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) lm;
                final int spanCount = sglm.getSpanCount();
                if (lastSpanPositions == null || lastSpanPositions.length < spanCount) {
                    lastSpanPositions = new int[spanCount];
                }
                sglm.findLastVisibleItemPositions(lastSpanPositions);
                // Only the first spanCount slots are read, because a larger reused array may hold
                // older values. For example, spans reporting 7, 9 and 8 yield 9.
                for (int i = 0; i < spanCount; i++) {
                    lastVisiblePosition = Math.max(lastVisiblePosition, lastSpanPositions[i]);
                }
                return lastVisiblePosition;

            }
            // Any other layout manager, or none at all, gives NO_POSITION.
            return RecyclerView.NO_POSITION;
        }
    }

    public static final class ListViewPositionGetter implements PositionProvider {
        @Override
        public int getPosition(View view) {
            return ((AbsListView) view).getLastVisiblePosition();
        }
    }

    /**
     * 默认的底部纵向偏移获取器
     */
    public static final class BottomOffsetGetter implements PositionProvider {
        @Override
        public int getPosition(View view) {
            // Bottom edge of the visible area in scrolled content coordinates, e.g. scrollY 300
            // with height 800 gives 1100.
            return view.getScrollY() + view.getHeight();
        }
    }

    /**
     * dx and dy are ignored, so every onScrolled call triggers onScroll, including the zero-delta
     * call RecyclerView makes after a layout changes the visible range.
     */
    public static void addRecyclerScrollListener(RecyclerView rv, final @NonNull ScrollCallback scroller) {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scroller.onScroll();
            }
        });
    }

    public interface ScrollCallback {
        void onScroll();
    }
}
