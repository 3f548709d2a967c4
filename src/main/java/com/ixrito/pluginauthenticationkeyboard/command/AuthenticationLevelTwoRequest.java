/*
 * Holds the values for one level-two authentication call and turns them into the parameter map
 * that AuthenticationLevelTwoCommand posts. The constructor takes the grid input, the crypto
 * string and the android id. Setters fill in the rest before generateParametersMap is called.
 */
package com.ixrito.pluginauthenticationkeyboard.command;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the map necessary to do the authentication web service call
 */
public class AuthenticationLevelTwoRequest {
    /**
     * Sent as "dpe" exactly as given, including null, since a HashMap accepts null values.
     */
    private final String mAndroidId;
    private List<Integer> mCodsec;
    private String mCryptocvcs;
    private String mJeton;
    /**
     * With these defaults, an untouched request omits user_id and sends top_ident 1 and
     * top_code_etoile 0.
     */
    private String mUserId = "";
    private boolean mCanSaveToken = true;
    private boolean mRememberId = false;

    public AuthenticationLevelTwoRequest(List<Integer> codsec, String cryptocvcs, String androidId) {
        mCodsec = codsec;
        mCryptocvcs = cryptocvcs;
        mAndroidId = androidId;
    }

    /**
     * Joins mCodsec with commas, so [4, 0, 9] becomes "4,0,9" and an empty list becomes "".
     * user_id and jeton are added only when non-empty, and the two booleans go out as the Integer
     * 1 or 0.
     */
    public Map<String, Serializable> generateParametersMap() {
        Map<String, Serializable> map = new HashMap<>();

        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < mCodsec.size(); i++) {
            if (i > 0) {
                buff.append(",");
            }
            buff.append(mCodsec.get(i));
        }
        map.put("codsec", buff.toString());
        map.put("cryptocvcs", mCryptocvcs);
        map.put("vk_op", "auth");
        map.put("dpe", mAndroidId);
        if (!TextUtils.isEmpty(mUserId)) {
            map.put("user_id", mUserId);
        }
        if (!TextUtils.isEmpty(mJeton)) {
            map.put("jeton", mJeton);
        }
        map.put("top_ident", mCanSaveToken ? 1 : 0);
        map.put("top_code_etoile", mRememberId ? 1 : 0);
        return map;
    }

    public List<Integer> getCodsec() {
        return mCodsec;
    }

    public String getCryptocvcs() {
        return mCryptocvcs;
    }

    public String getJeton() {
        return mJeton;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isCanSaveToken() {
        return mCanSaveToken;
    }

    public boolean isRememberId() {
        return mRememberId;
    }

    public void setCanSaveToken(boolean canSaveToken) {
        mCanSaveToken = canSaveToken;
    }

    public void setCodsec(List<Integer> codsec) {
        mCodsec = codsec;
    }

    public void setCryptocvcs(String cryptocvcs) {
        mCryptocvcs = cryptocvcs;
    }

    public void setJeton(String jeton) {
        mJeton = jeton;
    }

    public void setRememberId(boolean rememberId) {
        mRememberId = rememberId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
