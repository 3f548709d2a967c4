/*
 * Runs the access-code login screen: a single four-character code field, a read-only disclaimer
 * rendered as HTML, and buttons to log in, toggle the forgotten-code options, edit, answer the
 * secret question or reset. Logging in passes the typed code to the session's checkPwd. A result
 * of 0 opens page 25; any other result empties the field and shows a message. From 3 upward, that
 * message's OK leaves for page 29. Resetting asks for confirmation, deletes all documents and the
 * session, then opens page 27 with a "reinitialiser" flag. The field is emptied each time the
 * screen resumes.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerDocsLoginContent
		extends EtrangerMainContent 
		implements WidgetPassword.WidgetPasswordListener, TextWatcher, MyRelativeLayoutListener {
		
	/**
	 * Panel of forgotten-code options; its visibility follows the toggle stored in btnForgot's
	 * tag.
	 */
	LinearLayout layoutOptionMdpOublier;
	
	Button btnLogin;
	Button btnForgot;
	Button btnEdit;
	Button btnQuestionSecret;
	Button btnReinitialiser;
	
	ScrollView scrollViewConditions;
	
	WebView webConditions;
	
	WidgetPassword pwd;
	
	private MyRelativeLayout globalLayout;
	boolean keyboardVisible=false;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
			
		//On affiche le contenu de la page
		inflater.inflate(R.layout.etranger_docs_login, mSpecificContentHolder, true);
		this.setupContent();
		
		FontUtils.applyCustomFont(
				mViewMainContentEtranger,
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()),
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		return mViewMainContentEtranger;
	}

	private void setupContent() {

		layoutOptionMdpOublier = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.layoutOptionMdpOublier);
		
		webConditions = (WebView) mViewMainContentEtranger.findViewById(R.id.webConditions);
		// Returning true consumes every touch, so the WebView never handles taps or links in the
		// disclaimer.
		webConditions.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		scrollViewConditions = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrollViewConditions);
		// Consuming all touches here also stops the ScrollView's own scrolling, so the disclaimer
		// cannot be scrolled by hand.
		scrollViewConditions.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		String htmlConditions = "<html><style>" +
				"@font-face {font-family: 'SuperFonteBold';src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}"+
				"@font-face {font-family: 'SuperFonte';src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}"+
				"</style>" +
				      "<body  style=\"margin:0px; padding:0px; font-family: 'SuperFonte', Verdana, sans-serif;\">" +
		         "<p style='font-size:13px' align='justify'>" +getActivity().getString(R.string.etranger_doc_login_disclaimer)+"</p>" +
		      "</body></html>";
		
		// replace substitutes every occurrence of each placeholder in the full page; if a
		// placeholder is absent, the HTML is unchanged.
		htmlConditions = htmlConditions.replace("[BANQUE]", getActivity().getResources().getString(R.string.etranger_conditions_bank_name));
		htmlConditions = htmlConditions.replace("[TENU]", getActivity().getResources().getString(R.string.etranger_conditions_tenu));

		//sous Kitkat (API 19), hauteur de la webview en wrap_content
		if(Build.VERSION.SDK_INT == 19) {
			ViewGroup.LayoutParams params = webConditions.getLayoutParams();  
			params .height = ViewGroup.LayoutParams.WRAP_CONTENT;  
			webConditions.setLayoutParams(params);
		}

		webConditions.loadDataWithBaseURL("file:///android_asset/", htmlConditions, "text/html", "utf-8", null);
		
		btnLogin = (Button) mViewMainContentEtranger.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		
		btnForgot = (Button) mViewMainContentEtranger.findViewById(R.id.btnForgot);
		btnForgot.setOnClickListener(this);
		
		btnEdit = (Button) mViewMainContentEtranger.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		
		btnQuestionSecret = (Button) mViewMainContentEtranger.findViewById(R.id.btnQuestionSecret);
		btnQuestionSecret.setOnClickListener(this);
		
		btnReinitialiser = (Button) mViewMainContentEtranger.findViewById(R.id.btnReinitialiser);
		btnReinitialiser.setOnClickListener(this);
		
		pwd = (WidgetPassword) mViewMainContentEtranger.findViewById(R.id.pwd);
		pwd.setListener(this);
		
		//options de mot de passe oublié masquées par défaut
		layoutOptionMdpOublier.setVisibility(View.INVISIBLE);
		
		// Disabled until the field holds four characters.
		btnLogin.setEnabled(false);
		
		pwd.editTextPwd.addTextChangedListener(this);
		
		globalLayout = (MyRelativeLayout) mViewMainContentEtranger.findViewById(R.id.mainLayout);
		globalLayout.setListener(this);

	}

	@Override
	public void afterTextChanged(Editable s) {
	
		// Enabled exactly at length 4; onFieldComplete and onFieldIncomplete also set the same
		// button.
		btnLogin.setEnabled((pwd.editTextPwd.getText().length() == 4));
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onClick(View view) {
		if(view == btnLogin) {
			
			PasswordStorage session = PasswordStorage.getSession();
			// The result selects the branch: 0 logs in, anything below 3 shows a plain message, 3
			// or more shows the message that leaves the screen.
			int pwdCheck = session.checkPwd(pwd.editTextPwd.getText().toString());
			
			if(pwdCheck == 0) {
				goToPage(25);

			} else {
				// The field is emptied on every failed check, before any dialog shows.
				pwd.clear();
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.currentContext.getContext());
				
					// Example: a result of 2 gets an OK that only dismisses; 3 gets an OK that
					// drops one history entry and opens page 29.
					if (pwdCheck < 3) {
						builder.setMessage(MainActivity.currentContext.getString(R.string.etranger_docs_code_incorrect));
						builder.setPositiveButton("Ok", null);
					}else {
					builder.setMessage(MainActivity.currentContext.getString(R.string.etranger_docs_code_incorrect3));
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.currentContext.removeFromHistory(1);
							goToPage(29);
							
						}
					});
				}
				builder.show();
			}
		}
		else if(view == btnForgot) {
			// The tag works as a toggle: null becomes "update" and shows the panel, "update"
			// becomes null and hides it.
			btnForgot.setTag((btnForgot.getTag() == null) ? "update" : null );
			layoutOptionMdpOublier.setVisibility((btnForgot.getTag() == null) ? View.INVISIBLE : View.VISIBLE);
		} 
		else if(view == btnEdit) {
			goToPage(30);
		}
		else if(view == btnQuestionSecret) {
			// Resets the toggle and the panel together, so the next tap on btnForgot shows the
			// panel again.
			btnForgot.setTag(null);
			layoutOptionMdpOublier.setVisibility(View.INVISIBLE);
			
			goToPage(29);
		}

		else if(view == btnReinitialiser) {
			
			btnForgot.setTag(null);
			layoutOptionMdpOublier.setVisibility(View.INVISIBLE);
			// Nothing is deleted unless OK is chosen; "Annuler" only closes the dialog.
			AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());
		    alert.setMessage("La réinitialisation de votre code d'accès entraînera la suppression des documents stockés dans votre espace.");
		    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Documents are deleted before the session, and only then is the screen
					// changed.
					PasswordStorage.deleteAllDocuments();
					
					PasswordStorage.deleteSession();
					
					// Changement de la page
					Bundle bundle = new Bundle();
					// Tells page 27 that it was reached through a reset.
					bundle.putBoolean("reinitialiser", true);
					MainActivity.currentContext.removeFromHistory(1);
					goToPage(27,bundle);
					
				}
			});
		    alert.setNegativeButton("Annuler", null);
		    alert.show();
			
		}
		// Runs for every click, after the branch above.
		super.onClick(view);
	}

	@Override
	public void onFieldClick(EditText pField) {
		// No keyboard guard here: every tap on the field empties it and restarts entry.
		pwd.clear();
		pwd.editTextPwd.requestFocus();
		MainActivity.currentContext.showKeyBoard(pwd.editTextPwd);
	}

	@Override
	public void onFieldComplete(WidgetPassword pField) {
		// A full field enables login and closes the keyboard right away.
		btnLogin.setEnabled(true);
		MainActivity.currentContext.hideKeyBoard();
	}

	@Override
	public void onFieldIncomplete(WidgetPassword pField) {
		btnLogin.setEnabled(false);
	}

	@Override
	public void onKeyboardAppear(MyRelativeLayout view) {
		keyboardVisible = true;
	}
	
	@Override
	public void onKeyboardDisappear(MyRelativeLayout view) {
		keyboardVisible = false;
		pwd.clearIfNotFull();
	}
	
	@Override
	public void onResume() {
		// Emptying the field on resume means a code is never kept when the user returns to this
		// screen.
		initContent();
		super.onResume();
		
	}

	private void initContent() {
		pwd.clear();
	}

}
