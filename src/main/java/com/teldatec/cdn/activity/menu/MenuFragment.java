/*
 * Drives the side navigation menu: a fixed list of top-level entries plus two expandable groups,
 * contacts and services, whose children come from ITEMS_CONTACTS and ITEMS_SERVICES as handed to
 * MenuAdapter. Each entry carries an integer id, and onItemSelect, the MenuAdapter.MenuListener
 * callback this fragment registers as, passes it to executeAction. executeAction first logs an
 * analytics event for the id, then either toggles a group or asks the parent ContentActivity
 * fragment to navigate. refreshCurrentActivity works the other way, opening the group that holds
 * the page now shown, while refreshItems filters the services list from profile and init data. The
 * alert field and the two expansion flags are state shared across these calls.
 */
package com.teldatec.cdn.activity.menu;

import com.flurry.android.FlurryAgent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.menu.adapter.MenuAdapter;
import com.teldatec.cdn.activity.menu.bean.MenuItem;
import com.teldatec.cdn.activity.singleton.InitParamsSingleton;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MenuFragment extends Fragment implements MenuAdapter.MenuListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    // Appel des activities
    // ------------------------
    //  dont celles avec une constante commencant par un tiret :   -1 = services   -2 = contacts

    public static final List<MenuItem> ITEMS = new ArrayList<MenuItem>() {{
        // The first constructor argument is the id that getContentActivity returns and that
        // executeAction and refreshCurrentActivity compare against. The group code addresses
        // contacts as ITEMS.size() - 2 and services as ITEMS.size() - 1, which with nine entries
        // gives groups 7 and 8, so the -2 and -1 entries must stay last here and in that order.
        add(new MenuItem(1, R.string.menu_label_drawer_accueil, R.drawable.menu_accueil, R.drawable.menu_accueil_actif));
        add(new MenuItem(8, R.string.menu_label_drawer_mes_comptes, R.drawable.menu_comptes, R.drawable.menu_compte_actif));
        add(new MenuItem(9, R.string.menu_label_drawer_virements, R.drawable.menu_virements, R.drawable.menu_virements_actif));
        add(new MenuItem(502, R.string.menu_label_drawer_prelevements, R.drawable.menu_prelevements, R.drawable.menu_prelevements_actif));
        add(new MenuItem(501, R.string.menu_label_drawer_epargne, R.drawable.menu_epargne, R.drawable.menu_epargne_actif));
        add(new MenuItem(500, R.string.menu_label_drawer_credits, R.drawable.menu_credits, R.drawable.menu_credits_actif));
        add(new MenuItem(1001, R.string.menu_label_drawer_assurances, R.drawable.menu_assurances, R.drawable.menu_assurances_actif));
        add(new MenuItem(-2, R.string.menu_label_drawer_contacts, R.drawable.menu_contacts, R.drawable.menu_contacts));
        add(new MenuItem(-1, R.string.menu_label_drawer_services, R.drawable.menu_services, R.drawable.menu_services));

    }};

    /**
     * A non-null value means an alert dialog was built and has not yet been closed through one of
     * its listeners. The 403 path checks it and the id 4 path checks it, so a second tap while a
     * dialog is open does not build and show another one.
     */
    private AlertDialog.Builder alert;


    // items contacts
    public static final List<MenuItem> ITEMS_CONTACTS = new ArrayList<MenuItem>() {{
        // Children of the contacts group; an id found here makes refreshCurrentActivity expand
        // group ITEMS.size() - 2.
        add(new MenuItem(10, R.string.menu_label_drawer_mon_conseiller, R.drawable.menu_conseiller, R.drawable.menu_conseiller_actif));
        add(new MenuItem(11, R.string.menu_label_drawer_numeros, R.drawable.menu_numeros_utiles, R.drawable.menu_numeros_utiles_actif));
        add(new MenuItem(2, R.string.menu_label_drawer_recherche_agence, R.drawable.menu_agences, R.drawable.menu_agences_actif));
    }};

    // items services
    public static final List<MenuItem> ITEMS_SERVICES = new ArrayList<MenuItem>() {{
        // Children of the services group, filtered by refreshItems before the adapter shows them.
        add(new MenuItem(3, R.string.menu_label_drawer_simulateurs, R.drawable.menu_simulateurs, R.drawable.menu_simulateurs_actif));
        add(new MenuItem(403, R.string.menu_label_drawer_norplus, R.drawable.menu_norplus, R.drawable.menu_norplus_actif));
        add(new MenuItem(6, R.string.menu_label_drawer_notes_de_frais, R.drawable.menu_notes_de_frais, R.drawable.menu_notes_de_frais_actif));
        add(new MenuItem(4, R.string.menu_label_drawer_etranger, R.drawable.menu_etranger, R.drawable.menu_etranger_actif));
        add(new MenuItem(12, R.string.menu_label_drawer_code_confidentiel, R.drawable.menu_code_conf, R.drawable.menu_code_conf_actif));
        add(new MenuItem(3001, R.string.menu_label_drawer_nous_suivre, R.drawable.menu_nous_suivre, R.drawable.menu_nous_suivre_actif));
        add(new MenuItem(13, R.string.menu_label_drawer_mentions_legales, R.drawable.menu_mentions, R.drawable.menu_mentions_actif));

    }};

    /**
     * These flags track whether executeAction last expanded or collapsed each group, so the next
     * tap on -2 or -1 does the opposite.
     */
    private boolean contacts_is_expended;
    private boolean services_is_expended;


    private ExpandableListView listview;
    private MenuAdapter adapter;

    /**
     * True only when the feature plugin's "environment" setting is exactly "PRO_PRI"; a null
     * setting gives false.
     */
    private boolean isPripro() {
        return "PRO_PRI".equals(TeldatecFeaturesPlugin.getConfiguration("environment"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        listview = (ExpandableListView) view.findViewById(R.id.menulist);

        // The adapter receives this fragment as its listener, which is how taps come back to
        // onItemSelect.
        adapter = new MenuAdapter(getActivity(), this, ITEMS_CONTACTS, ITEMS_SERVICES);
        listview.setAdapter(adapter);
        // Passing null removes the list's default expand and collapse arrow.
        listview.setGroupIndicator(null);
        listview.setOnGroupCollapseListener(this);
        listview.setOnGroupExpandListener(this);

        // Runs after the adapter exists, because refreshItems pushes the filtered services list
        // into it.
        refreshItems();

        // A freshly inflated view starts with both groups collapsed, so the toggle flags are reset
        // to match.
        contacts_is_expended = false;
        services_is_expended = false;

        return view;
    }

    @Override
    @SuppressLint("NewApi")
    public void onItemSelect(int position) {
        executeAction(position);

    }

    public void executeAction(int position) {

        // Skips the tap when the fragment is detached or is not nested inside a ContentActivity
        // parent fragment; the cast just below depends on this check.
        if (getActivity() == null || !(getParentFragment() instanceof ContentActivity)) {
            return;
        }


        final ContentActivity activity = (ContentActivity) getParentFragment();

        //traitement de la séléction d'un item
        switch (position) {
            // Logging always runs before navigation. Ids with no case here, such as 1 or 7, log
            // nothing at this stage, and 403 may log a second event further down.
            case 8:
                FlurryAgent.logEvent(getString(R.string.flurry_consultation_comptes_flying));
                break;
            case 9:
                FlurryAgent.logEvent(getString(R.string.flurry_virements_flying));
                break;

            case -1:
                FlurryAgent.logEvent(getString(R.string.flurry_services_flying));
                break;

            case -2:
                FlurryAgent.logEvent(getString(R.string.flurry_contacts_flying));
                break;
            case 3:            // Simulateurs
                FlurryAgent.logEvent(getString(R.string.flurry_simulateurs_flying));
                break;
            case 4:            // S'expatrier
                FlurryAgent.logEvent(getString(R.string.flurry_partir_a_l_etranger_flying));
                break;
            case 6:            // Notes de frais
                FlurryAgent.logEvent(getString(R.string.flurry_note_de_frais_flying));
                break;
            case 2:            // Recherche d agence
                FlurryAgent.logEvent(getString(R.string.flurry_recherche_agence_flying));
                break;
            case 403:        // Norplus
                FlurryAgent.logEvent(getString(R.string.flurry_club_norplus_flying));
                break;
            case 500:
                FlurryAgent.logEvent(getString(R.string.flurry_credits_flying));
                break;
            case 501:
                FlurryAgent.logEvent(getString(R.string.flurry_epargne_flying));
                break;
            case 1001:
                FlurryAgent.logEvent(getString(R.string.flurry_assurances));
                break;
            case 502:
                FlurryAgent.logEvent(getString(R.string.flurry_prelevements_flying));
                break;
            case 13:
                FlurryAgent.logEvent(getString(R.string.flurry_mentions_legales_flying));
                break;
            case 3001:
                FlurryAgent.logEvent(getString(R.string.flurry_nous_suivre_flying));
                break;
            case 11:
                FlurryAgent.logEvent(getString(R.string.flurry_num_utiles_flying));
                break;
            case 10:
                FlurryAgent.logEvent(getString(R.string.flurry_conseiller_flying));
                break;
            case 12:
                FlurryAgent.logEvent(getString(R.string.flurry_code_confidentiel_flying));
                break;

            default:

                break;
        }


        // The advisor page opens directly outside the PRO_PRI environment. Inside it, the page
        // opens only when the profile holds advisor data; otherwise the user lands on page 8
        // instead.
        if (10 == position) {
            if (!isPripro()) {
                activity.goToPage(position, null, false);
            } else if (!ProfilSingletonV2.getInstance().isConseillerEmpty()) {
                activity.cleanStack();

                activity.goToPage(position, null, false);
            } else {
                activity.goToPage(8, null, false);
                waitBeforeCloseMenu();
            }

        } else if (7 == position) {// Perso
            // cleanStack is called before goToPage or goToPerso in most branches so the new page
            // does not stack on the previous one. Home, legal notices and the first case of id 10
            // skip it.
            activity.cleanStack();

            activity.goToPerso();
        } else if (13 == position) {// Mentions legales
            activity.goToMention();
            waitBeforeCloseMenu();
        } else if (3001 == position) {// Nous suivre
            activity.cleanStack();

            activity.goToPage(position, null, false);
            waitBeforeCloseMenu();
        } else if (1 == position) {// Accueil
            activity.goToHome();
            waitBeforeCloseMenu();
        } else if (403 == position) {// Club Nord +
            // When the club is available for Android, an extra analytics event is logged and the
            // init parameters are asked to refresh from the application context before navigating.
            if (InitParamsSingleton.getInstance().isNordPlusDispoAndroid()) {

                FlurryAgent.logEvent(getActivity().getString(R.string.flurry_club_norplus));

                InitParamsSingleton.getInstance().requestUpdate(getContext().getApplicationContext());
                activity.cleanStack();

                activity.goToPage(position, null, false);
                waitBeforeCloseMenu();
            } else {
                // The entry is marked selected while the unavailability message is shown. Every
                // close path of the dialog unselects it and clears alert, so the next tap can show
                // the message again.
                adapter.setSelectedActivity(403);
                if (alert == null) {
                    alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(R.string.norplus_indispo);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MenuFragment.this.adapter.unselectActivity();
                            alert = null;
                        }
                    });
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            MenuFragment.this.adapter.unselectActivity();
                            alert = null;
                        }
                    });

                    // The Builder's setOnDismissListener exists only from API 17. On older
                    // versions, unselecting relies on the OK and cancel listeners alone.
                    if (Build.VERSION.SDK_INT >= 17) {
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                MenuFragment.this.adapter.unselectActivity();
                                alert = null;
                            }
                        });
                    }
                    alert.show();
                }

            }
        } else if (6 == position) {// Notes de Frais
            activity.cleanStack();

            activity.goToPage(position, null, false);
            waitBeforeCloseMenu();
        } else if (position == -2) {
            // Taps on the contacts header toggle group ITEMS.size() - 2. When opening it, the list
            // scrolls toward its end so the newly shown children come into view.
            if (contacts_is_expended) {
                contacts_is_expended = false;
                listview.collapseGroup(ITEMS.size() - 2);
            } else {
                listview.expandGroup(ITEMS.size() - 2);

                // on scroll en bas de liste si nécessaire
                listview.smoothScrollToPosition(listview.getCount());
                contacts_is_expended = true;
            }
        } else if (position == -1) {
            // Same toggle for the services header, on the last group, ITEMS.size() - 1.
            if (services_is_expended) {
                services_is_expended = false;
                listview.collapseGroup(ITEMS.size() - 1);
            } else {
                listview.expandGroup(ITEMS.size() - 1);

                // on scroll en bas de liste si nécessaire
                listview.smoothScrollToPosition(listview.getCount());
                services_is_expended = true;
            }
        } else {
            // verifiaction connexion
            if ((4 == position) && (!Utile.checkConnection()) && (alert == null)) {

                alert = new AlertDialog.Builder(getContext());
                alert.setMessage(R.string.etranger_alert_no_connection);

                alert.setPositiveButton(R.string.bouttonOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alert = null;
                    }
                });
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        alert = null;
                    }
                });
                alert.show();
            }

            // Every id not handled above, for example 8, 9 or 12, falls through to this generic
            // clean-and-navigate path.
            activity.cleanStack();

            activity.goToPage(position, null, false);

            waitBeforeCloseMenu();
        }
    }

    private void waitBeforeCloseMenu() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // OnGroupCollapseListener
    @Override
    public void onGroupCollapse(int groupPosition) {

    }


    /**
     * Met à jour la page courant dans le navigator
     *
     * @param menuPos identifiant de la page courante
     */
    public void refreshCurrentActivity(int menuPos) {
        // The search runs in a fixed order: main items, then contacts, then services. The first
        // list that contains menuPos decides which groups open. If several items in that list
        // matched, the same group calls would simply repeat.
        boolean find = false;

        // Recherche dans les items principaux
        for (MenuItem item : ITEMS) {
            if (menuPos == item.getContentActivity()) {
                find = true;
                // A top-level page keeps both groups closed.
                listview.collapseGroup(ITEMS.size() - 2);
                listview.collapseGroup(ITEMS.size() - 1);
            }
        }
        // Recherche dans les contacts
        if (!find) {
            for (MenuItem item : ITEMS_CONTACTS) {
                if (menuPos == item.getContentActivity()) {
                    find = true;
                    // A contact page, for example id 2, opens contacts and closes services.
                    listview.expandGroup(ITEMS.size() - 2);
                    listview.collapseGroup(ITEMS.size() - 1);
                }
            }
        }
        // Recherche dans les services
        if (!find) {
            // Contacts is closed before the services search because from here on menuPos is known
            // not to be a contact. For id 12 services then opens; for an id found nowhere, such as
            // 7, both groups end closed.
            listview.collapseGroup(ITEMS.size() - 2);
            for (MenuItem item : ITEMS_SERVICES) {
                if (menuPos == item.getContentActivity()) {
                    find = true;
                    listview.expandGroup(ITEMS.size() - 1);
                }
            }
        }
        // Sinon collapse
        if (!find) {
            listview.collapseGroup(ITEMS.size() - 1);
        }
        // The adapter is told the current id whether or not any list matched.
        adapter.setCurrentActivity(menuPos);
    }


    /**
     * Met à jour la liste des items services à afficher
     */
    public void refreshItems() {
        // The update is posted to the UI thread because the adapter is changed and notified
        // inside. getActivity must be non-null when this is called.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // A fresh list is built each time, so ITEMS_SERVICES itself is never changed by
                // filtering.
                List<MenuItem> listItemsFilter = new ArrayList<>();
                for (MenuItem item : ITEMS_SERVICES) {
                    // Id 403 is kept only when the profile's company name is empty and at least
                    // one of first name or last name is non-empty. So a company profile never sees
                    // it, and neither does a profile with no name at all.
                    if (item.getContentActivity() == 403) {
                        if ("".equals(ProfilSingletonV2.getInstance().getRaisonSociale())) {
                            if (!"".equals(ProfilSingletonV2.getInstance().getFirstName()) || !"".equals(ProfilSingletonV2.getInstance().getLastName())) {
                                listItemsFilter.add(item);
                            }
                        }
                    } else if (item.getContentActivity() == 1001) {
                        if (InitParamsSingleton.getInstance().isSinistreActivated()) {
                            listItemsFilter.add(item);
                        }
                    } else {
                        listItemsFilter.add(item);
                    }
                }
                // notifyDataSetChanged makes the list redraw with the new services children.
                adapter.setServices(listItemsFilter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    // OnGroupExpandListener
    @Override
    public void onGroupExpand(int groupPosition) {
    }

    /**
     * Scroll en bas de liste,  uniquement si elle est etendue
     */
    public void scrollToSelectedItem() {
        // Scrolling only happens when the adapter reports an expanded list. getCount counts the
        // visible rows, so the scroll goes to the end of the list.
        if (adapter.isListExpended()) {
            listview.smoothScrollToPosition(listview.getCount());
        }
    }
}
