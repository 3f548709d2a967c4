/*
 * A watch screen that lists the entries from DistStore in a WearableListView. The list is wired up
 * only after the WatchViewStub inflates. Scrolling drags a header along with the list. Tapping a
 * row records that row's position as the selection in DistStore and then starts
 * DistDetailActivity. A long press opens the dismiss overlay, and while it is shown, row taps are
 * ignored.
 */
package com.ixrito.cdn.mc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import android.util.Log;

import com.teldatec.cdn.activity.banquekolb.R;
import com.ixrito.cdn.mc.adapter.DistListAdapter;
import com.ixrito.cdn.mc.data.AppInitializer;
import com.ixrito.cdn.mc.data.DistStore;
import com.ixrito.cdn.mc.widget.CustomDismissOverlayView;

public class DistListActivity extends Activity {

    public CustomDismissOverlayView dismissOverlay;
    /**
     * Static and replaced by each onCreate, so it always points at the most recently created
     * instance.
     */
    public static GestureDetector gestureHandler;
    /**
     * Null until setupViews runs after stub inflation, which is why the scroll listener checks it
     * before moving it.
     */
    private RelativeLayout header;

    private void setupViews() {

	    Log.d("DistListActivity", "setupUI");


	    WearableListView listView = (WearableListView) findViewById(R.id.dist_list);
	    // The adapter receives the list from DistStore at setup time, so positions reported on
	    // click index into that same list.
	    listView.setAdapter(new DistListAdapter(this, DistStore.getInstance().getDists()));
	    header =(RelativeLayout) findViewById(R.id.header);
	    // Both listeners are instance fields initialized when the activity is constructed, so they
	    // are already non-null when this runs after onCreate.
	    listView.addOnScrollListener(scrollListener);
	    listView.setClickListener(clickListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return gestureHandler.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DistListActivity", "onCreate");

        AppInitializer.initialize(getApplicationContext());

        setContentView(R.layout.list_dist_activity);

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub_list_dist);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                setupViews();
            }
        });

        dismissOverlay = (CustomDismissOverlayView) findViewById(R.id.dismiss_overlay);
        gestureHandler = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent event) {
                dismissOverlay.show();
            }
        });
    }

    private final WearableListView.OnScrollListener scrollListener = new WearableListView.OnScrollListener() {

	    @Override
	    public void onAbsoluteScrollChange(int dy) {
	    }

	    @Override
	    public void onScroll(int dy) {
        	// Moves the header along with the list
        	if(header != null) {
			// Each scroll delta is subtracted from the header's position. For example, a header at
			// y=0 scrolled by dy=12 moves to y=-12 and leaves the screen with the list's top.
			header.setY(header.getY() - dy);
        	}
	    }

	    @Override
	    public void onScrollStateChanged(int scrollState) {
	    }

	    @Override
	    public void onCentralPositionChanged(int i) {
	    }
    };

    private WearableListView.ClickListener clickListener = new WearableListView.ClickListener() {
	    @Override
	    public void onClick(WearableListView.ViewHolder viewHolder) {
		    // A tap that lands while the dismiss overlay is visible must not open the detail
		    // screen.
		    if(!dismissOverlay.isShown()) {
			    // The selection is stored before the activity starts, so the detail screen can
			    // read it from the shared DistStore instance.
			    DistStore.getInstance().selectDist(viewHolder.getAdapterPosition());
			    Intent intent = new Intent(DistListActivity.this, DistDetailActivity.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
		    }
	    }

	    @Override
	    public void onTopEmptyRegionClick() {
	    }
    };
}
