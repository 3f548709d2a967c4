package com.teldatec.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.teldatec.calendar.widget.MySliderViewListener;
import com.teldatec.cdn.activity.TeldatecLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Horizontal month slider: one page per month, nbCalendarBefore pages before the current month and
 * nbCalendarAfter after, so the current month sits at index nbCalendarBefore (default 48 of 168
 * pages).
 */
public class CalendarViewScrollable extends LinearLayout {

	private final int SWIPE_THRESHOLD_VELOCITY = 300;
	private final int MAX_CALENDAR_CREATED = 10;
	
	protected int displayView = -1;
	/**
	 * Pages in least-recently-shown order; the oldest is reset to a spinner once more than ten are
	 * built, bounding how many full calendars are kept.
	 */
	protected LinkedList<LinearLayout> fifoCreatedView;
	protected List<LinearLayout> listView;
	protected int nbCalendar;
	protected int nbCalendarAfter = 120;
	protected int nbCalendarBefore = 48;
	
	private CalendarAdapter adapter;
	private boolean isCreated;
	private MySliderViewListener listener;
	private GestureDetector mGestureDetector;
	private HorizontalScrollView scrollView;
	private int sliderHeight;
	private int sliderWidth;
	
	public CalendarViewScrollable(Context context) {
		super(context);
		
		fifoCreatedView = new LinkedList<LinearLayout>();
		nbCalendar = nbCalendarAfter + nbCalendarBefore;
	}

	public CalendarViewScrollable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		fifoCreatedView = new LinkedList<LinearLayout>();
		nbCalendar = nbCalendarAfter + nbCalendarBefore;
	}

	private void createCalendarByNumPage(final int numPage) {
		
		// Out-of-range indexes are ignored, so callers may pass displayView - 1 or + 1 at the
		// ends.
		if (numPage < 0 || listView == null || numPage >= listView.size()) {
			return;
		}
		
		// On récupère le layout éponyme
		final LinearLayout pageView = listView.get(numPage);
		// The tag "true" marks a page that already holds a built calendar; restorePage clears it.
		boolean isCreated = pageView.getTag() != null && pageView.getTag().toString().equals("true") == true;
		
		// On le supprime de la fifo et le remettre en dernier
		fifoCreatedView.remove(pageView);
		// Moving the page to the tail on every visit keeps recently seen months out of eviction.
		fifoCreatedView.addLast(pageView);
		
		// Le calendrier n'est pas encore créé
		// On passe le flag à created = true
		if (isCreated == false) {
			pageView.setTag("true");
		}
		// Le calendrier existe déjà, on ne fait rien
		else {
			return;
		}
		
		// Création de la page
		new Thread()
		{
		    public void run() {
				// Construction du calendrier, avec les paramètres passés par le developer
				Calendar calendar = Calendar.getInstance();
				// Page index is an offset from today's month: page 47 with 48 before gives the
				// previous month.
				calendar.add(Calendar.MONTH, numPage - nbCalendarBefore);			
				
				final int mois = calendar.get(Calendar.MONTH);
				final int annee = calendar.get(Calendar.YEAR);
			
				final CalendarView cv = new CalendarView(getContext());
				cv.setLayoutParams(new RelativeLayout.LayoutParams(sliderWidth, sliderHeight));
				
				// Affectation de l'adapter a la vue
				if (adapter != null) {
					cv.setAdapter(adapter);
				}
				
				cv.setEnabledBtnNextMois(false);
				cv.setEnabledBtnPostMois(false);
				cv.setMois(mois);
				cv.setAnnee(annee);
				cv.create(sliderWidth, sliderHeight);
				
				((Activity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageView.removeAllViews();
						pageView.addView(cv);
						
						if (fifoCreatedView.size() > 10) {
							restorePage(fifoCreatedView.removeFirst());
						}
					}
		    	});
		    }
		}.run();
	}
	
	/**
	 * Maps a date to its page index, clamped to 0..nbCalendar - 1 so out-of-range dates land on
	 * the first or last page.
	 */
	private int getNumPageByDate(Date date) {

		Calendar now = Calendar.getInstance();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int moisActuel = now.get(Calendar.MONTH);
		int moisDemande = calendar.get(Calendar.MONTH);

		int anneeActuelle = now.get(Calendar.YEAR);
		int anneeDemandee = calendar.get(Calendar.YEAR);

		// Calcul de l'offset de mois entre la date actuelle et la date demandee
		int offsetAnnee = (anneeDemandee - anneeActuelle) * 12;
		// Example: now March 2024, requested January 2025 gives 12 + 0 - 2 = 10 months ahead.
		int offsetMois = offsetAnnee + moisDemande - moisActuel;

		// On ajoute l'offeset au nombre de calendrier avant la date actuelle.
		// Cela permet de connaitre le numero de la page par rapport a la date actuelle.
		int page = nbCalendarBefore + offsetMois;

		if (page < 0) {
			page = 0;
		}
		else if (page >= nbCalendar) {
			page = nbCalendar - 1;
		}
		
		return page;
	}
	
	/**
	 * Mise à jour de la vue, création des calendriers voisin si nécessaire 
	 */
	private void updateView() {
		
		// Vue centrale
		createCalendarByNumPage(displayView);
		
		// Vue précédente
		createCalendarByNumPage(displayView - 1);
		
		// Vue suivante
		createCalendarByNumPage(displayView + 1);
		
		if (listener != null) {
			listener.dsiplayView(displayView);
		}
	}
	
	/**
	 * Creation de la scrollview contenant les vues de calendrier pour chaque mois
	 */
	protected void createSliderCalendarView() {
		
		// Runs once; onMeasure calls it on every pass and the width and height of the first pass
		// are the ones used for every page.
		if (isCreated == true) {
			return;
		}
		else {
			isCreated = true;
		}
		
		this.removeAllViews();

		// Keeps a page chosen before the first layout; otherwise starts on the current month.
		displayView = displayView == -1 ? nbCalendarBefore : displayView;
				
		scrollView = new HorizontalScrollView(getContext());
		scrollView.setLayoutParams(new LayoutParams(sliderWidth, sliderHeight));
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setFadingEdgeLength(0);
		scrollView.setOnTouchListener(sliderTouchListener);
		addView(scrollView);
		
		LinearLayout llsv = new LinearLayout(getContext());
		scrollView.addView(llsv);
		
		// Construction de la scrollView en ajoutant un LinearLayout par mois
		listView = new ArrayList<LinearLayout>();
		
		for (int i=0; i < nbCalendar; ++i) {
			
			LinearLayout ll = new LinearLayout(getContext());
			ll.setLayoutParams(new LayoutParams(sliderWidth, sliderHeight));
			ll.setBackgroundColor(Color.TRANSPARENT);
			ll.setGravity(Gravity.CENTER);
			
			ProgressBar pb = new ProgressBar(getContext());
			ll.addView(pb);
			
			listView.add(ll);
			llsv.addView(ll);
		}

		// Detection de la direction donnee par un MotionEvent
		mGestureDetector = new GestureDetector(new MyGestureDetector());

		// On va au mois actuel
		goPageByIndex(displayView);
	}
	
	public void goLeft() {
		// displayView is changed even when the index falls out of range; goPageByIndex then does
		// nothing but leaves that value stored.
		goPageByIndex(--displayView);
	}
	
	public void goPageByDate(Date date) {
		goPageByIndex(getNumPageByDate(date));
	}
	
	public void goPageByIndex(final int index) {
		TeldatecLog.d("CALENDAR", "goPageByIndex " + index);
		
		displayView = index;
		
		if (scrollView == null) {
			TeldatecLog.d("CALENDAR", "scrollView == null");
			return;
		} else {
			// Posted so the scroll happens after the scroll view has been laid out.
			scrollView.post(new Runnable() {
				
				@Override
				public void run() {
					if (index >= 0 && index < nbCalendar) {
						TeldatecLog.d("CALENDAR", "scrollView scroll to");
						scrollView.scrollTo(displayView * sliderWidth, 0);
						updateView();
					}
				}
			});			
		}
	}
	
	public void goPageByMoisAnnee(int month, int year) {
		Calendar calendar = Calendar.getInstance();
		// Premier jour du mois pour eviter le debordement sur le mois suivant
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		goPageByIndex(getNumPageByDate(calendar.getTime()));
	}
	
	public void goRight() {
		goPageByIndex(++displayView);
	}
	
	public void goToday() {
		// Index nbCalendarBefore is always the month that was current when the page was computed.
		goPageByIndex(nbCalendarBefore);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		sliderWidth = MeasureSpec.getSize(widthMeasureSpec);
		sliderHeight = MeasureSpec.getSize(heightMeasureSpec);
	
		// Must run before super.onMeasure so the child views exist when they are measured.
		createSliderCalendarView();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Refresh the created calendar pages
	 */
	public void refreshSliderCalendarView() {
		// Resets every built page to a spinner and clears its flag so updateView rebuilds the
		// visible ones with current adapter data.
		for (LinearLayout view : fifoCreatedView) {
			restorePage(view);
		}
		
		updateView();
	}
	
	/**
	 * Null or not-yet-built pages are left as they are.
	 */
	public void restorePage(LinearLayout view) {
		if (view == null) {
			return;
		}
		
		boolean isCreated = view != null && view.getTag() != null && view.getTag().toString().equals("true") == true;
		
		if (isCreated == true) {
			view.removeAllViews();
			ProgressBar pb = new ProgressBar(getContext());
			view.addView(pb);
			view.setTag(null);	
		}
	}

	public void setAdapter(CalendarAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void setListener(MySliderViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Both setters recompute nbCalendar; they only affect page count if called before the slider
	 * is first created.
	 */
	public void setNbCalendarAfter(int nbCalendarAfter) {
		this.nbCalendarAfter = nbCalendarAfter;
		this.nbCalendar = this.nbCalendarAfter + this.nbCalendarBefore;
	}

	public void setNbCalendarBefore(int nbCalendarBefore) {
		this.nbCalendarBefore = nbCalendarBefore;
		this.nbCalendar = this.nbCalendarAfter + this.nbCalendarBefore;
	}
	
	private OnTouchListener sliderTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Si on a détecté un mouvement dans un sens ou dans l'autre
			if (mGestureDetector.onTouchEvent(event)) {
				updateView();
				return true;
			}
			
			// Le geste se termine
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				
				// On compare le centre de la vue à l'offset de la vue pour trouver la vue a afficher
				displayView = (scrollView.getScrollX() + sliderWidth / 2) / sliderWidth;
				scrollView.smoothScrollTo(displayView * sliderWidth, 0);
				updateView();
				
				return true;
			}
			
			return false;

		}
	};

	/**
	 * 
	 * Classe pour détecter les geste sur la vue.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Negative velocity is a leftward swipe, which moves to the next month;
				// displayView stays within 0..nbCalendar - 1.
				if (velocityX < 0 && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					if (displayView < nbCalendar - 1) {
						++displayView;
					}
					else {
						displayView = nbCalendar - 1;
					}
					
					scrollView.smoothScrollTo(displayView * sliderWidth, 0);
					
					return true;
				} 
				else if (velocityX > 0 && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					if (displayView > 0) {
						--displayView;
					}
					else {
						displayView = 0;
					}
					
					scrollView.smoothScrollTo(displayView * sliderWidth, 0);
					
					return true;
				}
			}
			
			catch (Exception e) {
				TeldatecLog.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
			}
			
			return false;
		}
	}

}
