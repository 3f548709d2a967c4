/*
 * Plain serializable holder for one contact block: a title, two phone entries, an online link with
 * its label, a body text and an info line. The NODE_ constants give the element name for each
 * field of the outer class and of each phone entry.
 */
package com.teldatec.cdn.activity.singleton;

import java.io.Serializable;

/**
 * OppoCbEnt : Opposition CB pour les enteprises
 */
public class OppoCbEnt implements Serializable 
{
	public String oppoCBTitre;
	
	/**
	 * Each phone entry is an inner, non-static OppoCbTel, so it keeps a reference to this object
	 * and must be created through an enclosing instance.
	 */
	public OppoCbTel oppoCBTel1;
	public OppoCbTel oppoCBTel2;
	
	public String oppoCBEnLigneLibelle;
	public String oppoCBEnLigneUrl;
	
	public String oppoCBTexte;
	public String oppoCBInfo;
	
	public static final String NODE_OPPOCB_TITRE 				= "oppoCBTitre";
	public static final String NODE_OPPOCB_TEL_1 				= "oppoCBTel1";
	public static final String NODE_OPPOCB_TEL_2 				= "oppoCBTel2";
	public static final String NODE_OPPOCB_ENLIGNE_LIBELLE 		= "oppoCBEnLigneLibelle";
	public static final String NODE_OPPOCB_ENLIGNE_URL 			= "oppoCBEnLigneUrl";
	public static final String NODE_OPPOCB_TEXTE 				= "oppoCBTexte";
	public static final String NODE_OPPOCB_INFO 				= "oppoCBInfo";
	
	public static final String IMG_OPPOCB_TEL1_PICTO_URL		= "img_tel1_picto_url2534";
	public static final String IMG_OPPOCB_TEL2_PICTO_URL		= "img_tel2_picto_url2534";
	
	
	/**
	 * Constructeur de la classe
	 */
	public OppoCbEnt()
	{
		// Initialisation des zones
		this.oppoCBTitre 			= "";
		// Every field starts as an empty string or an empty phone entry, so a freshly built object
		// has no null fields until a caller assigns one.
		this.oppoCBTel1 			= new OppoCbTel();
		this.oppoCBTel2	 			= new OppoCbTel();
		this.oppoCBEnLigneLibelle 	= "";
		this.oppoCBEnLigneUrl 		= "";
		this.oppoCBTexte 			= "";
		this.oppoCBInfo 			= "";
	}
	
	 
	/**
	 * OppoCbTel : Opposition CB numero de telephone
	 */
    public class OppoCbTel implements Serializable 
    {
    	public String oppoCBTelLibelle;
    	public String oppoCBNumero;
    	public String oppoCBTarif;
    	public String oppoCBPictoUrl;
    	
		/**
		 * Element names for the four phone fields, in the same order as the fields above.
		 */
		public static final String NODE_OPPOCB_TEL_LIBELLE 	= "oppoCBTelLibelle";
		public static final String NODE_OPPOCB_NUMERO 		= "oppoCBNumero";		
		public static final String NODE_OPPOCB_TARIF 		= "oppoCBTarif";		
		public static final String NODE_OPPOCB_PICTO_URL 	= "oppoCBPictoUrl";
    	
		/**
		 * Constructeur de la classe
		 */
    	public OppoCbTel()
    	{
    		// Initialisation des zones
    		this.oppoCBTelLibelle 	= "";
    		// Like the outer constructor, this leaves no field null, so reading a number or rate
    		// before data arrives yields an empty string.
    		this.oppoCBNumero 		= "";
    		this.oppoCBTarif 		= "";
    		this.oppoCBPictoUrl 	= "";
    	}
    }
}
