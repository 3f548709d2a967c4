package com.teldatec.calendar;

import android.view.View;

/**
 * Implementations may return null for any cell, and CalendarView then falls back to
 * getDefautViewCell for that cell.
 */
public interface CalendarAdapter {
    /**
     * Retourne la vue pour chaque Cellule.
     * Si retourne null alors on utilise celle par defaut de la classe CalendarView.
     *
     * @param cell la cellule a dessiner
     * @return la vue de la cellule
     */
    public View getViewCell(Cell cell);
}
