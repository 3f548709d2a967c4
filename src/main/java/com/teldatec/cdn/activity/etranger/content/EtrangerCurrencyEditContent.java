/*
 * Lets the user pick a country, and with it a currency, for one of the two sides of the
 * Convertisseur singleton. setupView fills a PaysAdapter with the countries from BCE that have
 * exchange available and a rate for their currency, moves EUR, GBP, CHF and USD toward the top,
 * and filters the list as the user types. The static paysToSelect decides which side a tap sets;
 * it has to be set before this content is shown, and it keeps its value between uses. A tap stores
 * the country and closes the content.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.etranger.adapter.PaysAdapter;
import com.teldatec.cdn.activity.etranger.bean.BCE;
import com.teldatec.cdn.activity.etranger.bean.Convertisseur;
import com.teldatec.cdn.activity.etranger.bean.Pays;

import java.util.ArrayList;
import java.util.List;

public class EtrangerCurrencyEditContent extends AContent implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so every instance shares it; it keeps whatever value the last caller set.
     */
    public static PaysToSelect paysToSelect = PaysToSelect.PAYS_1;

    View mView;
    ImageButton btnRetour;
    EditText editTextCurrency;
    ListView listViewEditCurrency;
    PaysAdapter adapter;

    public static enum PaysToSelect {
        PAYS_1,
        PAYS_2
    }

    /**
     * Moves element from index before to index after. The removal shifts later entries left by
     * one, so after counts positions in the shortened list. Example: [A, B, EUR] with before 2 and
     * after 0 gives [EUR, A, B].
     */
    private void switchCountries(List<Pays> paysList, Pays element, int before, int after) {
        paysList.remove(before);
        paysList.add(after, element);
    }

    /**
     * The same move, with the target fixed at the top of the list.
     */
    private void switchCountries(List<Pays> paysList, Pays element, int before) {
        switchCountries(paysList, element, before, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == btnRetour) {
            closeContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflate(inflater, container, R.layout.etranger_currency_edit_content);
        setupView();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem(position) reads from the adapter, so position refers to the list as currently
        // filtered.
        if (paysToSelect == PaysToSelect.PAYS_1) {
            Convertisseur.getInstance().setPays1(adapter.getItem(position));
        } else if (paysToSelect == PaysToSelect.PAYS_2) {
            Convertisseur.getInstance().setPays2(adapter.getItem(position));
        }

        closeContent();
    }

    @Override
    public void onPause() {
        // On leaving, the window goes back to panning and the keyboard is hidden, undoing the
        // resize mode set in onResume.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideKeyBoard();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resize mode shrinks the window when the keyboard opens, so the list stays visible above
        // it while the user types.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onResume();
    }

    @Override
    protected void setupView() {
        btnRetour = (ImageButton) mView.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        listViewEditCurrency = (ListView) mView.findViewById(R.id.listViewEditCurrency);
        adapter = new PaysAdapter(getActivity());
        listViewEditCurrency.setAdapter(adapter);
        listViewEditCurrency.setOnItemClickListener(this);
        listViewEditCurrency.setEmptyView(mView.findViewById(R.id.empty));


        editTextCurrency = (EditText) mView.findViewById(R.id.editTextCurrency);
        editTextCurrency.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit runs the adapter's filter again with the whole current text; the empty
                // view set above shows when nothing matches.
                adapter.getFilter().filter(editable.toString());
            }

        });

        ArrayList<Pays> listPays = new ArrayList<Pays>();
        // A country is kept only when isDispoChange() is true and BCE has a rate for its currency
        // code, so every listed entry has a rate.
        for (Pays pays : BCE.getInstance().getCountry().getPaysList()) {
            if (pays.isDispoChange()
                    && BCE.getInstance().getChangeFromIso(pays.getCodeISOMonnaie()) != null) {
                listPays.add(pays);
            }
        }

        // Move the main currencies to the top of the list
        for (int i = 0; i < listPays.size(); i++) {
            Pays pays = listPays.get(i);
            if ("EUR".equals(pays.getCodeISOMonnaie())) {
                switchCountries(listPays, pays, i);
            } else if ("GBP".equals(pays.getCodeISOMonnaie())) {
                switchCountries(listPays, pays, i, 1);
            } else if ("CHF".equals(pays.getCodeISOMonnaie())) {
                switchCountries(listPays, pays, i, 2);
            } else if ("USD".equals(pays.getCodeISOMonnaie())) {
                switchCountries(listPays, pays, i);
            }
        }

        // The list is complete and reordered before it reaches the adapter in a single addAll
        // call.
        adapter.addAll(listPays);
        // The base class's setupView runs only after the views and data are in place.
        super.setupView();
    }
}
