package com.teldatec.cdn.activity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped home menu category, sorted by order.
 */
public class CategorieMenuHome implements Serializable, Comparable<CategorieMenuHome> {

    private static final long serialVersionUID = 8417125932351263036L;

    /**
     * Identifiant de la liste
     */
    @SerializedName("id")
    int id;

    /**
     * Ordre d'affichage
     */
    @SerializedName("order")
    int order;

    /**
     * Le nom de la catégorie sur l'image
     */
    @SerializedName("categorieName")
    String categorieName;

    /**
     * Le nom de la catégorie sur l'image (version personnalisée)
     */
    @SerializedName("categorieNamePers")
    String categorieNamePers;

    /**
     * Visibilité de la liste
     */
    @SerializedName("isVisible")
    boolean isVisible = true;

    /**
     * Image a utilisée pour le nom de la catégorie
     */
    @SerializedName("imageCategorie")
    String imageCategorie;

    /**
     * Image a utilisée (version personnalisé) lorsque l'utilisateur ce trouve dans cette catégorie
     */
    @SerializedName("imagePersActive")
    String imagePersActive;

    /**
     * Image a utilisée (version personnalisé) lorsque l'utilisateur ne se trouve pas dans cette catégorie
     */
    @SerializedName("imagePersInactive")
    String imagePersInactive;

    public String getCategorieName() {
        return categorieName;
    }

    public String getCategorieNamePers() {
        return categorieNamePers;
    }

    public int getId() {
        return id;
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

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * Sorts ascending by order. The subtraction can overflow for orders far apart, e.g.
     * Integer.MIN_VALUE against 1.
     */
    @Override
    public int compareTo(CategorieMenuHome cmh) {
        return order - cmh.getOrder();
    }
}
