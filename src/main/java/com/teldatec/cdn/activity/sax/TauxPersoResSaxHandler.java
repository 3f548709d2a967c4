/*
 * Builds one TauxPersoResult from an XML response as a SAX callback handler. startElement maps
 * each recognised element name to a state code in parsingState, and a tauxPerso element creates a
 * fresh result object. characters gathers the element's text into a shared buffer. endElement
 * parses that text according to the current state and stores it through the matching setter. After
 * parsing, the caller reads the object back through getTauxPersoResult.
 */
package com.teldatec.cdn.activity.sax;

import com.teldatec.cdn.activity.bean.TauxPersoResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TauxPersoResSaxHandler extends DefaultHandler {

	/**
	 * State codes, one per recognised element; IN_TAUX_PERSO has no branch in endElement, so text
	 * seen in that state is dropped.
	 */
	private static final int IN_TAUX_PERSO = 1;
	private static final int IN_MONTANT = 2;
	private static final int IN_DUREE = 3;
	private static final int IN_MENSUALITE = 4;
	private static final int IN_TAUX_FIXE = 5;
	private static final int IN_TEAG = 6;
	private static final int IN_COUT_TOTAL_CREDIT = 7;
	private static final int IN_COUT_INTERETS_CREDIT = 8;
	private static final int IN_COUT_FRAIS_DOSSIER = 9;
	private static final int IN_COUT_ASSURANCE_CREDIT = 10;
	private static final int IN_COUT_MENSUALITE_ASSURANCE = 11;
	private static final int IN_TOTAL_MONTANT = 12;
	private static final int IN_ASSURANCE_DIT = 13;

	/**
	 * Starts at -1, meaning no recognised element seen yet, and is never reset, so it keeps the
	 * last field's code until another recognised element starts.
	 */
	int parsingState = -1;

	/**
	 * Must be non-null before any field element closes, because endElement calls its setters;
	 * either a tauxPerso element or setTauxPersoResult provides it.
	 */
	private TauxPersoResult tauxPersoResult = null;

	/**
	 * Shared between characters and endElement; holds only the text since the last closing tag.
	 */
	private final StringBuilder text = new StringBuilder();

	@Override
	public void characters(char[] buffer, int start, int length) throws SAXException {
		text.append(buffer, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A field's text may arrive in several characters() calls, so the chunks are collected
		// and parsed once the element closes. Whitespace-only text trims to empty and is
		// skipped.
		String value = text.toString().trim();
		// Clearing here gives each element a fresh buffer. Because the state is not reset, a
		// closing parent still sees the last field's state, but its text is only whitespace, which
		// trims to empty and is skipped. Example: </montant> parses "1500.5" and calls
		// setMontant(1500.5); then </tauxPerso> gets "" and nothing changes.
		text.setLength(0);

		// Text that Double.parseDouble rejects, such as "1500,5", throws NumberFormatException out
		// of the handler and stops the parse.
		if (parsingState == IN_MONTANT && value != null && value.length() > 0)
			tauxPersoResult.setMontant(Double.parseDouble(value));

		// Duration is read as an int, so "12.0" throws where "12" gives 12.
		if (parsingState == IN_DUREE && value != null && value.length() > 0)
			tauxPersoResult.setDuree(Integer.parseInt(value));

		if (parsingState == IN_MENSUALITE && value != null && value.length() > 0)
			tauxPersoResult.setMensualite(Double.parseDouble(value));

		if (parsingState == IN_TAUX_FIXE && value != null && value.length() > 0)
			tauxPersoResult.setTauxFixe(Double.parseDouble(value));

		if (parsingState == IN_TEAG && value != null && value.length() > 0)
			tauxPersoResult.setTaeg(Double.parseDouble(value));

		if (parsingState == IN_COUT_TOTAL_CREDIT && value != null && value.length() > 0)
			tauxPersoResult.setCoutTotalCredit(Double.parseDouble(value));

		if (parsingState == IN_COUT_INTERETS_CREDIT && value != null && value.length() > 0)
			tauxPersoResult.setCoutInteretCredit(Double.parseDouble(value));

		if (parsingState == IN_COUT_FRAIS_DOSSIER && value != null && value.length() > 0)
			tauxPersoResult.setCoutFraisDossierCredit(Double.parseDouble(value));

		if (parsingState == IN_COUT_ASSURANCE_CREDIT && value != null && value.length() > 0)
			tauxPersoResult.setCoutAssuranceCredit(Double.parseDouble(value));

		if (parsingState == IN_COUT_MENSUALITE_ASSURANCE && value != null && value.length() > 0)
			tauxPersoResult.setCoutMensualiteAssurance(Double.parseDouble(value));

		if (parsingState == IN_TOTAL_MONTANT && value != null && value.length() > 0)
			tauxPersoResult.setTotalMontant(Double.parseDouble(value));
		
		if (parsingState == IN_ASSURANCE_DIT && value != null && value.length() > 0)
			tauxPersoResult.setAssuranceDIT(value.equals("true") ? true : false);
	}
	
	/**
	 * Holds the result of the last tauxPerso element parsed, or the object set by
	 * setTauxPersoResult.
	 */
	public TauxPersoResult getTauxPersoResult() {
		return tauxPersoResult;
	}

	public void setTauxPersoResult(TauxPersoResult tauxPersoResult) {
		this.tauxPersoResult = tauxPersoResult;
	}

	@Override
	public void startDocument() throws SAXException {
		// Only defers to the base class; parsingState and the buffer are not reset here, so a
		// reused handler starts in the state the previous document left.
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Matching is case-insensitive on localName, which a SAX parser fills only when it is
		// namespace-aware. Each tauxPerso start replaces the object, so with several such elements
		// only the last one is kept.
		if (localName.equalsIgnoreCase("tauxPerso")) {
			tauxPersoResult = new TauxPersoResult();
			parsingState = IN_TAUX_PERSO;
		}

		// An element with no branch here leaves the state as it was, so its text is parsed as the
		// previous field. For example, an unknown element closing while the state is IN_MONTANT
		// overwrites montant.
		if (localName.equalsIgnoreCase("montant"))
			parsingState = IN_MONTANT;

		if (localName.equalsIgnoreCase("duree"))
			parsingState = IN_DUREE;

		if (localName.equalsIgnoreCase("mensualite"))
			parsingState = IN_MENSUALITE;

		if (localName.equalsIgnoreCase("tauxFixe"))
			parsingState = IN_TAUX_FIXE;

		if (localName.equalsIgnoreCase("taeg"))
			parsingState = IN_TEAG;

		if (localName.equalsIgnoreCase("coutTotalCredit"))
			parsingState = IN_COUT_TOTAL_CREDIT;

		if (localName.equalsIgnoreCase("coutInteretCredit"))
			parsingState = IN_COUT_INTERETS_CREDIT;

		if (localName.equalsIgnoreCase("coutFraisDossierCredit"))
			parsingState = IN_COUT_FRAIS_DOSSIER;

		if (localName.equalsIgnoreCase("coutAssuranceCredit"))
			parsingState = IN_COUT_ASSURANCE_CREDIT;

		if (localName.equalsIgnoreCase("coutMensualiteAssurance"))
			parsingState = IN_COUT_MENSUALITE_ASSURANCE;

		if (localName.equalsIgnoreCase("totalMontant"))
			parsingState = IN_TOTAL_MONTANT;
		
		if (localName.equalsIgnoreCase("assuranceDIT"))
			parsingState = IN_ASSURANCE_DIT;

	}

}
