/*
 * Runs the screen that changes the access code using three titled fields: old code, new code and
 * confirmation. The validate button is enabled only while all three hold four characters, and the
 * button row hides while the keyboard is up. On validation, the old code is compared with the
 * session password. A match resets the wrong-try counter and then requires the new code to equal
 * the confirmation and differ from the old code before saving. A mismatch counts a wrong try, and
 * from the third consecutive failure the screen sends the user to page 29. "Annuler" closes the
 * content.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.etranger.bean.PasswordStorage;
import com.teldatec.cdn.activity.etranger.listener.MyRelativeLayoutListener;
import com.teldatec.cdn.activity.etranger.widget.MyRelativeLayout;
import com.teldatec.cdn.activity.etranger.widget.WidgetPassword;
import com.teldatec.cdn.activity.etranger.widget.WidgetPasswordWithTitle;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerDocsModifierCodeAcces
	extends EtrangerMainContent 
	implements WidgetPassword.WidgetPasswordListener, View.OnClickListener, TextWatcher, MyRelativeLayoutListener {
	
	Button btnValider, btnAnnuler; 
	WidgetPasswordWithTitle lastPassword, newPassword, newPasswordConf;
	LinearLayout layoutBtn;
	ScrollView scrollContent;
	boolean keyboardVisible=false;
	AlertDialog.Builder alert;
	/**
	 * Becomes true once the old code has matched on validation; nothing in this class sets it back
	 * to false.
	 */
	boolean isPassCorrect =false;
	private MyRelativeLayout globalLayout;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		//On affiche le contenu de la page
		inflater.inflate(R.layout.etranger_docs_modifier_code_acces, mSpecificContentHolder, true);
		this.setupContent();		
		FontUtils.applyCustomFont(
				mViewMainContentEtranger,
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()),
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
		
		return mViewMainContentEtranger;
	}

	private void setupContent() {
		
		scrollContent = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrollContent);
		
		btnValider = (Button) mViewMainContentEtranger.findViewById(R.id.btnValider);
		btnAnnuler = (Button) mViewMainContentEtranger.findViewById(R.id.btnAnnuler);
		
		lastPassword = (WidgetPasswordWithTitle) mViewMainContentEtranger.findViewById(R.id.lastPassword);
		newPassword = (WidgetPasswordWithTitle) mViewMainContentEtranger.findViewById(R.id.newPassword);
		newPasswordConf = (WidgetPasswordWithTitle) mViewMainContentEtranger.findViewById(R.id.newPasswordConf);
		layoutBtn = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.layoutBtn);
		
		// Titles are set in code rather than in the layout.
		lastPassword.setTitle("Saisissez votre ancien code");
		newPassword.setTitle("Créez votre nouveau code");
		newPasswordConf.setTitle("Confirmez votre nouveau code");
		
		lastPassword.setListener(this);
		newPassword.setListener(this);
		newPasswordConf.setListener(this);
		
		lastPassword.autoClear = false;
		newPassword.autoClear = false;
		newPasswordConf.autoClear = false;
		
		// All three fields share one watcher, and afterTextChanged re-checks all of them on any
		// change.
		lastPassword.editTextPwd.addTextChangedListener(this);
		newPassword.editTextPwd.addTextChangedListener(this);
		newPasswordConf.editTextPwd.addTextChangedListener(this);
		
		btnValider.setOnClickListener(this);
		btnAnnuler.setOnClickListener(this);
		// Disabled until afterTextChanged sees three full fields.
		btnValider.setEnabled(false);
		
		globalLayout = (MyRelativeLayout) mViewMainContentEtranger.findViewById(R.id.mainLayout);
		globalLayout.setListener(this);
	}
	
	@Override 
	public void onKeyboardAppear(MyRelativeLayout view) { 
		//On doit cacher les boutons
		keyboardVisible = true;
		// The whole button row is hidden, so neither validate nor cancel can be tapped while
		// typing.
		layoutBtn.setVisibility(View.GONE);
	}

	@Override 
	public void onKeyboardDisappear(MyRelativeLayout view) {
		//On doit afficher les boutons
		keyboardVisible = false;
		
		
		lastPassword.clearIfNotFull();
		newPassword.clearIfNotFull();
		newPasswordConf.clearIfNotFull();
		layoutBtn.setVisibility(View.VISIBLE);
		
		
	}
	
	@Override 
	public void onPause() {
		// Puts back ADJUST_PAN on leaving, undoing the ADJUST_RESIZE set in onResume.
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
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFieldClick(EditText pField) {
		// A tap while the keyboard is up is ignored, so entry in progress is kept.
		if(!this.keyboardVisible) {
			// Once the old code was accepted, it is kept and entry restarts at the new-code field;
			// otherwise all three are emptied and entry starts again at the old code.
			if (isPassCorrect ==true) {
				newPassword.clear();
				newPasswordConf.clear();
				
				newPassword.editTextPwd.requestFocus();
				MainActivity.currentContext.showKeyBoard(newPassword.editTextPwd);
								
			} else {
				lastPassword.clear();
				newPassword.clear();
				newPasswordConf.clear();
				
				lastPassword.editTextPwd.requestFocus();
				MainActivity.currentContext.showKeyBoard(lastPassword.editTextPwd);
			}
			
		}
		
	}

	@Override
	public void onFieldComplete(WidgetPassword pField) {
		// Entry is chained old, then new, then confirmation, then the keyboard closes; each step
		// empties the fields after it so stale characters never remain.
		if(lastPassword == pField) {
			newPasswordConf.clear();
			newPassword.clear();
			
			newPassword.editTextPwd.requestFocus();
			MainActivity.currentContext.showKeyBoard(newPassword.editTextPwd);
		} else if(newPassword == pField) {
			newPasswordConf.clear();
			
			newPasswordConf.editTextPwd.requestFocus();
			MainActivity.currentContext.showKeyBoard(newPasswordConf.editTextPwd);
		} else if(newPasswordConf == pField) {
			
			MainActivity.currentContext.hideKeyBoard();
		}
		
	}

	@Override
	public void onFieldIncomplete(WidgetPassword pField) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// All three must be exactly 4, so two full fields and one of length 3 keep validate
		// disabled.
		if(lastPassword.editTextPwd.getText().length() == 4 && newPassword.editTextPwd.getText().length() == 4 
				&&newPasswordConf.editTextPwd.getText().length() == 4) {
			btnValider.setEnabled(true);
		} else {
			btnValider.setEnabled(false);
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
		if (view == btnValider) {
					
			PasswordStorage storageSession  = PasswordStorage.getSession();
			
			
			// Only the old code is compared with the stored password; the new-code checks below
			// run only after it matches.
			if(storageSession.password.equals(lastPassword.editTextPwd.getText().toString())) {
			
				isPassCorrect =true;
				
				// A correct old code resets the counter and saves at once, even if the new-code
				// checks below then fail.
				storageSession.currentFalseTry =0;
				storageSession.saveSession();
					lastPassword.enabled();
					lastPassword.autoClear = false;
					//passCorrect
					if (newPassword.editTextPwd.getText().toString().equals(newPasswordConf.editTextPwd.getText().toString())) {
						
						if(!storageSession.password.equals(newPassword.editTextPwd.getText().toString())) {
					
							// Both counters are zeroed and saved together with the new password.
							storageSession.password = newPassword.editTextPwd.getText().toString();
							storageSession.currentFalseTry = 0;
							storageSession.currentFalseTryIssue = 0;
							
							storageSession.saveSession();
							
							// One history entry is dropped; the confirmation alert is shown, then
							// page 25 opens.
							MainActivity.currentContext.removeFromHistory(1);
							
							alert("Votre nouveau code d'accès a bien été pris en compte.");	
							
							goToPage(25);	
							
						//nouveau pass identique à l'ancien
						} else {
							alert("Les valeurs renseignées dans les champs Saisissez votre ancien code et Créez votre nouveau code doivent être différentes.");
							newPassword.clear();
							newPasswordConf.clear(); 
						}
						
					//confirm pass différent du nouveau pass	
					} else {
						alert("Les valeurs renseignées dans les champs Créez votre nouveau code et Confirmez votre nouveau code doivent être identiques.");
						newPassword.clear();
						newPasswordConf.clear();
					}
			//ancien pass incorrect
			} else {
			// The old-code field is emptied on every wrong attempt, before the counter check.
			lastPassword.clear();
				// Starting from 0, the first wrong try raises the counter to 1 and the second to
				// 2. The third finds 2, which is above 1, and shows the dialog instead of
				// incrementing.
				if (storageSession.currentFalseTry > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
					builder.setMessage(MainActivity.currentContext.getString(R.string.etranger_docs_code_incorrect3));
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.currentContext.removeFromHistory(1);
							goToPage(29);
							
						}
					});
					builder.show();
				} else {
					// The increment is saved immediately, so it persists across visits to this
					// screen.
					storageSession.currentFalseTry += 1;
					storageSession.saveSession();

					newPassword.clear();
					lastPassword.clear();
					newPasswordConf.clear();
					alert("Code d'accès incorrect.");
				}
				
			}
		} else if (view == btnAnnuler) {
			// Cancel leaves through closeContent without touching the session.
			closeContent();
		}
		// Runs for every click, after the handling above.
		super.onClick(view);
	}
	
	
}
