/*
 * Shows the profile list screen and routes its actions to plugin commands. onViewCreated builds a
 * shared id-to-name map and hands it to a ProfileArrayAdapter. It then loads every profile id,
 * fetches each name from a preferences store, and loads the current profile id so that profile can
 * be marked. Create and edit go through the AddEditProfileController navigation and end in
 * AddProfilesCommand. A row tap switches profile and returns to root, while delete, single or from
 * a multi-selection, runs RemoveProfilesCommand and then reloads ids, names and the current
 * marker. Every callback writes into mProfilesIds and pushes it back to the adapter, so
 * onViewCreated must run before any of these paths.
 */
package com.ixrito.pluginprofilemanagement.navigation;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ListProfilesController extends BaseController implements
		HCMultiChoiceModeListener.ActionHost, ProfileArrayAdapter.OnActionButtonsListener {

	/**
	 * Key used both for command parameters and for reading the id back from result data.
	 */
	private static final String PROFILE_ID="profileId";
	/**
	 * Marks a profile that does not exist yet, so no id parameter is sent and the add command
	 * creates a new one.
	 */
	private static final int NO_PROFILE_ID=-1;
	private ProfileArrayAdapter mAdapter;
	private ListView mList;
	/**
	 * The same map instance the adapter receives; loads and edits write into it and then pass it
	 * to mAdapter.addAll to rebuild the rows. It is null until onViewCreated.
	 */
	private Map<Integer,String> mProfilesIds=null;

	/**
	 * Serves both creation and rename, since the id parameter is left out only for NO_PROFILE_ID.
	 * On a SUCCEED result the id from the result data is stored with the name, replacing any older
	 * name for that id, and the adapter regenerates its rows from the whole map.
	 */
	private Observable<ActionResult> addProfile(final int profileId,final String profileName){
		CommandRequest cmdRequest = new CommandRequest(
				ProfileManagementPlugin
						.getExposedCommand("AddProfilesCommand"));
		cmdRequest.getParameters().putString("ProfileName", profileName);
		if(profileId != NO_PROFILE_ID){
			cmdRequest.getParameters().putInt(PROFILE_ID, profileId);
		}
		return BasePlugin
				.getPluginContext().runCommand(cmdRequest)
				.j(new Action1<ActionResult>() {
					@Override
					public void call(ActionResult actionResult) {
						if(actionResult.getState()== ActionResult.ActionResultState.SUCCEED){
							final int id = actionResult.getData().getInt(PROFILE_ID);
							mProfilesIds.put(id,profileName);
							mAdapter.addAll(mProfilesIds);
						}
					}
				});
	}
	
	/**
	 * Opens the add/edit screen, pre-filled with the stored name when an id is given. Example:
	 * edit(7) passes id 7 on to addProfile, while the floating button passes -1 so a new profile
	 * is created.
	 */
	private Observable<ActionResult> displayEditProfile(int id) {
		NavigationRequest navigationRequest = new NavigationRequest(
				ProfileManagementPlugin.getExposedNavigation("AddEditProfileController"));

		if(id != NO_PROFILE_ID){
			navigationRequest.getParameters().putString("ProfileName",mProfilesIds.get(id));
		}

		final int finalId = id;

		return BasePlugin.getPluginContext().navigateTo(navigationRequest).p(new Func1<ActionResult, Observable<ActionResult>>() {
			@Override
			public Observable<ActionResult> call(ActionResult actionResult) {
				if(actionResult.getState()== ActionResult.ActionResultState.SUCCEED){
					// The edit screen returns the chosen name under "userName"; the screen is
					// closed with BACK_TO_SCREEN in both branches.
					final String profileName=actionResult.getData().getString("userName");
					BasePlugin.getPluginContext()
							.navigateTo(NavigationRequest.BACK_TO_SCREEN)
							.O(new DefaultObserver<ActionResult>());
					return addProfile(finalId,profileName);
				}else{
					BasePlugin.getPluginContext()
							.navigateTo(NavigationRequest.BACK_TO_SCREEN)
							.O(new DefaultObserver<ActionResult>());
				}
				// Results other than SUCCEED are passed on unchanged.
				return Observable.t(actionResult);
			}
		});
	}
	private Observable<ActionResult> giveAllProfilesId(){

		CommandRequest cmdRequest = new CommandRequest(
				ProfileManagementPlugin
						.getExposedCommand("GetAllIdProfilesCommand"));

		return BasePlugin
				.getPluginContext().runCommand(cmdRequest)
				.p(new Func1<ActionResult, Observable<ActionResult>>() {
					@Override
					public Observable<ActionResult> call(
							ActionResult actionResult) {
						// The map is cleared before refilling, so ids no longer returned drop out
						// of the list.
						mProfilesIds.clear();

						ArrayList<Integer> profilesIds = actionResult.getData().getIntegerArrayList("profiles");
						// A missing "profiles" list is treated as no profiles.
						if(profilesIds==null){
							profilesIds=new ArrayList<Integer>();
						}
						return retrieveAllProfileName(profilesIds);
					}
				});
	}
	private Observable<ActionResult> giveCurrentProfileId(){
		CommandRequest cmdRequest = new CommandRequest(
				ProfileManagementPlugin
						.getExposedCommand("GetCurrentIdProfilesCommand"));
		return BasePlugin
				.getPluginContext().runCommand(cmdRequest)
				.j(new Action1<ActionResult>() {
					@Override
					public void call(ActionResult actionResult) {
						// The current profile is marked only on a SUCCEED result with data and a
						// non-empty "profileId" string.
						if (actionResult.getState()== ActionResult.ActionResultState.SUCCEED&&actionResult.getData()!=null) {
							final String  currentProfileIdString = actionResult.getData().getString("profileId");
							if (!TextUtils.isEmpty(currentProfileIdString)) {
								// The id arrives as text and is parsed to int before the adapter
								// reorders its rows.
								final int currentProfileId = Integer.parseInt(currentProfileIdString);
								mAdapter.setCurrent(currentProfileId);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}
	private Observable<ActionResult> giveProfileName(Integer profilId){
		CommandRequest cmdRequest = new CommandRequest(
				ProfileManagementPlugin
						.getConsumedCommand("PreferencesGet"));
		// Each profile's name lives in a preferences store named after its id, e.g. id 12 reads
		// key "ProfileName" from store "12".
		cmdRequest.getParameters().putString("store", profilId+"");
		cmdRequest.getParameters().putString("key", "ProfileName");

		return BasePlugin
				.getPluginContext().runCommand(cmdRequest);
	}
	private Observable<ActionResult> giveSwitchTo(int id) {

		CommandRequest cmdRequest = new CommandRequest(
				ProfileManagementPlugin
						.getExposedCommand("SwitchProfilesCommand"));
		// The switch command takes the id as a string, unlike the add and remove commands, which
		// take an int.
		cmdRequest.getParameters().putString(PROFILE_ID, id + "");

		return BasePlugin
				.getPluginContext().runCommand(cmdRequest);
	}
	private Observable<ActionResult>  removeProfile(final int id) {

		CommandRequest cmdRequest = new CommandRequest(
				ProfileManagementPlugin
						.getExposedCommand("RemoveProfilesCommand"));
		cmdRequest.getParameters().putInt(PROFILE_ID, id);
		return BasePlugin
				.getPluginContext().runCommand(cmdRequest).h(new Action0() {
					@Override
					public void call() {

						// After removal, ids, names and the current marker are rebuilt from the
						// commands rather than by editing the map locally.
						Observable.z(giveAllProfilesId(),giveCurrentProfileId()).O(new DefaultObserver<ActionResult>());
					}
				});
	}

	private Observable<ActionResult> retrieveAllProfileName(List<Integer> profileIds){
       // One name lookup per id, each storing its name under that id in the shared map; the
       // adapter is rebuilt from the map once, in the later callback, rather than after each name.
       return Observable.q(profileIds).p(new Func1<Integer, Observable<ActionResult>>() {
			@Override
			public Observable<ActionResult> call(final Integer id) {
				return giveProfileName(id).j(new Action1<ActionResult>() {
					@Override
					public void call(ActionResult actionResult) {
						mProfilesIds.put(id,actionResult.getData().getString("ProfileName"));
					}
				});
			}
		}).h(new Action0() {
			 @Override
			 public void call() {
				 mAdapter.addAll(mProfilesIds);
			 }
		 });

	}
	@Override
	public List<MenuEntry> getContextualMenu() {
		List<MenuEntry> lst11 = new ArrayList<MenuEntry>();
		// A single entry that opens the add/edit screen with no profile name.
		lst11.add(new MenuEntry("profiles_create_label",
				ProfileManagementPlugin.getTranslation("ProfileToCreate"),
				new NavigationRequest(ProfileManagementPlugin
						.getExposedNavigation("AddEditProfileController"))).withIcon(R.drawable.statistics));
		return lst11;
	}

	@Override
	public String getHeaderTitle() {
		return ProfileManagementPlugin.getTranslation("TitleProfilesList");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_profiles, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayEditProfile(NO_PROFILE_ID).N();
			}
		});

		// Created here, before the adapter and before any load, because the adapter keeps this
		// reference and all command callbacks write into it.
		mProfilesIds = new HashMap<Integer,String>();
		mAdapter = new ProfileArrayAdapter(getActivity(), R.layout.item_list_profil,
				mProfilesIds);
		mAdapter.setListener(this);
		mList = (ListView) view.findViewById(R.id.listView);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> a,
					View v,
					int i,
					long l) {
				// The position is mapped to a profile id through the adapter's parallel id list,
				// and the switch is paired with a navigation back to root.
				final Integer profileId=mAdapter.getId(i);
				Observable.c(giveSwitchTo(profileId), BasePlugin
						.getPluginContext().navigateTo(NavigationRequest.BACK_TO_ROOT)).N();
			}
		});
		mList.setAdapter(mAdapter);

		// Initial load of all profiles and of the current profile id.
		Observable.z(giveAllProfilesId(),giveCurrentProfileId()).O(new DefaultObserver<ActionResult>());
	}

	@Override
	public boolean performActions(MenuItem item) {
		// The array can hold positions whose value is false, such as rows checked and then
		// unchecked, hence the valueAt test below.
		SparseBooleanArray selected = mList.getCheckedItemPositions();
		if (item.getItemId() == R.id.delete) {
			ArrayList<Integer> selectedItems = new ArrayList<Integer>();
			for (int i = 0; i < selected.size(); i++) {
				if (selected.valueAt(i)) {
					selectedItems.add(selected.keyAt(i));
				}

			}
			// Positions are handled highest first, e.g. checked {1, 4} gives 4, then 1.
			Collections.sort(selectedItems, Collections.reverseOrder());
			for (int position : selectedItems) {
				final int profileId = mAdapter.getId(position);
				// The row text is removed from the adapter at once, by name; the map and id list
				// are rebuilt by the reload that removeProfile triggers.
				mAdapter.remove(mProfilesIds.get(profileId));
				removeProfile(profileId).O(new DefaultObserver<ActionResult>());
			}

			// Clears the selection so the next action starts with no checked rows.
			mList.clearChoices();
			return true;
		}
		return false;
	}

	@Override
	public boolean showTabbar() {
		return true;
	}

	@Override
	public boolean showToolBar() {
		return true;
	}

	@Override
	public void delete(int id) {
		// Called by the adapter's delete button with that row's profile id.
		removeProfile(id).O(new DefaultObserver<ActionResult>());
	}

	@Override
	public void edit(int id) {
		// Called by the adapter's edit button with that row's profile id.
		displayEditProfile(id).O(new DefaultObserver<ActionResult>());
	}
}
