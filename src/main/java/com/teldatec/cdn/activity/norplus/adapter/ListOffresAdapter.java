/*
 * Feeds a list view with Offre rows, each showing a picto image, title, promotion text and an
 * expired marker, plus one trailing button row that asks the listener for ten more offers. The
 * button row exists only while nbTotal exceeds the loaded count and favoris is false. Images come
 * from a static ImageLoader shared by every instance, and the adapter passes itself as the
 * download callback. onDownloadImageFinish then re-notifies the list on the UI thread, so getView
 * asks the loader again and finds the finished image. Callers control the extra row through
 * setNbTotal and setFavoris, and swap the list with setStores.
 */
package com.teldatec.cdn.activity.norplus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.bean.ImageLoader;
import com.teldatec.cdn.activity.bean.LoadImageState;
import com.teldatec.cdn.activity.norplus.adapter.listener.ListOffresAdapterListener;
import com.teldatec.cdn.activity.norplus.bean.Offre;
import com.teldatec.cdn.activity.utils.DownloadImageTaskListener;
import com.teldatec.utils.Screen;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * adapter for displaying Offre list
 *
 */
public class ListOffresAdapter extends BaseAdapter implements DownloadImageTaskListener {

	private ArrayList<Offre> offres;
	private Context context;
	private ListOffresAdapterListener listener;
	/**
	 * Captured once at construction and compared against each offer's end date, so an offer that
	 * ends while this adapter lives is only marked expired once a new adapter is built.
	 */
	private Date today;
	/**
	 * Static, so its cache and pending downloads are shared across all adapter instances and are
	 * cleared only through the two static clean methods.
	 */
	private static ImageLoader imageLoader = new ImageLoader();
	private boolean favoris = false;
	private Button voirPlusButton;
	/**
	 * Total number of offers available; while it exceeds the loaded count the list gets one extra
	 * button row. It stays 0 until setNbTotal is called, so by default no button row is shown.
	 */
	private int nbTotal = 0;
	private View.OnClickListener listenerButton;

	public ListOffresAdapter(ArrayList<Offre> offres, Context context, ListOffresAdapterListener listener) {
		this.offres = offres;
		this.context = context;
		this.listener = listener;
		this.today = new Date();
		// Requests the next page starting right after the loaded offers: with 10 offers loaded, a
		// click calls getMoreOffers(10, 10).
		this.listenerButton  = new View.OnClickListener() {
			@Override public void onClick(View v) {
				ListOffresAdapter.this.listener.getMoreOffers(ListOffresAdapter.this.offres.size(), 10);
			}
		};
	}

	@Override
	public int getCount() {
		// Counts loaded offers plus one button row: 10 offers, nbTotal 25 and favoris false give
		// 11, while favoris true or nbTotal 10 give 10. A null or empty list gives 0, so no button
		// row appears either.
		int stores = 0;
		if(offres != null && offres.size() > 0) {
			stores = offres.size();

			if(nbTotal > offres.size() && !favoris)
				stores++;
		}
		return stores;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of reading from it.
		Object item = null;
		if(offres != null && offres.size()  > 0) {
			item = offres.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static  void cleanImageLoaderCache(){
		if(imageLoader != null){
			imageLoader.cleanCache();
		}
	}

	public static void cleanPendingImageLoader(){
		if(imageLoader != null)
			imageLoader.cleanPendingImage();
	}

	/**
	 * convert a bitmap into a bitmap with rounded corner
	 */
	public static synchronized Bitmap getRoundedCornerBitmap(Bitmap source) {
		// Width is fixed at the pixel size for 80 dp, and height follows the source's aspect
		// ratio: a 200x100 source gives height = 0.5 * width. A null or zero-width source keeps a
		// square tile.
		int width = Screen.dpToPx(80, MainActivity.currentContext.getContext());
		int height = Screen.dpToPx(80, MainActivity.currentContext.getContext());
		if (source != null && source.getWidth() > 0)
			height = (int) ((source.getHeight() * 1.0 / source.getWidth()) * width);

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);
		int mainColor = MainActivity.currentContext.getResources().getColor(R.color.blueBrand) ;

		final int color = 0xffffffff;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		final float roundPx = Screen.dpToPx(5,  MainActivity.currentContext.getContext());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		paint.setStrokeWidth(Screen.dpToPx(1,  MainActivity.currentContext.getContext()));

		// An opaque white rounded rectangle acts as a mask. With SRC_IN the source is then drawn
		// scaled into rect and kept only where the mask is opaque, so the corners come out
		// transparent. A null source leaves just the white rounded tile.
		if (source != null) {
			final Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(source, src, rect, paint);
		} else {
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		}

		// Finally outlines the tile with a stroke in the blueBrand colour, its width set earlier
		// from dpToPx(1).
		paint.setColor(mainColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		return output;
	}

	/**
	 * set a bitmap with rounded corners to an imageview
	 * @param imageView
	 * @param source
	 */
	private void setRoundedImage(final ImageView imageView,final  Bitmap source){
		Object o = imageView.getTag(123094185);
		if(o instanceof AsyncTask<?, ?, ?>){
			((AsyncTask<?, ?, ?>)o).cancel(true);
		}

		AsyncTask<ImageBundle, Void, ImageBundle> task = new AsyncTask<ImageBundle, Void, ImageBundle>() {

			@Override
			protected ImageBundle doInBackground(ImageBundle... params) {
				params[0].bitmapOut = getRoundedCornerBitmap(params[0].bitmapIn);
				return params[0];
			}

			@Override
			protected void onPostExecute(ImageBundle result) {
				if(!isCancelled())
					result.view.setImageBitmap(result.bitmapOut);
				super.onPostExecute(result);
			}
		};
		imageView.setTag(123094185, task);
		task.execute(new ImageBundle(imageView, source, null));
	}

	class ImageBundle{
		public ImageView view;
		public Bitmap bitmapIn;
		public Bitmap bitmapOut;

		public ImageBundle(ImageView view,Bitmap bitmapIn, Bitmap bitmapOut) {
			super();
			this.view = view;
			this.bitmapIn = bitmapIn;
			this.bitmapOut = bitmapOut;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View finalView = convertView;

		if(finalView == null)
		{
			// Inflation and font setup run only for new views; recycled convertViews keep their
			// fonts and the tag set here.
			finalView = LayoutInflater.from(context).inflate(R.layout.norplus_item_list_offre, null);

			View item = finalView.findViewById(R.id.itemBg);
			item.setTag(456452747, "ninepatch");

			FontUtils.applyCustomFont(finalView, FontUtils.TYPEFACE.HelveticaNeuelEx(context), FontUtils.TYPEFACE.HelveticaNeuelMedEx(context));
		}

		// Positions inside the list render an offer, and the one position past the end, which
		// exists only when getCount added it, renders the button row. Both branches set the
		// visibility of both layouts, since a recycled view may have shown the other kind of row.
		if(position < offres.size())
		{
			LinearLayout layoutOffre = (LinearLayout) finalView.findViewById(R.id.layout_offre);
			LinearLayout layoutButton = (LinearLayout) finalView.findViewById(R.id.layout_button);

			ImageView imgVignette = (ImageView) finalView.findViewById(R.id.img_vignette);
			TextView txtTitleVignette = (TextView) finalView.findViewById(R.id.txt_title_vignette);
			TextView txtDescVignette = (TextView) finalView.findViewById(R.id.txt_desc_vignette);
			layoutOffre.setVisibility(View.VISIBLE);
			layoutButton.setVisibility(View.GONE);

			// Asks the shared loader for the picto by name, passing this adapter to be called back
			// when a download completes.
			LoadImageState state = imageLoader.loadImgWithName(offres.get(position).getImagePicto(),
															this);

			// Only states other than 0 and 2 show the loaded image and hide the spinner. Otherwise
			// the image is cleared, so a recycled row does not keep a previous offer's picture.
			if(state != null && state.getState() != 0
					&& state.getState() != 2){
				finalView.findViewById(R.id.progress_img).setVisibility(View.GONE);
				imgVignette.setImageBitmap(state.getImage());
			}else{
				Bitmap anteBitmap = null;
				imgVignette.setImageBitmap(anteBitmap);
			}

			txtTitleVignette.setText(offres.get(position).getTitre());
			txtDescVignette.setText(offres.get(position).getTextePromotion());

			// An offer whose JSON had no dateFin holds Date(-1), which is before today, so it
			// always shows as expired.
			if(offres.get(position).getDateFin().before(today)){
				finalView.findViewById(R.id.layout_offre_perime).setVisibility(View.VISIBLE);
			}else{
				finalView.findViewById(R.id.layout_offre_perime).setVisibility(View.GONE);
			}



		}else{

			LinearLayout layoutOffre = (LinearLayout) finalView.findViewById(R.id.layout_offre);
			LinearLayout layoutButton = (LinearLayout) finalView.findViewById(R.id.layout_button);

			layoutOffre.setVisibility(View.GONE);
			layoutButton.setVisibility(View.VISIBLE);

			// The listener is set on each bind because the button row may be a freshly inflated
			// view.
			voirPlusButton = (Button) finalView.findViewById(R.id.btn_add_offers);
			voirPlusButton.setOnClickListener(listenerButton);
		}

		return finalView;
	}

	public boolean isFavoris() {
		return favoris;
	}

	@Override
	public void onDownloadImageFinish() {
		// Skipped when no activity is available. Otherwise notifyDataSetChanged is posted to the
		// UI thread, where adapter notifications must run, so visible rows query the loader again.
		if(MainActivity.currentContext != null && MainActivity.currentContext.getActivity() != null){
			MainActivity.currentContext.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

	}

	public void setFavoris(boolean favoris) {
		this.favoris = favoris;
	}

	public void setNbTotal(int nbTotal) {
		this.nbTotal = nbTotal;
	}

	public int getNbTotal() {
		return nbTotal;
	}

	/**
	 * Replaces the backing list without notifying; the view refreshes only when
	 * notifyDataSetChanged is next called.
	 */
	public void setStores(ArrayList<Offre> offres) {
		this.offres = offres;

	}
}
