/*
 * Lets the user choose a security question and answer for the document space. onCreateView
 * inflates the layout into the inherited holder, and setupContent finds the views, wires the
 * click, text and keyboard listeners and loads a fixed HTML notice. The window is put in resize
 * mode until onDestroy sets pan mode back. Each onResume reapplies the 100-character limits and
 * recomputes the validate button, and the text watcher then keeps it enabled only while both
 * fields hold text. Validating hands the pair to PasswordStorage, rewrites the navigation history
 * and opens page 25.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.etranger.bean.PasswordStorage;
import com.teldatec.cdn.activity.etranger.listener.MyRelativeLayoutListener;
import com.teldatec.cdn.activity.etranger.widget.MyRelativeLayout;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerDocsQuestionSecret extends EtrangerMainContent implements View.OnClickListener, TextWatcher, MyRelativeLayoutListener {

    ScrollView scrollViewContent;

    EditText question;
    EditText reponse;
    WebView webViewContent;
    Button btnValide;
    Button btnViderZoneQuetion;
    Button btnViderZoneRepense;

    /**
     * Hidden together with the validate button while the keyboard is up, and shown again when it
     * goes away.
     */
    TextView title;

    AlertDialog.Builder alert;
    private MyRelativeLayout globalLayout;
    boolean keyboardVisible = false;


    /**
     * Runs from onResume, so the length limits are put back and the validate button state is set
     * from the fields each time the screen is shown.
     */
    private void initContent() {

        // setFilters replaces the whole filter array, so any filter declared for the field in the
        // layout is dropped and only the 100-character cap remains; pasting 120 characters keeps
        // the first 100.
        question.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });

        reponse.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });

        afficheBtnValider();
    }

    private void setupContent() {
        btnValide = (Button) mViewMainContentEtranger.findViewById(R.id.btnDocValidate);
        question = (EditText) mViewMainContentEtranger.findViewById(R.id.quetion);
        reponse = (EditText) mViewMainContentEtranger.findViewById(R.id.repense);
        btnViderZoneQuetion = (Button) mViewMainContentEtranger.findViewById(R.id.btnViderZoneQuetion);
        btnViderZoneRepense = (Button) mViewMainContentEtranger.findViewById(R.id.btnViderZoneRepense);


        webViewContent = (WebView) mViewMainContentEtranger.findViewById(R.id.webViewContent);
        // Returning true consumes each touch before the WebView's own handling runs, so the notice
        // cannot be scrolled or selected by finger.
        webViewContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scrollViewContent = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrollViewContent);
        // Consuming the scroll view's own touches the same way stops it from scrolling by finger.
        scrollViewContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        title = (TextView) mViewMainContentEtranger.findViewById(R.id.title_docs_question_secret);

        btnValide.setOnClickListener(this);
        btnViderZoneQuetion.setOnClickListener(this);
        btnViderZoneRepense.setOnClickListener(this);
        question.addTextChangedListener(this);
        reponse.addTextChangedListener(this);

        question.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, final KeyEvent event) {
                // Only the Next action is handled: focus moves to the answer field and the
                // keyboard is shown for it. Returning true skips the default next-focus handling,
                // while any other action returns false and keeps the default behaviour.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    reponse.requestFocus();
                    MainActivity.currentContext.showKeyBoard(reponse);
                    return true;
                }
                return false;
            }
        });

        StringBuilder html = new StringBuilder()
                .append("<html>")
                .append("<style>@font-face {font-family: 'SuperFonteBold';src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}@font-face {font-family: 'SuperFonte';src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}</style>")
                .append("<body style=\"margin:0px; padding:0px; font-family: 'SuperFonte', Verdana, sans-serif;\">")
                .append("<p style=\"font-size:12px;\" align='justify'>En cas d'oubli de votre code d'accès, nous vous invitons à renseigner une question de sécurité et une réponse de votre choix.<br>Ces champs ne prennent pas en compte les majuscules.</p>")
                .append("</body></html>");

        // Only on API level 19 is the height forced to WRAP_CONTENT; every other level keeps the
        // height set in the layout.
        if(Build.VERSION.SDK_INT == 19) {
            ViewGroup.LayoutParams pageParams = webViewContent.getLayoutParams();
            pageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            webViewContent.setLayoutParams(pageParams);
        }
        webViewContent.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "utf-8", null);

        // From here on the root layout reports keyboard changes through onKeyboardAppear and
        // onKeyboardDisappear.
        globalLayout = (MyRelativeLayout) mViewMainContentEtranger.findViewById(R.id.mainLayout);
        globalLayout.setListener(this);
    }

    @Override
    public void onKeyboardAppear(MyRelativeLayout myRelativeLayout) {
        this.keyboardVisible = true;
        // GONE rather than INVISIBLE takes the button and title out of the layout, so the resized
        // window gives their space to the fields.
        btnValide.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardDisappear(MyRelativeLayout myRelativeLayout) {
        this.keyboardVisible = false;
        InputMethodManager imm = (InputMethodManager) (BasePlugin.getPluginContext()).getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Besides restoring the views, the soft keyboard is also closed through the input method
        // service, using the token of the window that currently has focus.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        btnValide.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
    }

    public void afficheBtnValider() {
        // Enabled only when both fields are non-empty. A question "ville" with an empty answer
        // gives disabled, and one character in each gives enabled; spaces count as text.
        if (reponse.getText().toString().length() == 0 || question.getText().toString().length() == 0) {
            btnValide.setEnabled(false);

        } else {
            btnValide.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        afficheBtnValider();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons, so they are told apart by reference.
        if(v == btnValide) {
            // The pair is stored before the history is changed and page 25 is opened.
            PasswordStorage.questionSecurite(question.getText().toString(), reponse.getText().toString());
            MainActivity.currentContext.removeFromHistory(2);
            MainActivity.currentContext.AddHistory(23,null);
            goToPage(25);
        }else if(v == btnViderZoneQuetion) {
            question.setText("");
        }else if(v == btnViderZoneRepense) {
            reponse.setText("");
        }

        // Runs for every click, after the branch above has handled it.
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before setupContent, which looks up the fields it adds.
        inflater.inflate(R.layout.etranger_docs_question_secret, mSpecificContentHolder, true);

        setupContent();

        // The soft-input mode belongs to the activity's window and is shared by every screen shown
        // in it, so resize mode is set here and onDestroy puts pan mode back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        return mViewMainContentEtranger;

    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        initContent();
        super.onResume();
    }
}
