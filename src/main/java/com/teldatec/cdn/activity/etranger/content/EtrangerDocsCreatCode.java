/*
 * Runs the screen where the user creates a four-character access code by typing it twice. Text
 * changes in both password widgets go to afterTextChanged, which enables the validate button only
 * while both fields hold exactly four characters. Keyboard events from the root layout hide the
 * button while typing and show it again afterwards. On validation, matching codes either replace
 * the stored session password, when a "newPassword" argument is present, or create a new password.
 * Each path then navigates, and a mismatch opens a dialog that empties both fields.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.etranger.bean.PasswordStorage;
import com.teldatec.cdn.activity.etranger.listener.MyRelativeLayoutListener;
import com.teldatec.cdn.activity.etranger.widget.MyRelativeLayout;
import com.teldatec.cdn.activity.etranger.widget.WidgetPassword;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerDocsCreatCode
	extends EtrangerMainContent
	implements WidgetPassword.WidgetPasswordListener, View.OnClickListener, TextWatcher, MyRelativeLayoutListener {
	
	Button btnValide; 
	WidgetPassword pwd;
	WidgetPassword pwdConf;
	ScrollView scrollContent;
	/**
	 * Set by the layout's keyboard callbacks and read in onFieldClick, so a tap while typing does
	 * not wipe the entry in progress.
	 */
	boolean keyboardVisible=false;
	AlertDialog.Builder alert;
	
	private MyRelativeLayout globalLayout;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent call comes first because the inflate and lookups below rely on the inherited
		// mSpecificContentHolder and mViewMainContentEtranger.
		super.onCreateView(inflater, container, savedInstanceState);
			
		//On affiche le contenu de la page
		inflater.inflate(R.layout.etranger_docs_creat_code_accees, mSpecificContentHolder, true);
		// Must run after inflation, since every findViewById in setupContent searches the freshly
		// inflated layout.
		this.setupContent();	
		
		FontUtils.applyCustomFont(
				mViewMainContentEtranger,
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()),
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
		
		return mViewMainContentEtranger;
	}

	private void setupContent() {
		btnValide = (Button) mViewMainContentEtranger.findViewById(R.id.btnDocValidate);
		pwd = (WidgetPassword) mViewMainContentEtranger.findViewById(R.id.pwd);
		pwdConf = (WidgetPassword) mViewMainContentEtranger.findViewById(R.id.pwdConf);
		scrollContent = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrollContent);
		
		pwd.setListener(this);
		pwdConf.setListener(this);
		pwd.autoClear = false;
		pwdConf.autoClear = false;
		
		btnValide.setOnClickListener(this);
		// Starts disabled; only afterTextChanged turns it on once both fields are full.
		btnValide.setEnabled(false);
		
		// Both fields share one watcher, and afterTextChanged re-checks both lengths whichever
		// field changed.
		pwd.editTextPwd.addTextChangedListener(this);
		pwdConf.editTextPwd.addTextChangedListener(this);
		
		scrollContent.scrollTo(0, 0);
		
		globalLayout = (MyRelativeLayout) mViewMainContentEtranger.findViewById(R.id.mainLayout);
		globalLayout.setListener(this);

	}
	
	@Override 
	public void onKeyboardAppear(MyRelativeLayout view) { 
		//On doit cacher le bouton de validation
		keyboardVisible = true;
		btnValide.setVisibility(View.GONE);
	}

	@Override 
	public void onKeyboardDisappear(MyRelativeLayout view) {
		//On doit afficher le bouton de validation
		keyboardVisible = false;
		pwd.clearIfNotFull();
		pwdConf.clearIfNotFull();
		btnValide.setVisibility(View.VISIBLE);
	}
	
	@Override 
	public void onPause() {
		// Puts back ADJUST_PAN on leaving, undoing the ADJUST_RESIZE that onResume sets for this
		// screen.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initContent();
		super.onResume();
	}
	
	private void initContent() {
		hideKeyBoard();
	}

	@Override
	public void onFieldClick(EditText pField) {
		// When the keyboard is already up the click is ignored; otherwise both fields are emptied
		// and entry restarts at the first field.
		if(!this.keyboardVisible) {
			pwdConf.clear();
			pwd.clear();
			TeldatecLog.d("CDN", "onFieldClick");
			pwd.editTextPwd.requestFocus();
			MainActivity.currentContext.showKeyBoard(pwd.editTextPwd);
		}
	}

	@Override
	public void onFieldComplete(WidgetPassword pField) {
		// Finishing the first field moves focus to the confirmation field and empties it;
		// finishing the confirmation closes the keyboard.
		if(pwd == pField) {
			pwdConf.editTextPwd.requestFocus();
			pwdConf.clear();
			MainActivity.currentContext.showKeyBoard(pwdConf.editTextPwd);
		} else if(pwdConf == pField) {
			MainActivity.currentContext.hideKeyBoard();
		}
	}

	@Override
	public void onFieldIncomplete(WidgetPassword pField) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
		// Both lengths must be exactly 4: "1234" with "123" keeps the button disabled.
		if(pwd.getText().length() == 4 && pwdConf.getText().length() == 4 ) {
			btnValide.setEnabled(true);
		} else {
			btnValide.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onClick(View view) {
		if (view == btnValide) {
			
			// Both texts must be equal and four characters long: "1234" against "1243" falls to
			// the error dialog.
			if(pwd.editTextPwd.getText().toString().equals(pwdConf.editTextPwd.getText().toString()) && pwd.editTextPwd.getText().toString().length()==4 ) {
				PasswordStorage StorageSession = PasswordStorage.getSession();
				
				
				// A non-null "newPassword" argument selects the update path, which overwrites the
				// session password, saves it, drops two history entries and opens page 25.
				if(this.getArguments() != null && this.getArguments().get("newPassword") != null) {
					
					StorageSession.password = pwd.editTextPwd.getText().toString();
					StorageSession.saveSession();
					
					MainActivity.currentContext.removeFromHistory(2);
					goToPage(25);
							
				} else {
					// The creation path drops one history entry, creates the password, then opens
					// page 28.
					MainActivity.currentContext.removeFromHistory(1);
					
					PasswordStorage.createNewPassword(pwd.editTextPwd.getText().toString());
					
					
					goToPage(28);		
				}
				
				
			} else {
				afficheMessageErreur();	
			}
		}
		// Runs for every click, after the validate handling above.
		super.onClick(view);
		
	}
	
	// Déclaration des variables pour le message d'erreur
	String messageConfPwdError = "Les valeurs renseignées dans les champs Créez votre code et Confirmez votre code doivent être identiques.";
	
	private void afficheMessageErreur(){
		alert=new AlertDialog.Builder(this.getActivity());
        alert.setMessage(messageConfPwdError);
        // OK empties both fields so the user re-enters the code from scratch.
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				pwd.clear();
				pwdConf.clear();
				
			}
		});
        alert.show();
	}
}
