package com.ixrito.composer.coreapi.template;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationDelegate;

import java.util.List;

import rx.Observable;

/**
 * Operations a template's main screen offers to the rest of the program.
 */
public interface MainController {

  NavigationDelegate getNavigationDelegate();

  /**
   * Opens or closes the drawer, if one exists.
   *
   * @param pOpen   Boolean value allowing to open or close the drawer if one exists.
   */
  void updateDrawerState(final boolean pOpen);

  /**
   * Prevent the drawer from being shown / hidden during rendering of the application
   *
   * @param pIsLocked If the drawer should be locked.
   */
  void lockDrawer(boolean pIsLocked);

  /**
   * Gives you the capacity to display simple popups.
   *
   * @param pPrimaryMessage Primary displayed message.
   * @param pSubMessage     SubMessage display in the popup.
   * @param pPositiveBtn    Positive button message display on the view.
   * @param pNegativeBtn    Negative button message display on the view.
   * @param pNeutralBtn     Neutral button message display on the view.
   */
  Observable<ActionResult> displayPopup(final String pPrimaryMessage, final String pSubMessage, final String pPositiveBtn, final String pNegativeBtn, final String pNeutralBtn);

  /**
   * Gives you the capacity to display custom popups.
   *
   * @param pPrimaryMessage Primary displayed message.
   * @param pSubMessage     SubMessage display in the popup.
   * @param pPositiveBtn    Positive button message display on the view.
   * @param pNegativeBtn    Negative button message display on the view.
   */
  Observable<ActionResult> displayThemedPopup(final String pPrimaryMessage, final String pSubMessage, final String pPositiveBtn, final String pNegativeBtn);

  void showTabs(List<SubMenuEntry> pSubMenuEntries, boolean pTakeSnapShot);

  void hideTabs();

  /** reload all the menu **/
  void reloadAllData();

  /**
   * The argument is HTML content to print, despite its name.
   */
  Observable<ActionResult> printHtml(String pUrl);

  /** reload the UI widgets **/
  void reloadUIList();
}
