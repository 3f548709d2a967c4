/*
 * Holds one offer parsed from a Gson JsonObject, with plain getters and setters for later changes.
 * The constructor reads each known key and uses "" for a missing text key, -1 for a missing id or
 * prix, and Date(-1) for a missing dateFin. As a result, right after construction none of these
 * fields is null. nombreTotal is not read from the JSON and stays 0 unless set.
 */
package com.teldatec.cdn.activity.norplus.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Date;

public class Offre implements Serializable{

	/**
	 * A fixed version id, so serialized offers keep deserializing as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Read from the JSON as epoch milliseconds via getAsLong. A missing key gives Date(-1), one
	 * millisecond before 1970, so any real end date compares after it.
	 */
	private Date dateFin;
	private String titre, categorie, texteDescriptif, imagePicto, imageFiche, texteDetail, modeCommande,
				   lien,  textePromotion, textCode;
	/**
	 * -1 marks an id or prix that was absent from the JSON, and nombreTotal defaults to 0.
	 */
	private int id,nombreTotal,  prix;

	public Offre(JsonObject offreJson)
	{
		// Only an absent key gets the default. A key present with JSON null yields JsonNull, whose
		// getAsInt and getAsString throw, and a non-numeric id or prix makes getAsInt throw
		// NumberFormatException.
		this.id = offreJson.get("id") == null ? -1 : offreJson.get("id").getAsInt();
		this.categorie = offreJson.get("categorie") == null ? "" : offreJson.get("categorie").getAsString();
		this.imageFiche  = offreJson.get("imageFiche") == null ? "" : offreJson.get("imageFiche").getAsString();
		this.imagePicto = offreJson.get("imagePicto") == null ? "" : offreJson.get("imagePicto").getAsString();
		this.lien = offreJson.get("lien") == null ? "" : offreJson.get("lien").getAsString();
		this.modeCommande = offreJson.get("modeCommande") == null ? "" : offreJson.get("modeCommande").getAsString();
		this.prix = offreJson.get("prix") == null ? -1 : offreJson.get("prix").getAsInt();
		this.texteDescriptif = offreJson.get("texteDescriptif") == null ? "" : offreJson.get("texteDescriptif").getAsString();
		this.texteDetail = offreJson.get("texteDetail") == null ? "" : offreJson.get("texteDetail").getAsString();
		this.textePromotion = offreJson.get("textePromotion") == null ? "" : offreJson.get("textePromotion").getAsString();
		this.titre = offreJson.get("titre") == null ? "" : offreJson.get("titre").getAsString();
		this.textCode = offreJson.get("textCode") == null ? "" : offreJson.get("textCode").getAsString();

		// date
		this.dateFin = new Date(offreJson.get("dateFin") == null
				? -1 : offreJson.get("dateFin").getAsLong());
	}

	public String getCategorie() {
		return categorie;
	}

	public Date getDateFin() {
		return dateFin;
	}

	public int getId() {
		return id;
	}

	public String getImageFiche() {
		return imageFiche;
	}

	public String getImagePicto() {
		return imagePicto;
	}

	public String getLien() {
		return lien;
	}

	public String getModeCommande() {
		return modeCommande;
	}

	public int getNombreTotal() {
		return nombreTotal;
	}

	public int getPrix() {
		return prix;
	}

	public String getTextCode() {
		return textCode;
	}
	public String getTexteDescriptif() {
		return texteDescriptif;
	}

	public String getTexteDetail() {
		return texteDetail;
	}

	public String getTextePromotion() {
		return textePromotion;
	}

	public String getTitre() {
		return titre;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public void setDateFin(Date dateFin) {
		this.dateFin = dateFin;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageFiche(String imageFiche) {
		this.imageFiche = imageFiche;
	}

	public void setImagePicto(String imagePicto) {
		this.imagePicto = imagePicto;
	}

	public void setLien(String lien) {
		this.lien = lien;
	}

	public void setModeCommande(String modeCommande) {
		this.modeCommande = modeCommande;
	}

	public void setNombreTotal(int nombreTotal) {
		this.nombreTotal = nombreTotal;
	}

	public void setPrix(int prix) {
		this.prix = prix;
	}

	public void setTextCode(String textCode) {
		this.textCode = textCode;
	}

	public void setTexteDescriptif(String texteDescriptif) {
		this.texteDescriptif = texteDescriptif;
	}
	public void setTexteDetail(String texteDetail) {
		this.texteDetail = texteDetail;
	}

	public void setTextePromotion(String textePromotion) {
		this.textePromotion = textePromotion;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	@Override
	public String toString() {
		// toGMTString formats the end date in GMT whatever the device time zone.
		return titre + " " + texteDetail + " " + dateFin.toGMTString();
	}
}
