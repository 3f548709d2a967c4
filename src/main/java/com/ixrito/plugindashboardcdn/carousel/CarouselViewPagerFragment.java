/*
 * Shows one carousel page as a three-column grid of category cells. newInstance stores the page's
 * categories in the fragment arguments. onCreateView reads them back and builds a RecyclerView in
 * code, and the inner adapter binds each category's name and image into a menu item view.
 */
package com.ixrito.plugindashboardcdn.carousel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.plugindashboardcdn.R;
import com.ixrito.plugindashboardcdn.business.CategorieMenuHome;

import java.util.ArrayList;
import java.util.List;

public class CarouselViewPagerFragment extends Fragment {

	RecyclerView recyclerView;

	private static String CATEGORIE_KEY = "CATEGORIE";

	List<CategorieMenuHome> categorieMenuHomes;

	/**
	 * Keeping the list in the arguments Bundle lets the pager recreate the fragment with the same
	 * categories after it is destroyed.
	 */
	public static CarouselViewPagerFragment newInstance(ArrayList<CategorieMenuHome> categorieMenuHomes) {
		Bundle args = new Bundle();
		args.putParcelableArrayList(CATEGORIE_KEY, categorieMenuHomes);
		CarouselViewPagerFragment fragment = new CarouselViewPagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		categorieMenuHomes = getArguments().getParcelableArrayList(CATEGORIE_KEY);
		// recyclerView is built in code and returned as the page's view.
		recyclerView = new RecyclerView(inflater.getContext());
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
		recyclerView.setAdapter(new CarouselRecyclerViewAdapter(categorieMenuHomes));
		return recyclerView;
	}

	private class CarouselRecyclerViewAdapter extends RecyclerView.Adapter <CarouselRecyclerViewAdapter.MyViewHolder>{
		List<CategorieMenuHome> categorieMenuHomes;


		public CarouselRecyclerViewAdapter(List<CategorieMenuHome> categorieMenuHomes){
			this.categorieMenuHomes = categorieMenuHomes;
		}

		/**
		 * Same reflective R.drawable lookup as in CarouselView, but using the fragment's context;
		 * an unknown name is logged and gives null.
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

		@Override
		public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
			if (categorieMenuHomes.get(i) != null){
				myViewHolder.textView.setText(categorieMenuHomes.get(i).getCategorieName());
				Drawable drawableFromName = getDrawableFromName(categorieMenuHomes.get(i).getImageCategorie());
				if(drawableFromName != null) {
					myViewHolder.imageView.setImageDrawable(drawableFromName);
				}
			}
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View context = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.menu_home_item, viewGroup, false);
			return new MyViewHolder(context);
		}

		@Override
		public int getItemCount() {
			return categorieMenuHomes.size();
		}

		/**
		 * Holds the label and image views found once at creation, so binding does not search the
		 * layout again.
		 */
		public class MyViewHolder extends RecyclerView.ViewHolder  {
            TextView textView;
            ImageView imageView;

            public MyViewHolder(View view) {
                super(view);
				textView = view.findViewById(R.id.menuHomeLabel);
				imageView = view.findViewById(R.id.menuHomeImage);
            }
        }
	}
}
