/*
 * Carries the result of an SDK action for Gson to map to JSON: a return code and label, plus
 * optional lists of data, transactions, contexts, profiles, authentication factors and app names,
 * a proof, terminal information and raw storage bytes. The code and label are filled either by the
 * constructors or by the set overloads, which turn a ReturnCode, a NetworkStatus or a NetworkError
 * into the same two string fields. A null argument to these is never read; a fixed ReturnCode is
 * used in its place.
 */
package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;
import com.ta.android.code.ReturnCode;
import com.ta.android.network.NetworkError;
import com.ta.android.network.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

public class SdkCommonResponse {
    /**
     * Code and label are kept as plain strings so they can come from a ReturnCode, a network
     * status, a network error or a direct setter.
     */
    @SerializedName("sdkReturnCode")
    private String sdkReturnCode;

    @SerializedName("sdkReturnLabel")
    private String sdkReturnLabel;

    @SerializedName("sdkDataResponseList")
    private ArrayList<SdkDataResponse> sdkDataResponseList;

    @SerializedName("sdkTransactionInfosList")
    private ArrayList<SdkTransaction> sdkTransactionInfosList;

    @SerializedName("sdkContextList")
    private ArrayList<SdkContext> sdkContextList;

    @SerializedName("sdkProfileList")
    private ArrayList<SdkProfile> sdkProfileList;

    @SerializedName("sdkAuthenticationFactorList")
    private List<String> sdkAuthenticationFactorList;

    @SerializedName("sdkAppNameList")
    private List<SdkAppName> sdkAppNameList;

    @SerializedName("sdkProof")
    private SdkProof sdkProof;

    @SerializedName("seaTerminalInformation")
    private SdkTerminalInformation seaTerminalInformation;

    /**
     * Raw bytes, stored and returned by reference with no copy.
     */
    @SerializedName("storageData")
    private byte[] storageData;

    public SdkCommonResponse() {
    }

    public List<SdkAppName> getSdkAppNameList() {
        return sdkAppNameList;
    }

    public List<String> getSdkAuthenticationFactorList() {
        return sdkAuthenticationFactorList;
    }

    /**
     * Getters return the stored collections themselves, so edits made by the caller show up in
     * this response.
     */
    public ArrayList<SdkContext> getSdkContextList() {
        return sdkContextList;
    }

    public ArrayList<SdkDataResponse> getSdkDataResponseList() {
        return sdkDataResponseList;
    }

    public ArrayList<SdkProfile> getSdkProfileList() {
        return sdkProfileList;
    }

    public SdkProof getSdkProof() {
        return sdkProof;
    }

    /**
     * @return sdkReturnCode la valeur de code retour de l'action.
     */
    public String getSdkReturnCode() {
        return sdkReturnCode;
    }

    /**
     * @return sdkReturnLabel descriptif associé au résultat.
     */
    public String getSdkReturnLabel() {
        return sdkReturnLabel;
    }

    public ArrayList<SdkTransaction> getSdkTransactionInfosList() {
        return sdkTransactionInfosList;
    }

    public SdkTerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public byte[] getStorageData() {
        return storageData;
    }

    /**
     * Copies code and label from the status; a null status gets RC_99_KO's code and label through
     * set(ReturnCode).
     */
    public void set(NetworkStatus status) {
        if (status != null) {
            sdkReturnCode = status.getCode();
            sdkReturnLabel = status.getLabel();
        } else {
            set(ReturnCode.RC_99_KO);
        }
    }

    public void setSdkAppNameList(List<SdkAppName> sdkAppNameList) {
        this.sdkAppNameList = sdkAppNameList;
    }

    public void setSdkAuthenticationFactorList(List<String> sdkAuthenticationFactorList) {
        this.sdkAuthenticationFactorList = sdkAuthenticationFactorList;
    }

    public void setSdkContextList(ArrayList<SdkContext> sdkContextList) {
        this.sdkContextList = sdkContextList;
    }

    public void setSdkDataResponseList(ArrayList<SdkDataResponse> sdkDataResponseList) {
        this.sdkDataResponseList = sdkDataResponseList;
    }

    public void setSdkProfileList(ArrayList<SdkProfile> sdkProfileList) {
        this.sdkProfileList = sdkProfileList;
    }

    public void setSdkProof(SdkProof sdkProof) {
        this.sdkProof = sdkProof;
    }

    /**
     * @param sdkReturnCode la valeur de code retour de l'action.
     */
    public void setSdkReturnCode(String sdkReturnCode) {
        this.sdkReturnCode = sdkReturnCode;
    }

    /**
     * @param sdkReturnLabel descriptif associé au résultat.
     */
    public void setSdkReturnLabel(String sdkReturnLabel) {
        this.sdkReturnLabel = sdkReturnLabel;
    }

    public void setSdkTransactionInfosList(ArrayList<SdkTransaction> sdkTransactionInfosList) {
        this.sdkTransactionInfosList = sdkTransactionInfosList;
    }

    public void setSeaTerminalInformation(SdkTerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    public void setStorageData(byte[] storageData) {
        this.storageData = storageData;
    }

    /**
     * Sets only code and label; every list, the proof, the terminal information and the storage
     * bytes stay null.
     */
    public SdkCommonResponse(String sdkReturnCode, String sdkReturnLabel) {
        this.sdkReturnCode = sdkReturnCode;
        this.sdkReturnLabel = sdkReturnLabel;
    }

    /**
     * A non-null error always yields RC_91_NETWORK's code but keeps the error's own label, so the
     * code says network failure while the text comes from the error. A null error takes both code
     * and label from RC_91_NETWORK.
     */
    public void set(NetworkError error) {
        if (error != null) {
            sdkReturnCode = ReturnCode.RC_91_NETWORK.getCode();
            sdkReturnLabel = error.getLabel();
        } else {
            set(ReturnCode.RC_91_NETWORK);
        }
    }

    /**
     * Constructeur d'un SdkCommonResponse à partir d'une RETURN CODE
     * @param sdkReturnCode {@link ReturnCode}
     */
    public SdkCommonResponse(ReturnCode sdkReturnCode) {
        // A null ReturnCode is replaced by RC_99_KO through set(ReturnCode), so the response gets
        // that constant's code and label.
        if (sdkReturnCode != null) {
            this.sdkReturnCode = sdkReturnCode.getCode();
            this.sdkReturnLabel = sdkReturnCode.getLabel();
        } else {
            set(ReturnCode.RC_99_KO);
        }
    }

    public void set(ReturnCode returnCode) {
        // A null argument re-enters this method once with RC_99_KO, whose code and label are then
        // copied.
        if (returnCode != null) {
            sdkReturnCode = returnCode.getCode();
            sdkReturnLabel = returnCode.getLabel();
        } else {
            set(ReturnCode.RC_99_KO);
        }
    }

}
