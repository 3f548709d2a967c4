/*
 * A phone-number button that places a call after the CALL_PHONE permission is granted. init
 * inflates telephone_item into the view and registers it as its own touch and click listener.
 * onTouch changes colours on press and release, and on release asks PermissionsUtil to handle the
 * permission; the granted branch runs callAgency through an rx Observable. setTelephoneNumber or
 * setText must be called first to supply the AContent, the number and the Flurry event names, and
 * the one used decides the text of the confirmation popup.
 */
package com.teldatec.cdn.activity.etranger.widget;

import com.flurry.android.FlurryAgent;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;


import java.util.concurrent.Callable;

import rx.Observable;

public class TelephoneItem extends RelativeLayout implements View.OnClickListener, View.OnTouchListener{

	TextView telephoneNumber, aDroite;
	AContent aContent;
	String flurryEvent, flurryEventConfirm;
	/**
	 * Null after setTelephoneNumber and equal to the shown text after setText; callAgency uses
	 * this to choose the popup text.
	 */
	String numTelephoneString;
	
	RelativeLayout layoutParent;
	
	ImageView imageViewTelephone;

	/**
	 * Created during field initialization, before any constructor body runs;
	 * Observable.fromCallable is lazy, so callAgency runs only when the Observable is subscribed
	 * and reads the fields as they are at that time.
	 */
	private PermissionInfo<ActionResult, ActionResult> phoneCallPermissionInfos = new PermissionInfo<>(Manifest.permission.CALL_PHONE,
			onGrantedAgencyPhoneCallPermission(), null);

	public TelephoneItem(Context context) {
		super(context);
		
		init();
	}
	
	public TelephoneItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public TelephoneItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.telephone_item,this);
		
		telephoneNumber = (TextView) findViewById(R.id.telephoneNumber);
		layoutParent = (RelativeLayout) findViewById(R.id.layoutParent);
		
		imageViewTelephone = (ImageView) findViewById(R.id.imageViewTelephone);
		
		aDroite = (TextView) findViewById(R.id.aDroite);
		
		// Both listeners are this view.
		setOnTouchListener(this);
		setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	public void alignDroite(boolean alignDroite) {
		if(alignDroite) {
			aDroite.setVisibility(View.VISIBLE);
			telephoneNumber.setVisibility(View.GONE);
		} else {
			aDroite.setVisibility(View.GONE);
			telephoneNumber.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent  me) {
		int action = me.getAction();
		// Logs flurryEvent for every touch event received here, including moves, not only on
		// release.
		FlurryAgent.logEvent(flurryEvent);
		if(action == MotionEvent.ACTION_DOWN) {
			telephoneNumber.setTextColor(MainActivity.currentContext.getResources().getColor(R.color.gris_btn_down));
			layoutParent.setBackgroundResource(R.drawable.btn_blue_pressed_shadow_effect);
			
			imageViewTelephone.setBackgroundResource(R.drawable.image_telephone_down);
			
		} else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			// A cancelled touch restores the normal look, but only ACTION_UP goes on to the
			// permission check.
			telephoneNumber.setTextColor(MainActivity.currentContext.getResources().getColor(R.color.white));
			layoutParent.setBackgroundResource(R.drawable.btn_blue_with_shadow_effect);
			
			imageViewTelephone.setBackgroundResource(R.drawable.image_telephone_up);
		}
		
		if (action == MotionEvent.ACTION_UP) {
			PermissionsUtil.handlePermissionsWithObservable(phoneCallPermissionInfos);
		}
		
		// Returning true consumes every touch, so the view's own click handling, and with it
		// onClick, is not reached through touches.
		return true;
	}
	
	public void setTelephoneNumber(AContent aContent, String text, String flurryEvent, String flurryEventConfirm) {
		// The number is formatted for display and shown in both text views.
		text = Utile.getFormattedPhone(text, true);
		telephoneNumber.setText(text);
		aDroite.setText(text);
		// Clearing this selects the agency wording in callAgency.
		numTelephoneString = null;
		this.aContent=aContent;
		this.flurryEvent = flurryEvent;
		this.flurryEventConfirm = flurryEventConfirm;
	}
	
	public void setText(AContent aContent, String aDroiteText, String text, String flurryEvent, String flurryEventConfirm) {
		telephoneNumber.setText(text);
		aDroite.setText(aDroiteText);
		// Storing the text selects the plain confirmation wording in callAgency.
		numTelephoneString = text;
		this.aContent = aContent;
		this.flurryEvent = flurryEvent;
		this.flurryEventConfirm = flurryEventConfirm;
	}

	/**
	 * Wraps callAgency in a success ActionResult so it can be passed as the granted branch of
	 * phoneCallPermissionInfos.
	 */
	private Observable<ActionResult> onGrantedAgencyPhoneCallPermission() {
		return Observable.fromCallable(new Callable<ActionResult>() {
			@Override
			public ActionResult call() throws Exception {
				callAgency();
				return new ActionResult(ActionResult.ActionResultState.SUCCEED);
			}
		});
	}

	private void callAgency() {
		// Without an AContent nothing is shown; the popup always receives the text currently in
		// telephoneNumber.
		if(aContent != null){
			if(numTelephoneString!=null)
				AContent.showPopCall(getContext(), telephoneNumber.getText().toString(), "Etes-vous sûr de vouloir appeler ce numéro ?", telephoneNumber.getText().toString(),flurryEventConfirm);
			else
				AContent.showPopCall(getContext(), "", "Vous allez être mis en relation avec votre agence au \n" + telephoneNumber.getText().toString() + ". Souhaitez-vous continuer ?", telephoneNumber.getText().toString(),flurryEventConfirm);
		}
	}
}
