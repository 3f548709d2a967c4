/*
 * Lets the user pick a country from a filterable list and hands the choice back through the
 * navigation history. After every edit, the text field runs the adapter's filter on the whole
 * current text. onResume reruns the filter with whatever text is already in the field, so the list
 * matches the field when the page reappears. Tapping a row stores the adapter's item in a Bundle
 * under "pays", attaches the bundle to a history entry and closes this page.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.annotation.SuppressLint;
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
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.etranger.adapter.PaysAdapterInfosVoyage;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

@SuppressLint("NewApi")
public class EtrangerInfosVoyageFindPays extends AContent implements View.OnClickListener, AdapterView.OnItemClickListener {
    PaysAdapterInfosVoyage adapter;
    ImageButton btnRetour;
    ListView listViewEditCurrency;
    EditText editTextCurrency;
    View mView;

    @Override
    protected void setupView() {
        btnRetour = (ImageButton) mView.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        listViewEditCurrency = (ListView) mView.findViewById(R.id.listViewEditCurrency);

        adapter = new PaysAdapterInfosVoyage(getActivity());
        listViewEditCurrency.setAdapter(adapter);
        listViewEditCurrency.setOnItemClickListener(this);
        // The ListView shows the view with id empty whenever the adapter reports no rows.
        listViewEditCurrency.setEmptyView(mView.findViewById(R.id.empty));

        editTextCurrency = (EditText) mView.findViewById(R.id.editTextCurrency);
        editTextCurrency.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                adapter.getFilter().filter(s.toString());
            }
        });

        // The base setup runs last, after every field in this class has been bound.
        super.setupView();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                                          android.os.Bundle savedInstanceState)
    {
        mView = inflate(inflater, container, R.layout.etranger_currency_edit_content);
        setupView();

        return mView;

    }

    @Override
    public void onPause()
    {
        // Leaving the page restores pan mode, undoing the resize mode set in onResume, and hides
        // the keyboard before the base pause runs.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideKeyBoard();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // While this page is shown, the window resizes for the soft keyboard instead of panning,
        // so the list area shrinks rather than being pushed off screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        FontUtils.applyCustomFont(mView, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));
        // Rerunning the filter here keeps the rows in step with text that survived while the page
        // was away.
        adapter.getFilter().filter(editTextCurrency.getText().toString());
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnRetour)
        {
            closeContent();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long value)
    {
        Bundle bundle = new Bundle();
        // pos goes straight to adapter.getItem, so the stored item is whatever the adapter returns
        // for the tapped row at that moment, after any filtering.
        bundle.putSerializable("pays", adapter.getItem(pos));
        // The bundle is attached to the entry from getHistoryByOrder(1) before closeContent is
        // called, because the page is left immediately afterwards.
        MainActivity.currentContext.getHistoryByOrder(1).setBundle(bundle);
        closeContent();
    }

}
