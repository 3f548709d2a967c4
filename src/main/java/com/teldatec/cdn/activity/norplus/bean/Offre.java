package com.teldatec.cdn.activity.norplus.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Offer built from a JSON object. Any missing string field becomes "", and a missing id or prix
 * becomes -1.
 */
public class Offre implements Serializable{

	private static final long serialVersionUID = 1L;
	private Date dateFin;
	private String titre, categorie, texteDescriptif, imagePicto, imageFiche, texteDetail, modeCommande,
				   lien,  textePromotion, textCode;
	/**
	 * nombreTotal is never read from the JSON, so it stays 0 until setNombreTotal is called.
	 */
	private int id,nombreTotal,  prix;

	public Offre(JsonObject offreJson)
	{
		// Each key is looked up twice: once to test for null and once to read the value.
		this.id = offreJson.t("id") == null ? -1 : offreJson.t("id").g();
		this.categorie = offreJson.t("categorie") == null ? "" : offreJson.t("categorie").l();
		this.imageFiche  = offreJson.t("imageFiche") == null ? "" : offreJson.t("imageFiche").l();
		this.imagePicto = offreJson.t("imagePicto") == null ? "" : offreJson.t("imagePicto").l();
		this.lien = offreJson.t("lien") == null ? "" : offreJson.t("lien").l();
		this.modeCommande = offreJson.t("modeCommande") == null ? "" : offreJson.t("modeCommande").l();
		this.prix = offreJson.t("prix") == null ? -1 : offreJson.t("prix").g();
		this.texteDescriptif = offreJson.t("texteDescriptif") == null ? "" : offreJson.t("texteDescriptif").l();
		this.texteDetail = offreJson.t("texteDetail") == null ? "" : offreJson.t("texteDetail").l();
		this.textePromotion = offreJson.t("textePromotion") == null ? "" : offreJson.t("textePromotion").l();
		this.titre = offreJson.t("titre") == null ? "" : offreJson.t("titre").l();
		this.textCode = offreJson.t("textCode") == null ? "" : offreJson.t("textCode").l();

		// date
		this.dateFin = new Date(offreJson.t("dateFin") == null
				? -1 : offreJson.t("dateFin").k());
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
		// Throws NullPointerException if setDateFin has been given null.
		return titre + " " + texteDetail + " " + dateFin.toGMTString();
	}
}
