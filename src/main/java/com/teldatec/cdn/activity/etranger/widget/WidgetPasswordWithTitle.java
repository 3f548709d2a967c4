/*
 * Same four-box code entry as its parent, but inflated from a layout that also holds a title,
 * which setTitle fills in. init is overridden and repeats the parent's wiring with this layout,
 * then looks up the title view. The parent constructors call this init before this class's own
 * field initializers run, which shapes how its fields are used.
 */
package com.teldatec.cdn.activity.etranger.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;

public class WidgetPasswordWithTitle extends WidgetPassword {


    /**
     * Hides the parent's field; it is still 0 while init runs from the parent constructor, which
     * is why init inflates the layout constant directly.
     */
    protected int mResourceId = R.layout.widget_password_with_title;

    /**
     * Assigned inside init during the parent constructor; having no initializer, it is not reset
     * to null once this class's fields are initialized.
     */
    TextView titleWidgetPassword;


    public WidgetPasswordWithTitle(Context context) {
        super(context);
    }

    public WidgetPasswordWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetPasswordWithTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the parent's init entirely, so every listener and view lookup must be kept in step
     * with the parent by hand.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_password_with_title, this);

        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        layoutGlobal = (RelativeLayout) findViewById(R.id.layoutGlobal);


        editTextPwd.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)
        });


        // Same behaviour as the parent's watcher; the listener receives this subclass instance.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = editTextPwd.length();
                cb1.setChecked(length > 0);
                cb2.setChecked(length > 1);
                cb3.setChecked(length > 2);
                cb4.setChecked(length > 3);

                animateBoxCurseur();

                if (listener != null) {
                    if (length > 3)
                        listener.onFieldComplete(WidgetPasswordWithTitle.this);
                    else
                        listener.onFieldIncomplete(WidgetPasswordWithTitle.this);
                }

            }
        };
        editTextPwd.addTextChangedListener(textWatcher);
        editTextPwd.setCursorVisible(false);
        editTextPwd.setWillNotDraw(true);

        editTextPwd.setOnClickListener(this);
        layoutGlobal.setOnClickListener(this);

        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        cb3 = (CheckBox) findViewById(R.id.cb3);
        cb4 = (CheckBox) findViewById(R.id.cb4);


        editTextPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && !event.isShiftPressed()
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    MainActivity.currentContext.hideKeyBoard();
                    cancelAnimation();
                    return true;
                }

                return false;
            }
        });

        editTextPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TeldatecLog.d("PWD" + getTag(), "onFocusChange " + hasFocus);
                if (hasFocus)
                    animateBoxCurseur();
                else
                    cancelAnimation();

            }
        });

        TeldatecLog.d("init", "title");
        //recup mon titre
        titleWidgetPassword = (TextView) findViewById(R.id.titleWidgetPassword);
        // Only logs the outcome; a layout without the title view leaves titleWidgetPassword null.
        if (titleWidgetPassword != null)
            TeldatecLog.d("init", "on a un titleWidgetPassword");
        else
            TeldatecLog.e("init", "on n'a pas de titleWidgetPassword");
    }

    /**
     * Does nothing when the layout had no title view.
     */
    public void setTitle(String title) {
        TeldatecLog.d("pouet", "setTitle");
        if (titleWidgetPassword != null)
            titleWidgetPassword.setText(title);
    }


}
