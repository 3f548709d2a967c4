/*
 * Lists the cards of one family as rows in a RecyclerView and sends a tap on a row to another page
 * through goToPage, with a Bundle that names the chosen card. onCreateView inflates the layout and
 * calls setupContent, which reads the TYPE_CARTE argument into typeCard before it builds the
 * adapter. The adapter is an inner class that reads typeCard on every count and bind, so the
 * number of rows, their labels and their targets all follow that one field. onResume loads a fixed
 * HTML notice into a WebView that ignores touches, and the back button closes the content. When
 * isPripro() returns true, scrollViewInfos is made INVISIBLE.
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

public class EtrangerAssistanceOppositionCarteContent extends EtrangerMainContent {

    /**
     * Holds the view returned by inflating the specific layout; setupRecyclerView searches it for
     * the list.
     */
    View mOriginalContentView;
    /**
     * Values for typeCard, as passed in the TYPE_CARTE argument; each one selects both the row
     * count in getItemCount and the branch in onBindViewHolder, so a new value needs a case in
     * both places.
     */
    public static final int PERSONAL_CARD = 0;
    public static final int PRO_CARD = 1;
    public static final int BUSINESS_CARD = 2;
    public static final int CORPORATE_CARD = 3;
    /**
     * Starts as PERSONAL_CARD but is overwritten in setupContent before the adapter exists; if
     * there is no TYPE_CARTE argument, the content is closed instead.
     */
    int typeCard = PERSONAL_CARD;
    ImageButton btnRetour;
    Button btnVisaClassic, btnVisaInfinite, btnVisaPlatinum, btnVisaPremier;
    WebView webViewInfos;
    Button btnBusinessCard, btnCorporateCard, btnBusinessBasic, btnBusinessPremium, btnCorporateBasic, btnCorporatePremium;
    ScrollView scrollViewInfos;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private void initContent() {
        String htmlPart1 = "<html>";
        String htmlstyle = "<style>@font-face {font-family: 'SuperFonteBold';src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}@font-face {font-family: 'SuperFonte';src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}</style>";
        String htmlPart2 = "<body style=\"margin:0px; padding:0px; font-family: 'SuperFonte', Verdana, sans-serif;\"><p style=\"font-size:10px;\" align='justify'>";
        String htmlPart3 = "Pour vos cartes personnelles d\u00e9tenues dans notre \u00e9tablissement, toutes les informations utiles sont pr\u00e9sentes dans l'application d\u00e9di\u00e9e aux Particuliers.";
        String htmlPart4 = "</body></html>";
        String html = htmlPart1 + htmlstyle + htmlPart2 + htmlPart3 + "</p>" + htmlPart4;
        // On API 19 exactly, the WebView height is set to WRAP_CONTENT so it takes the height of
        // its content; other versions keep the height from the layout.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = webViewInfos.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            webViewInfos.setLayoutParams(params);
        }

        // The asset base URL lets the relative font file names in @font-face resolve against the
        // app's assets folder; no history URL is given.
        webViewInfos.loadDataWithBaseURL("file:///android_asset/",  html, "text/html", "utf-8",null);
    }

    /**
     * Looks up the views, wires the listeners and reads the card type; it runs from onCreateView
     * after the specific layout is attached, so the lookups through mViewMainContentEtranger can
     * reach its views.
     */
    private void setupContent() {
        btnRetour = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        webViewInfos = (WebView) mViewMainContentEtranger.findViewById(R.id.webViewInfos);
        // Returning true consumes every touch, so the WebView never scrolls or handles taps
        // itself.
        webViewInfos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //We make WebView unscrollable/unswipable
                return true;
            }
        });

        scrollViewInfos = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrollViewInfos);
        // Visibility is decided once here from isPripro() and is not checked again later.
        if (isPripro()) {
            scrollViewInfos.setVisibility(View.INVISIBLE);
        } else {
            scrollViewInfos.setVisibility(View.VISIBLE);
        }

        // The null check comes first because getInt returns 0 for a missing key, which would
        // silently select PERSONAL_CARD; without the argument the content closes and no list is
        // built.
        if (getArguments() != null && getArguments().get("TYPE_CARTE") != null) {
            typeCard = getArguments().getInt("TYPE_CARTE");
            // typeCard must be set before the adapter is created, because the adapter reads it on
            // every count and bind.
            setupRecyclerView(mOriginalContentView);
        } else {
            closeContent();
        }
    }

    private void setupRecyclerView(View rootView) {
        // With attachToRoot true, inflate returned mSpecificContentHolder itself, so this lookup
        // searches the whole inserted layout.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_list_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        mAdapter = new ItemProfilRecyclerViewAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Inner, non-static adapter: it reads typeCard from the enclosing fragment and calls its
     * isPripro and goToPage. The rows are fixed for each card type and come from no data list.
     */
    public class ItemProfilRecyclerViewAdapter extends RecyclerView.Adapter<ItemProfilRecyclerViewAdapter.MyViewHolder> {
        @Override
        public int getItemCount() {
            if (typeCard == PRO_CARD) {
                return 2;
            } else if (typeCard == PERSONAL_CARD) {
                return 4;
            } else if (typeCard == BUSINESS_CARD) {
                return 2;
            } else if (typeCard == CORPORATE_CARD) {
                return 2;
            }
            return 0;
        }

        @Override
        public ItemProfilRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses view_item_detail_white and is inflated without attaching, because the
            // RecyclerView adds it itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_detail_white, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemProfilRecyclerViewAdapter.MyViewHolder holder, int position) {
            if (typeCard == PRO_CARD) {
                if (position == 0) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_business));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When isPripro() is false, the PRO rows open page 44 instead, with a
                            // TYPE_CARTE value under the same key setupContent reads:
                            // BUSINESS_CARD here, CORPORATE_CARD in the next row.
                            if (isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 4);
                                goToPage(43, b);
                            } else {
                                Bundle b = new Bundle();
                                b.putInt("TYPE_CARTE", BUSINESS_CARD);
                                goToPage(44, b);
                            }
                        }
                    });
                } else if (position == 1) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_corporate));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 5);
                                goToPage(43, b);
                            } else {
                                Bundle b = new Bundle();
                                b.putInt("TYPE_CARTE", CORPORATE_CARD);
                                goToPage(44, b);
                            }
                        }
                    });
                }
            } else if (typeCard == PERSONAL_CARD) {
                if (position == 0) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_visa_classic));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Personal rows act only when isPripro() is true; otherwise a tap does
                            // nothing, though the arrow is still shown.
                            if (isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 0);
                                goToPage(43, b);
                            }
                        }
                    });
                } else if (position == 1) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_visa_premier));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 1);
                                goToPage(43, b);
                            }
                        }
                    });
                } else if (position == 2) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_visa_platinum));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 2);
                                goToPage(43, b);
                            }
                        }
                    });
                } else if (position == 3) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_visa_infinite));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 3);
                                goToPage(43, b);
                            }
                        }
                    });
                }
            } else if (typeCard == BUSINESS_CARD) {
                if (position == 0) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_business_basic));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Business and corporate rows act only when isPripro() is false, the
                            // opposite test from the personal rows.
                            if (!isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 6);
                                goToPage(43, b);
                            }
                        }
                    });
                } else if (position == 1) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_business_premium));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 7);
                                goToPage(43, b);
                            }
                        }
                    });
                }
            } else if (typeCard == CORPORATE_CARD) {
                if (position == 0) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_corporate_basic));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 8);
                                goToPage(43, b);
                            }
                        }
                    });
                } else if (position == 1) {
                    holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_card_corporate_premium));
                    holder.imageView.setVisibility(View.GONE);
                    holder.nextImageView.setVisibility(View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isPripro()) {
                                Bundle b = new Bundle();
                                b.putInt("CARD_TYPE", 9);
                                goToPage(43, b);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Keeps the three views of view_item_detail_white so that binding does not search the view
         * tree again.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;
            public ImageView nextImageView;

            public MyViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.menu_item_text);
                imageView = (ImageView) itemView.findViewById(R.id.menu_item_icon);
                nextImageView = (ImageView) itemView.findViewById(R.id.menu_item_fleche_icon);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnRetour) {
            closeContent();
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mOriginalContentView = inflater.inflate(R.layout.etranger_assistance_opposition_carte_content, mSpecificContentHolder, true);
        setupContent();

        FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));
        return mViewMainContentEtranger;
    }

    @Override
    public void onResume() {
        initContent();
        super.onResume();
    }
}
