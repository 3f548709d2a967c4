/*
 * The watch's main screen. It switches between three stacked containers: a launch animation
 * fragment, an error fragment and a paged main view. DataController drives the switching through
 * the DataCallbacks, ErrorCallbacks and LaunchCallbacks this activity implements. The activity
 * registers with the DataController singleton and requests data on start and restart, and
 * unregisters on stop and destroy. Stopping also clears the pager and the loaded balance. The UI
 * is built only once the WatchViewStub inflates. Display switches are posted with runOnUiThread,
 * so callers may invoke them from any thread.
 */
package com.ixrito.cdn.mc.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import android.util.Log;

import com.teldatec.cdn.activity.banquekolb.R;
import com.ixrito.cdn.mc.adapter.MainPagerAdapter;
import com.ixrito.cdn.mc.data.AppInitializer;
import com.ixrito.cdn.mc.data.Solde;
import com.ixrito.cdn.mc.data.UserSession;
import com.ixrito.cdn.mc.controller.DataController;
import com.ixrito.cdn.mc.fragment.ErrorFragment;
import com.ixrito.cdn.mc.fragment.LaunchFragment;
import com.ixrito.cdn.mc.listener.DataCallbacks;
import com.ixrito.cdn.mc.listener.ErrorCallbacks;
import com.ixrito.cdn.mc.listener.LaunchCallbacks;
import com.ixrito.cdn.mc.widget.CustomDismissOverlayView;

public class MainActivity extends Activity implements DataCallbacks, LaunchCallbacks, LaunchFragment.LaunchFragmentListener, ErrorCallbacks {

	private LaunchFragment launchFragment;
	private ErrorFragment errorFragment;
	public FrameLayout errorContainer;
	public FrameLayout launchContainer;


	public Boolean pendingFlag = false;
	public boolean soldeLoaded = false;
	public Solde solde;

	/**
	 * True only while ensureLaunchFragment has built a fresh LaunchFragment that setupUI has not
	 * yet committed.
	 */
	private boolean launchFragmentCreated;

	/**
	 * Static, so it is shared across instances; ensureLaunchFragment fills it itself if setupUI
	 * has not run yet.
	 */
	public static FragmentManager fragmentManager;

	public ViewPager pager;
	public MainPagerAdapter pagerAdapter;
	public CustomDismissOverlayView dismissOverlay;

	public RelativeLayout pagerContainer;

	public static GestureDetector gestureHandler;

	/**
	 * The page restored from "page_nb" and applied in setupUI; onStop resets it to 0.
	 */
	private int pageIndex = 0;

	/**
	 * Set by onRestart so the next onResume skips forcing the pager visible, and cleared again by
	 * that onResume.
	 */
	private boolean restarting = false;

	/**
	 * All three callbacks are cleared before unregistering, so the controller keeps no reference
	 * to a stopped or destroyed activity.
	 */
	private void unregisterDataCallbacks() {
		DataController.getInstance().setDataCallbacks(null);
		DataController.getInstance().setErrorCallbacks(null);
		DataController.getInstance().setLaunchCallbacks(null);
		DataController.getInstance().unregister();
	}

	private void registerAndRefresh() {
		registerDataCallbacks();
		requestData();
	}

	private void registerDataCallbacks() {
		DataController.getInstance().setDataCallbacks(this);
		DataController.getInstance().setErrorCallbacks(this);
		DataController.getInstance().setLaunchCallbacks(this);
		DataController.getInstance().register();
	}

	/**
	 * fragmentReloaded is true when fragments may already sit in their containers after recreation
	 * or a restart.
	 */
	private void setupUI(boolean fragmentReloaded) {


		Log.d("MainActivity", "setupUI");

		fragmentManager = getFragmentManager();
		pagerContainer = (RelativeLayout) findViewById(R.id.container_pager);

		pager = (ViewPager) pagerContainer.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(2);

		pagerAdapter = new MainPagerAdapter(fragmentManager, this);
		pager.setAdapter(pagerAdapter);
		// The pager starts hidden and is shown below only when a logged-in user's balance is
		// already marked as loaded.
		pagerContainer.setVisibility(View.GONE);
		pager.setCurrentItem(pageIndex);

		Log.d("MainActivity", "setupFragments");

		errorContainer = (FrameLayout) findViewById(R.id.frag_error_data);
		launchContainer = (FrameLayout) findViewById(R.id.frag_launch_star);

		// A restored ErrorFragment is reused by tag, and a new one is created only if none is
		// found.
		errorFragment = (ErrorFragment) fragmentManager.findFragmentByTag("TAG_FRAG_ERROR");
		if(errorFragment == null) {
			errorFragment = new ErrorFragment();
		}

		if (UserSession.getInstance().isLoggedIn() && soldeLoaded) {

			// On reload, replace swaps out any fragment already in the container instead of
			// stacking a second copy under the same tag; a fresh start uses add.
			FragmentTransaction transaction = fragmentReloaded ? fragmentManager.beginTransaction()
					.replace(R.id.frag_error_data, errorFragment, "TAG_FRAG_ERROR")
					: fragmentManager.beginTransaction()
					.add(R.id.frag_error_data, errorFragment, "TAG_FRAG_ERROR");

			transaction.commitAllowingStateLoss();
			// Runs the commit immediately, so the fragments are attached before the visibility
			// changes that follow.
			fragmentManager.executePendingTransactions();

			pagerContainer.setVisibility(View.VISIBLE);
		}
		else {

			// Fetched before the transaction so launchFragment is non-null when it is added or
			// replaced.
			ensureLaunchFragment();

			FragmentTransaction transaction = fragmentReloaded ? fragmentManager.beginTransaction()
					.replace(R.id.frag_error_data, errorFragment, "TAG_FRAG_ERROR")
					.replace(R.id.frag_launch_star, launchFragment, "TAG_FRAG_LAUNCH")
					: fragmentManager.beginTransaction()
					.add(R.id.frag_error_data, errorFragment, "TAG_FRAG_ERROR")
					.add(R.id.frag_launch_star, launchFragment, "TAG_FRAG_LAUNCH");

			transaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}

		// After the commit, the next ensureLaunchFragment call looks the fragment up by tag again
		// instead of trusting the cached instance.
		launchFragmentCreated = false;

		errorContainer.setVisibility(View.GONE);
	}

	private void requestData() {
		DataController.getInstance().fetchData();
	}

	/**
	 * The pages are cleared and rebuilt, so a restarted screen does not show the previous balance.
	 */
	private void resetPagerState() {
		soldeLoaded = false;
		solde = null;

		if (pagerAdapter != null) {
			pagerAdapter.clearPages();
			pagerAdapter.refreshPages();
		}
	}

	@Override
	public void openDistList() {
		Intent intent = new Intent(MainActivity.this, DistListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onLoadRequested() {
		DataController.getInstance().reloadData();
	}

	@Override
	public void showMainPager() {
		Log.i("MainActivity", "onDisplayMain");
		// The whole switch is skipped if pagerAdapter is null, which is the case before setupUI
		// has run.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (pagerAdapter != null) {
					pagerAdapter.clearPages();
					Log.d("MainActivity", "displayPager");

					// isShown is true only when the view and all its ancestors are visible, so a
					// pager already on screen ends the switch early.
					if( pagerContainer != null && pagerContainer.isShown()) {
						Log.d("MainActivity", "container_pager already shown");
						return;
					}
					if( errorContainer != null && errorContainer.isShown()) {
						Log.d("MainActivity", "hide container_error");
						errorContainer.setVisibility(View.GONE);
					}

					if( launchContainer != null && launchContainer.isShown()) {
						Log.d("MainActivity", "hide container_launch_star");
						if( launchFragment != null) {
							launchFragment.stopAnimation();
						}
						launchContainer.setVisibility(View.GONE);
					}
					if( pagerContainer != null ) {
						pagerContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void showErrorPage() {
		// The pages are refreshed before the error shows, so returning to the pager later starts
		// from a rebuilt set.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (pagerAdapter != null) {
					pagerAdapter.clearPages();
					pagerAdapter.refreshPages();
					Log.d("MainActivity", "displayErrorFragment");

					if( errorContainer != null && errorContainer.isShown()) {
						Log.d("MainActivity", "error already shown");
						return;
					}
					if( pagerContainer != null && pagerContainer.isShown()) {
						Log.d("MainActivity", "hide container_pager");
						pagerContainer.setVisibility(View.GONE);
					}

					if( launchContainer != null && launchContainer.isShown()) {
						Log.d("MainActivity", "hide container_launch_star");
						if( launchFragment != null) {
							launchFragment.stopAnimation();
						}
						launchContainer.setVisibility(View.GONE);
					}
					if( errorContainer != null ) {
						errorContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return gestureHandler.onTouchEvent(event) || super.dispatchTouchEvent(event);
	}

	@Override
	public void onLaunchTimeout() {
		Log.w("MainActivity", "Launch anim timeout");
		// The callback acts only if the launch screen is still visible, meaning no data arrived in
		// time; the animation then stops and the error page shows.
		if( launchContainer != null && launchContainer.isShown()) {
			if( launchFragment != null ) {
				launchFragment.stopAnimation();
			}
			showErrorPage();
		}
	}

	@Override
	public void onSendResult(boolean success) {
		// A failed send shows nothing here.
		if (success) {
			final Intent intent = new Intent(this, ConfirmationActivity.class);
			intent.putExtra("android.support.wearable.activity.extra.ANIMATION_TYPE", 2);
			intent.putExtra("android.support.wearable.activity.extra.MESSAGE", getString(R.string.action_sent));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onSoldeReceived(boolean hasReferenceTxn, Solde solde) {
		Log.i("MainActivity", "onSoldeReceived");

		// The balance is stored before the display switch, so pages built for the pager can read
		// it from this field.
		this.solde = solde;

		showMainPager();
	}

	@Override
	public void refreshPager() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (pagerAdapter != null) {
					pagerAdapter.clearPages();
				}
			}
		});
	}

	public LaunchFragment getLaunchFragment() {
		return launchFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("MainActivity", "onCreate");

		AppInitializer.initialize(getApplicationContext());

		setContentView(R.layout.main_activity);

		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub_main);
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
    			// On round screens this only logs the bottom inset and returns the insets
    			// unchanged.
    			stub.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				    @Override
				    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					    if (insets.isRound()) {
						    FrameLayout container = (FrameLayout) v.findViewById(R.id.round_layout);
						    Log.d("MainActivity", "onApplyWindowInsets mChinSize = "
								    + insets.getSystemWindowInsetBottom() );
					    }

					    return insets;
				    }
			    });
				// A non-null saved state means the fragment manager restored the tagged fragments,
				// so setupUI must replace them rather than add them.
				setupUI(savedInstanceState != null);
			}
		});

		dismissOverlay = (CustomDismissOverlayView) findViewById(R.id.dismiss_overlay);
		gestureHandler = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public void onLongPress(MotionEvent event) {
				dismissOverlay.show();
			}
		});

		restarting = false;

		// Runs last, after the gesture handler and dismiss overlay exist.
		DataController.getInstance().attachActivity(this);
	}

	@Override
	protected void onDestroy() {
		Log.v("MainActivity", "onDestroy");
		unregisterDataCallbacks();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Log.d("MainActivity", "onRestart");
		super.onRestart();
		// onStart runs right after onRestart in the lifecycle and calls registerAndRefresh as
		// well.
		registerAndRefresh();

		restarting = true;

		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub_main);
		// The layout-inflated listener is replaced so any later inflation rebuilds the UI in
		// replace mode.
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				setupUI(true);
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			pageIndex = savedInstanceState.getInt("page_nb", 0);
		}
	}

	@Override
	protected void onResume() {
		Log.d("MainActivity", "onResume");

		super.onResume();

		if(!restarting) {

			// Returning here skips the ensureLaunchFragment call at the end.
			if (pagerContainer != null && pagerContainer.isShown()) {
				Log.d("MainActivity", "container_pager already shown");
				return;
			}

			if (errorContainer != null && errorContainer.isShown()) {
				errorContainer.setVisibility(View.GONE);
				Log.d("MainActivity", "hide container_error");
			}

			if (launchContainer != null && launchContainer.isShown()) {
				launchContainer.setVisibility(View.GONE);
				if (launchFragment != null) {
					launchFragment.stopAnimation();
				}
				launchContainer.setVisibility(View.GONE);
				Log.d("MainActivity", "hide container_launch_star");
			}

			if (pagerContainer != null) {
				pagerContainer.setVisibility(View.VISIBLE);
			}
		}
		else {
			restarting = false;
		}

		// After a restart, only this step runs, keeping launchFragment bound to this activity.
		ensureLaunchFragment();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if(pager != null) {
			// pager is null until the stub has inflated, so no page is saved before then.
			savedInstanceState.putInt("page_nb", pager.getCurrentItem());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		registerAndRefresh();
	}

	@Override
	protected void onStop() {
		Log.d("MainActivity", "onStop");

		// Resetting the page index and the balance here makes the next start open on the first
		// page and take the launch path in setupUI.
		pageIndex = 0;
		resetPagerState();

		unregisterDataCallbacks();

		super.onStop();
	}

	// Reuses the launch fragment kept by the fragment manager, creating it only when missing
	public void ensureLaunchFragment(){

		if (fragmentManager == null) {
			fragmentManager = getFragmentManager();
		}

		// While a fresh instance is still uncommitted, the lookup is skipped. setupUI then adds
		// that same instance instead of a second new one.
		if (!launchFragmentCreated) {
			launchFragment = (LaunchFragment) fragmentManager.findFragmentByTag("TAG_FRAG_LAUNCH");
			if (launchFragment == null) {
				launchFragmentCreated = true;
				launchFragment = new LaunchFragment();
			}

			// The listener is reset on each lookup, so a fragment restored by the manager reports
			// to this activity instance and not to a destroyed one.
			launchFragment.setListener(this);
		}
	}
}
