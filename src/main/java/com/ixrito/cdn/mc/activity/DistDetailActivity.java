/*
 * A watch screen with a paged detail view whose pages come from DetailPagerAdapter. onCreate sets
 * the layout and defers all pager setup until the WatchViewStub has inflated its round or square
 * variant. A long press anywhere opens the dismiss overlay, because every touch first passes
 * through a gesture detector.
 */
package com.ixrito.cdn.mc.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import android.util.Log;

import com.teldatec.cdn.activity.banquekolb.R;
import com.ixrito.cdn.mc.adapter.DetailPagerAdapter;
import com.ixrito.cdn.mc.data.AppInitializer;
import com.ixrito.cdn.mc.widget.CustomDismissOverlayView;

public class DistDetailActivity extends Activity {

    public ViewPager pager;
    public DetailPagerAdapter pagerAdapter;
    public CustomDismissOverlayView dismissOverlay;
    /**
     * Static, so it is shared by every instance of this activity, and each onCreate replaces it
     * with one bound to the newest instance.
     */
    public static GestureDetector gestureHandler;

    /**
     * Assigned in setupUI before setupPager reads it; reversing those two steps would hand the
     * adapter a stale or null manager.
     */
    private static FragmentManager fragmentManager;
    private RelativeLayout pagerContainer;

    /**
     * Nothing reassigns this, so the pager always opens on its first page.
     */
    private int currentPage = 0;

    private void setupPager() {

        pager = (ViewPager) pagerContainer.findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one alive instead of recreating them
        // on each swipe.
        pager.setOffscreenPageLimit(2);

        pagerAdapter = new DetailPagerAdapter(fragmentManager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);
    }

    private void setupUI() {

        Log.d("DistDetailActivity", "setupUI");

        fragmentManager = getFragmentManager();

        // The pager lives inside the stub's inflated layout, so this lookup only works from the
        // layout-inflated callback.
        pagerContainer = (RelativeLayout) findViewById(R.id.container_pager);

        setupPager();

        Log.d("DistDetailActivity", "setupFragments");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event first. When it reports the event handled, normal dispatch
        // to the views is skipped.
        return gestureHandler.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DistDetailActivity", "onCreate");

        AppInitializer.initialize(getApplicationContext());

        setContentView(R.layout.dist_detail_activity);

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub_dist_detail);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                setupUI();
            }
        });

        // The overlay is found on the activity's own layout, outside the stub, so it is available
        // at once, before inflation finishes.
        dismissOverlay = (CustomDismissOverlayView) findViewById(R.id.dismiss_overlay);
        gestureHandler = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
	        
            @Override
            public void onLongPress(MotionEvent event) {
                dismissOverlay.show();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }
}
