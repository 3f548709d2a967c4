/*
 * Business variant of the assistance and insurance screen. It shows a back button, a fixed two-row
 * list, and a WebView that displays a short justified HTML notice the user cannot touch.
 * onCreateView builds the parent frame, inflates this layout into mSpecificContentHolder, wires
 * the back button, blocks touches on the WebView and its ScrollView, sets up the list and applies
 * a custom typeface. The HTML is loaded again on every onResume, which relies on webViewInfos
 * having been found during onCreateView. Either row opens page 44 with TYPE_CARTE 0 (the ordinal
 * of BUSINESS) or 1.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldatec.cdn.activity.R;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerAssistanceAssuranceContentEnt extends EtrangerMainContent implements View.OnClickListener {

    View mOriginalContentView;

    Button btnPersonalCard;
    Button btnProCard;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    ImageButton btnRetour;
    WebView webViewInfos;
    ScrollView scrollViewInfos;

    /**
     * Only ordinals leave this class: BUSINESS is 0 and BUSINESS_GOLD is 1, so reordering the
     * constants shifts the values sent.
     */
    public enum TYPE_CARTE_VISA_BUSINESS {
        BUSINESS, BUSINESS_GOLD, AFFAIRES, AFFAIRES_GOLD
    }

    /**
     * CONSTRUCTOR
     */

    public EtrangerAssistanceAssuranceContentEnt() {

    }

    /**
     * INIT LIFECYCLE
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Called first, because mSpecificContentHolder and mViewMainContentEtranger, used below,
        // are fields of the parent class.
        super.onCreateView(inflater, container, savedInstanceState);

        // Because attachToRoot is true, inflate returns mSpecificContentHolder itself, so
        // mOriginalContentView refers to the holder.
        mOriginalContentView = inflater.inflate(R.layout.etranger_assistance_assurance_content_ent, mSpecificContentHolder, true);

        setupContent();

        FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));

        return mViewMainContentEtranger;
    }

    @Override
    public void onResume() {
        // Reloads the HTML on each resume; webViewInfos must already have been bound by
        // setupContent in onCreateView.
        initContent();
        super.onResume();
    }

    private void setupContent() {

        btnRetour = mViewMainContentEtranger.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        webViewInfos = (WebView) mViewMainContentEtranger.findViewById(R.id.webViewInfos);
        // Consume every touch on the web view and the scroll view
        webViewInfos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true means the WebView's own touch handling never runs, so the notice
                // cannot be scrolled or tapped.
                return true;
            }
        });

        scrollViewInfos = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrollViewInfos);
        scrollViewInfos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Does the same for the surrounding ScrollView, so the user cannot scroll it
                // either.
                return true;
            }
        });

        setupRecyclerView(mOriginalContentView);
    }

    private void setupRecyclerView(final View view) {
        /**
         * Creating Vertical orientated RecyclerView
         * Displays list of items
         */
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list_view);
        // This holds because the list always has two rows; it spares RecyclerView from measuring
        // itself again on adapter changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Creates the fixed two-row adapter defined below.
        mAdapter = new ItemProfilRecyclerViewAdapter();
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * INITIALIZATION CONTENT
     */

    private void initContent() {
        // The font-face URLs are bare file names. They resolve against the base URL passed to
        // loadDataWithBaseURL below, so the fonts are read from the app's assets folder.
        String rawHtml = "<html>" +
                "<style>@font-face {font-family: 'SuperFonteBold';src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}@font-face {font-family: 'SuperFonte';src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}</style>" +
                "<body style=\"margin:0px; padding:0px; font-family: 'SuperFonte', Verdana, sans-serif;\"><p style=\"font-size:10px;\" align='justify'>Pour vos cartes privées détenues dans notre établissement, toutes les informations utiles sont présentes dans l'application dédiée aux Particuliers.</p></body>" +
                "</html>";

        // Only on exactly API 19 (KitKat), not above or below it, the WebView height is switched
        // to WRAP_CONTENT before loading.
        if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            ViewGroup.LayoutParams params = webViewInfos.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            webViewInfos.setLayoutParams(params);
        }

        webViewInfos.loadDataWithBaseURL("file:///android_asset/", rawHtml, "text/html", "utf-8", null);
    }

    public class ItemProfilRecyclerViewAdapter extends RecyclerView.Adapter<ItemProfilRecyclerViewAdapter.MyViewHolder> {

        private class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;
            public ImageView imageView;
            public ImageView nextImageView;

            public MyViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.menu_item_text);
                imageView = (ImageView) view.findViewById(R.id.menu_item_icon);
                nextImageView = view.findViewById(R.id.menu_item_fleche_icon);
            }
        }

        /**
         * Sets the text, hides the leading icon, shows the arrow and replaces the click listener a
         * recycled holder may still carry. With getItemCount at 2, only positions 0 and 1 reach
         * here.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            if(position == 0) {
                holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_personal_card));
                holder.imageView.setVisibility(View.GONE);
                holder.nextImageView.setVisibility(View.VISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle arguments = new Bundle();
                        // BUSINESS.ordinal() is 0, so the first row sends TYPE_CARTE 0.
                        arguments.putInt("TYPE_CARTE", TYPE_CARTE_VISA_BUSINESS.BUSINESS.ordinal());
                        EtrangerAssistanceAssuranceContentEnt.this.goToPage(44, arguments);
                    }
                });

            } else if(position == 1) {

                holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_pro_card));
                holder.imageView.setVisibility(View.GONE);
                holder.nextImageView.setVisibility(View.VISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle arguments = new Bundle();
                        // The literal 1 equals the ordinal of BUSINESS_GOLD in
                        // TYPE_CARTE_VISA_BUSINESS.
                        arguments.putInt("TYPE_CARTE", 1);
                        EtrangerAssistanceAssuranceContentEnt.this.goToPage(44, arguments);
                    }
                });

            }


        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With attachToRoot false, RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_detail_white, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Must match the positions handled in onBindViewHolder.
            return 2;
        }
    }

    /**
     * CLICK HANDLER
     */
    @Override
    public void onClick(View v) {

        // Views are compared by reference with the fields found in setupContent.
        if(v == btnRetour) {
            closeContent();
        } else if(v == btnPersonalCard || v == btnProCard) {
            Bundle arguments = new Bundle();
            // Mirrors the list rows: 0 for the personal card, otherwise 1.
            int carteId = (v == btnPersonalCard ? TYPE_CARTE_VISA_BUSINESS.BUSINESS.ordinal() : 1);
            arguments.putInt("TYPE_CARTE", carteId);

            goToPage(44, arguments);
        }

        // Reached for every click, including after closeContent.
        super.onClick(v);

    }

}
