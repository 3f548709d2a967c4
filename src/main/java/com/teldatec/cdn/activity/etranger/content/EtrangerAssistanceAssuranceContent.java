/*
 * Shows a back button and a fixed two-row list inside the screen frame that EtrangerMainContent
 * provides. onCreateView first lets the parent build its frame. It then inflates this layout into
 * mSpecificContentHolder, wires the back button and the list, and applies a custom typeface to the
 * parent's root view. Tapping either row opens page 44 with an int TYPE_CARTE argument: 0 (the
 * ordinal of CLASSIC) for the first row and 1 for the second. The back button closes the content,
 * and every click is also passed on to the parent's handler.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldatec.cdn.activity.R;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerAssistanceAssuranceContent extends EtrangerMainContent implements View.OnClickListener {

    View mOriginalContentView;

    Button btnPersonalCard;
    Button btnProCard;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    ImageButton btnRetour;

    /**
     * Only the ordinal of a constant is ever sent, so reordering the constants changes the
     * TYPE_CARTE values passed on: CLASSIC is 0 and PREMIER is 1.
     */
    public enum TYPE_CARTE_VISA {
        CLASSIC, PREMIER, INFINITE, BUSINESS, BUSINESS_GOLD
    }

    /**
     * CONSTRUCTOR
     */

    public EtrangerAssistanceAssuranceContent() {

    }

    /**
     * INIT LIFECYCLE
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before anything else here, because the steps below use mSpecificContentHolder and
        // mViewMainContentEtranger, which are fields of the parent class.
        super.onCreateView(inflater, container, savedInstanceState);

        // With attachToRoot set to true, inflate returns the holder itself rather than the new
        // layout's root. So mOriginalContentView is mSpecificContentHolder, and later lookups
        // search the whole holder.
        mOriginalContentView = inflater.inflate(R.layout.etranger_assistance_assurance_content, mSpecificContentHolder, true);

        setupContent();

        // The same face is passed for both typeface arguments and applied to the parent's root
        // view after this content has been attached to it.
        FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));

        return mViewMainContentEtranger;
    }

    @Override
    public void onResume() {
        // The content is initialised before the parent's resume logic runs.
        initContent();
        super.onResume();
    }

    private void setupContent() {

        btnRetour = mViewMainContentEtranger.findViewById(R.id.btnRetour);
        // The fragment itself handles the click and sends it through onClick below.
        btnRetour.setOnClickListener(this);


        setupRecyclerView(mOriginalContentView);
    }

    private void setupRecyclerView(final View view) {
        /**
         * Creating Vertical orientated RecyclerView
         * Displays list of items
         */
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_list_view);
        // This holds because the list always has two rows; it lets RecyclerView skip measuring
        // itself again when the adapter reports changes.
        recyclerView.setHasFixedSize(true);
        // The default orientation is vertical, so the two rows stack from top to bottom.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ItemProfilRecyclerViewAdapter();
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * INITIALIZATION CONTENT
     */

    private void initContent() {

    }

    /**
     * A fixed adapter with no data set: each row's text and target are chosen only by its
     * position.
     */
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
         * Sets the text, hides the leading icon, shows the arrow and replaces any click listener
         * from an earlier binding, since a recycled holder keeps its old listener. Any position
         * other than 0 or 1 would be left untouched, but with getItemCount returning 2 only those
         * two are bound.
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
                        // CLASSIC.ordinal() is 0, so the first row sends TYPE_CARTE 0.
                        arguments.putInt("TYPE_CARTE", TYPE_CARTE_VISA.CLASSIC.ordinal());
                        EtrangerAssistanceAssuranceContent.this.goToPage(44, arguments);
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
                        // The literal 1 equals the ordinal of PREMIER in TYPE_CARTE_VISA.
                        arguments.putInt("TYPE_CARTE", 1);
                        EtrangerAssistanceAssuranceContent.this.goToPage(44, arguments);
                    }
                });

                }


        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With attachToRoot false, RecyclerView adds the row itself; parent is passed only so
            // the row's layout params are resolved.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_detail_white, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // This fixed count must stay in step with the positions handled in onBindViewHolder.
            return 2;
        }
    }

    /**
     * CLICK HANDLER
     */
    @Override
    public void onClick(View v) {

        // Views are compared by reference with the fields assigned in setupContent.
        if(v == btnRetour) {
            closeContent();
        } else if(v == btnPersonalCard || v == btnProCard) {
            Bundle arguments = new Bundle();
            // These are the same values the list rows send: 0 for the personal card, otherwise 1.
            int carteId = (v == btnPersonalCard ? TYPE_CARTE_VISA.CLASSIC.ordinal() : 1);
            arguments.putInt("TYPE_CARTE", carteId);

            goToPage(44, arguments);
        }

        // Runs for every click, including after closeContent.
        super.onClick(v);

    }

}
