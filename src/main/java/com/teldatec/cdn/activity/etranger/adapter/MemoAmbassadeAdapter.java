/*
 * Lists saved embassy memos. Each row has a city–type summary and an expandable block with web
 * address, city, type, address, and call and mail buttons. Open/close and delete mode work as in
 * MemoAdapter: the open flag is on each Ambassade, and toggling calls closeAll first. Calls go
 * through runtime CALL_PHONE permission handling and then AmbassadeManager.call; mail and web
 * address go through AmbassadeManager too.
 */
package com.teldatec.cdn.activity.etranger.adapter;

import android.content.Context;
import android.text.Html;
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
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.etranger.AmbassadeManager;
import com.teldatec.cdn.activity.etranger.bean.Ambassade;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import com.flurry.android.FlurryAgent;

import java.util.concurrent.Callable;

import rx.Observable;

public class MemoAmbassadeAdapter extends ArrayAdapter<Ambassade>{
	static final int mTextViewResourceId = R.layout.item_memo_ambassade;
	
	public enum ModeMemo{
		ModeView,
		ModeDelete
	}
	public interface MemoAmbassadeAdapterListener{
		public void onMemoDeleted(Ambassade ambassade);
		public void onMemoOpened(Ambassade ambassade,boolean isOpened);
		
	}
	private ModeMemo modeMemo = ModeMemo.ModeView;
		
	MemoAmbassadeAdapterListener listener = null;
	/**
	 * Only the AContent constructor sets this. callFromMemo hands it to AmbassadeManager.call,
	 * which uses it to show the call pop-up.
	 */
	AContent context;
	public MemoAmbassadeAdapter(Context act) {
		super(act, mTextViewResourceId);
	}
	
	public MemoAmbassadeAdapter(AContent context) {

		super(context.getActivity(),mTextViewResourceId);
		this.context = context;
	}
	
	public MemoAmbassadeAdapter(Context act, int textViewResourceId) {
		super(act, textViewResourceId);
	}
	
	public void closeAll(){
	for (int i = 0; i < getCount(); i++) {
		getItem(i).setOpened(false);
	}
	notifyDataSetChanged();
	}
	
	public MemoAmbassadeAdapterListener getListener() {
		return listener;
	}

	public ModeMemo getModeMemo() {
		return modeMemo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mTextViewResourceId, parent, false);
			View cadre = convertView.findViewById(R.id.cadre);
			// Done only when a row is first inflated, so recycled rows keep the tag set at that
			// time.
			cadre.setTag(R.id.tag2, true);
		}
		final Ambassade memo = getItem(position);
		final LinearLayout layoutContainer = (LinearLayout) convertView.findViewById(R.id.layoutInfosAmbassade);
		
		final CheckBox cbOpenClose = (CheckBox)convertView.findViewById(R.id.cbOpenClose);
		// The previous listener is detached so that restoring the checked state further down
		// cannot trigger closeAll during binding.
		cbOpenClose.setOnCheckedChangeListener(null);
		ImageView btnCall = (ImageView) convertView.findViewById(R.id.btnCallAmbassade);
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The call logic is wrapped in a deferred Observable and handed to the permission
				// helper with the CALL_PHONE permission name. Nothing is dialled until that
				// Observable is subscribed.
				PermissionsUtil.handlePermissionsWithObservable(
						new PermissionInfo<ActionResult, ActionResult>("android.permission.CALL_PHONE", onGrantedBankPhoneCallPermission(memo), null));

			}
		});
		ImageView btnMail = (ImageView) convertView.findViewById(R.id.btnSendMainAmbassade);
		btnMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(getContext().getString(R.string.flurry_pae_ambassades_et_consulats_mail));
				AmbassadeManager.sendMail(memo);
				
			}
		});
		
		// The mail button is hidden for a null or empty list, so sendMail is only reachable with
		// at least one address.
		if (memo.getMailList() != null && memo.getMailList().size() != 0) {
			btnMail.setVisibility(View.VISIBLE);
		}
		else {
			btnMail.setVisibility(View.GONE);
		}
		
		TextView txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
		txtDesc.setText(memo.getVille() + " - " + memo.getType());
		
		
		TextView txtUrl = (TextView) convertView.findViewById(R.id.txtAmbUrl);
		TextView txtVille = (TextView) convertView.findViewById(R.id.txtAmbVille);
		TextView txtType = (TextView) convertView.findViewById(R.id.txtAmbType);
		TextView txtAdresse = (TextView) convertView.findViewById(R.id.txtAmbAdresse);
		// The address is wrapped in u tags and parsed as HTML to show it underlined. It is also
		// stored as the view's tag, so the click opens this row's address.
		if (memo.getUrl() != null) {
			txtUrl.setText(Html.fromHtml("<u>" + memo.getUrl() + "</u>"));
			txtUrl.setTag(memo.getUrl());
			txtUrl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Concatenating with an empty string turns the tag Object into a String.
					AmbassadeManager.goToUrl(v.getTag() + "");
				}
			});
			txtUrl.setVisibility(View.VISIBLE);
		}
		else {
			txtUrl.setVisibility(View.GONE);
		}
		txtVille.setText(memo.getVille());
		txtType.setText(memo.getType());
		
		// Non-empty address parts are joined with a blank line. The separator goes before parts 2
		// and 3 whether or not anything came earlier. For example, parts "", "X", "Y" give
		// "\n\nX\n\nY".
		StringBuffer adresse = new StringBuffer();
		
		if (memo.getAdresse1() != null && memo.getAdresse1().length() != 0) {
			adresse.append(memo.getAdresse1());
		}
		
		if (memo.getAdresse2() != null && memo.getAdresse2().length() != 0) {
			adresse.append("\n\n");
			adresse.append(memo.getAdresse2());
		}
		
		if (memo.getAdresse3() != null && memo.getAdresse3().length() != 0) {
			adresse.append("\n\n");
			adresse.append(memo.getAdresse3());
		}
		
		txtAdresse.setText(adresse.toString());
		
		View cadre = convertView.findViewById(R.id.cadre);
		
		if (memo.isOpened()) {
			layoutContainer.setVisibility(View.VISIBLE);
			cbOpenClose.setChecked(true);
			cadre.setBackgroundResource(R.drawable.btn_contour_framboise);	
		}else{
			layoutContainer.setVisibility(View.GONE);
			cbOpenClose.setChecked(false);
			cadre.setBackgroundResource(R.drawable.btn_currency_background);
		}
		
		ImageButton btnSuppr = (ImageButton)convertView.findViewById(R.id.btnSuppression);
		btnSuppr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remove(memo);
				if(listener != null)listener.onMemoDeleted(memo);
				notifyDataSetChanged();
			}
		});
		// closeAll runs before the new flag is set, so checking one row collapses any other open
		// row. The if/else just sets the open flag to isChecked.
		cbOpenClose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				closeAll();
				
				if (isChecked){
					memo.setOpened(true);
				}else{
					memo.setOpened(false);
				}
				
				notifyDataSetChanged();
				
				if (listener != null) {
					listener.onMemoOpened(memo, isChecked);
				}
			}
		});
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
					cbOpenClose.setChecked(!cbOpenClose.isChecked());
				}
			});
		}
		
		// The bold face is applied to the whole row first. The regular face is then applied to the
		// address, type and URL views, so this order must be kept.
		FontUtils.applyCustomFont(convertView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()),FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()));
		FontUtils.applyCustomFont(txtAdresse, FontUtils.TYPEFACE.HelveticaNeuelEx(getContext()),FontUtils.TYPEFACE.HelveticaNeuelEx(getContext()));
		FontUtils.applyCustomFont(txtType, FontUtils.TYPEFACE.HelveticaNeuelEx(getContext()),FontUtils.TYPEFACE.HelveticaNeuelEx(getContext()));
		FontUtils.applyCustomFont(txtUrl, FontUtils.TYPEFACE.HelveticaNeuelEx(getContext()),FontUtils.TYPEFACE.HelveticaNeuelEx(getContext()));
		return convertView;
	}
	
	public void setListener(MemoAmbassadeAdapterListener listener) {
		this.listener = listener;
	}
	public void setModeMemo(ModeMemo modeMemo) {
		this.modeMemo = modeMemo;
		closeAll();
		notifyDataSetChanged();
	}
	/**
	 * Logs the call event, then passes the stored AContent, so the adapter must have been built
	 * with the AContent constructor.
	 */
	private void callFromMemo(final Ambassade memo){
		FlurryAgent.logEvent(getContext().getString(R.string.flurry_pae_ambassades_et_consulats_appel));
		AmbassadeManager.call(context, memo);

	}
	/**
	 * fromCallable defers the work until subscription. It then places the call and emits SUCCEED,
	 * and any exception thrown reaches the subscriber as an error.
	 */
	private Observable<ActionResult> onGrantedBankPhoneCallPermission(final Ambassade memo) {
		return Observable.fromCallable(new Callable<ActionResult>() {
			@Override
			public ActionResult call() throws Exception {
				callFromMemo(memo);
				return new ActionResult(ActionResult.ActionResultState.SUCCEED);
			}
		});
	}
	
}
