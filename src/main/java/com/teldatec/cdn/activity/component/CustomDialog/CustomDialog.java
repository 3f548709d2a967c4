/*
 * Builds a no-title call prompt dialog whose body shows either an image read from a local file or
 * the phone number with its rate, plus an optional opening-hours row. The constructor does all the
 * setup, and show, dismiss and isShowing only delegate to the wrapped Dialog. Both buttons share
 * one onClick: the no button closes the dialog, and the yes button logs an optional analytics
 * event, then places the call or asks for the call permission.
 */
package com.teldatec.cdn.activity.component.CustomDialog;

import com.flurry.android.FlurryAgent;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class CustomDialog implements android.view.View.OnClickListener{

	private Dialog myCustomDialog;
	private Activity act;
	/**
	 * Kept for the yes button, where it is sent with the analytics event and turned into a tel:
	 * URI.
	 */
	private String numTel;
	/**
	 * Analytics event name. When it is null, the yes button skips logging and goes straight to the
	 * call path.
	 */
	private String flurry_event;
	
	public CustomDialog(Activity act, String titre,String message,String imageUrl, String numTel, String horaire, String tarif, String flurry_event){
		this.act = act;
		LayoutInflater inflater = act.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_dialog, null, false);
		TextView textViewInfo = (TextView) layout.findViewById(R.id.title);
		textViewInfo.setText(titre);
		TextView tel = (TextView) layout.findViewById(R.id.textViewTel);
		TextView tarifT = (TextView) layout.findViewById(R.id.textViewTarif);

		TextView textViewMessage = (TextView)layout.findViewById(R.id.textViewMsg);
		textViewMessage.setText(message);
		final ImageView textViewImage = (ImageView) layout.findViewById(R.id.imageViewTelephone);
		this.numTel = numTel;
		this.flurry_event = flurry_event;

		FileInputStream imageFile = null;
        CdnLog.v("tel","   is  "+this.numTel);
        CdnLog.v("image","   is  "+imageUrl);
		File imageFileSystem = ImportExportData.getFileSystem (imageUrl);
		try {
			// If the file cannot be opened, the exception is printed and imageFile stays null,
			// which selects the text branch below.
			imageFile = new FileInputStream(imageFileSystem);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Show the image when available, otherwise the phone number and its rate
		if(imageFile != null){
			Bitmap bitmapFont=BitmapFactory.decodeStream(imageFile);
			textViewImage.setImageDrawable(new BitmapDrawable(act.getResources(),bitmapFont));
			// The number and rate views are not touched here, so they keep whatever visibility the
			// layout declares.
			textViewImage.setVisibility(TextView.VISIBLE);
		}else{
			textViewImage.setVisibility(TextView.GONE);
			tel.setVisibility(TextView.VISIBLE);
			tel.setText(numTel);
			tarifT.setVisibility(TextView.VISIBLE);
			tarifT.setText(tarif);
		}
		final TextView horaireT = (TextView) layout.findViewById(R.id.textViewHoraire);

		// TextUtils.isEmpty treats both null and "" as empty, so either one hides the hours row
		// instead of leaving a blank line.
		if(TextUtils.isEmpty(horaire)){
			horaireT.setVisibility(TextView.GONE);
		}else{
			horaireT.setText(horaire);
		}

		
		View buttonYes = layout.findViewById(R.id.buttonDialogYes);
        // Both buttons use this same listener, and onClick tells them apart by view id.
        buttonYes.setOnClickListener(this);
        
        View buttonNo = layout.findViewById(R.id.buttonDialogNo);
        buttonNo.setOnClickListener(this);
		

		myCustomDialog = new Dialog(this.act);
		// Must come before setContentView, because Android rejects window features once content
		// has been set.
		myCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myCustomDialog.setContentView(layout);				
        if (myCustomDialog.getWindow() != null) {
			// A transparent window background lets the layout's own background show instead of the
			// default dialog frame.
			myCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
        }
		
	}
	public void dismiss(){
		myCustomDialog.dismiss();
	}
	
	public boolean isShowing(){
		return myCustomDialog.isShowing();
	}
	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buttonDialogNo){
			myCustomDialog.dismiss();
		}
		if (v.getId() == R.id.buttonDialogYes) {
			if (flurry_event != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("TELEPHONE", numTel);
				FlurryAgent.logEvent(flurry_event, params);
			}
			// Any failure from the permission request or from starting the call is logged as a
			// warning and swallowed, and the dialog stays open.
			try {

				final String[] permissions = {Manifest.permission.CALL_PHONE};
				// When the permission is missing, no call is placed on this tap; the request goes
				// to the plugin permission system instead.
				if (ContextCompat.checkSelfPermission(this.act, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					BasePlugin.getPluginContext().getPermissionsSystem().checkBulkPermissions(permissions);
				} else {
					this.act.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numTel)));
				}

			} catch (Exception e) {
				TeldatecLog.w(e);
			}
		}
	
	}
	public void show() {
		myCustomDialog.show();
	}


}
