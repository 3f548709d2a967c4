/*
 * Drives a currency converter screen with a second tab listing saved currency pairs ("memos"). The
 * user types an integer amount into amount1; the TextWatcher stores it in the Convertisseur
 * singleton, and refresh redraws everything from that singleton and the rates held by BCE,
 * computing amount2 as rate2 / rate1 × amount. Memos live in memoList, mirrored in the
 * MemoAdapter, and are written through ImportExportData under "FILE_MEMO" after each add or
 * delete. On each resume, updateCountry fetches country data and then chains updateChange to fetch
 * rates, and onChangeUpdated goes back to the UI thread to re-enable the refresh button and
 * redraw. setupContent (run from onCreateView) must come before refresh or any handler, since they
 * all use the views it binds.
 */
package com.teldatec.cdn.activity.etranger.content;

import com.flurry.android.FlurryAgent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.etranger.AmbassadeManager;
import com.teldatec.cdn.activity.etranger.adapter.MemoAdapter;
import com.teldatec.cdn.activity.etranger.bean.BCE;
import com.teldatec.cdn.activity.etranger.bean.Change;
import com.teldatec.cdn.activity.etranger.bean.Convertisseur;
import com.teldatec.cdn.activity.etranger.bean.Memo;
import com.teldatec.cdn.activity.etranger.bean.Pays;
import com.teldatec.cdn.activity.etranger.helpers.ChangeHelper;
import com.teldatec.cdn.activity.etranger.widget.MemoPresenter;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.statiq.Utile;
import com.teldatec.cdn.activity.utils.ClickEffect;
import com.teldatec.utils.Screen;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.views.utils.FontUtils;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EtrangerConvertisseurContent extends EtrangerMainContent implements MemoAdapter.MemoAdapterListener {

    public static final String TAG = "EConverterContent";

    /**
     * True while amount1 shows the grouped display form; formatEditText and unformatEditText each
     * return early unless the flag holds the opposite value, so repeated focus, click or Done
     * events do not format or unformat twice.
     */
    protected boolean isTextFormated = false;

    /**
     * The two tabs; goToMode switches between them, and refresh reads currentMode to choose which
     * action buttons are visible.
     */
    enum ConvertisseurMode {
        Mode_Convert,
        Mode_Memos
    }

    /**
     * Values of the responseType parameter sent with the WsGetCommand requests: rates are
     * requested as xml, country data as csv.
     */
    private static final String PWR_RESPONSE_TYPE_XML = "xml";
    private static final String PWR_RESPONSE_TYPE_CSV = "csv";

    Button btnCurrency1, btnCurrency2;
    ImageView drapeau1, drapeau2;
    TextView txtUpdateTime, txtSourceChange;
    ImageButton btnRefreshChange, btnDeleteMemoMode;
    TextView txtBtnDeleteMemoMode;
    ImageButton btnSwitch, btnSaveMemo;
    EditText amount1;
    TextView amount2;
    Button btnOngletConvertir, btnOngletMemos;
    LinearLayout layoutContainerMemo, layoutConvertisseur;
    View layoutMesMemos, linearNoPays1, linearNoPays2;
    ListView listViewMesMemos;
    MemoAdapter adapter;

    /**
     * Saved pairs, newest first; kept in the same order as the adapter, since new memos go to
     * index 0 in both, and written whole to "FILE_MEMO" after each add or delete.
     */
    List<Memo> memoList = new ArrayList<>();

    ConvertisseurMode currentMode = ConvertisseurMode.Mode_Convert;

    /**
     * Touch effect on the refresh button; onClick disables it while a country and rate fetch runs,
     * and onChangeUpdated re-enables it.
     */
    private ClickEffect updateClickEffect;

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Parses the raw text as an int, stores it as the converter amount, then redraws. Any
        // failure, such as grouped text containing separators or an empty field, is swallowed, so
        // the stored amount keeps its last value. refresh removes this watcher while it rewrites
        // amount1 itself, which keeps it from re-entering here.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                Convertisseur.getInstance().setAmount(Integer.parseInt(amount1.getText().toString()));

                refresh();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Replaces every input filter on the field with a single length limit: 12 characters in
     * display form, 8 while the user edits raw digits.
     */
    private void changeMaxCharToEditText(EditText edt, int maxLength) {
        edt.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
    }

    /**
     * Rewrites the field in French grouped form, e.g. "1234567" becomes "1 234 567" with the
     * French grouping separator, and moves the cursor to the end. The limit is raised to 12 before
     * setText so the filter does not cut off separators: 8 digits gain at most 2. Text that is not
     * a plain long, including empty text, becomes "0".
     */
    @SuppressWarnings("SameParameterValue")
    private void formatEditText(EditText editText) {

        if (isTextFormated) {
            return;
        }

        isTextFormated = true;

        System.out.println("Format");

        changeMaxCharToEditText(editText, 12);

        String value = editText.getText().toString();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.FRANCE);
        DecimalFormat format = new DecimalFormat("#,##0", otherSymbols);

        try {
            editText.setText(format.format(Long.parseLong(value)));
            editText.setSelection(editText.getText().length());
        } catch (NumberFormatException e) {
            editText.setText(format.format(0));
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Restyles both tab buttons so the active one has the active background, white text and is
     * disabled, shows the matching layout, and records currentMode before refresh, which uses it
     * to pick the action buttons. Entering the memo tab also calls closeAll and resets the adapter
     * to ModeView, so delete mode does not carry over.
     */
    private void goToMode(ConvertisseurMode mode) {
        switch (mode) {
            case Mode_Convert:
                btnOngletConvertir.setBackgroundResource(R.drawable.onglet_gauche_actif);
                btnOngletConvertir.setTextColor(Color.WHITE);
                btnOngletConvertir.setEnabled(false);
                btnOngletMemos.setEnabled(true);
                btnOngletMemos.setBackgroundResource(R.drawable.onglet_droit);
                btnOngletMemos.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
                layoutMesMemos.setVisibility(View.GONE);
                layoutConvertisseur.setVisibility(View.VISIBLE);

                currentMode = ConvertisseurMode.Mode_Convert;
                break;
            case Mode_Memos:
                btnOngletMemos.setBackgroundResource(R.drawable.onglet_droit_actif);
                btnOngletMemos.setTextColor(Color.WHITE);
                btnOngletMemos.setEnabled(false);
                btnOngletConvertir.setEnabled(true);
                btnOngletConvertir.setBackgroundResource(R.drawable.onglet_gauche);
                btnOngletConvertir.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
                layoutMesMemos.setVisibility(View.VISIBLE);
                layoutConvertisseur.setVisibility(View.GONE);

                adapter.closeAll();
                adapter.setModeMemo(MemoAdapter.ModeMemo.ModeView);

                currentMode = ConvertisseurMode.Mode_Memos;
                break;
            default:
                break;
        }

        refresh();
    }

    /**
     * @param view root layout
     */
    private void handleKeyboardHiding(final View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so the touched view's own click
                    // handling still runs after the keyboard is hidden.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children  and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                handleKeyboardHiding(innerView);
            }
        }
    }

    /**
     * Redraws from whatever is already cached, then starts the network chain: country data first,
     * then rates.
     */
    private void initContent() {
        refresh();
        updateCountry();
    }

    /**
     * Returns a cold Observable, so nothing is read until it is subscribed, which onViewCreated
     * does. memoList is replaced by the list read from "FILE_MEMO" when one exists and otherwise
     * keeps its current contents; each memo is then appended to the adapter in stored order.
     */
    private Observable<ActionResult> loadDatas() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final Subscriber<? super ActionResult> subscriber) {
                // import data from saved Memo file
                ImportExportData importExport = new ImportExportData(getActivity());
                Object importMemoObject = importExport.importDataSerialisable("FILE_MEMO");

                if (importMemoObject != null) {
                    memoList = (List<Memo>) importMemoObject;
                }

                for (Memo m : memoList) {
                    adapter.add(m);
                }
            }
        });
    }

    /**
     * Reached from the rate-fetch chain, which is not guaranteed to be on the UI thread; the
     * button and view updates are therefore posted with runOnUiThread.
     */
    private void onChangeUpdated() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateClickEffect.setEnabled(true);
                refresh();
            }
        });
    }

    /**
     * Binds every view from mViewMainContentEtranger and wires listeners; buttons report to this
     * fragment's onClick, which tells them apart by comparing against these fields. refresh uses
     * these fields without null checks, so this must run first.
     */
    private void setupContent() {

        layoutContainerMemo = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.layoutContainerMemo);
        linearNoPays1 = mViewMainContentEtranger.findViewById(R.id.linearNoPays1);
        linearNoPays2 = mViewMainContentEtranger.findViewById(R.id.linearNoPays2);

        btnCurrency1 = (Button) mViewMainContentEtranger.findViewById(R.id.btnCurrency1);
        btnCurrency1.setOnClickListener(this);
        btnCurrency1.setTag(456452747, true);

        btnCurrency2 = (Button) mViewMainContentEtranger.findViewById(R.id.btnCurrency2);
        btnCurrency2.setOnClickListener(this);
        btnCurrency2.setTag(456452747, true);

        drapeau1 = (ImageView) mViewMainContentEtranger.findViewById(R.id.drapeau1);
        drapeau2 = (ImageView) mViewMainContentEtranger.findViewById(R.id.drapeau2);

        txtUpdateTime = (TextView) mViewMainContentEtranger.findViewById(R.id.txtUpdateTime);
        txtSourceChange = (TextView) mViewMainContentEtranger.findViewById(R.id.txtSourceChange);

        btnRefreshChange = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnRefreshChange);
        btnRefreshChange.setOnClickListener(this);
        updateClickEffect = new ClickEffect(btnRefreshChange);
        btnRefreshChange.setOnTouchListener(updateClickEffect);

        btnSwitch = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(this);

        amount1 = (EditText) mViewMainContentEtranger.findViewById(R.id.amount1);
        amount1.addTextChangedListener(watcher);

        // Pressing Done formats the field; returning false lets the default Done handling of the
        // text view continue.
        amount1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("Action ID : " + actionId + " / Event : " + event);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    formatEditText(amount1);
                }

                return false;
            }
        });

        amount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unformatEditText(amount1);
            }
        });

        // Gaining focus shows the keyboard and strips the grouping so the user edits raw digits;
        // losing focus restores the grouped form.
        amount1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(amount1, InputMethodManager.SHOW_IMPLICIT);
                    unformatEditText(amount1);
                } else {
                    formatEditText(amount1);
                }
            }
        });
        amount1.setTag(456452747, true);

        amount2 = (TextView) mViewMainContentEtranger.findViewById(R.id.amount2);
        amount2.setTag(456452747, true);

        btnOngletConvertir = (Button) mViewMainContentEtranger.findViewById(R.id.btnOngletConvertir);
        btnOngletConvertir.setBackgroundResource(R.drawable.onglet_gauche_actif);
        btnOngletConvertir.setTextColor(Color.WHITE);
        btnOngletConvertir.setEnabled(false);
        btnOngletConvertir.setOnClickListener(this);

        btnOngletMemos = (Button) mViewMainContentEtranger.findViewById(R.id.btnOngletMemos);
        btnOngletMemos.setOnClickListener(this);

        btnSaveMemo = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnSaveMemo);
        btnSaveMemo.setOnClickListener(this);

        btnDeleteMemoMode = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnDeleteMemoMode);
        btnDeleteMemoMode.setOnClickListener(this);

        txtBtnDeleteMemoMode = (TextView) mViewMainContentEtranger.findViewById(R.id.textBtnDeleteMemoMode);

        layoutConvertisseur = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.layoutConvertisseur);
        layoutMesMemos = mViewMainContentEtranger.findViewById(R.id.layoutMesMemos);

        listViewMesMemos = (ListView) mViewMainContentEtranger.findViewById(R.id.listViewMesMemos);

        // The fragment is the adapter's listener for memo deletion and opening; the empty view is
        // shown while the adapter has no rows.
        adapter = new MemoAdapter(getActivity());
        adapter.setListener(this);
        listViewMesMemos.setAdapter(adapter);
        listViewMesMemos.setEmptyView(mViewMainContentEtranger.findViewById(R.id.empty));

        // Called after all views are bound, so every non-EditText descendant gets the
        // keyboard-hiding touch listener.
        handleKeyboardHiding(mViewMainContentEtranger);
    }

    /**
     * Inverse of formatEditText: parses the grouped text back to digits, e.g. "1 234 567" to
     * "1234567", and tightens the limit to 8 characters before setText. If parsing fails, the
     * warning is logged and the text stays as it was, while the flag is still cleared.
     */
    @SuppressWarnings("SameParameterValue")
    private void unformatEditText(EditText editText) {
        if (!isTextFormated) {
            return;
        }
        isTextFormated = false;

        System.out.println("UnFormat");

        changeMaxCharToEditText(editText, 8);

        String value = editText.getText().toString();
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.FRANCE);
        DecimalFormat format = new DecimalFormat("#,##0", otherSymbols);

        try {
            editText.setText(format.parse(value).toString());
            editText.setSelection(editText.getText().length());
        } catch (ParseException e) {
            TeldatecLog.w(e);
        }
    }

    /**
     * Fetches the rates by asking the plugin's WsGetCommand for the configured wsChangeUrl as xml
     * and reading the "result" string as JSON. ChangeHelper builds the rate list and the
     * last-update date from the inner block; the rates replace BCE's list, BCE exports its data,
     * and onChangeUpdated posts the redraw.
     */
    private void updateChange() {
        // :TODO: mettre le code de l'appel dans une fonction
        PluginContext pc = BasePlugin.getPluginContext();
        ConsumedCommandName command = TeldatecFeaturesPlugin.getConsumedCommand("WsGetCommand");
        CommandRequest request = new CommandRequest(command);

        String wsUrl = TeldatecFeaturesPlugin.getConfiguration("wsChangeUrl");
        request.getParameters().putString("url", wsUrl);
        request.getParameters().putString("responseType", PWR_RESPONSE_TYPE_XML);

        pc.runCommand(request)
                .map(new Func1<ActionResult, ActionResult>() {
                    @Override
                    public ActionResult call(ActionResult actionResult) {
                        String result = actionResult.getData().getString("result");
                        Gson gson = new Gson();
                        JsonElement jsonElement = gson.fromJson(result, JsonElement.class);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();

                        // The rate block sits as "Cube" inside "Cube". getAsJsonObject returns
                        // null for a missing member, so a response without the outer level throws
                        // on the second call and onChangeUpdated is not reached.
                        jsonObject = jsonObject.getAsJsonObject("Cube").getAsJsonObject("Cube");

                        List<Change> changeList = ChangeHelper.buildChangeListFromJson(jsonObject);

                        BCE.getInstance().getChangeListWrapper().setChangeList(changeList);

                        Date date = ChangeHelper.buildLastUpdateFromJson(jsonObject);
                        // A null date leaves the previously stored last-update time in place.
                        if (date != null)
                            BCE.getInstance().getChangeListWrapper().setLastUpdate(date);

                        // save BCE config

                        BCE.getInstance().exportData();

                        onChangeUpdated();

                        return actionResult;
                    }
                })
                .observeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new DefaultObserver<>());
    }

    private void updateCountry() {
        PluginContext pc = BasePlugin.getPluginContext();
        ConsumedCommandName command = TeldatecFeaturesPlugin.getConsumedCommand("WsGetCommand");
        CommandRequest request = new CommandRequest(command);

        String url = TeldatecFeaturesPlugin.getConfiguration("wsEmbassyUrl");
        request.getParameters().putString("url", url);
        request.getParameters().putString("responseType", PWR_RESPONSE_TYPE_CSV);
        request.getParameters().putString("encoding", "Windows-1252");

        // Rates are fetched after the country data: updateChange is started inside this step.
        // When the response does not parse to an array, the country data is skipped and only the
        // rates are requested.
        pc.runCommand(request)
                .map(new Func1<ActionResult, ActionResult>() {
                    @Override
                    public ActionResult call(ActionResult actionResult) {
                        String result = actionResult.getData().getString("result");
                        Gson gson = new Gson();
                        JsonArray jsonArray = gson.fromJson(result, JsonArray.class);

                        // Gson returns null for a null or empty result, which takes this branch.
                        if (jsonArray == null) {
                            updateChange();
                            return actionResult;
                        }

                        // The country data's update time is set to now, not to a date taken from
                        // the response.
                        BCE.getInstance().getCountry().setLastUpdate(new Date());

                        ImportExportData importExportData = new ImportExportData(getActivity());

                        // Looks the stored code up in the country list BCE already holds, before
                        // the new data is handled, and writes the matching country's lower-case
                        // name back under the same key. Every match is written, so with duplicate
                        // codes the last one wins.
                        String CountrySave = (String) importExportData.importDataSerialisable("ETRANGER_SAVE_PAYS");
                        if (!TextUtils.isEmpty(CountrySave)) {
                            for (Pays p : BCE.getInstance().getCountry().getPaysList()) {
                                if (CountrySave.equals(p.getCodeISO())) {
                                    importExportData.exportDataSerialisable(p.getNom().toLowerCase(), "ETRANGER_SAVE_PAYS");
                                }
                            }
                        }

                        // Countries built from the array go to AmbassadeManager before the rate
                        // fetch starts.
                        List<Pays> countryList = Pays.buildCountryListFromJson(jsonArray);

                        AmbassadeManager.updateDataBaseMemo(countryList);

                        updateChange();

                        return actionResult;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(new DefaultObserver<>());
    }

    /**
     * Uses the focused view's window token; does nothing when there is no activity, no focused
     * view or no token.
     */
    public void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Dispatches by identity against the bound views, then always passes the click to the
     * superclass as well, including clicks handled here.
     */
    @Override
    public void onClick(View v) {
        if (v == btnCurrency1) {
            FlurryAgent.logEvent(getString(R.string.flurry_pae_convert_selection_devise));
            EtrangerCurrencyEditContent.paysToSelect = EtrangerCurrencyEditContent.PaysToSelect.PAYS_1;
            // Both currency buttons open page 21; the static paysToSelect records which side,
            // first or second, was chosen before leaving.
            this.goToPage(21);
        } else if (v == btnCurrency2) {
            FlurryAgent.logEvent(getString(R.string.flurry_pae_convert_selection_devise));
            EtrangerCurrencyEditContent.paysToSelect = EtrangerCurrencyEditContent.PaysToSelect.PAYS_2;
            this.goToPage(21);
        } else if (v == btnSwitch) {
            Convertisseur.getInstance().swap();
            this.refresh();
        } else if (v == btnOngletConvertir) {
            goToMode(ConvertisseurMode.Mode_Convert);
        } else if (v == btnOngletMemos) {
            goToMode(ConvertisseurMode.Mode_Memos);
        } else if (v == btnSaveMemo) {
            // A memo needs both currencies. Duplicates are found with Memo.equals over memoList,
            // and a new memo goes first in both memoList and the adapter before the whole list is
            // saved.
            if (Convertisseur.getInstance().getPays1() != null && Convertisseur.getInstance().getPays2() != null) {
                Memo newMemo = new Memo(Convertisseur.getInstance().getPays1(), Convertisseur.getInstance().getPays2());
                // check si n'existe pas dans la liste
                boolean exist = false;
                for (Memo m : memoList) {
                    if (m.equals(newMemo)) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    memoList.add(0, newMemo);
                    adapter.insert(newMemo, 0);
                    adapter.notifyDataSetChanged();
                    // save to storage file
                    ImportExportData importExportData = new ImportExportData(getActivity());
                    importExportData.exportDataSerialisable((Serializable) memoList, "FILE_MEMO");

                    FlurryAgent.logEvent(getString(R.string.flurry_pae_convert_sauvegarder_memo));
                    Toast.makeText(getActivity(), "Votre mémo a bien été enregistré. Retrouvez-le dans Mes mémos.", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), "Ce mémo existe déjà. Retrouvez-le dans Mes mémos.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "Vous devez choisir deux devises pour sauvegarder un mémo.", Toast.LENGTH_LONG).show();
            }
        } else if (v == btnDeleteMemoMode) {
            // Toggles the adapter between view and delete mode and restyles the button to match;
            // refresh applies the same styling when it redraws in memo mode.
            if (adapter.getModeMemo() == MemoAdapter.ModeMemo.ModeView) {
                adapter.setModeMemo(MemoAdapter.ModeMemo.ModeDelete);
                btnDeleteMemoMode.setBackgroundResource(R.drawable.selector_circular_red_button);
                btnDeleteMemoMode.setImageResource(0);
                txtBtnDeleteMemoMode.setVisibility(View.VISIBLE);
            } else {
                adapter.setModeMemo(MemoAdapter.ModeMemo.ModeView);
                btnDeleteMemoMode.setBackgroundResource(R.drawable.selector_circular_blue_button);
                btnDeleteMemoMode.setImageResource(R.drawable.btn_supprimer);
                txtBtnDeleteMemoMode.setVisibility(View.GONE);
            }
        } else if (v == btnRefreshChange) {
            // Without a connection only an alert is shown; otherwise the button's effect stays
            // disabled until onChangeUpdated re-enables it after the rates arrive.
            if (!Utile.checkConnection()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.etranger_alert_refresh_no_connection);
                builder.setPositiveButton(R.string.bouttonOk, null);

                builder.show();
            } else {
                updateClickEffect.setEnabled(false);
                updateCountry();
            }
        }

        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into mSpecificContentHolder, but the view returned is
        // mViewMainContentEtranger, the root that setupContent searches.
        super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.etranger_convertisseur, mSpecificContentHolder, true);

        setupContent();

        return mViewMainContentEtranger;
    }

    /**
     * Adapter callback: removes the memo from memoList using equals, saves the list, and uses the
     * adapter's own count to hide the delete-mode button and return to view mode once no memos
     * remain.
     */
    @Override
    public void onMemoDeleted(Memo memo) {
        memoList.remove(memo);

        // save to storage file
        ImportExportData importExportData = new ImportExportData(getActivity());
        importExportData.exportDataSerialisable((Serializable) memoList, "FILE_MEMO");

        if (adapter.getCount() > 0) {
            btnDeleteMemoMode.setVisibility(View.VISIBLE);
        } else {
            btnDeleteMemoMode.setVisibility(View.GONE);
            adapter.setModeMemo(MemoAdapter.ModeMemo.ModeView);
        }
    }

    /**
     * Scrolls the list so the opened memo's row is selected and brought into view; closing a row
     * does nothing.
     */
    @Override
    public void onMemoOpened(Memo memo, boolean opened) {
        if (opened) {
            int position = adapter.getPosition(memo);
            listViewMesMemos.setSelection(position);
        }
    }

    /**
     * Runs on every resume, so returning from the currency selection page redraws with the new
     * choice and starts a fresh network fetch.
     */
    @Override
    public void onResume() {
        initContent();

        super.onResume();
    }

    /**
     * Memo loading starts only once the view exists, because loadDatas fills the adapter created
     * in setupContent.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadDatas().observeOn(Schedulers.newThread())
                .subscribe(new DefaultObserver<>());
    }

    /**
     * Redraws the converter from the Convertisseur singleton and BCE's rates; called after typing,
     * swapping, changing tabs and each rate update. If either chosen country no longer passes
     * checkPaysDispoChange, the converter is reset to its original state first and both countries
     * are read again.
     */
    public void refresh() {
        TeldatecLog.i("SCR_ADAPT", "-------- Refresh ---------");

        Pays pays1 = Convertisseur.getInstance().getPays1();
        Pays pays2 = Convertisseur.getInstance().getPays2();

        if ((pays1 != null && !BCE.getInstance().checkPaysDispoChange(pays1)) || (pays2 != null && !BCE.getInstance().checkPaysDispoChange(pays2))) {
            TeldatecLog.d("convertisseur", "reset");
            Convertisseur.resetToOriginalState();
            pays1 = Convertisseur.getInstance().getPays1();
            pays2 = Convertisseur.getInstance().getPays2();
        }

        // In memo mode the delete button is shown only when memos exist, and its style follows the
        // adapter's current mode.
        if (currentMode == ConvertisseurMode.Mode_Convert) {
            btnSaveMemo.setVisibility(View.VISIBLE);
            btnDeleteMemoMode.setVisibility(View.GONE);
            txtBtnDeleteMemoMode.setVisibility(View.GONE);
        } else {
            btnSaveMemo.setVisibility(View.GONE);
            if (adapter.getCount() > 0) {
                btnDeleteMemoMode.setVisibility(View.VISIBLE);
            } else {
                btnDeleteMemoMode.setVisibility(View.GONE);
            }
            if (adapter.getModeMemo() == MemoAdapter.ModeMemo.ModeView) {
                btnDeleteMemoMode.setBackgroundResource(R.drawable.selector_circular_blue_button);
                btnDeleteMemoMode.setImageResource(R.drawable.btn_supprimer);
            } else {
                btnDeleteMemoMode.setBackgroundResource(R.drawable.selector_circular_red_button);
                btnDeleteMemoMode.setImageResource(0);
                txtBtnDeleteMemoMode.setVisibility(View.VISIBLE);
            }
        }

        btnCurrency1.setText(pays1 != null ? pays1.getCodeISOMonnaie() : "");
        btnCurrency2.setText(pays2 != null ? pays2.getCodeISOMonnaie() : "");

        Drawable img = null;
        if (pays1 != null) {
            try {
                // get input stream
                img = Drawable.createFromStream(getContext().getAssets().open("flags/" + pays1.getCodeISOMonnaie() + ".png"), null);
                drapeau1.setImageDrawable(img);
                linearNoPays1.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            drapeau1.setImageBitmap(null);
            linearNoPays1.setVisibility(View.VISIBLE);
        }

        if (pays2 != null) {
            try {
                // get input stream
                img = Drawable.createFromStream(getContext().getAssets().open("flags/" + pays2.getCodeISOMonnaie() + ".png"), null);
                drapeau2.setImageDrawable(img);
                linearNoPays2.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            drapeau2.setImageBitmap(null);
            linearNoPays2.setVisibility(View.VISIBLE);
        }

        Change change1 = BCE.getInstance().getChangeFromIso(pays1 != null ? pays1.getCodeISOMonnaie() : null);
        Change change2 = BCE.getInstance().getChangeFromIso(pays2 != null ? pays2.getCodeISOMonnaie() : null);

        // Cacher le bouton Sauvegarder memo si une devise non trouvée.
        if (pays1 == null || pays2 == null || change1 == null || change2 == null) {
            btnSaveMemo.setVisibility(View.GONE);
        }

        if (pays1 != null && pays2 != null) {
            btnSwitch.setEnabled(true);
        } else {
            btnSwitch.setEnabled(false);
        }

        // draw change presenter
        MemoPresenter curView = new MemoPresenter(getActivity());
        // A new presenter is built and replaces the previous one on every refresh; the boolean
        // tells it whether both countries are chosen.
        curView.setChange(change1, change2, pays1 != null && pays2 != null, 3, 30);

        layoutContainerMemo.removeAllViews();
        layoutContainerMemo.addView(curView);


        // Rewrites amount1 only when its text differs from the stored amount; grouped text such as
        // "1 000" never equals "1000", so a formatted field is rewritten each time. The watcher is
        // detached during setText so it does not call refresh again, and the flag is cleared so
        // formatEditText actually runs.
        if (!amount1.getText().toString().equals(Integer.toString(Convertisseur.getInstance().getAmount()))) {
            amount1.removeTextChangedListener(watcher);

            amount1.setText(Integer.toString(Convertisseur.getInstance().getAmount()));

            isTextFormated = false;
            formatEditText(amount1);

            amount1.addTextChangedListener(watcher);
        }

        // Result format: two decimals, comma as decimal separator, space as grouping separator, so
        // 1234.5 shows as "1 234,50".
        DecimalFormat format = new DecimalFormat("###,##0.00");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator(' ');
        format.setDecimalFormatSymbols(otherSymbols);

        // Base text size in dp, 5 smaller on tablets, later multiplied by the screen ratio.
        int heightDp = 10;

        if (getResources().getBoolean(R.bool.is_tablet)) {
            heightDp = heightDp - 5;
        }

        if (change1 != null && change2 != null) {
            double eur1 = change1.getTaux();
            double eur2 = change2.getTaux();

            // The amount is converted through both rates as rate2 / rate1; rates 1.10 and 0.85
            // with amount 100 give 0.85 / 1.10 × 100 ≈ 77.27, shown as "77,27".
            double resultat = (eur2 / eur1) * Convertisseur.getInstance().getAmount();

            String resultatAffiche = "";

            // smaller text for larger results
            if (resultat > 99999999.99) {
                // Text shrinks as the result grows: base size above 99 999 999.99, base + 3 above
                // 999 999.99, otherwise base + 5. Without both rates, both fields use base + 2 and
                // amount2 shows "-".
                amount1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, heightDp * Screen.getRatio(getActivity()));
                amount2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, heightDp * Screen.getRatio(getActivity()));
            } else if (resultat > 999999.99) {
                amount1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (heightDp + 3) * Screen.getRatio(getActivity()));
                amount2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (heightDp + 3) * Screen.getRatio(getActivity()));
            } else {
                amount1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (heightDp + 5) * Screen.getRatio(getActivity()));
                amount2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (heightDp + 5) * Screen.getRatio(getActivity()));
            }

            resultatAffiche = format.format(resultat);
            amount2.setText(resultatAffiche);
        } else {
            amount1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (heightDp + 2) * Screen.getRatio(getActivity()));
            amount2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (heightDp + 2) * Screen.getRatio(getActivity()));
            amount2.setText("-");
        }

        // The date line stays blank until a rate update has stored a date; the source label falls
        // back to "BCE" when the wrapper has none.
        Date lastUpdate = BCE.getInstance().getChangeListWrapper().getLastUpdate();
        String strLastUpdate = "";

        if (lastUpdate != null) {
            strLastUpdate = "Mise à jour : " + DateFormat.format("dd/MM/yyyy", lastUpdate);
        }

        txtUpdateTime.setText(strLastUpdate);
        txtSourceChange.setText("Source : " + (BCE.getInstance().getChangeListWrapper().getSource() != null ? BCE.getInstance().getChangeListWrapper().getSource() : "BCE"));

        // Runs last, after the presenter has been added to the container.
        FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
    }
}
