/*
 * Shows the user's profiles in a two-column grid and handles the adapter's add, delete and
 * profile-click callbacks. On each resume, one of two paths runs. In the first, it runs the
 * current-profile exit command and then reloads every profile id. Each id is checked for a
 * confirmed flag: unconfirmed profiles are deleted, and confirmed ones get their names fetched
 * into mProfiles. In the second, used when autoSelectProfile is set, it hides the screen and
 * switches straight to the current profile. mProfiles is created in onViewCreated and handed to
 * the adapter, and each load refreshes the adapter on the main thread, so onViewCreated must run
 * before any load. A touch listener leaves edit mode on a tap that moves at most 5 dp.
 */
package com.ixrito.pluginprofilemanagement.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.ProfileWrapper;
import com.ixrito.pluginprofilemanagement.R;
import com.ixrito.pluginprofilemanagement.helpers.ProfileHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment use to list profiles
 * Navigation param
 * - fromLogout
 * - civilite
 */

public class ListProfilesCDNController extends BaseController implements ProfilesCDNAdapter.LikesAdapterListener {

    /**
     * Key for the profile id in the remove command, stored there as an int; switchTo instead puts
     * the id under a literal key as a String.
     */
    private static final String PROFILE_ID = "profileId";

    private ProfilesCDNAdapter mAdapter;
    private View mRootLinearLayout;
    private AppCompatTextView mTitleTextView;
    private ConstraintLayout logoutView;

    /**
     * Stays null until onViewCreated, so every method that clears, adds to or measures this list
     * needs the view to exist first.
     */
    private List<ProfileWrapper> mProfiles = null;

    /**
     * Holds only the out-of-box profiles subscription added in onResume, which onPause cancels;
     * the other streams started here are not added to it and keep running.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * A profile that is not enrolled gets a delete confirmation with confirm and cancel buttons;
     * an enrolled one gets another message with only an ok button, since the cancel title is null.
     * handlePopupClicks turns the pressed button into an action.
     */
    private void displayPopup(final ProfileWrapper profile, final boolean profileEnroled) {

        String popupTitle = !profileEnroled ?  ProfileManagementPlugin.getTranslation("DeleteProfileConfirmationCDN") : ProfileManagementPlugin.getTranslation("DeleteEnroledProfileConfirmationCDN");
        String buttonConfirmTitle = !profileEnroled ? getString(R.string.confirm) : getString(R.string.ok);
        String buttonCancelTitle = !profileEnroled ? getString(R.string.cancel) : null;

        BasePlugin.getPluginContext()
                .displayThemedPopup("",
                        popupTitle,
                        buttonConfirmTitle,
                        buttonCancelTitle)
                .flatMap(handlePopupClicks(profile, profileEnroled))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<ActionResult>());

    }

    /**
     * Runs on the thread that calls it and blocks once per id, because the confirmed flag is read
     * with toBlocking. Any state other than SUCCEED counts as unconfirmed. Boolean.parseBoolean
     * gives false for null or anything but "true" in any case. Example: ids [3, 7], where 3
     * answers "true" and 7 fails, means 7 is deleted and only 3 gets its name loaded.
     */
    private Observable<ActionResult> filterProfiles(List<Integer> profiles) {

        List<Integer> unconfirmedProfiles = new ArrayList<>();
        List<Integer> confirmedProfiles = new ArrayList<>();

        for (Integer id : profiles) {
            CommandRequest command = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("GetUserPreferencesCommand"));
            command.getParameters().putString("store", String.valueOf(id));
            command.getParameters().putString("key", "isConfirmedProfile");

            // first() throws if the command ends empty or with an error, which aborts the whole
            // reload rather than skipping that id.
            ActionResult actionResult = BasePlugin.getPluginContext().runCommand(command).toBlocking().first();

            switch (actionResult.getState()){
                case SUCCEED:
                    if (Boolean.parseBoolean(actionResult.getData().getString("isConfirmedProfile"))) {
                        confirmedProfiles.add(id);
                    } else {
                        unconfirmedProfiles.add(id);
                    }
                    break;
                default:
                    unconfirmedProfiles.add(id);
                    break;
            }
        }

        // Deletions and name lookups run side by side. Only after both finish does the civility
        // pass and adapter refresh run on the main thread. With no ids, both streams complete at
        // once and only the refresh happens.
        return Observable.merge(removeUnconfirmedProfiles(unconfirmedProfiles),
                retrieveAllProfileName(confirmedProfiles))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        mProfiles = ProfileHelper.checkForProfilesCivilite(mProfiles);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Asks for every profile id, empties mProfiles and hands the ids to filterProfiles, so each
     * call rebuilds the list from scratch.
     */
    private Observable<ActionResult> giveAllProfilesId() {
        CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetAllIdProfilesCommand"));

        return BasePlugin.getPluginContext().runCommand(commandRequest)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {

                        // The clear is scheduled on the main thread, like the adds in
                        // retrieveAllProfileName and the adapter refresh, so the list is only
                        // changed from the UI thread.
                        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                            @Override
                            public void call() {
                                mProfiles.clear();
                            }
                        });

                        ArrayList<Integer> profiles = actionResult.getData().getIntegerArrayList("profiles");

                        // A result without a "profiles" list is treated as no profiles, which
                        // leaves the grid empty after the refresh.
                        if (null == profiles){
                            profiles = new ArrayList<>();
                        }

                        return filterProfiles(profiles);
                    }
                });

    }

    /**
     * Reads the "ProfileName" preference from the store named by the profile id in String form.
     */
    private Observable<ActionResult> giveProfileName(Integer profileId) {
        CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesGet"));
        commandRequest.getParameters().putString("store", String.valueOf(profileId));
        commandRequest.getParameters().putString("key", "ProfileName");

        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

    /**
     * Leaves the screen by simulating a click on the "cdnNewDashboard" menu item, not by a
     * navigation request.
     */
    private void goToDashboard() {
        BasePlugin
                .getPluginContext()
                .simulateClickOnMenuItem("cdnNewDashboard");
    }

    /**
     * Button index 0 is the first button, confirm or ok. Only a SUCCEED result with index 0 on a
     * profile that is not enrolled deletes it. Every other case, such as cancel or ok on an
     * enrolled profile, yields a plain SUCCEED result, so closing the popup changes nothing.
     */
    private Func1<ActionResult, Observable<ActionResult>> handlePopupClicks(final ProfileWrapper profileWrapper, final boolean isEnroledProfile) {
        return new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {
                int index = actionResult.getData().getInt("buttonIndex");

                //if its not OK profile then it's CANCEL profile
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED && index == 0) {
                    return !isEnroledProfile ? removeProfile(profileWrapper) : Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                } else {
                    return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                }
            }
        };
    }

    /**
     * Sent after the main menu has been refreshed; it emits SUCCEED so the click chain goes on to
     * mark the profile as selected.
     */
    private Func1<ActionResult, Observable<ActionResult>> onFinalizeMenuLoading() {
        return new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {
                //ON_CUSTOM_EVENT pour rafraichir à chaque fois qu'on swap
                Event event = EventType.ON_CUSTOM_EVENT.getEvent().withInfo("update_menu", "true");
                BasePlugin.getPluginContext().sendEvent(event);
                return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
            }
        };
    }

    /**
     * Bare removal by id with no tagging or reload; the ProfileWrapper overload at the end adds
     * those.
     */
    private Observable<ActionResult> removeProfile(final int profileId) {
        CommandRequest removeProfileCR = new CommandRequest(ProfileManagementPlugin.getExposedCommand("RemoveProfilesCommand"));
        removeProfileCR.getParameters().putInt(PROFILE_ID, profileId);

        return BasePlugin.getPluginContext().runCommand(removeProfileCR);
    }

    /**
     * Deletes every id concurrently through flatMap; an empty list completes at once.
     */
    private Observable<ActionResult> removeUnconfirmedProfiles(List<Integer> profiles) {
        return Observable.from(profiles)
                .flatMap(new Func1<Integer, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(Integer id) {
                        return removeProfile(id);
                    }
                });
    }

    /**
     * Each confirmed id gets a wrapper appended on the main thread once its name arrives. The grid
     * order therefore follows the order in which the lookups answer, not the order of the ids.
     */
    private Observable<ActionResult> retrieveAllProfileName(List<Integer> profiles) {

        return Observable.from(profiles)
                .flatMap(new Func1<Integer, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(final Integer profileId) {
                        return giveProfileName(profileId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(new Func1<ActionResult, ActionResult>() {
                                    @Override
                                    public ActionResult call(ActionResult actionResult) {
                                        mProfiles.add(new ProfileWrapper(
                                                profileId,
                                                actionResult.getData().getString("ProfileName")));

                                        return actionResult;
                                    }
                                });

                    }
                });
    }

    /**
     * Wrapping the send in an Observable delays it until subscription, then emits SUCCEED for
     * callers that chain on it.
     */
    private Observable<ActionResult> sendEventType(EventType eventType) {
        return Observable.just(eventType)
                .flatMap(new Func1<EventType, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(EventType eventType) {
                        BasePlugin.getPluginContext().sendEvent(eventType.getEvent());
                        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                    }
                });
    }

    /**
     * Marks that a selected profile exists and then announces ON_ENTER_PROFILE; both switch paths
     * call this only after the switch has succeeded.
     */
    private void setSelectProfile() {
        setSelectedProfileExist();
        sendEventType(EventType.ON_ENTER_PROFILE).subscribe(new DefaultObserver<ActionResult>());
    }

    private void setSelectedProfileExist() {
        BasePlugin.getPluginContext().setSharedGlobalVariable("isSelectedProfileExist", true);
    }

    /**
     * Switches without saving cookies; the id travels as a String here, unlike in removeProfile.
     */
    private Observable<ActionResult> switchTo(int profileId) {
        CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getExposedCommand("SwitchProfilesCommand"));
        commandRequest.getParameters().putString("profileId", String.valueOf(profileId));
        commandRequest.getParameters().putBoolean("saveCookies", false);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

    /**
     * Fire-and-forget analytics tag; its result is neither awaited nor checked.
     */
    private void tagEvent(String tagId) {
        CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("TagLogEventCommand"));

        commandRequest.getParameters().putString("identifier", tagId);

        BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new DefaultObserver<ActionResult>());
    }

    private Observable<ActionResult> callCurrentExitCommand() {

        CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileExitCommand"));
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

    /**
     * Sets the selected-profile flag before opening the name screen in add mode, marked as opened
     * from this list.
     */
    @Override
    public void onAddUserClicked() {
        tagEvent("AJOUT_PROFIL");
        setSelectedProfileExist();

        NavigationRequest navigationRequest = new NavigationRequest(ProfileManagementPlugin.getExposedNavigation("ProfileCDNNameController"));
        navigationRequest
                .getParameters()
                .putString("mode", "add");
        navigationRequest
                .getParameters()
                .putBoolean("isFromProfilesList", true);

        BasePlugin.getPluginContext()
                .navigateTo(navigationRequest)
                .subscribe(new DefaultObserver<ActionResult>());
    }

    /**
     * In edit mode a back press only leaves edit mode and reports success, so the screen stays;
     * otherwise the base controller handles it.
     */
    @Override
    public Observable<ActionResult> onBackPressed() {
        if (mAdapter != null && mAdapter.isInEditMod()){
            mAdapter.setEditMode(false);
            return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
        }else {
            return super.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cdn_list_profiles, container, false);
    }

    /**
     * This screen hides the toolbar, menu button and tab bar and has no header title.
     */
    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public boolean isMenuButtonEnabled() {
        return false;
    }

    @Override
    public boolean showTabbar() {
        return false;
    }

    @Override
    public String getHeaderTitle() {
        return null;
    }

    /**
     * Blocks the calling thread until the enrolment check emits, because the popup text depends on
     * it.
     */
    @Override
    public void onDeleteProfileClicked(final ProfileWrapper profileWrapper) {

        final boolean profileEnroled = ProfileHelper.isProfileEnroled(profileWrapper.getId()).toBlocking().first();
        displayPopup(profileWrapper, profileEnroled);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (compositeSubscription.hasSubscriptions()) {
            compositeSubscription.clear();
        }
    }

    /**
     * The chain runs switch, then main menu refresh, then the update_menu event, then selection on
     * the main thread. A failure at any step skips the selection and is only logged.
     */
    @Override
    public void onProfileClicked(ProfileWrapper profile) {
        switchTo(profile.getId())
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        CdnLog.d("ListProfilesController", "refreshMainMenu on profile switch");
                        return BasePlugin.getPluginContext().refreshMainMenu();
                    }
                })
                .flatMap(onFinalizeMenuLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ActionResult>() {
                    @Override
                    public void call(ActionResult actionResult) {
                        setSelectProfile();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CdnLog.d("ListProfilesController", throwable.getMessage(), throwable);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // True only when a request exists, has the key and the key is true; a missing key falls to
        // the normal list path.
        boolean isAutoSelectProfile = getRequest() != null && getRequest().getParameters().containsKey("autoSelectProfile") && getRequest().getParameters().getBoolean("autoSelectProfile");
        if (!isAutoSelectProfile) {
            mRootLinearLayout.setVisibility(View.VISIBLE);
            // concat subscribes in order, so the profile ids are loaded only after the exit
            // command has completed.
            Observable.concat(callCurrentExitCommand(),
                    giveAllProfilesId()).subscribe(new DefaultObserver<ActionResult>());
        } else {
            mRootLinearLayout.setVisibility(View.GONE);
            // The auto path shows nothing, does not refresh the main menu and marks the selection
            // after the switch result arrives.
            switchTo(ProfileHelper.getCurrentProfileId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<ActionResult>() {
                @Override
                public void call(ActionResult actionResult) {
                    setSelectProfile();
                }
            }).subscribe(new DefaultObserver<ActionResult>());
        }


        // Runs on every resume in both paths and is kept so onPause can stop it updating the
        // adapter.
        compositeSubscription.add(ProfileHelper.getOOBProfiles()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getProfilesObserver));
    }

    /**
     * Each emission updates the transaction counts and civility of the current list and redraws
     * the grid; errors are only logged. The same instance is subscribed again on each resume.
     */
    private Observer<ActionResult> getProfilesObserver = new Observer<ActionResult>() {

        @Override
        public void onCompleted() {
            // do nothing
        }

        @Override
        public void onError(Throwable e) {
            CdnLog.d("ListProfilesCDN", e.getMessage(), e);
        }

        @Override
        public void onNext(ActionResult actionResult) {
            mProfiles = ProfileHelper.checkForProfilesTransactionsCount(actionResult, mProfiles);
            mProfiles = ProfileHelper.checkForProfilesCivilite(mProfiles);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootLinearLayout = view.findViewById(R.id.rootView);

        mRootLinearLayout.setBackgroundColor(Color.WHITE);
        logoutView = view.findViewById(R.id.logout_view);
        logoutView.setVisibility(View.GONE);
        if (getRequest() != null && getRequest().getParameters() != null) {
            Bundle parameters = getRequest().getParameters();

            // Any non-empty "fromLogout" value counts as coming from logout; a missing or empty
            // value does not.
            Boolean isFromLogout = !parameters.getString("fromLogout", "").isEmpty();

            if (isFromLogout) {
                logoutView.setVisibility(View.VISIBLE);
                String civilite = parameters.getString("civilite", "");
                // "1" picks the multiprofile message and any other non-empty value picks the other
                // message; an empty value keeps the text from the layout.
                if (!civilite.isEmpty()) {
                    if (!civilite.equals("1"))
                        ((AppCompatTextView) view.findViewById(R.id.logout_textview)).setText(getResources().getString(R.string.message_deco_success_woman));
                    else
                        ((AppCompatTextView) view.findViewById(R.id.logout_textview)).setText(getResources().getString(R.string.message_deco_success_multiprofil));
                }
            }
        }

        // Two columns. Items whose view type is 2 span both columns and all others take one, so a
        // type-2 item at position 0 fills the whole first row.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = mAdapter.getItemViewType(position);

                return viewType != 2 ? 1 : 2;
            }
        });

        // The list is created fresh each time the view is built and is the one the adapter
        // receives.
        mProfiles = new ArrayList<>();
        mAdapter = new ProfilesCDNAdapter(mProfiles);
        mAdapter.setListener(this);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.fragmentCDNListProfilesRecyclerView);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(mAdapter);

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            // The down position survives between events in this single listener, which both the
            // list and the root view share.
            float downEventX = 0.0f;
            float downEventY = 0.0f;

            int maxMoveDistance = 5;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                //if adapter is not in edit mode, no need to check movments, all touch are consumed.
                if (!mAdapter.isInEditMod()){
                    return  true;
                }

                // Only the root view consumes edit-mode events here, while the recycler view
                // passes them on to its own handling.
                Boolean isTapOnRootView =  view == mRootLinearLayout;

                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        downEventX = motionEvent.getX();
                        downEventY = motionEvent.getY();

                        break;
                    case MotionEvent.ACTION_UP:

                        float currentUpX = motionEvent.getX();
                        float currentUpY = motionEvent.getY();

                        float deltaX = downEventX - currentUpX;
                        float deltaY = downEventY - currentUpY;

                        // Example: a move of 6 px by 8 px gives 10 px; at density 2 that is 5 dp,
                        // which still counts as a tap, while 12 px would be 6 dp and would not.
                        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                        //Calculate pressed distance and convert it to dp using screen density.
                        double pixelsOfPressedDistance  = distance/getResources().getDisplayMetrics().density;

                        boolean isRealTap = !(pixelsOfPressedDistance > maxMoveDistance);

                        // A real tap on the list or the background leaves edit mode; a drag such
                        // as a scroll keeps it.
                        if (isRealTap){
                            mAdapter.setEditMode(false);
                        }

                        break;
                }

                return isTapOnRootView;
            }
        };

        rv.setOnTouchListener(onTouchListener);
        mRootLinearLayout.setOnTouchListener(onTouchListener);
    }

    /**
     * Does nothing until onViewCreated has set logoutView.
     */
    public void setLogoutViewVisibility(int visibility) {
        if (logoutView != null) {
            logoutView.setVisibility(visibility);
        }
    }

    /**
     * Tags the deletion, removes the profile and, once that completes, reloads the list. If the
     * reload ends with no profiles left, it runs the profiles check, clears the selected-profile
     * flag, turns off multi-profile and goes to the dashboard.
     */
    private Observable<ActionResult> removeProfile(final ProfileWrapper profileWrapper) {
        this.tagEvent("SUPPRESSION_PROFIL_VALIDER");

        return removeProfile(profileWrapper.getId())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // The size is checked only after the reload completes, once the list has
                        // been rebuilt; this subscription is not held by compositeSubscription.
                        giveAllProfilesId().subscribe(new DefaultObserver<ActionResult>() {
                            @Override
                            public void onCompleted() {
                                if (mProfiles.size() == 0) {
                                    ProfileHelper
                                            .profilesCheck()
                                            .doOnCompleted(new Action0() {
                                                @Override
                                                public void call() {
                                                    BasePlugin.getPluginContext().setSharedGlobalVariable("isSelectedProfileExist", null);
                                                    BasePlugin.getPluginContext().setSharedGlobalVariable("isMultiProfile", false);
                                                    goToDashboard();
                                                }
                                            }).subscribe(new DefaultObserver<ActionResult>());
                                }
                            }
                        });
                    }
                });
    }

}
