/*
 * Renders a horizontal tab menu of six web sections and tracks which one is selected. Each section
 * is keyed by an int id, and that id is shared by the "on"/"off" drawable swap, the button lookup
 * and the listener callback. A click updates the visuals first and then reports the id to the
 * OnMenuWebListener. The selected tab's button has its click listener removed, so tapping it again
 * does nothing until another tab is chosen. The constructors inflate the layout before looking up
 * child views, and that order is required for the lookups to find anything.
 */
package com.teldatec.cdn.activity.component.menuWeb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldatec.cdn.activity.R;

/**
 * Holds the icon image views and clickable areas. The fields are filled by initView once the
 * layout has been inflated into this RelativeLayout.
 */
public class MenuWebView extends RelativeLayout implements View.OnClickListener {
    protected ImageView bg_compte, separator, bg_virement, bg_conseiller, bg_code, bg_numero, bg_credits, bg_solde;
    protected View bt_compte, bt_virement, bt_conseiller, bt_code, bt_numero, bt_credits;
    protected OnMenuWebListener listener;
    protected Context context;
    protected float width, height;
    /**
     * Guards createView so that the layout is inflated into this view at most once, even if
     * setupView runs again.
     */
    protected boolean isCreated = false;
    /**
     * Starts at -1, which matches no menu id, so before any selection hideLoadConseiller
     * re-enables the conseiller button.
     */
    protected int currentMenu = -1;

    public MenuWebView(Context context) {
        this(context, null);
    }

    // Menu ids: 8 comptes, 9 virements, 10 conseiller, 11 numéros utiles, 12 code confidentiel, 500 crédits
    protected void activateIcon(int id) {
        // Ids outside the six listed cases fall through with no change.
        switch (id) {
            case 8:
                bg_compte.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_comptes_on));
                break;
            case 9:
                bg_virement.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_virements_on));
                break;
            case 10:
                bg_conseiller.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_conseiller_on));
                break;
            case 500:
                bg_credits.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_credits_on));
                break;
            case 12:
                bg_code.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_code_confidentiel_on));
                break;
            case 11:
                bg_numero.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_numeros_utiles_on));
                break;
        }
    }

    /**
     * Resets every icon to "off" and rewires the click listeners before the switch runs. With an
     * unknown id, all icons end up off and all six buttons become clickable, but currentMenu keeps
     * its old value. Example: activeIcon(9) turns off all six icons, removes only bt_virement's
     * listener, shows virements_on and sets currentMenu to 9.
     */
    public void activeIcon(int id) {
        resetAllIcon();
        activeMenuInterac(id);
        switch (id) {
            case 8:
                activateIcon(8);
                currentMenu = 8;
                break;
            case 9:
                activateIcon(9);
                currentMenu = 9;
                break;
            case 10:
                activateIcon(10);
                currentMenu = 10;
                break;
            case 500:
                activateIcon(500);
                currentMenu = 500;
                break;
            case 12:
                activateIcon(12);
                currentMenu = 12;
                break;
            case 11:
                activateIcon(11);
                currentMenu = 11;
        }
    }

    /**
     * Works only for the six menu ids, because getButton returns null for any other id.
     */
    protected void activeIconInterac(int id) {
        getButton(id).setOnClickListener(this);
    }

    /**
     * Gives every button except the one for id a click listener, so the selected tab ignores
     * further taps. Example: id 500 leaves bt_credits without a listener and wires the other five.
     */
    protected void activeMenuInterac(int id) {
        if (id == 8) {
            deactiveIconInterac(8);
        } else {
            activeIconInterac(8);
        }

        if (id == 9) {
            deactiveIconInterac(9);
        } else {
            activeIconInterac(9);
        }

        if (id == 10) {
            deactiveIconInterac(10);
        } else {
            activeIconInterac(10);
        }

        if (id == 500) {
            deactiveIconInterac(500);
        } else {
            activeIconInterac(500);
        }

        if (id == 12) {
            deactiveIconInterac(12);
        } else {
            activeIconInterac(12);
        }

        if (id == 11) {
            deactiveIconInterac(11);
        } else {
            activeIconInterac(11);
        }
    }

    public MenuWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setupView inflates the layout, and initView then binds the children. Reversing these two
     * calls would leave every field null.
     */
    public MenuWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
        initView();
    }

    protected void createView() {
        if (!isCreated) {
            isCreated = true;
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing this as the root attaches the inflated children directly to this
            // RelativeLayout, so findViewById on this view can reach them.
            inflater.inflate(R.layout.view_menuweb, this);
        }
    }

    protected void deactivateIcon(int id) {
        switch (id) {
            case 8:
                bg_compte.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_comptes_off));
                break;
            case 9:
                bg_virement.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_virements_off));
                break;
            case 10:
                bg_conseiller.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_conseiller_off));
                break;
            case 500:
                bg_credits.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_credits_off));
                break;
            case 12:
                bg_code.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_code_confidentiel_off));
                break;
            case 11:
                bg_numero.setImageDrawable(this.getResources().getDrawable(R.drawable.tab_bar_numeros_utiles_off));
                break;
        }
    }

    protected void deactiveIconInterac(int id) {
        getButton(id).setOnClickListener(null);
    }

    /**
     * Maps a menu id to its clickable view. Any other id gives null.
     */
    protected View getButton(int id) {
        View view = null;
        switch (id) {
            case 8:
                view = bt_compte;
                break;
            case 9:
                view = bt_virement;
                break;
            case 10:
                view = bt_conseiller;
                break;
            case 500:
                view = bt_credits;
                break;
            case 12:
                view = bt_code;
                break;
            case 11:
                view = bt_numero;
                break;
        }
        return view;
    }

    /**
     * Undoes showLoadConseiller, except when conseiller is the selected tab, since activeIcon
     * keeps the selected tab's button without a listener.
     */
    public void hideLoadConseiller() {
        if (currentMenu != 10) {
            activeIconInterac(10);
        }
    }

    public void hideSeparator() {
        // GONE also frees the separator's layout space, unlike INVISIBLE.
        separator.setVisibility(GONE);
    }

    /**
     * Needs the layout to be inflated already, which createView in the constructor ensures.
     */
    protected void initView() {
        separator = (ImageView) findViewById(R.id.menuWeb_separator);
        bt_compte = findViewById(R.id.menuWeb_btCompte);
        bt_virement = findViewById(R.id.menuWeb_btVirement);
        bt_conseiller = findViewById(R.id.menuWeb_btConseiller);
        bt_credits = findViewById(R.id.menuWeb_btCredits);
        bt_code = findViewById(R.id.menuWeb_btCode);
        bt_numero = findViewById(R.id.menuWeb_btNumero);

        bg_compte = (ImageView) findViewById(R.id.menuWeb_btCompte_bg);
        bg_virement = (ImageView) findViewById(R.id.menuWeb_btVirement_bg);
        bg_conseiller = (ImageView) findViewById(R.id.menuWeb_btConseiller_bg);
        bg_credits = (ImageView) findViewById(R.id.menuWeb_btCredits_bg);
        bg_code = (ImageView) findViewById(R.id.menuWeb_btCode_bg);
        bg_numero = (ImageView) findViewById(R.id.menuWeb_btNumero_bg);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a click neither changes the selected icon nor reports anything.
        if (listener != null) {
            if (v == bt_compte) {
                // The icon and currentMenu are updated before the listener is called, so the
                // listener already sees the new selection.
                activeIcon(8);
                listener.onClickMenuWebButton(8);
            } else if (v == bt_virement) {
                activeIcon(9);
                listener.onClickMenuWebButton(9);
            } else if (v == bt_conseiller) {
                activeIcon(10);
                listener.onClickMenuWebButton(10);
            } else if (v == bt_credits) {
                activeIcon(500);
                listener.onClickMenuWebButton(500);
            } else if (v == bt_code) {
                activeIcon(12);
                listener.onClickMenuWebButton(12);
            } else if (v == bt_numero) {
                activeIcon(11);
                listener.onClickMenuWebButton(11);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getSize takes the pixel size from each spec whatever its mode, and the values are
        // recorded before the normal RelativeLayout measurement.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void resetAllIcon() {
        deactivateIcon(8);
        deactivateIcon(9);
        deactivateIcon(10);
        deactivateIcon(500);
        deactivateIcon(12);
        deactivateIcon(11);
    }

    public void setListener(OnMenuWebListener listener) {
        this.listener = listener;
    }

    protected void setupView(Context context) {
        this.context = context;
        createView();
    }

    /**
     * Removes the conseiller button's listener so it can't be tapped again until
     * hideLoadConseiller runs.
     */
    public void showLoadConseiller() {
        deactiveIconInterac(10);
    }

    public void showSeparator() {
        separator.setVisibility(VISIBLE);
    }
}
