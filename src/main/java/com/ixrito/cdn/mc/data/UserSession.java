package com.ixrito.cdn.mc.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The watch profile as the phone last sent it (GetWatchProfileData's entries, all strings).
 */
public class UserSession {

	private static UserSession instance;

	private Map<String, String> profile = new HashMap<>();

	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	public void update(Map<String, String> profile) {
		// The map is copied, so later changes to the caller's map do not reach the session. Keys
		// missing from the new answer are gone.
		this.profile = new HashMap<>(profile);
	}

	/** A watch profile is chosen on the phone ("null" when none) and has connected once. */
	public boolean isLoggedIn() {
		String watchProfileId = profile.get("watchProfileId");
		// Empty, missing and the text "null" all mean no profile. hasConnectedOnce must be exactly
		// "true".
		return !TextUtils.isEmpty(watchProfileId) && !"null".equals(watchProfileId)
				&& "true".equals(profile.get("hasConnectedOnce"));
	}

	public boolean hasAdvisor() {
		return !TextUtils.isEmpty(profile.get("conseillerTelephone"));
	}

	public String getAdvisorName() {
		return name("conseillerPrenom", "conseillerNom");
	}

	public boolean hasPatrimonyAdvisor() {
		return !TextUtils.isEmpty(profile.get("cepTelephone"));
	}

	public String getPatrimonyAdvisorName() {
		return name("cepPrenom", "cepNom");
	}

	private String name(String firstNameKey, String lastNameKey) {
		String firstName = profile.get(firstNameKey);
		String lastName = profile.get(lastNameKey);
		// A first name alone gives just that name, with no trailing space. When neither is present
		// the result is an empty string.
		return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
	}
}
