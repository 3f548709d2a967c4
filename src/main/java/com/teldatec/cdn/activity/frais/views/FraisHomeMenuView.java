/*
 * Draws the five-button menu of the expense section and switches the main content when a button is
 * tapped. onClick logs a Flurry event and calls showFragment. showFragment asks
 * MainActivity.currentContext to drop one history entry and show the content id tied to the
 * button, unless that content is already current. showFragmentActive repaints every button as
 * inactive, then highlights the one matching its argument. It is the only place that updates
 * currentTag, so the highlight and the already-current check change only when initView or
 * showFragmentActive is called.
 */
package com.teldatec.cdn.activity.frais.views;

import com.flurry.android.FlurryAgent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;


public class FraisHomeMenuView extends RelativeLayout implements View.OnClickListener {
    protected Context context;

    public enum currentContent {
        AJT_DEPENSE,
        NOTES_FRAIS,
        STATS,
        REGLAGES,
        AIDE
    }

    /**
     * Content last highlighted by showFragmentActive; showFragment compares against it to skip
     * reloading the content already shown.
     */
    currentContent currentTag;

    Button btnMenuAjtDepense, btnMenuNotes, btnMenuStats, btnMenuReglages, btnMenuAide;

    AContent.Listener listener;

    FragmentTransaction fragmentTransaction;

    AContent oldContent;

    /**
     * Guards setupView so the layout is inflated and the buttons are bound only once per instance.
     */
    protected boolean isCreated = false;

    public interface Listener extends AContent.Listener {
        void changeFragment(int contentId);
    }

    public FraisHomeMenuView(Context context,
                             AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FraisHomeMenuView(Context context,
                             AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
        initView(null);
    }

    private void setupView(Context context) {
        this.context = context;

        if (!isCreated) {
            isCreated = true;

            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(R.layout.view_frais_home_menu, this);

            btnMenuAjtDepense = (Button) findViewById(R.id.btnMenuAjtDepense);
            btnMenuAjtDepense.setOnClickListener(this);
            btnMenuStats = (Button) findViewById(R.id.btnMenuStats);
            btnMenuStats.setOnClickListener(this);
            btnMenuNotes = (Button) findViewById(R.id.btnMenuNotes);
            btnMenuNotes.setOnClickListener(this);
            btnMenuReglages = (Button) findViewById(R.id.btnMenuReglages);
            btnMenuReglages.setOnClickListener(this);
            btnMenuAide = (Button) findViewById(R.id.btnMenuAide);
            btnMenuAide.setOnClickListener(this);
        }
    }

    /**
     * Only listeners that implement the nested Listener interface are notified, always with
     * content id 1; a plain AContent.Listener is ignored.
     */
    protected void changeFragment() {
        if (this.listener != null) {
            if (listener instanceof Listener) ((Listener)listener).changeFragment(1);
        }
    }

    public void initView(currentContent currentContent) {
        showFragmentActive(currentContent);
    }

    /**
     * Each of the five buttons maps to one currentContent value; any other view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == btnMenuAjtDepense) {
            FlurryAgent.logEvent(getContext().getString(R.string.flurry_notes_de_frais_ajouter));
            showFragment(currentContent.AJT_DEPENSE);
        } else if (view == btnMenuNotes) {
            FlurryAgent.logEvent(getContext().getString(R.string.flurry_notes_de_frais_mes_notes));
            showFragment(currentContent.NOTES_FRAIS);
        } else if (view == btnMenuStats) {
            FlurryAgent.logEvent(getContext().getString(R.string.flurry_notes_de_frais_stats));
            showFragment(currentContent.STATS);
        } else if (view == btnMenuReglages) {
            FlurryAgent.logEvent(getContext().getString(R.string.flurry_notes_de_frais_reglages));
            showFragment(currentContent.REGLAGES);
        } else if (view == btnMenuAide) {
            FlurryAgent.logEvent(getContext().getString(R.string.flurry_notes_de_frais_aide));
            showFragment(currentContent.AIDE);
        }

    }

    /**
     * Content is reloaded unless it equals currentTag. A null argument falls back to AJT_DEPENSE
     * when nothing is highlighted yet, and to currentTag otherwise. For example, with currentTag
     * STATS, tapping Stats does nothing, while tapping Aide drops one history entry and sets
     * content 306.
     */
    private void showFragment(currentContent currentContent) {
        // Condition : currentcontent isnt null et if(currentcontent != current)
        if ((currentTag == null || (currentContent != null && !currentContent.equals(currentTag)))
                // sinon currentContent null et current non null
                || (currentContent == null && currentTag != null)) {
            // si pas de currentContent onssume que cest ajtdepense
            if (currentContent == null && currentTag == null) {
                currentContent = currentContent.AJT_DEPENSE;
            }
            else if (currentContent == null && currentTag != null) {
                currentContent = currentTag;
            }

            // Runs before setContentByClass, so each menu switch drops one history entry before
            // the new content is set.
            MainActivity.currentContext.removeFromHistory(1);

            switch (currentContent) {
                case AJT_DEPENSE: {
                    MainActivity.currentContext.setContentByClass(307, true);
                } break;

                case NOTES_FRAIS: {
                    MainActivity.currentContext.setContentByClass(308, true);
                } break;

                case STATS: {
                    MainActivity.currentContext.setContentByClass(310, true);
                } break;

                case REGLAGES: {
                    MainActivity.currentContext.setContentByClass(309, true);
                } break;

                case AIDE: {
                    MainActivity.currentContext.setContentByClass(306, true);
                } break;
            }
        }
    }

    /**
     * The order matters: every button first gets its inactive icon, dark text and shadow
     * background, so only the chosen one ends up with white text on framboise. A null argument
     * highlights AJT_DEPENSE and stores that as currentTag.
     */
    public void showFragmentActive(currentContent currentContent) {
        // les boutons "non actifs"
        btnMenuAjtDepense.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
        // The add button gets 30 as its extra bottom padding and the other four get 20, in both
        // the inactive and the active state.
        changeDrawableSize(btnMenuAjtDepense, R.drawable.ndf_ico_ajouter, 1.0, R.drawable.white_shadow_background, 30);

        btnMenuNotes.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
        changeDrawableSize(btnMenuNotes, R.drawable.ndf_ico_mes_notes, 1.0, R.drawable.white_shadow_background, 20);

        btnMenuStats.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
        changeDrawableSize(btnMenuStats, R.drawable.ndf_ico_stats, 1.0, R.drawable.white_shadow_background, 20);

        btnMenuReglages.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
        changeDrawableSize(btnMenuReglages, R.drawable.ndf_ico_reglages, 1.0, R.drawable.white_shadow_background, 20);

        btnMenuAide.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
        changeDrawableSize(btnMenuAide, R.drawable.ndf_ico_aide, 1.0, R.drawable.white_shadow_background, 20);

        // si currentContent est null, contenu par défaut = AjtDepense
        if (currentContent == null) currentContent = currentContent.AJT_DEPENSE;

        // on update le tag
        currentTag = currentContent;

        // on active le bouton associé au contenu "currentContent"
        switch (currentContent) {
            case AJT_DEPENSE: {
                // changer la couleur du text
                btnMenuAjtDepense.setTextColor(Color.WHITE);
                // changer la taille du drawable
                changeDrawableSize(btnMenuAjtDepense, R.drawable.ndf_ico_ajouter_actif, 1.0, R.color.framboise, 30);
            } break;

            case NOTES_FRAIS: {
                // changer la couleur du text
                btnMenuNotes.setTextColor(Color.WHITE);
                // changer la taille du drawable
                changeDrawableSize(btnMenuNotes, R.drawable.ndf_ico_mes_notes_actif, 1.0, R.color.framboise, 20);
            } break;

            case STATS: {
                // changer la couleur du text
                btnMenuStats.setTextColor(Color.WHITE);
                // changer la taille du drawable
                changeDrawableSize(btnMenuStats, R.drawable.ndf_ico_stats_actif, 1.0, R.color.framboise, 20);
            } break;

            case REGLAGES: {
                // changer la couleur du text
                btnMenuReglages.setTextColor(Color.WHITE);
                // changer la taille du drawable
                changeDrawableSize(btnMenuReglages, R.drawable.ndf_ico_reglages_actif, 1.0, R.color.framboise, 20);
            } break;

            case AIDE: {
                // changer la couleur du text
                btnMenuAide.setTextColor(Color.WHITE);
                // changer la taille du drawable
                changeDrawableSize(btnMenuAide, R.drawable.ndf_ico_aide_actif, 1.0, R.color.framboise, 20);
            } break;
        }
    }

    protected void test() {}

    /**
     * Sets the button background from colorId, which may be a drawable or a color resource, scales
     * the icon's intrinsic size by ratio, and places the icon below the text. Top padding is 5 dp
     * converted to pixels, and bottom padding adds marginHeight raw pixels to that. On a
     * 2.0-density screen, 5 dp is 10 px, so marginHeight 30 gives 10 on top and 40 below.
     */
    void changeDrawableSize(Button btn, int drawableId, double ratio, int colorId, int marginHeight)
    {
        btn.setBackgroundResource(colorId);

        Drawable dr = getResources().getDrawable(drawableId);
        int w = (int) (dr.getIntrinsicWidth()*ratio);
        int h = (int) (dr.getIntrinsicHeight()*ratio);
        // setCompoundDrawables uses these bounds as given, so they must be set first. Every caller
        // passes a ratio of 1.0, so the icon keeps its intrinsic size.
        dr.setBounds(0, 0, w, h);

        float marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        btn.setPadding(0, (int)marginPx, 0, (int)(marginHeight+marginPx));
        btn.setCompoundDrawables(null, null, null, dr);
    }
}
