/*
 * Stand-in for android.support.wearable.view.WearableListView (the Wear support library is not served):
 * a vertical RecyclerView whose row nearest to its centre is the central one. A row view that is an
 * OnCenterProximityListener is told when it enters or leaves the centre, a tap on a row reaches the
 * ClickListener, and scrolls reach the OnScrollListeners. Called members only.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class WearableListView extends RecyclerView {

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls onTopEmptyRegionClick, unlike the Wear library's list, which calls
         * it when a tap lands on the empty region above the first row.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int dy);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    /** Whether each row was last told it is central. */
    private final WeakHashMap<View, Boolean> centred = new WeakHashMap<>();
    private ClickListener clickListener;
    private int centralPosition = NO_POSITION;
    private int absoluteScroll;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain linear layout that does not settle the nearest row in the middle once a scroll
        // ends, unlike the library's list, which snaps its central row to the centre, so here the
        // central row can sit off-centre after a scroll.
        setLayoutManager(new LinearLayoutManager(context));
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                absoluteScroll += dy;
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScroll(dy);
                    listener.onAbsoluteScrollChange(absoluteScroll);
                }
                updateCentre(true);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScrollStateChanged(newState);
                }
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View child) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick((ViewHolder) getChildViewHolder(v));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                child.setOnClickListener(null);
                centred.remove(child);
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateCentre(false);
    }

    private void updateCentre(boolean animate) {
        View central = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - getHeight() / 2);
            if (distance < best) {
                best = distance;
                central = child;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isCentral = child == central;
            if (child instanceof OnCenterProximityListener && !Boolean.valueOf(isCentral).equals(centred.get(child))) {
                centred.put(child, isCentral);
                if (isCentral) {
                    ((OnCenterProximityListener) child).onCenterPosition(animate);
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(animate);
                }
            }
        }
        int position = central == null ? NO_POSITION : getChildAdapterPosition(central);
        if (position != centralPosition) {
            centralPosition = position;
            for (OnScrollListener listener : scrollListeners) {
                listener.onCentralPositionChanged(position);
            }
        }
    }
}
