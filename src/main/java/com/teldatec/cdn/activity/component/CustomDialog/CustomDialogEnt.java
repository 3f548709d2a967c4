/*
 * Shows a no-title call prompt dialog whose body is either an image read from a local file or,
 * when that file cannot be opened, the phone number, with an optional opening-hours row. All views
 * are filled in the constructor, and show is then the only public way to display it. Its shared
 * onClick closes the dialog on the no button. The yes button logs an optional analytics event
 * keyed by the number, then calls it or requests the call permission.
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

public class CustomDialogEnt implements android.view.View.OnClickListener{

	private Dialog myCustomDialog;
	private Activity act;
	private String numTel;
	private String flurry_event;
	
	public CustomDialogEnt(Activity act, String titre,String message,String imageUrl, String numTel, String horaire, String flurry_event){
		this.act = act;
		LayoutInflater inflater = act.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_dialog, null, false);
		TextView textViewInfo = (TextView) layout.findViewById(R.id.title);
		textViewInfo.setText(titre);
		TextView tel = (TextView) layout.findViewById(R.id.textViewTel);
		// Set up front, then hidden by the image branch below or set again by the fallback branch.
		tel.setText(numTel);
		TextView textViewMessage = (TextView)layout.findViewById(R.id.textViewMsg);
		textViewMessage.setText(message);
		final ImageView textViewImage = (ImageView) layout.findViewById(R.id.imageViewTelephone);
		this.numTel = numTel;
		this.flurry_event = flurry_event;

		FileInputStream imageFile = null;
        CdnLog.v("tel","   is  "+this.numTel);
		File imageFileSystem = ImportExportData.getFileSystem (imageUrl);
		try {
			// A FileNotFoundException leaves imageFile null, which selects the phone number branch
			// below.
			imageFile = new FileInputStream(imageFileSystem);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Show the image when available, otherwise the phone number
		if(imageFile != null){
			Bitmap bitmapFont=BitmapFactory.decodeStream(imageFile);
			textViewImage.setImageDrawable(new BitmapDrawable(act.getResources(),bitmapFont));
			textViewImage.setVisibility(TextView.VISIBLE);
			// The image replaces the number, so only one of the two is visible at a time.
			tel.setVisibility(TextView.GONE);
		}else{
			textViewImage.setVisibility(TextView.GONE);
			tel.setVisibility(TextView.VISIBLE);
			tel.setText(numTel);
		}
		final TextView horaireT = (TextView) layout.findViewById(R.id.textViewHoraire);

		// Null and empty strings both hide the hours row.
		if(TextUtils.isEmpty(horaire)){
			horaireT.setVisibility(TextView.GONE);
		}else{
			horaireT.setText(horaire);
		}

		
		View buttonYes = layout.findViewById(R.id.buttonDialogYes);
        buttonYes.setOnClickListener(this);
        
        View buttonNo = layout.findViewById(R.id.buttonDialogNo);
        buttonNo.setOnClickListener(this);
		

		myCustomDialog = new Dialog(this.act);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		myCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myCustomDialog.setContentView(layout);				
        // A transparent background lets the inflated layout draw its own frame.
        myCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		
	}

	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.buttonDialogNo){
			myCustomDialog.dismiss();
		}
		if (v.getId() == R.id.buttonDialogYes) {
			// A null event name means no analytics logging, but the call path still runs.
			if (flurry_event != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("TELEPHONE", numTel);
				FlurryAgent.logEvent(flurry_event, params);
			}
			// Exceptions from the permission request or the call intent are logged as warnings and
			// not rethrown.
			try {
				final String[] permissions = {Manifest.permission.CALL_PHONE};
				// Without the permission, this tap only triggers the plugin permission request and
				// no call is placed.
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
