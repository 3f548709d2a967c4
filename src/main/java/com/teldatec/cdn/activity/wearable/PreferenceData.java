/*
 * Holds preference state in one lazily created shared instance: the professional and logged-in
 * flags, plus two Consultant records, the second one for patrimony. setPreferenceData swaps in a
 * new instance that Gson parses from JSON, so callers must call getInstance again afterwards.
 */
package com.teldatec.cdn.activity.wearable;

import com.google.gson.Gson;

public class PreferenceData {
	private static PreferenceData mInstance = null;
	private boolean isProfessional = false;
	private boolean loggedIn = false;
	private Consultant consultant = new Consultant();
	private Consultant consultantPatrimony = new Consultant();

	public final class Consultant {
		private boolean mHasAdresseMail = false;
		private boolean mHasNumTelephone = false;
		private boolean loadedOnce = false;
		private String mNom = "";
		private String mPrenom = "";

		public Consultant() {
		}

		public String getFirstname() {
			return mPrenom;
		}
		
		public boolean getLoadedOnce() {
			return loadedOnce;
		}

		public String getName() {
			return mNom;
		}

		public boolean hasEmailAddress() {
			return mHasAdresseMail;
		}

		public boolean hasPhoneNumber() {
			return mHasNumTelephone;
		}

		public void setFirstname(final String value) {
			mPrenom = value;
		}
		
		public void setLoadedOnce(final boolean pValue) {
			loadedOnce = pValue;
		}

		public void setName(final String value) {
			mNom = value;
		}

		@Override
		public String toString() {
			// Gives the first name, a space, then the name; with the empty defaults the result is
			// a single space.
			return this.getFirstname() + " " + this.getName();
		}

		/**
		 * This overload, which takes an argument, is the setter for the flag that the no-argument
		 * form returns; hasPhoneNumber works the same way.
		 */
		public void hasEmailAddress(final boolean pValue) {
			mHasAdresseMail = pValue;
		}

		public void hasPhoneNumber(final boolean pValue) {
			mHasNumTelephone = pValue;
		}
	}

	public static PreferenceData getInstance() {
		if (mInstance == null) {
			mInstance = new PreferenceData();
		}
		return mInstance;
	}
	public Consultant getConsultant() {
		return consultant;
	}

	public Consultant getConsultantPatrimony() {
		// Reads through the shared instance rather than this object, unlike getConsultant, so a
		// reference kept from before setPreferenceData still sees the newly parsed consultant.
		return mInstance.consultantPatrimony;
	}
	private PreferenceData() {

	}

	public boolean haveConsultantPatrimony() {

		if ((mInstance.consultantPatrimony.getName().isEmpty()) ||
				(mInstance.consultantPatrimony.getFirstname().isEmpty())) {

			return false;
		}
		return true;
	}

	public boolean haveInfoConsultant() {
		// Both parts must be non-empty: a name "Martin" with a first name "" gives false.
		if ((mInstance.consultant.getName().isEmpty()) || (mInstance.consultant.getFirstname().isEmpty())) {
			return false;
		}
		return true;
	}
	public boolean isLoggedIn() {
		return loggedIn;
	}

	public Boolean isProfessional() {
		return isProfessional;
	}


	public void setPreferenceData(String preferenceData) {
		mInstance = new Gson().fromJson(preferenceData, PreferenceData.class);
	}

	public void isLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * The argument is unboxed into a primitive field, so it must not be null.
	 */
	public void isProfessional(Boolean isProfessional) {
		this.isProfessional = isProfessional;
	}



}
