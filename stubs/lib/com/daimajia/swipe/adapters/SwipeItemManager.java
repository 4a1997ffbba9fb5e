// Stand-in for AndroidSwipeLayout (com.daimajia.swipe), written from the app's calls.
package com.daimajia.swipe.adapters;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which adapter position is open, so a recycled row shows its own state, and closes
 * the other rows when one opens.
 */
public class SwipeItemManager {

    private final RecyclerSwipeAdapter<?> adapter;
    private final Map<SwipeLayout, PositionListener> layouts = new WeakHashMap<>();
    private int openPosition = -1;

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** Ties the row view at position to this manager and restores its open state. */
    public void bindView(View view, int position) {
        int id = adapter.getSwipeLayoutResourceId(position);
        View found = view.getId() == id ? view : view.findViewById(id);
        if (!(found instanceof SwipeLayout)) {
            throw new IllegalStateException("No SwipeLayout with id " + id + " in the row");
        }
        SwipeLayout layout = (SwipeLayout) found;
        PositionListener listener = layouts.get(layout);
        if (listener == null) {
            listener = new PositionListener();
            layouts.put(layout, listener);
            layout.addSwipeListener(listener);
        }
        listener.position = position;
        if (position == openPosition) layout.open(false); else layout.close(false);
    }

    public void closeAllItems() {
        openPosition = -1;
        for (SwipeLayout layout : new ArrayList<>(layouts.keySet())) layout.close();
    }

    private class PositionListener extends SimpleSwipeListener {
        int position;

        @Override
        public void onStartOpen(SwipeLayout opening) {
            for (SwipeLayout layout : new ArrayList<>(layouts.keySet())) {
                if (layout != opening) layout.close();
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            openPosition = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (openPosition == position) openPosition = -1;
        }
    }
}
