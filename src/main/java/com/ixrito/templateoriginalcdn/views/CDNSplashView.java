/*
 * Shows a splash layout that plays a frame animation, waits a fixed pause and then tells an
 * observer it has finished. Only the constructor that takes a layout id does any work. In that
 * case initView inflates the layout, loads the animation, and subscribes the weakly held observer
 * to splashObservable on the main thread. When the frames have run their total time, DELAY_MILLIS
 * more pass before the observer gets onCompleted.
 */
package com.ixrito.templateoriginalcdn.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;
import com.ixrito.templateoriginalcdn.R;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CDNSplashView extends FrameLayout {
    /**
     * Extra wait after the last frame. With ten frames of 100 ms each, the observer completes
     * about 1000 + 2500 = 3500 ms after start.
     */
    public static final int DELAY_MILLIS = 2500;
    /**
     * -1 means no layout. The constructors without a layout id leave it at -1, so initView does
     * nothing for them.
     */
    private int mLayoutId = -1;

    private AnimationDrawable cdnAnimation;

    private ImageView rocketImage;
    private Handler handler;

    /**
     * Emits no ActionResult item, only onCompleted. The body reads handler, cdnAnimation and
     * rocketImage, so initView assigns all three before subscribing; if cdnAnimation is null,
     * nothing is started.
     */
    private Observable<ActionResult> splashObservable = Observable.create(new Observable.OnSubscribe<ActionResult>() {
        @Override
        public void call(final Subscriber<? super ActionResult> subscriber) {

            if (null != cdnAnimation) {
                // The copy is used only for timing: its start posts onAnimationFinish after the
                // sum of the frame durations, while the original drawable is the one shown in
                // rocketImage.
                CustomAnimationDrawableNew cdnAnimationDrawableNew = new CustomAnimationDrawableNew(cdnAnimation) {
                    @Override
                    void onAnimationFinish() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                subscriber.onCompleted();
                                subscriber.unsubscribe();
                                cdnAnimation = null;
                                rocketImage.setImageResource(0);
                            }
                        }, DELAY_MILLIS);
                    }
                };
                cdnAnimation.start();
                cdnAnimationDrawableNew.start();
            }
        }
    }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());

    private WeakReference<Observer<ActionResult>> observableWeakReference;

    public CDNSplashView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CDNSplashView(@NonNull Context context, int layoutId, Observer<ActionResult> observable) {
        super(context);
        observableWeakReference = new WeakReference<>(observable);
        mLayoutId = layoutId;
        initView(context);
    }

    public CDNSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CDNSplashView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context mContext) {
        View view;
        if (mLayoutId != -1) {
            handler = new Handler();
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setLayoutParams(layoutParams);
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // With a null root the attach flag has no effect, so layout params are set on the view
            // explicitly and it is added by hand.
            view = layoutInflater.inflate(mLayoutId, null, true);
            view.setLayoutParams(getLayoutParams());
            addView(view);

            // The subtitle is hidden only when the "environment" configuration equals PRO_PRI. A
            // null value counts as not equal.
            view.findViewById(R.id.enterprise_splash_subtitle).setVisibility(isPripro() ? View.GONE : View.VISIBLE);

            rocketImage = view.findViewById(R.id.animationImageView);
            try {
                rocketImage.setImageResource(R.drawable.splash_animation);
            } catch (Exception e) {
                CdnLog.d(CDNSplashView.class.getSimpleName(), "Animation not performed due to " + e.getClass().getSimpleName());
            }
            // If loading the resource failed and no drawable is set, this is null and the
            // subscription starts no animation.
            cdnAnimation = (AnimationDrawable) rocketImage.getDrawable();
            splashObservable.subscribe(observableWeakReference.get());
        }
    }

    private boolean isPripro() {

        return "PRO_PRI".equals(OriginalCDNTemplate.getConfiguration("environment"));
    }
}
