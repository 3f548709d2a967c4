/*
 * Callback interface through which the OOB flow reports events to its listener: loading changes,
 * SDK context arrival, error messages with or without exit, accept or refuse outcomes, a return
 * home, and a request for authentication on one transaction.
 */
package com.ixrito.pluginoob.interfaces;

import com.ixrito.pluginoob.models.OOBTransactionInfo;
import com.ixrito.pluginoob.navigation.cdn.OOBMessageControllerCDN;

/**
 * Interface to be notify when an event append
 */
public interface OOBCinematicListener
{
    void resetLoadingMessage();
    void onReceivedSdkContext();
    void onShowErrorAndExit(String errorMessage, OOBMessageControllerCDN.OOBMessageType messageType);
    void displayErrorMessageInView(String errorMessage, OOBMessageControllerCDN.OOBMessageType messageType);
    void backToHomeAction();
    void displayMessageOOBAccepted();
    void displayMessageOOBRefused();
    void onOOBDAuthentRequired(OOBTransactionInfo oobInfos);
    void onLoading(boolean isLoading);

}
