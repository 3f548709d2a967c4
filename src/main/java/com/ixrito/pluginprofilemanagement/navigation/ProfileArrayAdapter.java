/*
 * Turns the shared id-to-name map into the rows of the profile list. generateList flattens the map
 * into two parallel lists, names in mList and ids in mIds, and moves the current profile to the
 * top between two placeholder rows. The base ArrayAdapter is then refilled with the names. getView
 * draws the placeholders as section headers and every other row as a name with edit and delete
 * buttons that report the row's id to the listener. Rows match the map only as of the last
 * construction, addAll or setCurrent.
 */
package com.ixrito.pluginprofilemanagement.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileArrayAdapter extends ArrayAdapter<String> {
	/**
	 * ListProfilesController implements this; each call receives the profile id of the row whose
	 * button was pressed.
	 */
	public interface OnActionButtonsListener{
		void delete(int id);
		void edit(int id);
	}
	private List<String> mList = new ArrayList<String>();
	/**
	 * Parallel to mList at the same indexes, with null at the two placeholder positions.
	 */
	private List<Integer> mIds = new ArrayList<Integer>();
	private int layoutResourceId;
	private Context context;
	private OnActionButtonsListener mListener;
	/**
	 * The map reference shared with the caller; it is not copied.
	 */
	private Map<Integer,String> mProfileIds;
	/**
	 * Starts at 0, so until setCurrent runs, a profile with id 0 is the one moved to the top.
	 */
	private int mCurrent;
	
	public ProfileArrayAdapter(Context context, int layoutResourceId, Map<Integer,String> data) {
		super(context, layoutResourceId);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.mProfileIds = data;
		generateList();
	}

	// The current profile is put first, between two "-" placeholders shown as section headers
	private void generateList(){
		mList.clear();
		mIds.clear();
		for (Map.Entry<Integer, String> entry : mProfileIds.entrySet()) {
			// Example: map {5:"A", 7:"B"} with mCurrent 7 gives names ["-","B","-","A"] and ids
			// [null,7,null,5], in whichever order the map yields the entries.
			if(entry.getKey().equals(mCurrent)){
				mList.add(0,"-");
				mList.add(1,entry.getValue());
				mList.add(2,"-");
				mIds.add(0,null);
				mIds.add(1,entry.getKey());
				mIds.add(2,null);
			}else{
				mList.add(entry.getValue());
				mIds.add(entry.getKey());
			}

		}
		// The base adapter's own list is replaced with the names; this list sets the row count and
		// is what remove acts on.
		super.clear();
		super.addAll(mList);
	}
	/**
	 * Returns the key of the last entry, in map iteration order, whose name equals value, or 0
	 * when none match; value must not be null.
	 */
	public static int getKeysByValue(Map<Integer,String> map, String value) {
		int res=0;
		for (Map.Entry<Integer,String> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				res= entry.getKey();
			}
		}
		return res;
	}
	public void addAll(Map<Integer,String> data) {
		mProfileIds=data;
		generateList();
	}
	/**
	 * Returns null for a placeholder position.
	 */
	public Integer getId(int position){
		return mIds.get(position);

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		// Positions 0 and 2 are drawn as headers only when a current profile was placed at
		// index 1.
		if(position==0 && mIds.get(position)==null){
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.item_list_header, parent, false);
			TextView textView = (TextView) row;
			textView.setText(ProfileManagementPlugin.getTranslation("ProfilesLast"));
			row.setBackgroundColor(Color.parseColor(ProfileManagementPlugin.getColor("colorGray4")));
		}else if(position==2 && mIds.get(position)==null){
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.item_list_header, parent, false);
			TextView textView = (TextView) row;
			textView.setText(ProfileManagementPlugin.getTranslation("ProfilesOthers"));
			row.setBackgroundColor(Color.parseColor(ProfileManagementPlugin.getColor("colorGray4")));
		}else{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			ProfileHolder holder = new ProfileHolder();
			holder.txtTitle = (TextView)row.findViewById(R.id.name_abo);
			holder.coloredView = row.findViewById(R.id.coloredView);
			holder.deleteButton = (Button)row.findViewById(R.id.button_delete);
			holder.editButton = (Button)row.findViewById(R.id.button_edit);
			row.setTag(holder);
			// Unboxing is reached only for real profile rows, because header positions take the
			// branches above.
			final int idProfile=getId(position);
			holder.txtTitle.setText(mList.get(position));
			holder.deleteButton.setText(ProfileManagementPlugin.getTranslation("ItemProfileToDelete"));
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mListener!=null){
						mListener.delete(idProfile);
					}
				}
			});
			holder.editButton.setText(ProfileManagementPlugin.getTranslation("ItemProfileToEdit"));
			holder.editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mListener!=null){
						mListener.edit(idProfile);
					}

				}
			}
			);
			// The current profile gets a gray marker, all others get blue.
			if(getId(position)==mCurrent){
				holder.coloredView.setBackgroundColor(Color.parseColor(ProfileManagementPlugin.getColor("colorGray2")));
			}else{
				holder.coloredView.setBackgroundColor(Color.parseColor(ProfileManagementPlugin.getColor("etiquette_blue")));
			}

		}
		return row;
	}
	public void setCurrent (int current){
		mCurrent=current;
		generateList();
	}
	public void setListener(OnActionButtonsListener listener){
		mListener=listener;
	}
	static class ProfileHolder
	{
		TextView txtTitle;
		View coloredView;
		Button deleteButton;
		Button editButton;
	}
}
