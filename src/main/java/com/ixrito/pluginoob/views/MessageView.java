/*
 * Shows a message as HTML-formatted text, with a leading icon and a background chosen by an OOB
 * message type: ERROR, WARNING, or the INFO look for anything else. Each constructor funnels into
 * initView, which reads the optional XML type and message attributes and then applies the styling.
 * Later calls to setMessageType restyle the view, and calls to setMessage replace its text. The
 * type field is the one piece of state shared by the styling code and the getter.
 */
package com.ixrito.pluginoob.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.navigation.cdn.OOBMessageControllerCDN;

public class MessageView extends AppCompatTextView {

    /**
     * Gap between the icon and the text, passed in pixels to setCompoundDrawablePadding.
     */
    public static final int DRAWABLE_PADDING = 20;
    private OOBMessageControllerCDN.OOBMessageType oobMessageType;

    public MessageView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void configureView(OOBMessageControllerCDN.OOBMessageType oobMessageType) {
        // A null type, as when no XML attribute was set, is styled as INFO, but only this local
        // variable is replaced; the field keeps null.
        if (oobMessageType == null) oobMessageType = OOBMessageControllerCDN.OOBMessageType.INFO;

        switch (oobMessageType) {
            case ERROR:
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_error, 0, 0, 0);
                setBackgroundResource(R.drawable.background_error_message);
                break;
            case WARNING:
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_warning, 0, 0, 0);
                setBackgroundResource(R.drawable.background_warning_message);
                break;
            default:
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_info, 0, 0, 0);
                setBackgroundResource(R.drawable.background_info_message);
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageView, defStyle, 0);
            if (a.hasValue(R.styleable.MessageView_messageType)) {
                // The XML integer is used directly as an index into the enum's declaration order,
                // so 0 picks the first constant and 1 the second.
                int messageType = a.getInt(R.styleable.MessageView_messageType, 0);
                oobMessageType = OOBMessageControllerCDN.OOBMessageType.values()[messageType];
            }

            if (a.hasValue(R.styleable.MessageView_message)) {
                setMessage(a.getString(R.styleable.MessageView_message));
            }
            a.recycle();
        }
        // This runs whether or not attributes were given, so a view built in code still gets the
        // INFO icon and background.
        setCompoundDrawablePadding(DRAWABLE_PADDING);
        configureView(oobMessageType);
    }

    public OOBMessageControllerCDN.OOBMessageType getMessageType() {
        return oobMessageType;
    }

    public void setMessage(String message) {
        // Null or empty text returns early and leaves whatever text was shown before.
        if (TextUtils.isEmpty(message)) return;

        // From API 24 the overload that takes a mode flag is used; older releases only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml(message));
        }
    }

    public void setMessage(String message, String errorCode) {
        if (TextUtils.isEmpty(message)) return;

        // The code is appended after the message with a French label. A null code leaves the
        // message as it is, and an empty message suppresses both the message and the code.
        if (errorCode != null) {
            message += "\nCode erreur : " + errorCode;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml(message));
        }
    }

    public void setMessageType(OOBMessageControllerCDN.OOBMessageType oobMessageType) {
        // A null type is stored as given, so getMessageType returns null while the view looks like
        // INFO.
        this.oobMessageType = oobMessageType;
        configureView(oobMessageType);
    }

}
