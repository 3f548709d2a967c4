/*
 * Shows a four-character code entry as four checkbox "boxes" drawn over a hidden EditText that
 * receives the keystrokes. Each constructor calls init, which inflates the layout, caps input at
 * four characters and wires the text, editor-action, focus and click listeners. After every text
 * change the boxes are ticked to match the length, the next empty box blinks while the field has
 * focus, and the listener hears whether the code is complete. A click optionally wipes the code
 * before passing the click on to the listener.
 */
package com.teldatec.cdn.activity.etranger.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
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

import java.lang.ref.WeakReference;

public class WidgetPassword extends RelativeLayout implements View.OnClickListener {


    /**
     * When true, every click on the field or its layout empties the code before the listener is
     * told.
     */
    public boolean autoClear = true;
    /**
     * Read by init, which runs from the constructor after this initializer has been applied.
     */
    protected int mResourceId = R.layout.widget_password;
    public EditText editTextPwd;
    RelativeLayout layoutGlobal;
    CheckBox cb1, cb2, cb3, cb4;
    AnimationDrawable animation;
    /**
     * Box currently blinking, or null when none is; cancelAnimation uses it to restore that box's
     * static background.
     */
    WeakReference<CheckBox> currentlyAnimated;

    public WidgetPassword(Context context) {
        super(context);
        init();
    }

    public WidgetPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WidgetPassword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Stops any blink, then, only while the field has focus, blinks the box at index length: 0
     * chars blinks cb1, 3 chars blinks cb4, and 4 chars blinks none because the code is full.
     */
    protected void animateBoxCurseur() {
        cancelAnimation();

        if (editTextPwd.hasFocus()) {


            //determiner  quelle textbox est active
            switch (editTextPwd.length()) {
                case 0:
                    currentlyAnimated = new WeakReference<CheckBox>(cb1);
                    break;
                case 1:
                    currentlyAnimated = new WeakReference<CheckBox>(cb2);
                    break;
                case 2:
                    currentlyAnimated = new WeakReference<CheckBox>(cb3);
                    break;
                case 3:
                    currentlyAnimated = new WeakReference<CheckBox>(cb4);
                    break;
                default:
                    currentlyAnimated = null;
                    break;
            }


            if (currentlyAnimated != null) {
                TeldatecLog.d("PWD" + getTag(), "animate a box " + (editTextPwd.length() + 1));

                // Two 400 ms frames looped forever alternate the cursor and plain box images, so
                // one blink cycle takes 800 ms.
                animation = new AnimationDrawable();
                animation.addFrame(getContext().getResources().getDrawable(R.drawable.widget_password_box_cursor), 400);
                animation.addFrame(getContext().getResources().getDrawable(R.drawable.widget_password_box), 400);


                animation.setOneShot(false);

                currentlyAnimated.get().setBackgroundDrawable(animation);
                animation.start();
            }
        }

    }

    /**
     * Safe to call repeatedly: the stop and the background reset each run only when there is
     * something to undo.
     */
    protected void cancelAnimation() {
        TeldatecLog.d("PWD" + getTag(), "cancelAnimation");
        if (animation != null)
            animation.stop();
        if (currentlyAnimated != null) {
            currentlyAnimated.get().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.widget_password_box));
            currentlyAnimated = null;
        }
    }

    /**
     * Emptying the text fires afterTextChanged, so all boxes untick, the first box blinks if
     * focused and the listener gets onFieldIncomplete.
     */
    public void clear() {
        TextKeyListener.clear(editTextPwd.getText());
    }

    /**
     * Keeps a complete four-character code and wipes any partial one; the length filter means
     * typed input never goes past 4.
     */
    public void clearIfNotFull() {
        if (editTextPwd.getText().length() != 4)
            clear();
    }

    public static interface WidgetPasswordListener {
        public void onFieldComplete(WidgetPassword widgetPassword);

        public void onFieldIncomplete(WidgetPassword widgetPassword);

        public void onFieldClick(EditText editTextPwd);
    }

    /**
     * Sets all four boxes to disabled; the hidden text field keeps accepting input.
     */
    public void enabled() {
        cb1.setEnabled(false);
        cb2.setEnabled(false);
        cb3.setEnabled(false);
        cb4.setEnabled(false);
    }

    WidgetPasswordListener listener;

    public WidgetPasswordListener getListener() {
        return listener;
    }

    public String getText() {
        return editTextPwd.getText().toString();
    }


    protected void init() {
        LayoutInflater.from(getContext()).inflate(mResourceId, this);

        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        layoutGlobal = (RelativeLayout) findViewById(R.id.layoutGlobal);


        // Caps the text at four characters, one per box.
        editTextPwd.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)
        });


        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit, including clear(), so box state, blink and listener always
            // follow the current length.
            @Override
            public void afterTextChanged(Editable s) {
                int length = editTextPwd.length();
                cb1.setChecked(length > 0);
                cb2.setChecked(length > 1);
                cb3.setChecked(length > 2);
                cb4.setChecked(length > 3);

                animateBoxCurseur();

                if (listener != null) {
                    // Length above 3 means exactly 4 given the filter, so a full code reports
                    // complete and any shorter one incomplete.
                    if (length > 3)
                        listener.onFieldComplete(WidgetPassword.this);
                    else
                        listener.onFieldIncomplete(WidgetPassword.this);
                }

            }
        };
        editTextPwd.addTextChangedListener(textWatcher);
        // The field itself stays invisible; the boxes are the only display of its state.
        editTextPwd.setCursorVisible(false);
        editTextPwd.setWillNotDraw(true);

        // Clicks on the field and on the surrounding layout both go to onClick.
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
                // Handles both the soft keyboard's Done action and a hardware Enter press,
                // ignoring Shift+Enter and key-up events.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && !event.isShiftPressed()
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    MainActivity.currentContext.hideKeyBoard();
                    cancelAnimation();
                    // Returning true consumes the action; any other action returns false so
                    // default handling runs.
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
    }

    /**
     * Optionally empties the code, then puts the selection at the end so new characters append,
     * then reports the click.
     */
    @Override
    public void onClick(View v) {
        if (autoClear)
            clear();

        editTextPwd.setSelection(editTextPwd.getText().length());


        if (listener != null)
            listener.onFieldClick(editTextPwd);

    }

    public void setListener(WidgetPasswordListener listener) {
        this.listener = listener;
    }
}
