/*
 * Lets the user pick the expense date on a scrollable month calendar. The expense object and an
 * isFirst flag come in through the arguments and the saved state, and they go back out in
 * onSaveInstanceState. The calendar adapter reports a tapped cell to clickOnCell. That method
 * writes the cell's date into the expense and puts the expense into the bundle of the history
 * element at order 1 under "depense". It then closes the screen.
 */
package com.teldatec.cdn.activity.frais.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.teldatec.calendar.CalendarViewScrollable;
import com.teldatec.calendar.Cell;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.frais.adapter.CalendarAdapter;
import com.teldatec.cdn.activity.frais.adapter.CalendarAdapterListener;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class FraisCalendarContent extends AContent implements CalendarAdapterListener, View.OnClickListener {

	//Interface graphique :
	View mOriginalContentView;
	private CalendarViewScrollable sliderCalendar;
	ImageButton btnRetour,btnNextMonth,btnPreviousMonth;

	//Parametres :
	Depense depense = new Depense();
	/**
	 * Turns false after the first initContent and is saved with the instance state, so a
	 * re-created view knows it must refresh the calendar.
	 */
	private boolean isFirst = true;


	//-------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mOriginalContentView = inflate(inflater, container, R.layout.content_frais_calendar);

		// Arguments are applied first and the saved state second, so a saved state overrides the
		// arguments; a bundle without "depense" is ignored entirely.
		setExtra(getArguments());
		setExtra(savedInstanceState);
		
		// Must run before initContent, which uses sliderCalendar found here.
		setupContent();
		initContent();

		FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		return mOriginalContentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		//Sauvegarde des param
		getExtra(outState);

    	super.onSaveInstanceState(outState);
	}

	//-------------------------------------------------------------
	private Bundle getExtra(Bundle out){

		if(out == null) out = new Bundle();
		out.putBoolean("isFirst", isFirst);
		out.putSerializable("depense",depense);

		return out;
	}
	
	public void setExtra(Bundle extra){

		// The early return also skips reading "isFirst", so isFirst keeps its current value when
		// no expense was stored.
		if(extra == null || extra.get("depense") == null) return;

    	if(extra.get("isFirst") !=null) isFirst = (Boolean) extra.getBoolean("isFirst");
		depense = (Depense) extra.getSerializable("depense");


	}

	private void initContent()
	{
		// This content is passed as the CalendarAdapterListener, which is how cell taps reach
		// clickOnCell.
		CalendarAdapter calendarAdapter = new CalendarAdapter(null, this, getActivity());
		sliderCalendar.setAdapter(calendarAdapter);
		
		// Only a re-created view (isFirst already false from a saved bundle) asks the calendar to
		// redraw.
		if(!isFirst)
			sliderCalendar.refreshSliderCalendarView();

		isFirst = false;
	}

	private void setupContent()
	{

		sliderCalendar = (CalendarViewScrollable) mOriginalContentView.findViewById(R.id.sliderCalendar);
		btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);

		btnPreviousMonth = (ImageButton) mOriginalContentView.findViewById(R.id.btnPreviousMonth);
		btnNextMonth = (ImageButton) mOriginalContentView.findViewById(R.id.btnNextMonth);
		btnNextMonth.setOnClickListener(this);
		btnPreviousMonth.setOnClickListener(this);
	}

	@Override
	public void clickOnCell(Cell cell)
	{
		TeldatecLog.i("calendar", "selected : " + cell.getKeyDate());

		depense.setDateDepense(cell.getDate());
		// The caller's screen is expected at order 1, and the updated expense is written into its
		// bundle so it can read the chosen date back.
		HistoryElement lastHistoryElement = MainActivity.currentContext.getHistoryByOrder(1);
		if(lastHistoryElement != null) lastHistoryElement.getBundle().putSerializable("depense", depense);

		closeContent();
	}

	@Override
	public void onClick(View v)
	{
		if(v == btnRetour){
			
			closeContent();

		} else if(v == btnNextMonth){
			
			TeldatecLog.d("FRAIS", "calendar next btn");
			
			// Next and previous buttons slide the calendar one step right or left.
			sliderCalendar.goRight();
			
		} else if(v == btnPreviousMonth){

			TeldatecLog.d("FRAIS", "calendar previous btn");
			
			sliderCalendar.goLeft();
		}
	}
}
