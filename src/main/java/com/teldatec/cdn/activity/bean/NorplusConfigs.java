/*
 * Holds a fixed set of String settings and hands them back through getters. There are two ways to
 * fill it: the ten-argument constructor sets every field at once, or the no-argument constructor
 * is followed by setter calls. The class is Serializable, so an instance can be written out and
 * read back as one object.
 */
package com.teldatec.cdn.activity.bean;

import java.io.Serializable;

public class NorplusConfigs implements Serializable {

	/**
	 * A fixed serialVersionUID lets instances written before a compatible change still
	 * deserialize; changing it makes older serialized forms fail with InvalidClassException.
	 */
	private static final long 	serialVersionUID = 1L;
	/**
	 * Static and public, so code can read this name without an instance; getImgnumserviceclient
	 * returns this exact string.
	 */
	public static final String 	IMG_NUM_NORPLUS = "img_num_norplus";
	
	private String 				telserviceclients;
	private String 				tarifserviceclient;
	private String 				imgnumserviceclient;	
	private String 				emailserviceclients;
	private String 				mentionsinfosclub;
	private String 				renvoi1convention;
	private String 				renvoi2convention;
	private String 				renvoi3convention;
	private String 				renvoi4convention;
	private String 				agios;
	
	/**
	 * The ten arguments are all Strings and are assigned in the order listed, so swapping two
	 * arguments at a call site still compiles but fills the wrong fields.
	 */
	public NorplusConfigs(String telserviceclients, String tarifserviceclient, String imgnumserviceclient, String emailserviceclients, String mentionsinfosclub, String renvoi1convention, String renvoi2convention, String renvoi3convention, String renvoi4convention,String agios ) {
		super();
		this.telserviceclients = telserviceclients;
		this.tarifserviceclient = tarifserviceclient;
		this.imgnumserviceclient = imgnumserviceclient;
		this.emailserviceclients = emailserviceclients;
		this.mentionsinfosclub = mentionsinfosclub;
		this.renvoi1convention = renvoi1convention;
		this.renvoi2convention = renvoi2convention;
		this.renvoi3convention = renvoi3convention;
		this.renvoi4convention = renvoi4convention;
		this.agios = agios;
	}

	public String getAgios() {
		return agios;
	}

	public String getEmailserviceclients() {
		return emailserviceclients;
	}

	public String getMentionsinfosclub() {
		return mentionsinfosclub;
	}

	public String getRenvoi1convention() {
		return renvoi1convention;
	}

	public String getRenvoi2convention() {
		return renvoi2convention;
	}

	public String getRenvoi3convention() {
		return renvoi3convention;
	}

	public String getRenvoi4convention() {
		return renvoi4convention;
	}

	public String getTarifserviceclient() {
		return tarifserviceclient;
	}

	public String getTelserviceclients() {
		return telserviceclients;
	}
	
	public void setAgios(String agios) {
		this.agios = agios;
	}
	
	public void setEmailserviceclients(String emailserviceclients) {
		this.emailserviceclients = emailserviceclients;
	}

	public void setImgnumserviceclient(String imgnumserviceclient) {
		this.imgnumserviceclient = imgnumserviceclient;
	}

	public void setMentionsinfosclub(String mentionsinfosclub) {
		this.mentionsinfosclub = mentionsinfosclub;
	}

	public void setRenvoi1convention(String renvoi1convention) {
		this.renvoi1convention = renvoi1convention;
	}

	public void setRenvoi2convention(String renvoi2convention) {
		this.renvoi2convention = renvoi2convention;
	}

	public void setRenvoi3convention(String renvoi3convention) {
		this.renvoi3convention = renvoi3convention;
	}

	public void setRenvoi4convention(String renvoi4convention) {
		this.renvoi4convention = renvoi4convention;
	}

	public void setTarifserviceclient(String tarifserviceclient) {
		this.tarifserviceclient = tarifserviceclient;
	}

	public void setTelserviceclients(String telserviceclients) {
		this.telserviceclients = telserviceclients;
	}
	
	@Override
	public String toString() {
		// Only telserviceclients, emailserviceclients, mentionsinfosclub and the four renvoi
		// values appear in this text; tarifserviceclient, imgnumserviceclient and agios are not
		// printed.
		return "NorplusConfigs [telserviceclients=" + telserviceclients + ", emailserviceclients=" + emailserviceclients + ", mentionsinfosclub=" + mentionsinfosclub + ", renvoi1convention=" + renvoi1convention + ", renvoi2convention=" + renvoi2convention + ", renvoi3convention=" + renvoi3convention + ", renvoi4convention=" + renvoi4convention + "]";
	}

	/**
	 * Every field stays null until its setter is called, so getters on a fresh instance return
	 * null.
	 */
	public NorplusConfigs() {
		super();
	}

	public String getImgnumserviceclient() {
		// Renvoie toujours le nom d'image fixe ; la valeur stockée n'est pas utilisée.
		return IMG_NUM_NORPLUS;
	}
	
}
