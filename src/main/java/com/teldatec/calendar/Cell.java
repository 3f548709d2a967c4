package com.teldatec.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * One day cell of a month grid; mois is 1-based (1 = January), unlike java.util.Calendar.
 */
public class Cell {

	private int jour;
	private int mois;
	private int annee;
	
	private int row;
	private int col;
	private int height;
	private int width;
	
	private boolean currentMois;
	
	public Cell(int jour, int mois, int annee) {
		this.jour = jour;
		this.mois = mois;
		this.annee = annee;
	}

	public Cell(int jour, int mois, int annee, int row, int col, boolean currentMois) {
		this.jour = jour;
		this.mois = mois;
		this.annee = annee;
		
		this.row = row;
		this.col = col;
		
		this.currentMois = currentMois;
	}

	public Cell(int jour, int mois, int annee, int row, int col, int height, int width, boolean currentMois) {
		this.jour = jour;
		this.mois = mois;
		this.annee = annee;
		
		this.row = row;
		this.col = col;
		
		this.height = height;
		this.width = width;
		
		this.currentMois = currentMois;
	}

	/**
	 * @return the annee
	 */
	public int getAnnee() {
		return annee;
	}

	/**
	 * @return the col
	 */
	public int getCol() {
		return col;
	}

	/**
	 * Donne la date de la cellule
	 * 
	 * @return the date
	 */
	public Date getDate() {
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, jour);
		// Calendar months start at 0, so the stored 1-based month is shifted down.
		calendar.set(Calendar.MONTH, mois - 1);
		calendar.set(Calendar.YEAR, annee);
		
		// On supprime les heures, minutes, secondes et millisecondes
		calendar.set(Calendar.AM_PM, Calendar.AM);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTime();
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return the jour
	 */
	public int getJour() {
		return jour;
	}

	/**
	 * @return la date au format aaaammjj
	 */
	public String getKeyDate() {
		// Zero-padding makes keys sort and compare as strings: 5 March 2024 gives "20240305".
		String keyDate = "" + annee;
		keyDate += (mois < 10 ? "0" : "") + mois;
		keyDate += (jour < 10 ? "0" : "") + jour;
		
		return keyDate;
	}
	
	/**
	 * @return the mois
	 */
	public int getMois() {
		return mois;
	}

	/**
	 * @return the row
	 */
	public int getRow() {
		return row;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return the currentMois
	 */
	public boolean isCurrentMois() {
		return currentMois;
	}

	/**
	 * Teste si la date associee a la cellule est égale à la date actuelle.
	 *  
	 * @return true si la cellule est associee à la date du jour, false sinon
	 */
	public boolean isToday()
	{
		Calendar today =  Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getDate());
		
		// Year plus day of year identifies the day without comparing the time of day.
		return (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && (calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
	}
	
	/**
	 * @param annee the annee to set
	 */
	public void setAnnee(int annee) {
		this.annee = annee;
	}

	/**
	 * @param col the col to set
	 */
	public void setCol(int col) {
		this.col = col;
	}

	/**
	 * @param currentMois the currentMois to set
	 */
	public void setCurrentMois(boolean currentMois) {
		this.currentMois = currentMois;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @param jour the jour to set
	 */
	public void setJour(int jour) {
		this.jour = jour;
	}

	/**
	 * @param mois the mois to set
	 */
	public void setMois(int mois) {
		this.mois = mois;
	}

	/**
	 * @param row the row to set
	 */
	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return "Cell={jour=["+jour+"] - mois=["+mois+"] - annee=["+annee+"] - row=["+row+"] - col=["+col+"] - height=["+height+"] - width=["+width+"] - currentMois=["+currentMois+"]}";
	}
	
}
