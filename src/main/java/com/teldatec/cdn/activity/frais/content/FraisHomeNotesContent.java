/*
 * Shows the notes tab of the expenses home screen as four status tiles: in progress, sent,
 * reimbursed and refused. Each tile shows a count of note titles in that state and an amount. The
 * first three amounts are reimbursable sums, while the refused tile shows a total sum.
 * onCreateView reloads the manager's expense and title lists before setupContent binds the views
 * and initContent fills them. Tapping a tile swaps its background while pressed and, on release,
 * opens the list page (313) for that status.
 */
package com.teldatec.cdn.activity.frais.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.views.FraisHomeMenuView;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.text.DecimalFormat;
import java.util.List;

public class FraisHomeNotesContent extends AContent implements View.OnTouchListener {
	
	View 		mOriginalContentView;
	FraisHomeMenuView layoutMenu;
	

	RelativeLayout layoutEnCours;
	RelativeLayout layoutEnvoyee;
	RelativeLayout layoutRemboursee;
	RelativeLayout layoutRefusee;

	TextView txtDossiersEnCours;
	TextView txtDossiersEnvoyer;
	TextView txtDossiersRemboursee;
	TextView txtDossiersRefusee;

	TextView txtARembourserEnCours;
	TextView txtARembourserEnvoyer;
	TextView txtARembourserRemboursee;
	TextView txtARembourserRefusee;

	DecimalFormat formatter ;
	
	/**
	 * Hides only the direct LinearLayout children of the tile, which hold the amount row; deeper
	 * views and other child types are left visible. Null or empty input returns at once.
	 */
	private void hideLayoutAffRembourse(ViewGroup  _viewGroup){
		if(_viewGroup == null || _viewGroup.getChildCount() == 0)
			return;
		
		for(int i=0;i<_viewGroup.getChildCount();i++){
			View view = _viewGroup.getChildAt(i);
			if(view instanceof LinearLayout){
				view.setVisibility(View.GONE);
			}
		}
		
	}

	private void initContent(View origineView){
		formatter  = new DecimalFormat("#0.00");
		layoutMenu.initView(FraisHomeMenuView.currentContent.NOTES_FRAIS);
		// Index 0 is the normal background and index 1 the pressed one; onTouch reads this array
		// back from each tile's tag.
		int[] tagDrawable={R.drawable.white_shadow_contour_bg,R.drawable.white_shadow_contour_press};

		layoutEnCours.setTag(tagDrawable);
		layoutEnCours.setOnTouchListener(this);
		layoutEnvoyee.setTag(tagDrawable);
		layoutEnvoyee.setOnTouchListener(this);
		layoutRemboursee.setTag(tagDrawable);
		layoutRemboursee.setOnTouchListener(this);
		layoutRefusee.setTag(tagDrawable);
		layoutRefusee.setOnTouchListener(this);

		// These expense lists feed the amounts only. The counts below come from
		// getListTitresByEtat, so they count note titles rather than expenses.
		List<Depense> listEnCours = managerDepense.getListDepenseByEtat(Depense.ETAT_DEPENSE.EN_COURS);
		List<Depense> listEnvoyee = managerDepense.getListDepenseByEtat(Depense.ETAT_DEPENSE.ENVOYEE);
		List<Depense> listRemboursee = managerDepense.getListDepenseByEtat(Depense.ETAT_DEPENSE.REMBOURSEE);
		List<Depense> listRefusee = managerDepense.getListDepenseByEtat(Depense.ETAT_DEPENSE.REFUSEE);
		
		// Only the refused tile is removed entirely when empty; the other three tiles always stay
		// visible.
		if(listRefusee.size() == 0){
			layoutRefusee.setVisibility(View.GONE);
		}

		txtDossiersRefusee.setText(String.valueOf(managerDepense.getListTitresByEtat(Depense.ETAT_DEPENSE.REFUSEE).size()));
		txtDossiersEnCours.setText(String.valueOf(managerDepense.getListTitresByEtat(Depense.ETAT_DEPENSE.EN_COURS).size()));
		txtDossiersEnvoyer.setText(String.valueOf(managerDepense.getListTitresByEtat(Depense.ETAT_DEPENSE.ENVOYEE).size()));
		txtDossiersRemboursee.setText(String.valueOf(managerDepense.getListTitresByEtat(Depense.ETAT_DEPENSE.REMBOURSEE).size()));

		double sommeEnCours = managerDepense.getListDepenseSommeRembourser(listEnCours);
		double sommeEnvoyee = managerDepense.getListDepenseSommeRembourser(listEnvoyee);
		double sommeRemboursee = managerDepense.getListDepenseSommeRembourser(listRemboursee);
		// Refused notes show the full total, since nothing in them is to be reimbursed; the other
		// states use the reimbursable sum.
		double sommeRefusee = managerDepense.getListDepenseSommeTotal(listRefusee);

		txtARembourserEnCours.setText(FonctionsNote.getAfficheDevise(sommeEnCours));
		txtARembourserEnvoyer.setText(FonctionsNote.getAfficheDevise(sommeEnvoyee));
		txtARembourserRemboursee.setText(FonctionsNote.getAfficheDevise(sommeRemboursee));
		txtARembourserRefusee.setText(FonctionsNote.getAfficheDevise(sommeRefusee));

		// Exact comparison with 0: a tile whose amount is exactly zero keeps its count but loses
		// its amount row.
		if(sommeEnCours == 0){
			hideLayoutAffRembourse(layoutEnCours);
		}
		if(sommeEnvoyee == 0){
			hideLayoutAffRembourse(layoutEnvoyee);
		}
		if(sommeRemboursee == 0){
			hideLayoutAffRembourse(layoutRemboursee);
		}
		if(sommeRefusee == 0){
			hideLayoutAffRembourse(layoutRefusee);
		}
		
	}

	private void setupContent(View origineView) {
		layoutMenu = (FraisHomeMenuView) origineView.findViewById(R.id.layoutMenu);
		
		layoutEnCours = (RelativeLayout) origineView.findViewById(R.id.layoutEnCours);
		layoutEnvoyee = (RelativeLayout) origineView.findViewById(R.id.layoutEnvoyee);
		layoutRemboursee = (RelativeLayout) origineView.findViewById(R.id.layoutRemboursee);
		layoutRefusee = (RelativeLayout) origineView.findViewById(R.id.layoutRefusee);
		
		txtDossiersEnCours = (TextView) origineView.findViewById(R.id.txtDossiersEnCours);
		txtDossiersEnvoyer = (TextView) origineView.findViewById(R.id.txtDossiersEnvoyer);
		txtDossiersRemboursee = (TextView) origineView.findViewById(R.id.txtDossiersRemboursee);
		txtDossiersRefusee = (TextView) origineView.findViewById(R.id.txtDossiersRefusee);

		txtARembourserEnCours = (TextView) origineView.findViewById(R.id.txtARembourserEnCours);
		txtARembourserEnvoyer = (TextView) origineView.findViewById(R.id.txtARembourserEnvoyer);
		txtARembourserRemboursee = (TextView) origineView.findViewById(R.id.txtARembourserRemboursee);
		txtARembourserRefusee = (TextView) origineView.findViewById(R.id.txtARembourserRefusee);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View origineView = inflate(inflater, container, R.layout.content_frais_home_notes); 
		
		mOriginalContentView = origineView;
		
		// The lists are reloaded only here, so the figures reflect storage as of the moment the
		// view is created, and initContent depends on this reload having run first.
		managerDepense = ManagerDepense.getInstance();
		managerDepense.actualiseListDepense();
		managerDepense.actualiseListTitres();
		
		setupContent(origineView);
        
        initContent(origineView);
        
        hideKeyBoard();
        FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		return origineView; 
        
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only views tagged with the drawable pair react; an event on any other view is still
		// consumed by the final return.
		if(v.getTag() != null && v.getTag() instanceof int[]){
			int[] tagDrawable = 	(int[]) v.getTag();
			// Pressed background on ACTION_DOWN; normal background restored on ACTION_UP or
			// ACTION_CANCEL, so an aborted touch does not leave the tile highlighted.
			if(event.getAction() == MotionEvent.ACTION_DOWN){//onClickDown
				v.setBackgroundResource(tagDrawable[1]);
			}else{
				if((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)){
					v.setBackgroundResource(tagDrawable[0]);
				}
			}	
			// Navigation happens only on ACTION_UP; a cancelled gesture resets the background
			// without opening the list. The tiles are distinct views, so at most one status
			// ordinal is put in the bundle.
			if(event.getAction() == MotionEvent.ACTION_UP){
				Bundle bundle = new Bundle();
				if(v == layoutEnCours	)
					bundle.putInt("typeDepenseCurrent", Depense.ETAT_DEPENSE.EN_COURS.ordinal());
				else if (v == layoutEnvoyee)
					bundle.putInt("typeDepenseCurrent", Depense.ETAT_DEPENSE.ENVOYEE.ordinal());
				if(v ==layoutRemboursee)
					bundle.putInt("typeDepenseCurrent", Depense.ETAT_DEPENSE.REMBOURSEE.ordinal());
				if(v==layoutRefusee)
					bundle.putInt("typeDepenseCurrent", Depense.ETAT_DEPENSE.REFUSEE.ordinal());

				goToPage(313,bundle);
			}
		}

		// Returning true for every event keeps the whole gesture coming to this listener through
		// ACTION_UP, so the view's own touch handling never runs.
		return true;
	}



}
