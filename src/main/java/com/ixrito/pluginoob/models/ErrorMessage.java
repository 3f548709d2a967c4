/*
 * Value holder for one error to show. It carries a title, a message, an OOBMessageType and four
 * flags. All fields are set by the constructor, and only restartApp can change afterwards, through
 * its setter.
 */
package com.ixrito.pluginoob.models;

import com.ixrito.pluginoob.navigation.cdn.OOBMessageControllerCDN;

public class ErrorMessage
{

    private String message;

    private String title;

    private boolean shouldCleanOOBDatas;

    private OOBMessageControllerCDN.OOBMessageType type;

    /**
     * indicate if the app must be restarted when click on ok error button
     */
    private boolean restartApp;

    /**
     * This error correspond to an blocked counter
     */
    private boolean blockedAccount;

    /**
     * indicate if we must display one or two button on error message
     */
    private boolean shouldDisplayRetryButton;

    /**
     * Arguments come title first, then the message, unlike the field order. The four trailing
     * booleans are cleanup, blocked, retry button and restart, in that order; all are plain
     * booleans, so swapping two still compiles.
     */
    public ErrorMessage(
            String title,
            String errorMsg,
            OOBMessageControllerCDN.OOBMessageType type,
            boolean shouldCleanOOBDatas,
            boolean blockedAccount,
            boolean shouldDisplayRetryButton,
            boolean restartApp)
    {
        this.title = title;
        this.message = errorMsg;
        this.type = type;
        this.shouldCleanOOBDatas = shouldCleanOOBDatas;
        this.blockedAccount = blockedAccount;
        this.shouldDisplayRetryButton = shouldDisplayRetryButton;
        this.restartApp = restartApp;
    }

    public String getMessage()
    {
        return message;
    }

    public OOBMessageControllerCDN.OOBMessageType getOobMessageType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isBlockedAccount()
    {
        return this.blockedAccount;
    }

    public boolean isRestartApp()
    {
        return this.restartApp;
    }

    /**
     * The only setter, so restartApp is the one flag a caller can flip after construction.
     */
    public void setRestartApp(boolean restartApp)
    {
        this.restartApp = restartApp;
    }

    public boolean shouldCleanOOBDatas()
    {
        return shouldCleanOOBDatas;
    }

    public boolean shouldDisplayRetryButton() {
        return shouldDisplayRetryButton;
    }
}
