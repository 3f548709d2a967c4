/*
 * Reads an XML reply into one TauxImmoResult. Opening a tauxImmo element creates the result, each
 * known child tag selects a field through parsingState, and characters gathers raw text into a
 * buffer. endElement trims that text, converts it to an int or a double for the selected field,
 * stores it and clears the state. Because the buffer is emptied at every tag, it only ever holds
 * the text since the last tag.
 */
package com.teldatec.cdn.activity.sax;

import com.teldatec.cdn.activity.bean.TauxImmoResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TauxImmoResSaxHandler extends DefaultHandler {

	/**
	 * Tag codes; a child is recognized by its local name, ignoring case.
	 */
	private final static int	IN_TAUX_IMMO				= 1;
	private final static int	IN_MONTANT					= 1;
	private final static int	IN_DUREE					= 2;
	private final static int	IN_TAUX_NOMINAL				= 3;
	private final static int	IN_AGE						= 4;
	private final static int	IN_MENSUALITE_HORS_ASSURANCE = 5;
	private final static int	IN_MENSUALITE_AVEC_ASSURANCE = 6;
	private final static int	IN_TOTAL_INTERETS			= 7;
	private final static int	IN_FRAIS_DOSSIER			= 8;
	private final static int	IN_TEG						= 9;
	private final static int	IN_COUT_TOTAL_CREDIT		= 10;

	/**
	 * Cleared at each end tag, so the text of an element not listed here goes to no field.
	 */
	int							parsingState				= -1;

	private TauxImmoResult		tauxImmoResult				= null;

	/**
	 * Text is buffered across characters calls because one value may arrive in several chunks;
	 * "3." followed by "25" is parsed together as 3.25.
	 */
	private final StringBuilder	text						= new StringBuilder();

	public TauxImmoResSaxHandler() {

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		String str = text.toString().trim();
		// The buffer is emptied before the checks, so the next element starts with no leftover
		// text.
		text.setLength(0);

		// The whole text gathered for the element is parsed once, when the element ends.
		if (parsingState == IN_MONTANT && str != null && str.length() > 0) {
			// montant, duree and age go through Integer.parseInt, so a value with a decimal part
			// throws NumberFormatException; the other fields use Double.parseDouble, which expects
			// a dot as the decimal sign. Empty text is skipped, and the field keeps its previous
			// value.
			tauxImmoResult.setMontant(Integer.parseInt(str));
		}

		if (parsingState == IN_DUREE && str != null && str.length() > 0) {
			tauxImmoResult.setDuree(Integer.parseInt(str));
		}

		if (parsingState == IN_TAUX_NOMINAL && str != null && str.length() > 0) {
			tauxImmoResult.setTauxNominal(Double.parseDouble(str));
		}

		if (parsingState == IN_AGE && str != null && str.length() > 0) {
			tauxImmoResult.setAge(Integer.parseInt(str));
		}

		if (parsingState == IN_MENSUALITE_HORS_ASSURANCE && str != null
				&& str.length() > 0) {
			tauxImmoResult.setMensualiteHorsAssurance(Double.parseDouble(str));
		}

		if (parsingState == IN_MENSUALITE_AVEC_ASSURANCE && str != null
				&& str.length() > 0) {
			tauxImmoResult.setMensualiteAvecAssurance(Double.parseDouble(str));
		}

		if (parsingState == IN_TOTAL_INTERETS && str != null && str.length() > 0) {
			tauxImmoResult.setTotalInterets(Double.parseDouble(str));
		}

		if (parsingState == IN_FRAIS_DOSSIER && str != null && str.length() > 0) {
			tauxImmoResult.setFraisDossier(Double.parseDouble(str));
		}

		if (parsingState == IN_TEG && str != null && str.length() > 0) {
			tauxImmoResult.setTEG(Double.parseDouble(str));
		}

		if (parsingState == IN_COUT_TOTAL_CREDIT && str != null
				&& str.length() > 0) {
			tauxImmoResult.setCoutTotalCredit(Double.parseDouble(str));
		}

		parsingState = -1;
	}

	/**
	 * Null until a tauxImmo start tag is seen, unless a result was given through
	 * setTauxImmoResult.
	 */
	public TauxImmoResult getTauxImmoResult() {
		return tauxImmoResult;
	}

	/**
	 * Any later tauxImmo start tag replaces the object given here with a new one.
	 */
	public void setTauxImmoResult(TauxImmoResult tauxImmoResult) {
		this.tauxImmoResult = tauxImmoResult;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Clearing here discards the whitespace between tags, so it does not join the next value.
		text.setLength(0);

		if (localName.equalsIgnoreCase("tauxImmo")) {
			// Child values are written to this object, so the document must open tauxImmo before
			// any of its children.
			tauxImmoResult = new TauxImmoResult();
			parsingState = IN_TAUX_IMMO;
		}

		if (localName.equalsIgnoreCase("montant")) {
			parsingState = IN_MONTANT;
		}

		if (localName.equalsIgnoreCase("duree")) {
			parsingState = IN_DUREE;
		}

		if (localName.equalsIgnoreCase("tauxNominal")) {
			parsingState = IN_TAUX_NOMINAL;
		}

		if (localName.equalsIgnoreCase("age")) {
			parsingState = IN_AGE;
		}

		if (localName.equalsIgnoreCase("mensualiteHorsAssurance")) {
			parsingState = IN_MENSUALITE_HORS_ASSURANCE;
		}

		if (localName.equalsIgnoreCase("mensualiteAvecAssurance")) {
			parsingState = IN_MENSUALITE_AVEC_ASSURANCE;
		}

		if (localName.equalsIgnoreCase("totalInterets")) {
			parsingState = IN_TOTAL_INTERETS;
		}

		if (localName.equalsIgnoreCase("fraisDossier")) {
			parsingState = IN_FRAIS_DOSSIER;
		}

		if (localName.equalsIgnoreCase("TEG")) {
			parsingState = IN_TEG;
		}

		if (localName.equalsIgnoreCase("coutTotalCredit")) {
			parsingState = IN_COUT_TOTAL_CREDIT;
		}
	}

}
