/*
 * Defines string constants only: slash-prefixed paths naming the exchanges with the watch, such as
 * assistance and opposition calls, adviser calls and mails, preference data, balance requests,
 * opening the phone app and cash machine lookups with their errors, plus one app command value
 * that has no leading slash.
 */
package com.teldatec.cdn.activity.wearable;

public class Constantes {
	// les path pour envoie vers la montre
	public static final String CDN_WEAR_APPEL_ASSISTANCE_ASSOCIATION = "/cdn-wear-appel-assistance-association";
	public static final String CDN_WEAR_APPEL_ASSISTANCE_PARTICULIER = "/cdn-wear-appel-assistance-particulier";
	public static final String CDN_WEAR_APPEL_ASSISTANCE_PROFESSIONNEL = "/cdn-wear-appel-assistance-professionnel";
	public static final String CDN_WEAR_APPEL_OPPOSITION_CARTE_BANCAIRE = "/cdn-wear-appel-opposition-carte-bancaire";
	public static final String CDN_WEAR_APPEL_OPPOSITION_CHEQUE = "/cdn-wear-appel-opposition-cheque";
	public static final String CDN_WEAR_APPEL_CONSEILLER = "/cdn-wear-appel-conseiller";
	public static final String CDN_WEAR_APPEL_CONSEILLER_PATRI = "/cdn-wear-appel-conseiller-patri";
	public static final String CDN_WEAR_MAIL_CONSEILLER = "/cdn-wear-mail-conseiller";
	public static final String CDN_WEAR_MAIL_CONSEILLER_PATRI = "/cdn-wear-mail-conseiller-patri";

	public static final String CDN_WEAR_APPEL_ORDRE_BOURSE = "/cdn-wear-appel-ordre-bourse";

	public static final String CDN_WEAR_PREFERENCE_DATA = "/cdn-wear-preference-data";

	public static final String CDN_WEAR_GET_SOLDE = "/cdn-wear-get-solde";
	public static final String CDN_WEAR_ERREUR_NO_SOLDE = "/cdn-wear-erreur-no-solde";

	public static final String CDN_WEAR_LANCER_APPLI_MOBILE = "/cdn-wear-lancer-appli-mobile";
	public static final String CDN_WEAR_LANCER_APPLI_MOBILE_COMPTE = "/cdn-wear-lancer-appli-mobile-compte";
	public static final String CDN_WEAR_LANCER_APPLI_MOBILE_SOLDE = "/cdn-wear-lancer-appli-mobile-solde";

	/**
	 * The itinerary path below begins with this value, so matching by prefix would accept both;
	 * only an exact comparison tells them apart.
	 */
	public static final String CDN_WEAR_GET_DISTRIBUTEURS = "/cdn-wear-get-distributeurs";
	public static final String CDN_WEAR_DISTRIBUTEURS_ITINERAIRE = "/cdn-wear-get-distributeurs-itineraire";
	/**
	 * The value has no erreur segment although the constant's name does, so it is the string
	 * itself that the other side must match.
	 */
	public static final String CDN_WEAR_ERREUR_GEOLOC = "/cdn-wear-geoloc";
	public static final String CDN_WEAR_ERREUR_BOTTINCARTO = "/cdn-wear-erreur-bottincarto";

	// les données pour envoie à CdnApp
	public static final String CDN_CMD_OPEN_APP = "app/open";
}
