/*
 * Checks the user's answer to the stored security question before a new access code is allowed.
 * setupContent binds the views and makes the question read-only. Each onResume disables
 * validation, loads a notice and fills in the stored question from the PasswordStorage session. It
 * also hides the cancel button after repeated failures or when the screen was opened with a
 * "reinitialiser" argument. Validating asks PasswordStorage to check the pair: 0 opens page 27
 * with newPassword set, results below 3 show an alert, and higher results open a reset dialog that
 * deletes the stored documents and the session.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.etranger.bean.PasswordStorage;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerDocsValidateQuestionSecret extends EtrangerMainContent implements View.OnClickListener, TextWatcher {

    TextView question;
    TextView repense;
    ScrollView scrollViewConditions;
    WebView webConditions;

    Button btnValider;
    Button btnViderZoneRepense;
    Button btnAnnuler;

    AlertDialog.Builder alert;


    private void initContent() {

        question.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });

        repense.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });

        // Disabled before the question text is set below. That setText fires the watcher, which
        // re-enables the button only if the answer field already holds text.
        btnValider.setEnabled(false);

        // The body text comes from a string resource. The font URLs are relative and resolve
        // against the asset base URL passed below.
        String html = "<html><style>@font-face {font-family: 'SuperFonteBold';src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}@font-face {font-family: 'SuperFonte';src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}</style><body><p style='font-family: SuperFonte, serif; font-size:13px' align='justify'>" + getActivity().getString(R.string.etranger_doc_question_secret) + "</p></body></html>";
        // Only on API level 19 is the height forced to WRAP_CONTENT; other levels keep the layout
        // height.
        if(Build.VERSION.SDK_INT == 19) {
            ViewGroup.LayoutParams pageParams = webConditions.getLayoutParams();
            pageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            webConditions.setLayoutParams(pageParams);
        }
        webConditions.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        PasswordStorage pass = PasswordStorage.getSession();
        question.setText(pass.questionSecret);
        // More than two recorded false tries hides the cancel button. With 3, the user can no
        // longer leave this screen through it.
        if(pass.currentFalseTry > 2) {
            btnAnnuler.setVisibility(View.GONE);
        }

        Bundle bundle = getArguments();
        // Any non-null value under "reinitialiser" also hides the cancel button. A missing bundle
        // or key leaves the visibility set above.
        if(bundle != null && bundle.get("reinitialiser") != null) {
            btnAnnuler.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the reset confirmation. The second flag picks the message that opens with the
     * wrong-answer notice, and the first decides whether a cancel button is added. Only the
     * positive button changes anything.
     */
    private void reinitialiseCompte(final boolean afficheBtnAnnuler, final boolean afficheAlertReponseInvalide) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        if(afficheAlertReponseInvalide) {
            builderSingle.setMessage("Réponse incorrecte.\nVotre code d'accès va être réinitialisé, ce qui entraînera la suppression des documents stockés dans votre espace.");
        } else {
            builderSingle.setMessage("La réinitialisation de votre code d'accès entraînera la suppression des documents stockés dans votre espace.");
        }
        builderSingle.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Documents are deleted first, then the session, and only then is page 27 opened.
                PasswordStorage.deleteAllDocuments();
                PasswordStorage.deleteSession();

                goToPage(27);
            }
        });
        if(afficheBtnAnnuler) {
            // With a null listener the cancel button only dismisses the dialog, and nothing is
            // deleted.
            builderSingle.setNegativeButton("Annuler", null);
        }
        builderSingle.show();
    }

    private void setupContent() {
        webConditions = (WebView) mViewMainContentEtranger.findViewById(R.id.webConditions);
        scrollViewConditions = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrollViewConditions);
        // Returning true consumes the WebView's touches, so the notice cannot be scrolled or
        // selected by finger. The listener on the scroll view below does the same for its
        // scrolling.
        webConditions.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scrollViewConditions.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        btnValider = (Button) mViewMainContentEtranger.findViewById(R.id.btnValider);
        question = (TextView) mViewMainContentEtranger.findViewById(R.id.quetion);
        repense = (TextView) mViewMainContentEtranger.findViewById(R.id.repense);
        btnViderZoneRepense = (Button) mViewMainContentEtranger.findViewById(R.id.btnViderZoneRepense);

        btnViderZoneRepense = (Button) mViewMainContentEtranger.findViewById(R.id.btnViderZoneRepense);
        btnAnnuler = (Button) mViewMainContentEtranger.findViewById(R.id.btnAnnuler);

        btnValider.setOnClickListener(this);
        btnViderZoneRepense.setOnClickListener(this);
        question.addTextChangedListener(this);
        repense.addTextChangedListener(this);
        btnAnnuler.setOnClickListener(this);

        // The question comes from storage and is only displayed, so it is disabled and cannot be
        // edited.
        question.setEnabled(false);
    }

    public void afficheBtnValider() {
        if (repense.getText().toString().length() == 0 || question.getText().toString().length() == 0) {
            btnValider.setEnabled(false);
        } else {
            btnValider.setEnabled(true);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        afficheBtnValider();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        afficheBtnValider();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        afficheBtnValider();
    }

    @Override
    public void onClick(View v) {
        if (v == btnValider) {

            // A result of 0 means success; for any other value, its size decides the reaction
            // below.
            int checkResult = PasswordStorage.checkQuestionSecurite(question.getText().toString(), repense.getText().toString());

            if (checkResult == 0) {//success
    			Bundle bundle = new Bundle();
    	        bundle.putBoolean("newPassword", true);
                goToPage(27, bundle);
            } else {
                // Values below 3, such as 1 or 2 (or a negative one), only show an alert. A value
                // of 3 or more opens the reset dialog without a cancel button, so OK is the only
                // choice offered.
                if (checkResult < 3) {
                    alert("Réponse incorrecte.");
                } else {
                    this.reinitialiseCompte(false, true);
                }
            }
        } else if (v == btnViderZoneRepense) {
            repense.setText("");
        } else if (v == btnAnnuler) {
            // Cancel closes this content without checking the answer.
            this.closeContent();
        }

        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.etranger_docs_validate_question_secret, mSpecificContentHolder, true);

        setupContent();

        FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

        return mViewMainContentEtranger;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        initContent();
        super.onResume();
    }
}
