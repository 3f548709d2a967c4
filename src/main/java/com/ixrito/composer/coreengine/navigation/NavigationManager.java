package com.ixrito.composer.coreengine.navigation;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.InvalidNavigationRequestParametersException;
import com.ixrito.composer.coreapi.navigation.NavigationDelegate;
import com.ixrito.composer.coreapi.navigation.NavigationException;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;

/**
 * Opens screens by name: the plug-ins' navigation intents map each exposed name to its controller
 * class. A navigation builds the controller, hands it to the navigation delegate (the template's
 * main controller) and keeps it on the stack behind getTopController; the back names pop that
 * stack. The returned observable emits what the controller reports (LOADED once it is attached).
 */
public final class NavigationManager {

    /**
     * Not final: reset swaps it, so a reference kept from getInstance before a reset still points
     * at the old manager and its stack.
     */
    private static NavigationManager sInstance = new NavigationManager();

    /**
     * A later registration under the same name replaces the earlier class.
     */
    private final Map<String, Class<?>> mNavigations = new ConcurrentHashMap<>();
    /**
     * The last element is the top screen. Every access holds the list's own lock.
     */
    private final List<BaseController> mStack = new ArrayList<>();
    private NavigationDelegate mDelegate;

    private NavigationManager() {
    }

    public static NavigationManager getInstance() {
        return sInstance;
    }

    /**
     * A new engine context starts from an empty manager.
     */
    public static void reset() {
        sInstance = new NavigationManager();
    }

    public void register(ActionIntent intent) {
        mNavigations.put(intent.getName().getName(), intent.getObjectClass());
    }

    public void setNavigationDelegate(NavigationDelegate navigationDelegate) {
        mDelegate = navigationDelegate;
    }

    /**
     * Forgets the screens of a main controller that is gone.
     */
    public void clearStack() {
        synchronized (mStack) {
            mStack.clear();
        }
    }

    public BaseController getTopController() {
        synchronized (mStack) {
            return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        }
    }

    public boolean canNavigateTo(NavigationRequest request) {
        // Back names are always accepted, even on an empty stack. Other names need a registered
        // screen. The delegate is not checked here.
        return request != null && (isBack(request) || mNavigations.containsKey(request.getName()));
    }

    public Observable<ActionResult> navigateTo(NavigationRequest request) {
        return navigate(request, false, false);
    }

    /**
     * Opens the screen above the current one, which stays below it.
     */
    public Observable<ActionResult> navigateToWithStack(NavigationRequest request) {
        return navigate(request, true, false);
    }

    /**
     * Opens the screen in place of the current one, leaving no way back to it (a tab switch).
     */
    public Observable<ActionResult> navigateToWithNoHistory(NavigationRequest request) {
        return navigate(request, false, true);
    }

    private static boolean isBack(NavigationRequest request) {
        return request.isBackUrl() || request.isBackAndPopUrl() || request.isBackAndPopOnlyUrl();
    }

    private Observable<ActionResult> navigate(final NavigationRequest request, final boolean withStack, final boolean noHistory) {
        // Nothing happens until subscription, and each subscription builds and shows a new
        // controller.
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final Subscriber<? super ActionResult> subscriber) {
                // Off the main thread the navigation is posted, so results arrive later on the
                // main thread. On it, they arrive inside subscribe.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (request == null) {
                                subscriber.onError(new NavigationException("No navigation request"));
                            } else if (isBack(request)) {
                                back(request, subscriber);
                            } else {
                                show(request, withStack, noHistory, subscriber);
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                });
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    @SuppressWarnings("unchecked")
    private void show(NavigationRequest request, boolean withStack, boolean noHistory,
                      Subscriber<? super ActionResult> subscriber) throws ReflectiveOperationException {
        Class<?> controllerClass = mNavigations.get(request.getName());
        if (controllerClass == null) {
            subscriber.onError(new NavigationException("No screen is registered under " + request.getName()));
            return;
        }
        if (mDelegate == null) {
            subscriber.onError(new NavigationException("No main controller to show " + request.getName()));
            return;
        }
        // The screen class needs a no-argument constructor.
        BaseController controller = (BaseController) controllerClass.getDeclaredConstructor().newInstance();
        controller.setRequest(request);
        // the screens read their request's parameters as their arguments
        controller.setArguments(request.getParameters());
        // This is checked before the stack is touched, so a rejected request leaves the stack as
        // it was.
        if (!controller.checkParameters()) {
            subscriber.onError(new InvalidNavigationRequestParametersException("Invalid parameters for screen " + request.getName()));
            return;
        }
        // A refusal by the delegate is a CANCELED result, not an error, and the stack is
        // unchanged.
        if (!mDelegate.canProcessNavigation(controller)) {
            subscriber.onNext(new ActionResult(ActionResult.ActionResultState.CANCELED));
            subscriber.onCompleted();
            return;
        }
        // This is read before the push, so it is the screen being left, or null on an empty stack.
        BaseController from = getTopController();
        controller.setCurrentSubscriber((Subscriber<ActionResult>) subscriber);
        // Lets the new screen report to the subscriber of the screen that opened it.
        controller.setCallingSubscriber(from != null ? from.getCurrentSubscriber() : null);

        NavigationRequest.NavigationType type = request.getNavigationType();
        boolean replaced = false;
        synchronized (mStack) {
            // The new controller becomes the only entry.
            if (type == NavigationRequest.NavigationType.ROOT) {
                mStack.clear();
            } else if (!mStack.isEmpty() && !withStack
                    && (noHistory || type == NavigationRequest.NavigationType.INNER_PAGE)) {
                // A screen without history or an inner page takes the place of the current screen.
                mStack.remove(mStack.size() - 1);
                // Makes the delegate keep no back entry for the screen that was replaced either.
                replaced = true;
            }
            mStack.add(controller);
        }
        // The delegate's flags: secure, detail (above the current screen), flexible tabs (a pop back
        // to a web page's own tabs that shows no new screen: not an inner page), full screen, root,
        // and "rights" (no back stack entry).
        mDelegate.processFragmentNavigation(from, controller, animationOf(type),
                false,
                withStack,
                false,
                false,
                type == NavigationRequest.NavigationType.ROOT,
                noHistory || replaced);
    }

    /**
     * Only LEVEL and SCREEN animate. ROOT, INNER_PAGE and any other type show without animation.
     */
    private static NavigationDelegate.Animation animationOf(NavigationRequest.NavigationType type) {
        switch (type) {
            case LEVEL:
                return NavigationDelegate.Animation.LEVEL_ENTER;
            case SCREEN:
                return NavigationDelegate.Animation.ENTER;
            default:
                return NavigationDelegate.Animation.NONE;
        }
    }

    /**
     * Back pops the current screen (back to root pops all but the first); at the first screen,
     * a plain back leaves the main controller.
     */
    private void back(NavigationRequest request, Subscriber<? super ActionResult> subscriber) {
        // This count is the number of fragment back entries to pop below.
        int popped = 0;
        synchronized (mStack) {
            // The first screen is never popped. With 3 screens, back to root pops 2 and a plain
            // back pops 1. With 1 screen or an empty stack, keep is at most 1, so nothing is
            // popped.
            int keep = request.getNavigationType() == NavigationRequest.NavigationType.ROOT ? 1 : mStack.size() - 1;
            while (mStack.size() > Math.max(keep, 1)) {
                mStack.remove(mStack.size() - 1);
                popped++;
            }
        }
        // Fragments are popped only when the delegate is a FragmentActivity. Otherwise only this
        // stack shrinks.
        FragmentManager fragmentManager = mDelegate instanceof FragmentActivity
                ? ((FragmentActivity) mDelegate).getSupportFragmentManager() : null;
        if (popped > 0) {
            // One popBackStack per controller removed, so the fragment back stack stays in step
            // with this stack.
            for (int i = 0; i < popped && fragmentManager != null; i++) {
                fragmentManager.popBackStack();
            }
            subscriber.onNext(new ActionResult(ActionResult.ActionResultState.SUCCEED));
        } else if (request.isBackUrl() && mDelegate != null) {
            mDelegate.processFragmentNavigationBack();
            subscriber.onNext(new ActionResult(ActionResult.ActionResultState.SUCCEED));
        } else {
            subscriber.onNext(new ActionResult(ActionResult.ActionResultState.CANCELED));
        }
        subscriber.onCompleted();
    }
}
