/*
 * Builds a horizontal home menu that places visible categories three per page, sorted and followed
 * by a personalisation entry, with arrows and up to three position dots. Construction inflates the
 * layout once, fills the pages through load, then wires touch and arrow handling. The arrows, the
 * snap-on-release touch listener and the fling detector all use currentPage, maxPage and the
 * measured width. Each scrolls to currentPage times width and refreshes the indicators. A category
 * click turns its tagged id into a page name for the listener, or into a dialog for two
 * categories. loadViewPager instead fills a ViewPager with three-category fragments.
 */
package com.ixrito.plugindashboardcdn.carousel;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.plugindashboardcdn.R;
import com.ixrito.plugindashboardcdn.business.CategorieMenuHome;
import com.ixrito.plugindashboardcdn.business.MenuHomeSettings;
import com.teldatec.cdn.activity.singleton.InitParamsSingleton;
import com.teldatec.utils.Screen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarouselView extends RelativeLayout implements View.OnClickListener {
	public static final int	CONTENT_AGENCE		= 2;
	public static final int	CONTENT_AMI			= 5;
	public static final int	CONTENT_ETRANGER	= 4;
	public static final int	CONTENT_FRAIS		= 6;
	public static final int CONTENT_NORPLUS_CASHBACK = 403;
	public static final int	CONTENT_NOUS_SUIVRE	= 3001;
	public static final int	CONTENT_NUMERO		= 11;
	public static final int	CONTENT_PERSO		= 7;
	public static final int	CONTENT_SIMULATEUR	= 3;

    protected View arrow_left;
    protected View arrow_right;

    protected OnMenuHomeListener listener;
    private Context context;
    /**
     * gesture
     */
    protected GestureDetector gesture;
    /**
     * Measured size from onMeasure; width is used as the scroll distance of one page, so page n
     * starts at n * width.
     */
    protected float height;
    private boolean isPripro;

    protected LinearLayout layoutCategorieCurrent;

    /**
     * layout
     */
    protected LinearLayout layoutMenuHome;

    protected PageChangeListener pageChangeListener;

    protected ImageView puce_1;
    protected ImageView puce_2;
    protected ImageView puce_3;

    protected HorizontalScrollView scroll;
    protected SlideListener slideListener;
    private ViewPager viewPager;

    protected float width;

    /**
     * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it, for a
     * fling to change page.
     */
    protected final int SWIPE_THRESHOLD_VELOCITY = 300;

    protected boolean isCreated = false;

    /**
     * public to set
     */
    protected int currentPage = 0;
    /**
     * Number of pages built by addCategorie, counted when a page is started rather than when it is
     * attached; load resets it to 0.
     */
    protected int maxPage;

    /**
     * nbrCategorie counts cells added so far, placeholders included; nbrMaxCategorie is the cell
     * count at which the current page is full (3, 6, 9 ...).
     */
    private int nbrCategorie = 0;
    private int nbrMaxCategorie = 3;

    public CarouselView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Every shorter constructor ends here. context must be assigned before setupView, because
     * building the pages reads it for the page width and the personalisation label. setupView must
     * also run before initView, which uses the views it looks up.
     */
    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupView();
        initView();
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        setupView();
        initView();
    }

	/**
	 * Appends one cell to the current page and starts a new 320dp page every third cell. A page is
	 * attached to layoutMenuHome only once it holds three cells, which is why updateDataset pads
	 * the last page. Example: the fourth cell (nbrCategorie 3) opens page two and sets
	 * nbrMaxCategorie to 6 and maxPage to 2; the sixth cell attaches that page and shows the
	 * second dot.
	 */
	private void addCategorie(View categorie) {
		if(nbrCategorie%3 == 0) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			View vi = layoutInflater.inflate(R.layout.menu_home_page_item, null);
			layoutCategorieCurrent = (LinearLayout) vi.findViewById(R.id.layoutMenuHomePage);
			LinearLayout.LayoutParams parap = new LinearLayout.LayoutParams(Screen.dpToPx(320, context),
					LayoutParams.WRAP_CONTENT);
			layoutCategorieCurrent.setLayoutParams(parap);
			nbrMaxCategorie = nbrCategorie + 3;
			maxPage += 1;
		}
		layoutCategorieCurrent.addView(categorie);
		if(++nbrCategorie%3 == 0) {
			layoutMenuHome.addView(layoutCategorieCurrent);
			// The dot shown depends on the cell total of the page just attached, and pages after
			// the third get no dot. The first-page case hides the right arrow until a second page
			// exists.
			switch (nbrMaxCategorie) {
			case 3:
				puce_1.setVisibility(View.VISIBLE);
				arrow_right.setVisibility(View.INVISIBLE);
				break;
			case 6:
				puce_2.setVisibility(View.VISIBLE);
				arrow_right.setVisibility(View.VISIBLE);
				break;
			case 9:
				puce_3.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inflates one menu cell with weight 1 so that three cells share a page's width. A null
	 * category gives an empty placeholder: blank label, hidden image, no tag and no click
	 * handling. Otherwise the tag is the category id, which onClick reads as an index into
	 * MENU_HOME_CATEGORIE.
	 */
	private View getCategorie(CategorieMenuHome categorie) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View view = layoutInflater.inflate(R.layout.menu_home_item, null);
		LinearLayout.LayoutParams parap = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		view.setLayoutParams(parap);
		TextView menuHomeLabel = (TextView) view.findViewById(R.id.menuHomeLabel);
		String label = "";
		if (categorie != null) {
			label = categorie.getCategorieName();
		}
		menuHomeLabel.setText(label);
		ImageView menuHomeImage = (ImageView) view.findViewById(R.id.menuHomeImage);
		if (categorie != null) {
			Drawable drawableFromName = getDrawableFromName(categorie.getImageCategorie());
			if(drawableFromName != null) {
				menuHomeImage.setImageDrawable(drawableFromName);
			}
			view.setTag(categorie.getId());
			view.setOnClickListener(this);
		}
		else {
			menuHomeImage.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Resolves a drawable by looking up a field of that name in R.drawable through reflection. Any
	 * failure, such as an unknown or null name, is logged and leaves the -1 sentinel. The method
	 * then returns null and the cell keeps the layout's default image.
	 */
	private Drawable getDrawableFromName(String nameDrawable) {
		//Ignore lint error, we are mapping many resource at runtime
		int id = -1;
		try {
			id = R.drawable.class.getField(nameDrawable).getInt(null);
		} catch (Exception e) {
			CdnLog.e("CDN", "Failure to get drawable id. " + e.getMessage());
		}
		if(id!=-1) {
			return getContext().getResources().getDrawable(id);
		}
		else {
			return null;
		}
	}

	/**
	 * Builds the personalisation entry that updateDataset appends after the configured categories;
	 * its id is the PERSONNALISATION ordinal, so onClick can route it.
	 */
	private CategorieMenuHome getPersonnalisationCategorie() {
		CategorieMenuHome categorieMenuHome = new CategorieMenuHome();
		categorieMenuHome.setId(MenuHomeSettings.MENU_HOME_CATEGORIE.PERSONNALISATION.ordinal());
		categorieMenuHome.setOrder(100);
		categorieMenuHome.setCategorieName(context.getResources().getString(R.string.menu_label_perso));
		categorieMenuHome.setImageCategorie("menu_home_bt_perso");
		categorieMenuHome.setImagePersActive("btn_agence_up");
		categorieMenuHome.setImagePersInactive("btn_agence_down");
		return categorieMenuHome;
	}

	/**
	 * Sorts the settings list by the categories' natural ordering, adds a cell for each visible
	 * one, then adds the personalisation cell. Example: four visible categories plus
	 * personalisation make five cells with nbrMaxCategorie 6, so the loop adds one placeholder and
	 * the second page is attached. An exact multiple of three needs no placeholder.
	 */
	private void updateDataset(MenuHomeSettings settings) {
		ArrayList<CategorieMenuHome> categories = settings.getCurrentList();
		Collections.sort(categories);
		for (CategorieMenuHome categorieMenuHome : categories) {
			if (categorieMenuHome.isVisible()){
				View categorie = getCategorie(categorieMenuHome);
				addCategorie(categorie);
			}
		}
		addCategorie(getCategorie(getPersonnalisationCategorie()));
		//Save for last page ;)
		for (int i = nbrCategorie; i < nbrMaxCategorie; i++) {
			addCategorie(getCategorie(null));
		}
		Screen.adapt(getContext(), layoutMenuHome);
	}

    /**
     * Inflation runs once; load runs on every call and rebuilds the pages.
     */
    protected void createView() {
        if (!isCreated) {
            isCreated = true;
            LayoutInflater layoutInflater = (LayoutInflater) getContext ()
                    .getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate (R.layout.view_menuhome, this);
            scroll = (HorizontalScrollView) findViewById(R.id.menuHome_scroll);
            arrow_left = findViewById(R.id.menuHome_arrow_left);
            arrow_right = findViewById(R.id.menuHome_arrow_right);
            puce_1 = (ImageView) findViewById(R.id.menuHome_puce_position_1);
            puce_2 = (ImageView) findViewById(R.id.menuHome_puce_position_2);
            puce_3 = (ImageView) findViewById(R.id.menuHome_puce_position_3);
            layoutMenuHome = (LinearLayout) findViewById(R.id.layoutMenuHome);
            slideListener = new SlideListener();
            gesture = new GestureDetector(getContext(), new GestureSlide());
        }
        load();
    }

    /**
     * Wires scroll touches and arrow clicks, hides scroll bars and fading edges, and sets the
     * starting arrow and dot state. The over-scroll mode is set through reflection; a missing
     * method or a failed call is ignored and the default stays.
     */
    protected void initView() {
        scroll.setOnTouchListener(slideListener);
        arrow_left.setOnClickListener(this);
        arrow_right.setOnClickListener(this);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setHorizontalFadingEdgeEnabled(false);
        updatePositionIndicator();
        try {
            Method overScroll = scroll.getClass().getMethod("setOverScrollMode",  Integer.TYPE);
            if (overScroll != null) {
                try {
                    overScroll.invoke(scroll, 2);
                } catch (InvocationTargetException | IllegalAccessException ite) {
                    // ignored
                }
            }
        } catch (NoSuchMethodException nsme) {
            // ignored
        }
    }

    /**
     * Hides all dots before rebuilding; addCategorie shows them again page by page. Existing
     * pages and counters are cleared first, so a second call rebuilds the pages.
     */
    public void load() {
		MenuHomeSettings settings = new MenuHomeSettings().loadCurrentSettings();
		// When no settings load, nothing is reset, so the previous pages and counters stay on
		// screen.
		if(settings!=null) {
			puce_1.setVisibility(View.GONE);
			puce_2.setVisibility(View.GONE);
			puce_3.setVisibility(View.GONE);
			layoutMenuHome.removeAllViews();
			nbrCategorie = 0;
			nbrMaxCategorie = 3;
			maxPage = 0;
			updateDataset(settings);
		}
    }

	/**
	 * Sends the sorted visible categories to a ViewPager instead of building pages here; unlike
	 * load, it adds no personalisation entry and no placeholders. context must be a
	 * FragmentActivity, since its fragment manager backs the adapter.
	 */
	public void loadViewPager() {
		MenuHomeSettings settings = new MenuHomeSettings().loadCurrentSettings();
		if(settings!=null) {
			puce_1.setVisibility(View.GONE);
			puce_2.setVisibility(View.GONE);
			puce_3.setVisibility(View.GONE);
			List<CategorieMenuHome> fullCategorieMenuHomes = new ArrayList<>();
			ArrayList<CategorieMenuHome> categories = settings.getCurrentList();
			Collections.sort(categories);
			for (CategorieMenuHome categorieMenuHome : categories) {
				if (categorieMenuHome.isVisible()){
					fullCategorieMenuHomes.add(categorieMenuHome);
				}
			}
			viewPager.setAdapter(new CarouselPagerAdapter(((FragmentActivity)context).getSupportFragmentManager(), fullCategorieMenuHomes));
		}
	}

    @Override
    public void onClick(View v) {
        // With no listener every click is ignored, including the arrows below.
        if (listener == null)
            return;

        Object tag = v.getTag();
        // Only category cells carry an Integer tag; placeholders and arrows have none. The id must
        // be a valid MENU_HOME_CATEGORIE ordinal, otherwise values() is indexed out of range.
        if (tag != null && (tag instanceof Integer)) {
            MenuHomeSettings.MENU_HOME_CATEGORIE p = MenuHomeSettings.MENU_HOME_CATEGORIE.values()[Integer.parseInt(tag + "")];
            if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.AGENCE) {
                listener.onClickMenuHomeButton("agences");
            } else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.CONSEILLER) {
                listener.onClickMenuHomeButton("conseiller");
            } else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.SIMULATEUR) {
                listener.onClickMenuHomeButton("simulateurs");
            }  else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.NUMERO_UTILS) {
                listener.onClickMenuHomeButton("numUtiles");
			} else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.AMI) {
				listener.onClickMenuHomeButton("");
			} else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.NOTE_DE_FRAIS) {
				listener.onClickMenuHomeButton("notesDeFrais" );
			} else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.NOUS_SUIVRE) {
				listener.onClickMenuHomeButton("suivre" );
			} else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.ETRANGER) {
				listener.onClickMenuHomeButton("aLEtranger" );
			} else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.PERSONNALISATION) {
				listener.onClickMenuHomeButton("personnaliser" );
			} else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.NORPLUS) {
                // NORPLUS reaches the listener only when InitParamsSingleton enables it for
                // Android; otherwise a dialog with a single OK button is shown.
                if (InitParamsSingleton.getInstance().isNordPlusDispoAndroid()) {
					listener.onClickMenuHomeButton("clubNorplus" );
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage(R.string.norplus_indispo);
                    alertDialogBuilder.setPositiveButton("OK", null);
					alertDialogBuilder.show();
                }
			} else if (p == MenuHomeSettings.MENU_HOME_CATEGORIE.ASSURANCES) {
				// ASSURANCES targets another app whose package comes from InitParamsSingleton. If
				// the package manager has a launch intent for it, the user is asked before it is
				// launched; otherwise the user is offered its store page.
				final String appName = InitParamsSingleton.getInstance().getAndroidPackage();
				final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appName);
                if (launchIntent != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage(R.string.assup_popup_redirect);
                    alertDialogBuilder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(launchIntent);
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Non", null);
                    alertDialogBuilder.show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage(R.string.assup_app);
                    alertDialogBuilder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Tries the store app first, and falls back to the web store page
                                // if no activity handles the market scheme.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + appName)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "http://play.google.com/store/apps/details?id=" + appName)));
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Non", null);
                    alertDialogBuilder.show();
                }
			}
        } else if (v == arrow_left) {
            currentPage--;
            scroll.smoothScrollTo((int) (currentPage * width), 0);
            updatePositionIndicator();
        } else if (v == arrow_right) {
            currentPage++;
            scroll.smoothScrollTo((int) (currentPage * width), 0);
            updatePositionIndicator();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int wms, int hms) {
        width = MeasureSpec.getSize(wms);
        height = MeasureSpec.getSize(hms);
        super.onMeasure(wms, hms);
    }

    public void setListener(OnMenuHomeListener l) {
        listener = l;
    }

    /**
     * Only stores the page; it neither scrolls nor refreshes the arrows and dots.
     */
    public void setPage(int page) {
        currentPage = page;
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setPripro(boolean isPripro) {
        this.isPripro = isPripro;
    }

    protected void setupView() {
        createView();
    }

    /**
     * Sets arrow visibility from currentPage and maxPage, notifies the page listener, and marks
     * the dot for page 0, 1 or 2 as active. Example: with maxPage 1, both arrows are hidden on
     * page 0; with maxPage 3, page 2 shows only the left arrow. Any later page leaves all three
     * dots inactive.
     */
    public void updatePositionIndicator() {
        if (currentPage == 0) {
            arrow_left.setVisibility(View.INVISIBLE);
            if (maxPage > 1) {
                arrow_right.setVisibility(View.VISIBLE);
            } else {
                arrow_right.setVisibility(View.INVISIBLE);
            }
        } else if (currentPage == maxPage - 1) {
            arrow_left.setVisibility(View.VISIBLE);
            arrow_right.setVisibility(View.INVISIBLE);
        } else {
            arrow_left.setVisibility(View.VISIBLE);
            arrow_right.setVisibility(View.VISIBLE);
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(currentPage);
        }

        puce_1.setImageDrawable(getContext().getResources().getDrawable(currentPage == 0 ? R.drawable.menu_home_position_active : R.drawable.menu_home_position_deactive));
        puce_2.setImageDrawable(getContext().getResources().getDrawable(currentPage == 1 ? R.drawable.menu_home_position_active : R.drawable.menu_home_position_deactive));
        puce_3.setImageDrawable(getContext().getResources().getDrawable(currentPage == 2 ? R.drawable.menu_home_position_active : R.drawable.menu_home_position_deactive));
    }

    public static interface PageChangeListener {
        public void onPageChanged(int page);
    }

    /**
     * Passes every scroll touch to the gesture detector first; a recognised fling has already
     * moved the page, so only the indicators are refreshed. Otherwise the scroll snaps to the
     * nearest page on release or cancel. Other events return false, so the scroll view keeps
     * dragging normally.
     */
    protected class SlideListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gesture.onTouchEvent(event)) {
                updatePositionIndicator();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                int scrollX = scroll.getScrollX();
                // Rounds to the nearest page: with width 1080 and scrollX 700, (700 + 540) / 1080
                // truncates to page 1.
                currentPage = (int) ((scrollX + (width / 2)) / width);
                scroll.smoothScrollTo((int) (currentPage * width), 0);
                updatePositionIndicator();
                return true;
            }
            return false;
        }
    }

    protected class GestureSlide extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if ((velocityX < 0) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                    if (currentPage < maxPage - 1) {
                        currentPage++;
                    } else {
                        currentPage = maxPage - 1;
                    }
                    scroll.smoothScrollTo((int) (currentPage * width), 0);
                    return true;
                } else if ((velocityX > 0)
                        && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                    if (currentPage > 0) {
                        currentPage--;
                    } else {
                        currentPage = 0;
                    }
                    scroll.smoothScrollTo((int) (currentPage * width), 0);
                    return true;
                }
            } catch (Exception e) {
                CdnLog.w("", e);
            }
            return false;
        }
    }

	/**
	 * Makes one fragment per three visible categories. getCount rounds up: seven categories give
	 * 7/3 + 1 = 3 pages.
	 */
	private class CarouselPagerAdapter extends FragmentStatePagerAdapter {

		List<CategorieMenuHome> fullCategorieMenuHomes;

		public CarouselPagerAdapter(FragmentManager fragmentManager, List<CategorieMenuHome> fullCategorieMenuHomes){
			super(fragmentManager);
			this.fullCategorieMenuHomes = fullCategorieMenuHomes;
		}

		@Override
		public int getCount() {
			return (fullCategorieMenuHomes.size()/3 +(fullCategorieMenuHomes.size()%3 == 0?0:1));
		}

		@Override
		public Fragment getItem(int i) {
			// Takes entries from i*3 up to at most i*3+3, so the last page may hold fewer; with
			// seven entries, page 2 gets only the seventh. The slice is copied into an ArrayList
			// for the fragment's arguments.
			List<CategorieMenuHome> categorieMenuHomes = fullCategorieMenuHomes.subList(i * 3, Math.min(i * 3 + 3, fullCategorieMenuHomes.size()));
			return CarouselViewPagerFragment.newInstance(new ArrayList<CategorieMenuHome>(categorieMenuHomes));
		}
	}
}
