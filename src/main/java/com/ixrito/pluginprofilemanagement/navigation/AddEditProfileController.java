/*
 * Screen for entering a profile name. onCreateView inflates the layout, and onViewCreated sets the
 * labels, colors and hint from plugin translations, pre-fills the field from the "name" argument
 * and wires the validate button. On validation, a non-empty typed name is sent at once to the
 * current subscriber as a SUCCEED result carrying "userName". An empty field instead runs
 * GetAllIdProfilesCommand and builds a default name from the number of returned profile ids, then
 * sends it the same way. mUserName is the state shared by both paths, and it is always set before
 * transmitInfo reads it.
 */
package com.ixrito.pluginprofilemanagement.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.R;

import java.util.List;

import k.d_2;
import k.k.g_2;

public class AddEditProfileController extends BaseController {

    /**
     * Assigned in onViewCreated; validatePressed reads it, which is only reachable from the button
     * wired in that same method.
     */
    private EditText mEditText;
    /**
     * Name last chosen for sending: either the typed text or the generated default.
     */
    private String mUserName;

    public AddEditProfileController() {
    }


    /**
     * Builds the command request and passes the result through a callback that derives the default
     * name and emits it through transmitInfo as a side effect, before handing the command result
     * back.
     */
    private d_2<ActionResult> giveAllProfilesId() {
        final CommandRequest request = new CommandRequest(
                ProfileManagementPlugin.getExposedCommand("GetAllIdProfilesCommand"));

        return BasePlugin.getPluginContext().runCommand(request)
                .p(new g_2<ActionResult, d_2<ActionResult>>() {
                    @Override
                    public d_2<ActionResult> call(ActionResult cmdResult) {

                        // Retrieve the profiles returned by the profile management command
                        List<Integer> profilesId = cmdResult.getData().getIntegerArrayList("profiles");
                        // A missing "profiles" list counts as zero profiles, so the default name
                        // then ends in 1.
                        int size = 0;
                        if (null != profilesId) {
                            size = profilesId.size();
                        }

                        // Build the default name from the hint and the next profile number
                        String dftName = ProfileManagementPlugin
                                .getTranslation("CreateProfileFragmentEditTextHint")
                                + " %s";
                        // Worked example: with three ids returned, the name is the translated hint
                        // followed by " 4".
                        mUserName = String.format(dftName, String.valueOf(size + 1));

                        transmitInfo();
                        return d_2.t(cmdResult);
                    }
                });
    }

    private void transmitInfo() {

        final ActionResult result = new ActionResult(
                ActionResult.ActionResultState.SUCCEED);
        result.getData().putString("userName", mUserName);
        // Emits a fresh result on each call, so pressing validate repeatedly sends one result per
        // press.
        getCurrentSubscriber().onNext(result);
    }

    private void validatePressed() {

        // The assignment inside the test stores the text even when it is empty; that empty value
        // is overwritten later by the generated default. Text made only of spaces is not empty for
        // TextUtils.isEmpty, so it is sent as typed.
        if (!TextUtils.isEmpty(mUserName = mEditText.getText().toString())) {
            transmitInfo();
        } else {
            // The name reaches the subscriber from inside the command callback, not through this
            // DefaultObserver.
            giveAllProfilesId().O(new DefaultObserver<ActionResult>());
        }
    }

    @Override
    public String getHeaderTitle() {
        return ProfileManagementPlugin.getTranslation("TitleAddEditProfile");
    }

    /****
     * View
     ****/

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_edit_profile,
                container, false);
        return result;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Retrieve child views
        mEditText = (EditText) rootView
                .findViewById(R.id.create_profile_validate_edittext);
        Button validateBtn = (Button) rootView
                .findViewById(R.id.create_profile_validate);

        // Create profile fragment title
        TextView createProfileFragmentTitle = (TextView) rootView
                .findViewById(R.id.create_profile_fragment_title);
        createProfileFragmentTitle.setText(ProfileManagementPlugin
                .getTranslation("CreateProfileFragmentTitle"));

        // Color.parseColor throws IllegalArgumentException if the configured color string cannot
        // be parsed.
        createProfileFragmentTitle.setTextColor(Color
                .parseColor(ProfileManagementPlugin.getColor("colorGray7")));

        // Create profile fragment subscription title
        TextView createProfileFragmentSubscriptionTitle = (TextView) rootView
                .findViewById(R.id.create_profile_fragment_subscription_title);

        createProfileFragmentSubscriptionTitle
                .setText(ProfileManagementPlugin
                        .getTranslation("CreateProfileFragmentSubscriptionTitle"));

        createProfileFragmentSubscriptionTitle.setTextColor(Color
                .parseColor(ProfileManagementPlugin.getColor("colorGray7")));

        // Create profile fragment subscription description
        TextView createProfileFragmentSubscriptionDescription = (TextView) rootView
                .findViewById(R.id.create_profile_fragment_subscription_description);

        createProfileFragmentSubscriptionDescription
                .setText(ProfileManagementPlugin
                        .getTranslation("CreateProfileFragmentSubscriptionDescription"));

        createProfileFragmentSubscriptionDescription.setTextColor(Color
                .parseColor(ProfileManagementPlugin.getColor("colorGray6")));

        mEditText.setHint(ProfileManagementPlugin
                .getTranslation("CreateProfileFragmentEdittextHint"));

        validateBtn.setText(ProfileManagementPlugin
                .getTranslation("validateButtonLabel"));

        // Validate the entered name on click
        validateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                validatePressed();
            }
        });

        // If possible, apply given name to fragment
        String name = getArguments().getString("name");
        // Only a non-null argument pre-fills the field; validating an unchanged pre-filled field
        // sends that name.
        if (null != name) {
            mEditText.setText(name);
        }
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public boolean showTabbar() {
        return true;
    }

}
