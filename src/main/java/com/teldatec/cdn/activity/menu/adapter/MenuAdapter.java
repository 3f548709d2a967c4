/*
 * Binds a side menu to an expandable list: top-level rows come from MenuFragment.ITEMS, and only
 * the last two groups have children, drawn from the contacts and services lists. Every row is
 * drawn by initView, which highlights it if it matches the current or temporarily pressed activity
 * id and attaches touch listeners that preview the highlight and report the tapped id to
 * MenuListener. The row showing the current activity is remembered in selectedData, so a press
 * elsewhere can swap the highlight without rebinding. setCurrentActivity, setSelectedActivity and
 * unselectActivity change the ids and redraw every visible row through notifyDataSetChanged.
 */
package com.teldatec.cdn.activity.menu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.menu.MenuFragment;
import com.teldatec.cdn.activity.menu.bean.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseExpandableListAdapter {
	
	Activity context;
	
	
	MenuListener listener;
	/**
	 * Children of the second-to-last group (contacts) and of the last group (services); other
	 * groups have none.
	 */
	private List<MenuItem> contacts;
	private List<MenuItem> services;
	// ACTIVITY en cours
	int currentActivity = 1;
	// ACTIVITY temporairement selectionnee au onTouch
	int selectedActivity = 0;
	//Variable d'info sur(les) élément(s) selected
	SelectedData selectedData;
	/**
	 * Overwritten on every row bind, so it reflects the last row drawn: false after a plain group
	 * row, true after a child or header row.
	 */
	private boolean isListExpended= false;

	public MenuAdapter(Activity context,MenuListener listener,List<MenuItem> contacts,List<MenuItem> services)
	{
		super();
		this.context = context;
		this.listener = listener;
		this.contacts =  contacts;
		this.services =  services;
	}
	
	
	/**
	 * Styles one row for the given item and sets its touch behaviour; isGroup picks the unselected
	 * background shade and isHeader marks the two expandable groups, whose collapse icon follows
	 * isExpended.
	 */
	private void initView(final MenuItem item, final  View selectedView,final boolean isGroup,boolean isHeader,boolean isExpended) {
		final LinearLayout itemLayout = (LinearLayout) selectedView.findViewById(R.id.itemLayout);
		final LinearLayout border = (LinearLayout) selectedView.findViewById(R.id.border);
		final ImageView menuPicto = (ImageView) selectedView.findViewById(R.id.menuPicto);
		final TextView menuLabel = (TextView) selectedView.findViewById(R.id.menuLabel);
		menuLabel.setText(context.getResources().getString(item.getLabel()));
		
		final ImageView collapsePicto = (ImageView) selectedView.findViewById(R.id.collapsePicto);
		
	
		
			
		// The activity id stored in the tag lets later code check whether a recycled view still
		// shows the current activity.
		selectedView.setTag(item.getContentActivity());
		
		// Press feedback for rows other than the highlighted one: the highlight appears only if
		// the finger stays down 100 ms, and the menu choice is reported on release.
		final View.OnTouchListener downListener = new View.OnTouchListener() {
			// One pending delay per listener; a new press interrupts the previous one.
			private Thread waitThread;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// On stop le thread d'attente si existant
					if (waitThread != null) {
						waitThread.interrupt();
					}
					// On cree un thread d'attente pour executer le changement d'ecran seulement si le relachement n'a pas eu lieu dans l'intervalle
					
					
					waitThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// If ACTION_UP or ACTION_CANCEL interrupts the thread during this
								// sleep, the catch swallows it and nothing is highlighted, so a 50
								// ms tap never flashes the row while a 150 ms press does.
								Thread.sleep(100L);

								// View changes are posted to the UI thread because this runnable
								// runs on the background delay thread.
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Storing the pressed id makes any rebind during the press
										// keep this row highlighted; the current-activity row is
										// then dimmed only if its recycled view still carries the
										// current activity id.
										selectedActivity = item.getContentActivity();
										TeldatecLog.d("menu", "onTouch  selectedActivity"+selectedActivity);
										itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
										border.setVisibility(View.VISIBLE);
										menuPicto.setImageDrawable(context.getResources().getDrawable(item.getSelectedLogoId()));
										menuLabel.setTextColor(context.getResources().getColor(R.color.framboise));
										//Si autre élément sélectionné, on le "déselectionne"
										if(selectedData!=null && (Integer)selectedData.selectedView.getTag() == currentActivity){
											if(selectedData.isGroup){
												selectedData.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.bleu_intermediaire));
											}else{
												selectedData.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.bleu_plus_sombre));
											}
											selectedData.border.setVisibility(View.INVISIBLE);
											selectedData.menuPicto.setImageDrawable(context.getResources().getDrawable(selectedData.item.getLogoId()));
											selectedData.menuLabel.setTextColor(context.getResources().getColor(R.color.white));
										}
										
									}
								});
							} catch (InterruptedException e) {

							}
						}
					});

					waitThread.start();

				}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				{
					// On stop le thread d'attente si existant
					if (waitThread != null) {
						waitThread.interrupt();
						waitThread = null;
					}
					// Releasing clears the temporary selection so rebinds fall back to
					// highlighting the current activity.
					selectedActivity = 0;
					TeldatecLog.d("menu", "onTouch cancel ou up  selectedActivity"+selectedActivity);
					if(isGroup){
						itemLayout.setBackgroundColor(context.getResources().getColor(R.color.bleu_intermediaire));
					}else{
						itemLayout.setBackgroundColor(context.getResources().getColor(R.color.bleu_plus_sombre));
					}
					border.setVisibility(View.INVISIBLE);
					menuPicto.setImageDrawable(context.getResources().getDrawable(item.getLogoId()));
					menuLabel.setTextColor(context.getResources().getColor(R.color.white));
					//Si autre élément sélectionné, on le "sélectionne"
					if(selectedData!=null && (Integer)selectedData.selectedView.getTag() == currentActivity){
						// Gives the highlight back to the current-activity row, undoing the
						// dimming done after the 100 ms delay.
						selectedData.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
						selectedData.border.setVisibility(View.VISIBLE);
						selectedData.menuPicto.setImageDrawable(context.getResources().getDrawable(selectedData.item.getSelectedLogoId()));
						selectedData.menuLabel.setTextColor(context.getResources().getColor(R.color.framboise));
					}
					
					
					//on declenche le changement d'ecran
					if (event.getAction()==MotionEvent.ACTION_UP) {
						// Only a real release navigates; ACTION_CANCEL, such as when the list
						// takes over a scroll, just restores the colours.
						if ( listener != null){
							listener.onItemSelect(item.getContentActivity());
						}
					}
				}
					break;
				}
				return true;
			}
		};
		
		
		
		// Used only by header rows with ids -1 and -2: no press preview, just a selection on
		// release.
		final View.OnTouchListener selectListener = new View.OnTouchListener() {
		 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if ( listener != null){
						listener.onItemSelect(item.getContentActivity());
					}
				}
				return true;
			}
		};
		
		
		// A row is highlighted when it is the pressed one, or when nothing is pressed and it is
		// the current activity; with currentActivity 3 and selectedActivity 0, only the id 3 row
		// is white.
		if ((selectedActivity==0 && currentActivity == item.getContentActivity())
				||selectedActivity == item.getContentActivity()) {
			itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			border.setVisibility(View.VISIBLE);
			menuPicto.setImageDrawable(context.getResources().getDrawable(item.getSelectedLogoId()));
			menuLabel.setTextColor(context.getResources().getColor(R.color.framboise));
			collapsePicto.setVisibility(View.INVISIBLE);
			// A highlighted row gets no touch listener, so tapping the screen already shown
			// reports nothing.
			selectedView.setOnTouchListener(null);
			// Only the current-activity row is remembered, not a row highlighted merely because it
			// is pressed.
			if(currentActivity == item.getContentActivity()){
				SelectedData selected = new SelectedData();
				selectedData = selected;
				selected.selectedView = selectedView;
				selected.item = item;
				selected.isGroup = isGroup;
				selected.itemLayout = itemLayout;
				selected.border = border;
				selected.menuPicto = menuPicto;
				selected.menuLabel = menuLabel;
				selected.collapsePicto = collapsePicto;
			}
		}else{
			if(isGroup){
				itemLayout.setBackgroundColor(context.getResources().getColor(R.color.bleu_intermediaire));
				isListExpended = false;
			}else{
				itemLayout.setBackgroundColor(context.getResources().getColor(R.color.bleu_plus_sombre));
				isListExpended = true;
			}
			
			border.setVisibility(View.INVISIBLE);
			menuPicto.setImageDrawable(context.getResources().getDrawable(item.getLogoId()));
			menuLabel.setTextColor(context.getResources().getColor(R.color.white));
			// Non-header rows get the delayed press listener; header rows instead show an open or
			// close arrow that matches their expansion state.
			if(!isHeader){
				collapsePicto.setVisibility(View.INVISIBLE);
				//Pour marcher il ne faut pas de onTouch -> on gère tout pas le ItemLayout
				selectedView.setOnTouchListener(downListener);
			}else{
				collapsePicto.setVisibility(View.VISIBLE);
				if(isExpended){
					collapsePicto.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_services_close));
				}else{
					collapsePicto.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_services_open));
				}
				// Les en-tetes -1 et -2 declenchent aussi une selection
				if(item.getContentActivity()==-1||item.getContentActivity()==-2 
						){
					selectedView.setOnTouchListener(selectListener);
				}else{
					selectedView.setOnTouchListener(null);
				}
				isListExpended = true;
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group positions map to child lists by their distance from the end of ITEMS; other groups
		// return null, which getChildrenCount keeps unreached by reporting 0.
		if(groupPosition==MenuFragment.ITEMS.size()-2){
			return contacts.get(childPosition);
		}else if(groupPosition==MenuFragment.ITEMS.size()-1){
			return services.get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final MenuItem menuItem = (MenuItem) getChild(groupPosition, childPosition);
		View view = convertView;
		if(view==null){
			// Inflated without a parent; a recycled convertView is fully restyled by initView, so
			// leftover state from another item is overwritten.
			view= LayoutInflater.from(context).inflate(R.layout.item_menu, null);
		}
		
		initView(menuItem,view,false,false,false);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition==MenuFragment.ITEMS.size()-2){
			return contacts.size();
		}else if(groupPosition==MenuFragment.ITEMS.size()-1){
			return services.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return MenuFragment.ITEMS.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return MenuFragment.ITEMS.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final MenuItem menuItem = (MenuItem) getGroup(groupPosition);
		View view = convertView;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.item_menu, null);
		}
		
		// The last two groups, the ones with children, are drawn as headers.
		initView(menuItem,view,true,(groupPosition==(MenuFragment.ITEMS.size()-1) || groupPosition==(MenuFragment.ITEMS.size()-2)),isExpanded);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which move when ITEMS or the child lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Children are not selectable through the list; choices go through the row touch listeners
		// instead.
		return false;
	}

	public List<MenuItem> getServices() {
		return services;
	}

	public void setServices(List<MenuItem> services) {
		this.services = services;
	}
	
	public boolean isListExpended(){
		return this.isListExpended;
	}
	
	/**
	 * Changing the current activity rebinds all rows, which moves the highlight and refreshes
	 * selectedData.
	 */
	public void setCurrentActivity(int currentActivity) {
		TeldatecLog.d("menu", "setCurrentActivity "+currentActivity);
		this.currentActivity = currentActivity;
		notifyDataSetChanged();
	}

	/**
	 * A non-zero id highlights that row on rebind regardless of the current activity; 0 means
	 * nothing is pressed.
	 */
	public void setSelectedActivity(int selectedActivity) {
		TeldatecLog.d("menu", "setSelectedActivity "+selectedActivity);
		this.selectedActivity = selectedActivity;
		notifyDataSetChanged();
		
	}
	public void unselectActivity(){
		TeldatecLog.d("menu", "unselectActivity 0");
		this.selectedActivity = 0;
		notifyDataSetChanged();
	}


	/**
	 * Receives the content activity id of the row tapped.
	 */
	public interface MenuListener{
		public  void onItemSelect(int activityId);
	}
	
	/**
	 * View references of the row showing the current activity, reused by the touch listeners to
	 * dim or restore it directly.
	 */
	class SelectedData{
		public View selectedView;
		public MenuItem item;
		public boolean isGroup;
		public LinearLayout itemLayout;
		public LinearLayout border;
		public ImageView menuPicto;
		public TextView menuLabel;
		public ImageView collapsePicto;

	}
	
	
}
