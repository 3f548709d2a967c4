/*
 * Handles the add-profile screen, which holds a name field and a validate button. A click on
 * validate hides the keyboard and passes the trimmed text to addProfile. addProfile is one Rx
 * chain: it counts the existing profile ids, runs the add command, and only when that succeeds
 * switches to the new profile and refreshes the main menu. validatePressed takes the chain's
 * results on the main thread and sends the enter-profile event for a result whose state is
 * SUCCEED. mNameEditText is only set in onViewCreated, so validate relies on the view having been
 * built.
 */
package com.ixrito.pluginprofilemanagement.navigation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.R;
import com.ixrito.pluginprofilemanagement.helpers.ProfileHelper;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Screen naming a new profile, opened from the profiles list (navigation params: mode "add",
 * isFromProfilesList). On validation the profile is added and switched to, then entered like a
 * profile picked in the list. An empty name gives "Profil n".
 */
public class ProfileCDNNameController extends BaseController {

    /**
     * Assigned in onViewCreated and read only when validate is pressed.
     */
    private EditText mNameEditText;

    /**
     * The chain emits either the add command's failing result, passed on untouched, or the main
     * menu refresh's result; the switch result never reaches the caller.
     */
    private Observable<ActionResult> addProfile(final String typedName) {
        CommandRequest allIdsRequest = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetAllIdProfilesCommand"));
        return BasePlugin.getPluginContext().runCommand(allIdsRequest)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        // A null list counts as zero profiles.
                        List<Integer> profiles = actionResult.getData().getIntegerArrayList("profiles");
                        // The count feeds the default name: with three existing profiles the
                        // format argument is 4, and with none it is 1.
                        int count = profiles == null ? 0 : profiles.size();
                        CommandRequest addRequest = new CommandRequest(ProfileManagementPlugin.getExposedCommand("AddProfilesCommand"));
                        // validatePressed trims before calling, so a name of only spaces also gets
                        // the default name.
                        addRequest.getParameters().putString("ProfileName", TextUtils.isEmpty(typedName)
                                ? getString(R.string.profiles_default_name, count + 1) : typedName);
                        return BasePlugin.getPluginContext().runCommand(addRequest);
                    }
                })
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        // A failed add skips the switch and the refresh, and validatePressed sees
                        // the non-SUCCEED state and sends no event.
                        if (actionResult.getState() != ActionResult.ActionResultState.SUCCEED) {
                            return Observable.just(actionResult);
                        }
                        // The new profile's id comes from the add command's result data under
                        // "profileId".
                        return ProfileHelper.giveSwitchTo(actionResult.getData().getInt("profileId"))
                                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                                    @Override
                                    public Observable<ActionResult> call(ActionResult switched) {
                                        // The switch result is ignored, so this runs whatever
                                        // state the switch returned.
                                        return BasePlugin.getPluginContext().refreshMainMenu();
                                    }
                                });
                    }
                });
    }

    private void validatePressed() {
        // Hides the keyboard before the request starts.
        hideKeyboard(getActivity());
        addProfile(mNameEditText.getText().toString().trim())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ActionResult>() {
                    @Override
                    public void call(ActionResult actionResult) {
                        // After a successful add, the state checked here is the main menu
                        // refresh's state, so a failed refresh sends no enter-profile event.
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            BasePlugin.getPluginContext().sendEvent(EventType.ON_ENTER_PROFILE.getEvent());
                        }
                    }
                })
                .subscribe(new DefaultObserver<ActionResult>());
    }

    @Override
    public String getHeaderTitle() {
        return getString(R.string.profiles_add);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cdn_profile_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the click listener can call validatePressed.
        mNameEditText = view.findViewById(R.id.profile_name_edittext);
        view.findViewById(R.id.profile_name_validate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePressed();
            }
        });
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public boolean showTabbar() {
        return false;
    }
}
