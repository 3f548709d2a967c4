package com.ixrito.plugindashboardcdn.statiq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.plugindashboardcdn.R;

import java.lang.reflect.Method;

public class Screen {
	/**
	 * When stored in a view's app_name tag, this value makes adapt leave the view unchanged.
	 */
	public static Float IGNORE = -1f;
	/**
	 * Used only as a view tag key; a non-null tag under this key stops padding from being scaled.
	 */
	public static final int IS_NINE_PATCH = 456452747;
	/**
	 * Retourne la densité de la surface
	 * @param context
	 * @return
	 */
	public static float getDensity(Context context){
		final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		final DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm.density;
	}

	/**
	 * Convertit une taille en dp en px, puis applique le ratio de l'écran
	 * @param context
	 * @param value x
	 * @return valeur en px après ratio
	 */
	public static int dpToAdaptPx(Context context, int value) {
		int px = dpToPx(context,value);
		float ratio = getRatio(context);
		int newPx = (int) (px * ratio);
		return newPx;
	}

	/**
	 * Convertit une taille en dp en px
	 * @param context
	 * @param value taille en dp
	 * @return la taille en px
	 */
	public static int dpToPx(Context context,int value) {
		float scale=context.getResources().getDisplayMetrics().density;
		return (int) (value*scale);
	}

	/**
	 * Retourne un sous ratio partir d'un ratio global
	 * par exemple, calcul de la zone pour une image à une certaine taille
	 * @param subRatio ratio partiel à appliquer sur le ratio global
	 * @return sous ratio
	 */
	public static float getSubRatio(Context context,float subRatio) {
		float realRatio = Screen.getRatio(context);
		// Interpolates between no scaling and the full ratio, e.g. real 1.5 with subRatio 0.5
		// gives 1.25.
		return (1+(realRatio-1) * subRatio);
	}

	/**
	 * Retourne le ratio par rapport à une résolution standard de 320x480 (résidentiel)
	 * @param context le contexte
	 * @return le ratio par rapport à 320px
	 */
	public static float getRatio(Context context) {
		int resWidth = getWidthDp(context);
		// Width in dp divided by 320, e.g. 360dp gives 1.125.
		float realRatio = (float) (resWidth / 320.0);
		return realRatio;
	}

	public static int getWidth(Context context) {
		final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width;
		try {
			Class<?> c = display.getClass();
			// getSize is looked up by reflection; if it is not available, the code falls back to
			// the older getWidth.
			Method method = c.getMethod("getSize", Point.class);
			Point p = new Point();
			method.invoke(display, p);
			width = p.x;
			
		} catch (Exception err) {
			width = display.getWidth();
		}
		return width;
	}


	public static int getWidthDp(Context context) {
		int width= Screen.getWidth(context);
		float density = getDensity(context);
		// Adding 0.5 before the int cast rounds to the nearest dp, e.g. 1080/3.0 gives 360.
		return (int) (((double)width / density) + 0.5);
	}

	/**
	 * Retourne la hauteur de l'écran en pixels
	 * @param context
	 * @return la hauteur en pixels
	 */
	public static int getHeight(Context context) {
		final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int height;
		try {
			Class<?> c = display.getClass();
			Method method = c.getMethod("getSize", Point.class);
			Point p = new Point();
			method.invoke(display, p);
			height = p.y;
		} catch (Exception err) {
			height = display.getHeight();
		}
		return height;
	}
	
	public static int getOrientation(Context context) {
		final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int orientation;
		try {
			Class<?> c = display.getClass();
			// getRotation returns Surface.ROTATION_* values, which isHorizontal and isVertical
			// rely on.
			Method method = c.getMethod("getRotation");
			orientation = (Integer) method.invoke(display);
		}
		catch(Exception e) {
			orientation = display.getOrientation();
		}
		return orientation;
	}
	
	public static int getHeightDp(Context context) {
		int height = Screen.getHeight(context);
		float density = getDensity(context);
		return (int) (((double)height / density) + 0.5);
	}

	public static boolean isHorizontal(Context context) {
		int orientation = getOrientation(context);
		return (orientation == Surface.ROTATION_90) || (orientation == Surface.ROTATION_270);
	}
	
	public static boolean isVertical(Context context) {
		int orientation = getOrientation(context);
		return (orientation == Surface.ROTATION_0) || (orientation == Surface.ROTATION_180);
	}
	
	public static boolean isQuatreTiers(Context context) {
		// True only for an exact 3:4 width:height pixel ratio, with no tolerance.
		return ((getWidth(context)*4) == (getHeight(context)*3));
	}
	
	/** ajuste la taille de la View
	 * Si la vue contient des fils de taille positif, c'est la
	 * taille indiquée qui sera multipliée. Attention, si les
	 * vues ont utilisé le type dares.xml/dimen, cela ne fonctionnera pas
	 * @param context
	 * @param v
	 * @return la vue avec la taille adaptée, les fils sont aussi adaptés
	 */
	public static View adapt(Context context,View v) {
		float ratio = Screen.getRatio(context);
		return adapt(context, v, ratio);
	}
	
	/** ajuste la taille de la View
	 * Si la vue contient des fils de taille positif, c'est la
	 * taille indiquée qui sera multipliée. Attention, si les
	 * vues ont utilisé le type dares.xml/dimen, cela ne fonctionnera pas
	 * @param context
	 * @param v
	 * @return la vue avec la taille adaptée, les fils sont aussi adaptés
	 */
	public static View adaptSubRatio(Context context,View v, float subRatio) {
		float realRatio = Screen.getRatio(context);
		float subRatioa =  (1+(realRatio-1) * subRatio);
		return adapt(context, v, subRatioa);
	}
	
	public static void markNoAdapt(View v) {
		// Clears the stored ratio, so the next adapt treats the view as never scaled.
		v.setTag(R.string.app_name, null);
	}
	
	public static boolean isAdapt(View v) {
		return (v.getTag(R.string.app_name) != null);
	}
	
	
	/** ajuste la taille de la View
	 * Si la vue contient des fils de taille positif, c'est la
	 * taille indiquée qui sera multipliée. Attention, si les
	 * vues ont utilisé le type dares.xml/dimen, cela ne fonctionnera pas
	 * @param v la vue
	 * @param ratio ratio à appliquer
	 * @return la vue avec la taille adaptée, les fils sont aussi adaptés
	 */
	@SuppressLint("NewApi")
	public static View adapt(Context context, View v, float ratio) {

		if (v != null) {
			// pour avoir l'information dans les fils
			Object objOldRatio=v.getTag(R.string.app_name);
			float oldRatio=0f;
			if (objOldRatio!=null && objOldRatio instanceof Float) {
				oldRatio=(Float)objOldRatio;
			}
			
			// Compares a Float object with a float, which unboxes IGNORE to -1.
			if (oldRatio== IGNORE) {
			}
			else {
				// Re-adapting with the same ratio is a no-op, which prevents compounding.
				if (ratio != oldRatio) {
						v.setTag(R.string.app_name,ratio);
						
						if (oldRatio!=0) {
							// Turns the absolute ratio into a relative one, e.g. old 1.5 and new
							// 2.0 give 1.333.
							ratio = ratio / oldRatio;
						}
	
						ViewGroup.LayoutParams p = v.getLayoutParams();
						if (p != null) {
							// Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are
							// negative and stay unchanged.
							if (p.width > 0) {
								p.width = (int) (p.width * ratio);
							}
							if (p.height > 0) {
								p.height = (int) (p.height * ratio);
							}
						}
						
						if (Build.VERSION.SDK_INT >= 16) {
							int minHeight=v.getMinimumHeight();
							int newMinHeight=(int)(minHeight * ratio);
							v.setMinimumHeight(newMinHeight);
							int minWeight=v.getMinimumWidth();
							int newminWeight=(int)(minWeight * ratio);
							v.setMinimumWidth(newminWeight);
						}
						else {
							// obligé de mettre par tag
							final Object tag = v.getTag();
							if (tag != null && (tag instanceof String)) {
								final String sTag = String.valueOf(tag);
								if (sTag.startsWith("minHeight")) {
									try {
										// The tag is expected as "minHeight" plus one separator
										// character, then an integer; substring(10) skips those
										// characters.
										int tail=Integer.parseInt(String.valueOf(tag).substring(10));
										int newMinHeight=(int)(tail * ratio);
										v.setMinimumHeight(newMinHeight);
										CdnLog.e("screen", "value tail " + tail + " = "+newMinHeight);
									}
									catch(Exception err) {
										CdnLog.e("screen", "value invalide " + tag);
									}
								}
							}
						}
						
						if (p != null && p instanceof ViewGroup.MarginLayoutParams) {
							ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) p;
							mp.leftMargin = (int) (mp.leftMargin * ratio);
							mp.topMargin = (int) (mp.topMargin * ratio);
							mp.rightMargin = (int) (mp.rightMargin * ratio);
							mp.bottomMargin = (int) (mp.bottomMargin * ratio);
						}
						
						if (v instanceof TextView) {
							TextView t = (TextView) v;
							t.setTextSize(TypedValue.COMPLEX_UNIT_PX,t.getTextSize() * ratio);
						}
						
						if (v instanceof WebView) {
							WebView w = (WebView) v;
							// Initial scale is a percentage, e.g. ratio 1.125 at density 2 gives
							// 225.
							w.setInitialScale((int) (100*ratio * Screen.getDensity(context)));
						}
						
						if (v.getTag(IS_NINE_PATCH)!=null) {
							// vue marquée ninepatch : le padding n'est pas adapté
						}
						else {
							int paddingLeft=(int) (v.getPaddingLeft()*ratio);
							int paddingTop=(int) (v.getPaddingTop()*ratio);
							int paddingRight=(int) (v.getPaddingRight()*ratio);
							int paddingBottom=(int) (v.getPaddingBottom()*ratio);
							v.setPadding(paddingLeft,paddingTop,paddingRight, paddingBottom);
						}
						
						if (v instanceof ViewGroup) {
							ViewGroup vg = (ViewGroup) v;
							for (int i = 0; i < vg.getChildCount(); i++) {
								// Children receive the absolute ratio stored in the tag, and
								// each child tracks its own tag.
								adapt(context,vg.getChildAt(i), (Float) v.getTag(R.string.app_name));
							}
						}
				}
			}
		}
		return v;
	}

	/**
	 * converti les pixels en points. Ce n'est pas l'opération inverse de dpToPx à cause
	 * de l'arrondi. exemple 320x480 480 (pour 1.5x) devient 320dp
	 * @param pixel la largeur
	 * @param context
	 * @return la taille en points
	 */
	@SuppressWarnings("deprecation")
	public static int pxToDp(int pixel, Context context) {
		// convert pixels to dp
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// The density factor is densityDpi/160, e.g. 480px at 240dpi gives 320dp; the result is
		// truncated, not rounded.
		int dp = (int) (pixel / (metrics.densityDpi / 160f));
		return dp;
	}

	/**
	 * Convertit une taille en dp en px, puis applique le ratio de l'écran
	 * @param value taille en dp
	 * @param context
	 * @return valeur en px après ratio
	 */
	public static int dpToAdaptPx(int value, Context context) {
		return (int) (dpToPx(context, value) * getRatio(context));
	}

	/**
	 * Convertit une taille en dp en px
	 * @param value taille en dp
	 * @param context
	 * @return la taille en px
	 */
	public static int dpToPx(int value, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}
}
