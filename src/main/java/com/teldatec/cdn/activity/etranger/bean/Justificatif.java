/*
 * Serializable description of one scanned supporting document: its bitmap, the file name of its
 * stored image, a category id and title, and a date.
 */
package com.teldatec.cdn.activity.etranger.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

public class Justificatif implements Serializable {
	private static final long serialVersionUID = -1512952428568256669L;

	Bitmap bitmap;

	/**
	 * PasswordStorage.deleteAllDocuments uses this name to find both the full image file and its
	 * thumbnail.
	 */
	String imageName;

	/**
	 * Defaults to the moment the object was created unless setDate replaces it.
	 */
	Date date = new Date();
	int idCategorie;
	String categorie_title;



	/* *****************************
	 * Les getter/setter d'instance*
	 *******************************/
	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getCategorieTitle() {
		return categorie_title;
	}

	public Date getDate() {
		return date;
	}

	public int getIdCategorie() {
		return idCategorie;
	}
	
	public String getImageName() {
		return imageName;
	}

	

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setCategorieTitle(String categorie_title) {
		this.categorie_title = categorie_title;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setIdCategorie(int idCategorie) {
		this.idCategorie = idCategorie;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}


}
