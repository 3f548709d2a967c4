/*
 * Lists currency memos, each row showing two currencies' ISO codes and flags, with an expandable
 * MemoPresenter that compares their rates. The open flag lives on each Memo, not in the view.
 * Toggling a row first calls closeAll, so at most one memo stays open. In ModeDelete the toggle is
 * hidden and a delete button shown, and setModeMemo collapses every row. The listener hears about
 * deletions and open/close changes.
 */
package com.teldatec.cdn.activity.etranger.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.etranger.bean.BCE;
import com.teldatec.cdn.activity.etranger.bean.Change;
import com.teldatec.cdn.activity.etranger.bean.Memo;
import com.teldatec.cdn.activity.etranger.bean.Pays;
import com.teldatec.cdn.activity.etranger.widget.MemoPresenter;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.IOException;
import java.io.InputStream;

public class MemoAdapter extends ArrayAdapter<Memo>{

	private static final String TAG = "MemoAdapter";
	static final int mTextViewResourceId = R.layout.memo_item;
	
	/**
	 * Define modes used by the adapter
	 */
	public enum ModeMemo{
		ModeView,
		ModeDelete
	}
	
	//--------------------------------------------------
	// Interface
	//--------------------------------------------------
	
	/**
	 * MemoAdapter listener interface
	 */
	public interface MemoAdapterListener{
/**
 * 
 * @param memo deleted
 */
		public void onMemoDeleted(Memo memo);
/**
 * @param memo opened
 * @param isOpened true if it is opened, false if it is closed
 */
		public void onMemoOpened(Memo memo,boolean isOpened);
		
	}
	//--------------------------------------------------
	// Private member
	//--------------------------------------------------
	
	private ModeMemo modeMemo = ModeMemo.ModeView;
		
	/**
	 * May be null; every callback checks it first.
	 */
	MemoAdapterListener listener = null;
	
	public MemoAdapter(Context act) {
		super(act, mTextViewResourceId);
	}
	
	/**
	 * Clears the open flag on every item and redraws. Both toggling and mode changes rely on this
	 * to keep at most one row expanded.
	 */
	public void closeAll(){
	for (int i = 0; i < getCount(); i++) {
		getItem(i).setOpened(false);
	}
	notifyDataSetChanged();
	}
	
	public MemoAdapterListener getListener() {
		return listener;
	}

	public ModeMemo getModeMemo() {
		return modeMemo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mTextViewResourceId, parent, false);
			View cadre = convertView.findViewById(R.id.cadre);
			cadre.setTag(R.id.tag2, true);
		}
		// The memo is captured final so the click listeners created below act on this row's item,
		// even though the view is recycled.
		final Memo memo = getItem(position);
		TextView txtMonnaie1 = (TextView)convertView.findViewById(R.id.txtMonnaie1);
		TextView txtMonnaie2 = (TextView)convertView.findViewById(R.id.txtMonnaie2);
		txtMonnaie1.setText(getItem(position).getPays1().getCodeISOMonnaie());
		txtMonnaie2.setText(getItem(position).getPays2().getCodeISOMonnaie());
		final LinearLayout layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutContainerMemo);
		ImageView drapeau1 = (ImageView)convertView.findViewById(R.id.drapeau1);
		InputStream ims;
		try {
			// The asset path comes from the currency code: code "EUR" opens "flags/EUR.png". A
			// missing asset is only logged, and the ImageView keeps whatever it showed before.
			ims = getContext().getAssets().open("flags/" + memo.getPays1().getCodeISOMonnaie() + ".png");
			Drawable imgDrawable = Drawable.createFromStream(ims, null);
			drapeau1.setImageDrawable(imgDrawable);
		} catch (IOException e) {
			CdnLog.e(TAG, e.toString());
		}
		ImageView drapeau2 = (ImageView)convertView.findViewById(R.id.drapeau2);
		try {
			ims = getContext().getAssets().open("flags/" + memo.getPays2().getCodeISOMonnaie() + ".png");
			Drawable imgDrawable = Drawable.createFromStream(ims, null);
			drapeau2.setImageDrawable(imgDrawable);
		} catch (IOException e) {
			CdnLog.e(TAG, e.toString());
		}
		ImageButton btnSuppr = (ImageButton)convertView.findViewById(R.id.btnSuppression);
		btnSuppr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the memo from the adapter only; storing the change is left to the
				// listener.
				remove(memo);
				if(listener != null)listener.onMemoDeleted(memo);
				notifyDataSetChanged();
			}
		});
		
		final CheckBox cbOpenClose = (CheckBox)convertView.findViewById(R.id.cbOpenClose);
		// The old listener is detached before the saved state is restored with setChecked.
		// Otherwise restoring would fire it, closing every row and redrawing in the middle of a
		// bind.
		cbOpenClose.setOnCheckedChangeListener(null);
		
		final View cadre = convertView.findViewById(R.id.cadre);
		
		if (memo.isOpened()) {
			cbOpenClose.setChecked(true);
			layoutContainer.setVisibility(View.VISIBLE);
			// The widget is rebuilt on each bind of an open row, so the container is cleared first
			// to avoid stacking copies.
			layoutContainer.removeAllViews();
				
				Pays pays1 = memo.getPays1();
				Pays pays2 = memo.getPays2();
				
				// A missing country passes a null ISO code instead of failing here.
				Change change = BCE.getInstance().getChangeFromIso(pays1!=null?pays1.getCodeISOMonnaie():null);
				Change invertedChange = BCE.getInstance().getChangeFromIso(pays2!=null?pays2.getCodeISOMonnaie():null);
				MemoPresenter widget = new MemoPresenter(getContext());

				widget.setChange(change, invertedChange, true, 6, 30);
				layoutContainer.removeAllViews();
				layoutContainer.addView(widget);
				cadre.setBackgroundResource(R.drawable.btn_contour_framboise);
			
		}else{
			cadre.setBackgroundResource(R.drawable.btn_currency_background);
			cbOpenClose.setChecked(false);
			layoutContainer.setVisibility(View.GONE);
		}
		
		cbOpenClose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Order matters: clear all, then set this memo. If memo A is open and B is
				// checked, closeAll clears A, B is set open, and the redraw shows A collapsed and
				// B expanded.
				closeAll();
				
				memo.setOpened(isChecked);
				if (memo.isOpened()) {
					cadre.setBackgroundResource(R.drawable.btn_contour_framboise);
				}else{
					cadre.setBackgroundResource(R.drawable.btn_currency_background);
				}
				
				notifyDataSetChanged();
				
				if (listener != null) {
					listener.onMemoOpened(memo, isChecked);
				}
			}
		});
		// Delete mode forces the closed background and removes the frame tap, so rows cannot be
		// opened while deleting.
		if (modeMemo == ModeMemo.ModeDelete) {
			cbOpenClose.setVisibility(View.GONE);
			btnSuppr.setVisibility(View.VISIBLE);
			cadre.setBackgroundResource(R.drawable.btn_currency_background);
			cadre.setOnClickListener(null);
		}else{
			cbOpenClose.setVisibility(View.VISIBLE);
			btnSuppr.setVisibility(View.GONE);
			cadre.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the frame just flips the checkbox, so it goes through the same
					// change listener as a direct tap.
					cbOpenClose.setChecked(!cbOpenClose.isChecked());
				}
			});
		}
		
		return convertView;
	}
	
	public void setListener(MemoAdapterListener listener) {
		this.listener = listener;
	}
	/**
	 * The mode is stored before closeAll redraws, so the redrawn rows already use the new mode.
	 */
	public void setModeMemo(ModeMemo modeMemo) {
		this.modeMemo = modeMemo;
		closeAll();
		notifyDataSetChanged();
	}

	
}
