/*
 * Lets the user edit the free-text comment of an expense. The expense comes from the arguments,
 * and its comment fills the text field. The validate and clear buttons are shown only while the
 * field holds text. Validate copies the text into the expense, writes the expense into the bundle
 * of the history element at order 1 under "depense", and closes the screen. The back button closes
 * without writing anything.
 */
package com.teldatec.cdn.activity.frais.content;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class FraisCommentairesContent extends AContent implements View.OnClickListener{

	//Interface
	ImportExportData importExportData;

	View mOriginalContentView;
	EditText editCommentaire;
	ImageButton btnRetour,btnCorbeilCommentaire;
	Button btnValider;

	//Parametres
	Depense depense = new Depense();


	//-------------------------------------------------------------

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mOriginalContentView = inflate(inflater, container, R.layout.content_frais_commentaires);

    	// Views are bound before setExtra, which writes into editCommentaire; the text set there
    	// fires the watcher, so the buttons match the restored comment.
    	setupContent();
    	initContent();
    	setExtra(getArguments());

		FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
    	
        return mOriginalContentView;
    }
	
	@Override
	public void onResume() {

		// Each resume focuses the field and opens the keyboard on it.
		editCommentaire.requestFocus();

		MainActivity.currentContext.showKeyBoard(editCommentaire);
		
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		//Sauvegarde des param
		getExtra(outState);
		super.onSaveInstanceState(outState);
	}

	private Bundle getExtra(Bundle out){

		if(out == null) out = new Bundle();
		out.putSerializable("depense",depense);
		out.putString("editCommentaire",editCommentaire.getText().toString());

		return out;
	}

	public void setExtra(Bundle extra){

		// Without a "depense" key the method returns before installing the 400-character filter
		// below.
		if(extra == null || extra.get("depense") == null) return;
		depense =( Depense) extra.getSerializable("depense");

		if(depense.getCommentaire() != null)editCommentaire.setText(depense.getCommentaire());
		// Input past 400 characters is cut; pasting 450 characters keeps the first 400.
		editCommentaire.setFilters(new InputFilter[] {new InputFilter.LengthFilter(400)});

	}

	private void initContent()
	{
	}

	private void setupContent()
	{
		editCommentaire = (EditText) mOriginalContentView.findViewById(R.id.editCommentaire);
		btnValider = (Button) mOriginalContentView.findViewById(R.id.btnValider);
		btnValider.setOnClickListener(this);
		btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);
		btnCorbeilCommentaire = (ImageButton) mOriginalContentView.findViewById(R.id.btnCorbeilCommentaire);
		btnCorbeilCommentaire.setOnClickListener(this);
		// All three callbacks refresh the buttons; beforeTextChanged still sees the old text, and
		// the later calls bring the state in line with the new text.
		editCommentaire.addTextChangedListener(new TextWatcher() {
		      public void afterTextChanged(Editable s) {
		    	  afficheBtnValider();
		      }
		      public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
		    	  afficheBtnValider();
		      }
		      public void  onTextChanged(CharSequence s, int start, int before, int count){
		    	  afficheBtnValider();
		      }
		});

		// The field starts empty, so both buttons start hidden.
		afficheBtnValider();
	}
	
	private void afficheBtnValider(){
		// An empty field hides both buttons; one character is enough to show them.
		if(editCommentaire.getText().toString().length() ==0){
			btnValider.setVisibility(View.INVISIBLE);	
			btnCorbeilCommentaire.setVisibility(View.INVISIBLE);	
		}else{
			btnValider.setVisibility(View.VISIBLE);	
			btnCorbeilCommentaire.setVisibility(View.VISIBLE);
		}
	}




	@Override
	public void onClick(View v)
	{
		if(v == btnCorbeilCommentaire){
			// Clearing the text fires the watcher, which hides both buttons.
			editCommentaire.setText("");


		}else if(v== btnValider){
			depense.setCommentaire(editCommentaire.getText().toString());
			// The expense goes back to the caller through the order 1 history element, which reads
			// it under the "depense" key.
			HistoryElement lastHistoryElement = MainActivity.currentContext.getHistoryByOrder(1);
			if(lastHistoryElement != null) lastHistoryElement.getBundle().putSerializable("depense", depense);


			closeContent();
		}else if(v == btnRetour){

			// Closes without touching the expense, so the edit is dropped.
			closeContent();
		}

	}

}
