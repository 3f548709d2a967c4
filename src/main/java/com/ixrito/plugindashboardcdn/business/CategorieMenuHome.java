/*
 * A home-menu category entry holding an id, a display order, a visibility flag, two names and
 * three image strings. The @SerializedName keys fix the JSON field names Gson uses. Parcelable
 * support lets Android pass entries between components. Natural ordering follows the order field.
 * writeToParcel and the Parcel constructor must handle fields in the same sequence.
 */
package com.ixrito.plugindashboardcdn.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategorieMenuHome implements Serializable,Comparable<CategorieMenuHome>, Parcelable {

	private static final long serialVersionUID = 8417125932351263036L;
	/**
	 * Returns 0 because the written state contains only ints and strings, with no file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@SerializedName("id")
	int id;
	
	@SerializedName("order")
	int order;
	
	@SerializedName("isVisible")
	boolean isVisible;
	/**
	 * Instances built with the no-argument constructor start visible, while a plain int or boolean
	 * field would default to false.
	 */
	public CategorieMenuHome(){
		isVisible = true;
	}
	public int getId() {
		return id;
	}

	@SerializedName("categorieName")
	String categorieName;
	
	@SerializedName("categorieNamePers")
	String categorieNamePers;
	
	
	@SerializedName("imageCategorie")
	String imageCategorie;
	
	
	@SerializedName("imagePersActive")
	String imagePersActive;
	
	
	@SerializedName("imagePersInactive")
	String imagePersInactive;
	
	public String getCategorieName() {
		return categorieName;
	}
	public String getCategorieNamePers() {
		return categorieNamePers;
	}
	
	public String getImageCategorie() {
		return imageCategorie;
	}
	
	public String getImagePersActive() {
		return imagePersActive;
	}
	public String getImagePersInactive() {
		return imagePersInactive;
	}
	
	public int getOrder() {
		return order;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setCategorieName(String categorieName) {
		this.categorieName = categorieName;
	}

	public void setCategorieNamePers(String categorieNamePers) {
		this.categorieNamePers = categorieNamePers;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageCategorie(String imageCategorie) {
		this.imageCategorie = imageCategorie;
	}

	public void setImagePersActive(String imagePersActive) {
		this.imagePersActive = imagePersActive;
	}

	public void setImagePersInactive(String imagePersInactive) {
		this.imagePersInactive = imagePersInactive;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * Writes id, order, the five strings and then visibility as 1 or 0. The Parcel constructor
	 * reads them back in exactly this order, so any added or reordered field must change both
	 * methods together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.order);
		
		dest.writeString(this.categorieName);
		dest.writeString(this.categorieNamePers);
		dest.writeString(this.imageCategorie);
		dest.writeString(this.imagePersActive);
		dest.writeString(this.imagePersInactive);
		dest.writeInt(this.isVisible?1:0);
	}
	/**
	 * Android looks up this static CREATOR field to rebuild single entries and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<CategorieMenuHome> CREATOR = new Parcelable.Creator<CategorieMenuHome>() {
		public CategorieMenuHome createFromParcel(Parcel in) {
			return new CategorieMenuHome(in);
		}

		public CategorieMenuHome[] newArray(int size) {
			return new CategorieMenuHome[size];
		}
	};
	/**
	 * Subtracting the order values sorts lower orders first. For example, order 2 against order 5
	 * gives -3, so the entry with order 2 comes first.
	 */
	@Override
	public int compareTo(CategorieMenuHome c2) {
		return this.order- c2.getOrder();
	}
	public CategorieMenuHome(Parcel in) {
		this.id = in.readInt();
		this.order = in.readInt();
		this.categorieName = in.readString();
		this.categorieNamePers = in.readString();
		this.imageCategorie = in.readString();
		this.imagePersActive = in.readString();
		this.imagePersInactive = in.readString();
		// Only a stored 1 restores visibility as true; any other int reads as false.
		this.isVisible =(in.readInt()==1)?true:false;
	}

	
	
	
}
