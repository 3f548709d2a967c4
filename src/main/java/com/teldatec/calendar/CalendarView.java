package com.teldatec.calendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.teldatec.utils.VersionUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Vertical month grid: a title row, a row of day labels, then six weeks of seven cells. The views
 * are built once per month shown and rebuilt through refreshCalendarView.
 */
public class CalendarView extends LinearLayout {

  // Fond d'ecran du calendar
  protected static int COLOR_BACKGROUND = Color.argb(0, 200, 200, 200);
  // Fond d'ecran du label mois et année
  protected static int COLOR_BACKGROUND_TITLE = Color.rgb(255, 255, 255);
  // Couleur de texte du label moins et année
  protected static int COLOR_TEXT_TITLE = Color.rgb(0, 0, 0);
  // Fond d'ecran des labels  L D M V S D
  protected static int COLOR_BACKGROUND_LABEL_JOUR = Color.argb(0, 0, 161, 70);
  // Couleur de texte des labels  L D M V S D
  protected static int COLOR_TEXT_LABEL_JOUR = Color.rgb(255, 255, 255);
  // Fond d'ecran des cellules simple
  protected static int COLOR_BACKGROUND_CELLUE = Color.rgb(255, 255, 255);
  // Couleur de texte des cellules simple
  protected static int COLOR_TEXT_CELLUE = Color.rgb(0, 0, 0);
  // Fond d'ecran des cellules week end
  protected static int COLOR_BACKGROUND_CELLUE_WEEK = Color.rgb(255, 255, 255);
  // Couleur de texte des cellules week end
  protected static int COLOR_TEXT_CELLUE_WEEK = Color.rgb(0, 0, 0);
  // Fond d'ecran des cellules qui ne sont pas du mois de ce calendar
  protected static int COLOR_BACKGROUND_CELLUE_OUT = Color.rgb(197, 197, 197);
  // Couleur de texte des cellules qui ne sont pas du mois de ce calendar
  protected static int COLOR_TEXT_CELLUE_OUT = Color.rgb(103, 126, 142);
  // Fond d'ecran de la cellule d'aujourd'hui
  protected static int COLOR_BACKGROUND_CELLUE_TODAY = Color.rgb(255, 255, 255);
  // Couleur de texte de la cellule d'aujourd'hui
  protected static int COLOR_TEXT_CELLUE_TODAY = Color.rgb(0, 0, 0);
  // Tableau de string de la liste des jours : L D M ...
  private String[] JOUR_DE_LA_SEMAINE =
      new String[] {"D", "L", "M", "M", "J", "V", "S"};
  // Tableau de string la liste des mois
  private String[] MOIS_DE_L_ANNEE =
      new String[] {"Janvier", "Février", "Mars", "Avril", "Mai", "Juin",
          "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre"};
  // Ratio de taille de la hauteur du label du mois de l'année par rapport a la
  // hauteur du calendar
  private int POURCENT_HEIGHT_TITLE_MOUNTH = 15;
  // Ratio de taille de la hauteur du label jour de la semaine par rapport a la
  // hauteur du calendar
  private int POURCENT_HEIGHT_JOUR_DE_LA_SEMAINE = 12;
  // Adapteur facultatif
  private CalendarAdapter adapter;
  // Année de référence
  private int annee = -1;
  // Mois de référence
  private int mois = -1;
  // Largeur du calendrier
  private int width;
  // Hauteur du calendrier
  private int height;
  // Largeur des cellules
  private int widthCell;
  // Hauteur des cellules
  private int heightCell;
  // Afficher les deux boutons
  private boolean affBtnPostMois = true;
  // Afficher les deux boutons
  private boolean affBtnNextMois = true;
  // Boolean si le bouton a soit enabled
  private boolean enabledBtnPostMois = true;
  // Boolean si le bouton a soit enabled
  private boolean enabledBtnNextMois = true;
  private boolean clickOnTitle;
  private Button btnPostMois;
  private TextView txtMois;
  private Button btnNextMois;
  // Resource Post
  private int resBtnPost;
  // Resource Next
  private int resBtnNext;
  // Indique si on a deja dessine le calendar on le dessine qu'une fois.
  private boolean isCreated;

  public CalendarView(Context context) {
    super(context);
  }

  public CalendarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Builds every child view. The isCreated guard makes repeated calls, such as one from each
   * onMeasure pass, cost nothing until refreshCalendarView clears the flag.
   */
  private void createCalendarView() {
    if (!isCreated) {
      isCreated = true;
      // A month or year still at -1 means neither goTo nor a setter ran, so the current month is
      // shown.
      if (mois < 0 || annee < 0) {
        Calendar cal = Calendar.getInstance();
        mois = cal.get(Calendar.MONTH);
        annee = cal.get(Calendar.YEAR);
      }
      // On vire tout parce quand on recree on ne refait pas new CalendarView
      this.removeAllViews();
      // The cells are computed before any view is added, because every cell view needs its Cell.
      Cell[][] tabOfCells = getTabOfCells();
      // Set up CalendarView
      this.setGravity(Gravity.CENTER_HORIZONTAL);
      this.setOrientation(LinearLayout.VERTICAL);
      this.setBackgroundColor(COLOR_BACKGROUND);
      // This gravity replaces the CENTER_HORIZONTAL set a few lines above.
      this.setGravity(Gravity.CENTER);
      // On cree le titre et les deux boutons precedent et suivant et on
      // l'ajoute au LAYOUT
      int heightTitle = (POURCENT_HEIGHT_TITLE_MOUNTH * height) / 100;
      // The title height is a share of the total height: with 15 and a height of 600 px it is 90
      // px.
      LinearLayout layoutTitle = new LinearLayout(getContext());
      layoutTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
          heightTitle));
      layoutTitle.setBackgroundColor(COLOR_BACKGROUND_TITLE);
      layoutTitle.setGravity(Gravity.CENTER);
      this.addView(layoutTitle);
      // Le bouton Post Mois
      if (affBtnPostMois && resBtnPost != 0) {
        // Si enabledBtnPostMois ecoute sur ce bouton
        btnPostMois = new Button(getContext());
        LayoutParams btnPostMoisLayout =
            new LayoutParams(dpToPx(11), dpToPx(17));
        // These margins are raw pixels, unlike the dp-converted size above.
        btnPostMoisLayout.setMargins(15, 10, 15, 10);
        btnPostMois.setLayoutParams(btnPostMoisLayout);
        btnPostMois.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            Math.min(heightCell, widthCell) / 2);
        btnPostMois.setBackgroundResource(resBtnPost);
        // A disabled button is still shown but gets no listener.
        if (enabledBtnPostMois) {
          btnPostMois.setOnClickListener(new MyOnClickListener());
        }
        layoutTitle.addView(btnPostMois);
      }
      // Le titre Mois et Annee
      txtMois = new TextView(getContext());
      LayoutParams txtMoisLayout =
          new LayoutParams(LayoutParams.MATCH_PARENT, heightTitle);
      txtMoisLayout.setMargins(dpToPx(20), 0, dpToPx(20), 0);
      // With weight 1 the title takes the width the two buttons leave.
      txtMoisLayout.weight = 1;
      txtMois.setLayoutParams(txtMoisLayout);
      txtMois.setGravity(Gravity.CENTER);
      txtMois.setTextColor(COLOR_TEXT_TITLE);
      txtMois.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          Math.min(heightCell, widthCell) / 2);
      // The title listener is attached only when setClickOnTitle(true) was called before the
      // build.
      if (clickOnTitle) txtMois.setOnClickListener(new MyOnClickListener());
      layoutTitle.addView(txtMois);
      // Le bouton Next Mois et Annee
      if (affBtnNextMois && resBtnNext != 0) {
        // Si enabledBtnNextMois ecoute sur ce bouton
        btnNextMois = new Button(getContext());
        LayoutParams btnNextMoisLayout =
            new LayoutParams(dpToPx(11), dpToPx(17));
        btnNextMoisLayout.setMargins(15, 10, 15, 10);
        btnNextMois.setLayoutParams(btnNextMoisLayout);
        btnNextMois.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            Math.min(heightCell, widthCell) / 2);
        btnNextMois.setBackgroundResource(resBtnNext);
        if (enabledBtnNextMois) {
          btnNextMois.setOnClickListener(new MyOnClickListener());
        }
        layoutTitle.addView(btnNextMois);
      }
      // On cree le tableau des labels Lundi, Mardi, Mercredi, ...
      int heightLabelJour =
          (POURCENT_HEIGHT_JOUR_DE_LA_SEMAINE * height) / 100;
      LinearLayout layoutLabelJour = new LinearLayout(getContext());
      LayoutParams layoutLabelJourParams =
          new LayoutParams(LayoutParams.MATCH_PARENT, heightLabelJour);
      layoutLabelJourParams.setMargins(0, 6, 0, 6);
      layoutLabelJour.setLayoutParams(layoutLabelJourParams);
      layoutLabelJour.setBackgroundColor(COLOR_BACKGROUND_LABEL_JOUR);
      this.addView(layoutLabelJour);
      // The labels follow JOUR_DE_LA_SEMAINE, so column 0 is Sunday. The cell columns share this
      // order.
      for (int j = 0; j < JOUR_DE_LA_SEMAINE.length; j++) {
        TextView txtV = new TextView(getContext());
        LayoutParams txtVParams =
            new LayoutParams(LayoutParams.MATCH_PARENT, heightLabelJour);
        txtVParams.weight = 1;
        txtV.setLayoutParams(txtVParams);
        txtV.setText(JOUR_DE_LA_SEMAINE[j]);
        txtV.setGravity(Gravity.CENTER);
        txtV.setTextColor(COLOR_TEXT_LABEL_JOUR);
        txtV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            Math.min(heightCell, widthCell) / 2);
        layoutLabelJour.addView(txtV);
      }
      // On cree le tableau de Cellues et on les dessines
      for (int i = 0; i < tabOfCells.length; i++) {
        // Un LinearLayout = Une semaine
        LinearLayout layoutTemp = new LinearLayout(getContext());
        LayoutParams layoutTempParams =
            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutTempParams.weight = 1;
        layoutTempParams.setMargins(0, 1, 0, 0);
        layoutTemp.setLayoutParams(layoutTempParams);
        layoutTemp.setGravity(Gravity.CENTER);
        this.addView(layoutTemp);
        for (int j = 0; j < tabOfCells[i].length; j++) {
          // Un LinearLayout = Une cellule
          LinearLayout layout = new LinearLayout(getContext());
          LayoutParams layoutParams =
              new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
          layoutParams.weight = 1;
          // A 1 px right margin separates the cells. The last cell of a row has none, so the row
          // ends flush.
          layoutParams.setMargins(0, 0, (j == tabOfCells[i].length - 1) ? 0 : 1, 0);
          layout.setLayoutParams(layoutParams);
          layout.setGravity(Gravity.CENTER);
          layoutTemp.addView(layout);
          View v = null;
          // The adapter is asked first, and any cell it returns null for gets the default view.
          if (adapter != null) {
            v = adapter.getViewCell(tabOfCells[i][j]);
          }
          if (v == null) {
            v = CalendarView.getDefautViewCell(tabOfCells[i][j], getContext());
          }
          layout.addView(v);
        }
      }
      // The text is set last. mois must be in the range 0 to 11 here, or the array lookup throws.
      txtMois.setText(MOIS_DE_L_ANNEE[mois] + " " + annee);
    }
  }

  /**
   * Converts dp to whole pixels for the screen density, truncating: 11 dp at density 1.5 gives 16
   * px.
   */
  private int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        getContext().getResources().getDisplayMetrics());
  }

  /**
   * Retourn la couleur de fond de cellule par defaut.
   *
   * @param cell la cellule.
   * @return la couleur
   */
  public static int getDefautBackgroundColor(Cell cell) {
    // Cell months are 1-based, so the MONTH field of Calendar gets + 1 before it is compared.
    // Cells outside the shown month always take the "out" color, even when they are today.
    if (cell.isCurrentMois()) {
      Calendar cal = Calendar.getInstance();
      int jr = cal.get(Calendar.DAY_OF_MONTH);
      int moi = cal.get(Calendar.MONTH) + 1;
      int anne = cal.get(Calendar.YEAR);
      if (jr == cell.getJour() && moi == cell.getMois()
          && anne == cell.getAnnee()) {
        return COLOR_BACKGROUND_CELLUE_TODAY;
      } else if (cell.getCol() < 5) {
        return COLOR_BACKGROUND_CELLUE;
      } else {
        return COLOR_BACKGROUND_CELLUE_WEEK;
      }
    } else {
      return COLOR_BACKGROUND_CELLUE_OUT;
    }
  }

  /**
   * Retourn la couleur de text de cellule par defaut.
   *
   * @param cell la cellule.
   * @return la couleur
   */
  public static int getDefautTexteColor(Cell cell) {
    // Same decision as getDefautBackgroundColor, applied to the text color.
    if (cell.isCurrentMois()) {
      Calendar cal = Calendar.getInstance();
      int jr = cal.get(Calendar.DAY_OF_MONTH);
      int moi = cal.get(Calendar.MONTH) + 1;
      int anne = cal.get(Calendar.YEAR);
      if (jr == cell.getJour() && moi == cell.getMois()
          && anne == cell.getAnnee()) {
        return COLOR_TEXT_CELLUE_TODAY;
      } else if (cell.getCol() < 5) {
        return COLOR_TEXT_CELLUE;
      } else {
        return COLOR_TEXT_CELLUE_WEEK;
      }
    } else {
      return COLOR_TEXT_CELLUE_OUT;
    }
  }

  /**
   * Retourne une vue de Cellule par defaut.
   *
   * @param cell la cellule
   * @param context le context
   * @return la vue
   */
  public static View getDefautViewCell(Cell cell, Context context) {
    // A 4 dp left padding keeps the day number off the cell border.
    int padding =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
            context.getResources().getDisplayMetrics());
    TextView txtv = new TextView(context);
    txtv.setText(cell.getJour() + "");
    LayoutParams txtvParams =
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    txtv.setLayoutParams(txtvParams);
    txtv.setPadding(padding, 0, 0, 0);
    txtv.setTextColor(getDefautTexteColor(cell));
    txtv.setBackgroundColor(getDefautBackgroundColor(cell));
    // The text size is half the smaller side of the cell: a 60x50 px cell gets 25 px text.
    txtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(cell.getWidth(),
        cell.getHeight()) / 2);
    // Bold is applied only when today is a day of the shown month.
    if (cell.isToday() && cell.isCurrentMois()) {
      txtv.setTypeface(null, Typeface.BOLD);
    }
    return txtv;
  }

  /**
   * Retourne un tableau de 6 (semaines) * 7 (jours).
   *
   * @return le tableau de cellules
   */
  private Cell[][] getTabOfCells() {
    // The grid always has 6 rows of 7 cells, whatever the length of the month.
    Cell[][] tabOfCells = new Cell[6][7];
    MonthDisplayHelper month = new MonthDisplayHelper(annee, mois);
    for (int i = 0; i < tabOfCells.length; i++) {
      int[] tabWeek = getTabWeek(i, mois, annee);
      for (int j = 0; j < tabWeek.length; j++) {
        int currentMois = mois;
        int currentAnnee = annee;
        // Si on est au debut du calendar et que line < 3
        // et que la case > 21 ( du mois d'avant )
        if (i < 3 && tabWeek[j] > 21) {
          currentMois--;
          if (currentMois < 0) {
            currentMois = 11;
            currentAnnee--;
          }
        } else
          // Si on est a la fin du calendar et que la line >= getRowOf(nombre de
          // jour du mois)
          // et que la case < 15 ( du mois d'apres )
          if (i >= month.getRowOf(month.getNumberOfDaysInMonth())
              && tabWeek[j] < 15) {
            currentMois++;
            if (currentMois > 11) {
              currentMois = 0;
              currentAnnee++;
            }
          }
        // The Cell gets a 1-based month. Its last argument tells whether the cell is in the shown
        // month.
        tabOfCells[i][j] =
            new Cell(tabWeek[j], currentMois + 1, currentAnnee, i, j, heightCell,
                widthCell, mois == currentMois);
      }
    }
    return tabOfCells;
  }

  /**
   * Returns the seven day numbers for a display row, starting the week on Sunday as
   * MonthDisplayHelper does by default.
   */
  private int[] getTabWeek(int line, int mois, int annee) {
    int[] tab = new int[7];
    MonthDisplayHelper month = new MonthDisplayHelper(annee, mois);
    // If day 1 falls on Sunday or Monday, the whole grid is shifted down one row, so that the
    // first row always shows days of the previous month.
    if ((month.getDigitsForRow(0)[0] == 1) || (month.getDigitsForRow(0)[1] == 1)) {
      // Le mois commence en premiere ligne : on decale d'une semaine
      if (line == 0) {
        // The replacement first row is row 4 of the previous month. Months wrap from 0 to 11 and
        // the year drops by one. Row 4 ends the day before the shown month begins because day 1
        // sits in column 0 or 1.
        return getTabWeek(4, (mois - 1) < 0 ? 11 : mois - 1,
            ((mois - 1) < 0) ? annee - 1 : annee);
      } else {
        // After the shift, display row n reads helper row n - 1. For this reason row 5 reads
        // helper row 4.
        line--;
      }
    }
    int[] temp = month.getDigitsForRow(line);
    for (int i = 0; i < tab.length; i++) {
      // The helper row is copied so that the returned array does not share storage with it.
      tab[i] = temp[i];
    }
    return tab;
  }

  /**
   * Affiche le calendar.
   *
   * @param wCal la largeur du calendar
   * @param hCal la hauteur du calendar
   */
  public void create(int wCal, int hCal) {
    // The stored size is used by onMeasure in later passes.
    this.width = wCal;
    this.height = hCal;
    // Integer division: a width of 700 px gives 100 px per cell, and any remainder is dropped.
    this.widthCell = width / 7;
    int ratio = 100 - (POURCENT_HEIGHT_TITLE_MOUNTH + POURCENT_HEIGHT_JOUR_DE_LA_SEMAINE);
    // The height per week is the ratio share of the height split over six rows: with 600 px and a
    // ratio of 73, 600 * 73 / 6 / 100 = 73 px.
    this.heightCell = (hCal * ratio / 6) / 100;
    // Without refreshCalendarView this does nothing once the view is built, so a new size alone
    // does not relayout the cells.
    createCalendarView();
  }

  /**
   * @return l'année affiche par le calendar
   */
  public int getAnnee() {
    return annee;
  }

  /**
   * @return la hauteur du calendar
   */
  public int getHeightCal() {
    return height;
  }

  /**
   * @return la hauteur de cellule
   */
  public int getHeightCell() {
    return heightCell;
  }

  /**
   * @return le mois affiche par le calendar
   */
  public int getMois() {
    return mois;
  }

  /**
   * @return la largeur du calendar
   */
  public int getWidthCal() {
    return width;
  }

  /**
   * @return la largeur de cellule
   */
  public int getWidthCell() {
    return widthCell;
  }

  /**
   * Affiche le mois suivant de celui en cours.
   */
  public void goNextMois() {
    // The month wraps from 11 to 0 and moves the year forward.
    mois++;
    if (mois > 11) {
      mois = 0;
      annee++;
    }
    this.refreshCalendarView();
  }

  /**
   * Affiche le mois précédent au mois actuel
   */
  public void goPostMois() {
    // The month wraps from 0 to 11 and moves the year back.
    mois--;
    if (mois < 0) {
      mois = 11;
      annee--;
    }
    this.refreshCalendarView();
  }

  /**
   * Recalcul et dessine de nouveau le calendar.
   */
  public void refreshCalendarView() {
    // Clearing the flag is what lets createCalendarView rebuild. Only the views are rebuilt: the
    // month and year values are kept.
    isCreated = false;
    createCalendarView();
  }

  /**
   * Affiche le calendrier au mois en cours et à l'année en cours.
   */
  public void goToday() {
    Calendar cal = Calendar.getInstance();
    mois = cal.get(Calendar.MONTH);
    annee = cal.get(Calendar.YEAR);
    this.refreshCalendarView();
  }

  /**
   * Affiche le calendrier au mois et à l'année demandé
   *
   * @param mois le mois
   * @param annee l'année
   */
  public void goTo(int mois, int annee) {
    // The month is 0-based, as in Calendar, and is not range-checked.
    this.mois = mois;
    this.annee = annee;
    this.refreshCalendarView();
  }

  /**
   * The month and year are read in the default time zone. The day is ignored.
   */
  public void goTo(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    goTo(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
  }

  /**
   * This takes effect at the next build only: call refreshCalendarView to apply it to a calendar
   * already shown.
   */
  public void setAdapter(CalendarAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Affiche ou cache les deux boutons suivant et precedent.
   *
   * @param bool
   */
  public void setAffBtnMois(boolean bool) {
    affBtnPostMois = bool;
    affBtnNextMois = bool;
  }

  /**
   * Affiche ou pas le bouton suivant année et mois.
   *
   * @param bool
   */
  public void setAffBtnNextMois(boolean bool) {
    affBtnNextMois = bool;
  }

  /**
   * Affiche ou pas le bouton précédent au mois.
   *
   * @param bool
   */
  public void setAffBtnPostMois(boolean bool) {
    affBtnPostMois = bool;
  }

  /**
   * Like setMois, this only takes effect at the next build.
   */
  public void setAnnee(int annee) {
    this.annee = annee;
  }

  /**
   * Active le deplacement au clique sur le label Mois et annee.
   *
   * @param bool
   */
  public void setClickOnTitle(boolean bool) {
    clickOnTitle = bool;
  }

  /**
   * Rend enabled/disabled le bouton suivant au mois.
   *
   * @param bool
   */
  public void setEnabledBtnNextMois(boolean bool) {
    enabledBtnNextMois = bool;
  }

  /**
   * Rend enabled/disabled le bouton précédent au mois.
   *
   * @param bool
   */
  public void setEnabledBtnPostMois(boolean bool) {
    enabledBtnPostMois = bool;
  }

  /**
   * Defini le mois a afficher.
   *
   * @param mois
   */
  public void setMois(int mois) {
    this.mois = mois;
  }

  /**
   * Defini la hauteur des labels jour de la semaine en pourcent par rapport à
   * la hauteur du calendar.
   *
   * @param pourcent
   */
  public void setPourcentHeightLabelSemaine(int pourcent) {
    // Both percentages are read during the build and in create, so change them before the calendar
    // is shown.
    POURCENT_HEIGHT_JOUR_DE_LA_SEMAINE = pourcent;
  }

  /**
   * Defini la hauteur du titre mois annee par rapport a la hauteur du
   * calendar.
   *
   * @param pourcent
   */
  public void setPourcentHeightTitle(int pourcent) {
    POURCENT_HEIGHT_TITLE_MOUNTH = pourcent;
  }

  /**
   * Defini la resource du bouton Next.
   *
   * @param resource Id
   */
  public void setResBtnNext(int resource) {
    resBtnNext = resource;
  }

  /**
   * Defini la resource du bouton Post.
   *
   * @param resource Id
   */
  public void setResBtnPost(int resource) {
    resBtnPost = resource;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A size given through create takes precedence. The measure spec is used only while none is
    // set.
    width = width <= 0 ? MeasureSpec.getSize(widthMeasureSpec) : width;
    height = height <= 0 ? MeasureSpec.getSize(heightMeasureSpec) : height;
    // Runs before super.onMeasure so that the children exist when LinearLayout measures them.
    create(width, height);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * One class serves all three views and tells them apart by identity with the current fields.
   */
  private class MyOnClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      if (v == btnPostMois) {
        goPostMois();
      } else if (v == btnNextMois) {
        goNextMois();
      } else if (v == txtMois) {
        Context context = getContext();
        // On devices flagged by VersionUtils the dialog gets a wrapped context with the Holo light
        // dialog theme.
        if (VersionUtils.isBrokenSamsungDevice()) {
          context = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
        }
        DatePickerDialog dial =
            new DatePickerDialog(context, new MyOnDateSetListener(), annee,
                mois, 1);
        dial.show();
      }
    }
  }

  private class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
      // Only the month and year are kept: the chosen day is dropped.
      goTo(month, year);
    }
  }
}
