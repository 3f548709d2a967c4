/*
 * Spins a star while the phone is asked for the data and tells its listener after
 * LAUNCH_TIMEOUT_MILLIS. Both run only between onStart and onStop, and the host can end them
 * sooner with stopAnimation.
 */
package com.ixrito.cdn.mc.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.cdn.activity.banquekolb.R;

/**
 * Launch screen: a turning star while the phone is asked for the data; past the timeout its
 * listener is told.
 */
public class LaunchFragment extends Fragment {

	public static final long LAUNCH_TIMEOUT_MILLIS = 20000;

	public interface LaunchFragmentListener {
		void onLaunchTimeout();
	}

	/**
	 * Bound to the main looper, so onLaunchTimeout always runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLaunchTimeout();
			}
		}
	};
	private LaunchFragmentListener listener;
	private ObjectAnimator animation;

	public void setListener(LaunchFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.watch_fragment_launch, container, false);
		animation = ObjectAnimator.ofFloat(view.findViewById(R.id.watch_launch_star), View.ROTATION, 0f, 360f);
		// Each turn takes 1500 ms and repeats until cancelled.
		animation.setDuration(1500);
		animation.setRepeatCount(ValueAnimator.INFINITE);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		animation.start();
		// Each start posts a new full 20 s wait. onStop removes it, so after a stop and restart
		// the timeout counts again from zero.
		handler.postDelayed(timeout, LAUNCH_TIMEOUT_MILLIS);
	}

	@Override
	public void onStop() {
		stopAnimation();
		super.onStop();
	}

	/**
	 * Public so the host can stop the timeout once the data has come in. The null check covers a
	 * call made before onCreateView has built the animation.
	 */
	public void stopAnimation() {
		handler.removeCallbacks(timeout);
		if (animation != null) {
			animation.cancel();
		}
	}
}
