package com.teldatec.cdn.activity.bean;

import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.teldatec.cdn.activity.utils.FileManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner built from a JSON object; a missing or mistyped key never throws but leaves a fallback
 * value.
 */
public class Banniere implements Serializable {

        private static final long serialVersionUID = -3157732247839832581L;

        /** Type de la banniere */
        private int type;

        /** Page associee a la banniere */
        private int page;

        /** Image associee a la banniere */
        private byte[] img;

        /** Adresse d'une page Web */
        private String url;

    public Banniere(JSONObject json) {
        init(json);
    }

    /**
         * Recupere l'image contenue dans la banniere.
         *
         * @return L'image de la banniere.
         */
        public byte[] getImage() {
                return this.img;
        }

        /**
         * Conversion is done on each call, with nothing cached.
         */
        public Drawable getImageDrawable() {
            return FileManager.byteToDrawable(this.img);
        }

        /**
         * Recupere la page liee a la banniere.
         *
         * @return La page associee.
         */
        public int getPage() {
                return this.page;
        }

        /**
         * Recupere le type de la banniere.
         *
         * @return Le type de la banniere.
         */
        public int getType() {
                return this.type;
        }

        /**
         * Recupere l'url contenue dans la banniere.
         *
         * @return L'url de la banniere.
         */
        public String getURL() {
                return this.url;
        }

    /**
     * Fallbacks on a bad key: type and page become -1, img becomes null, url becomes "". Callers
     * must test for these rather than expect an exception.
     */
    public void init(JSONObject json) {
        try {
            type = json.getInt("type");
        } catch (JSONException e1) {
            type = -1;
        }

        try {
            page = json.getInt("page");
        } catch (JSONException e1) {
            page = -1;
        }

        try {
            // Only a JSONException is caught here; a string that is not valid Base64 makes
            // Base64.decode throw IllegalArgumentException, which escapes.
            img = Base64.decode(json.getString("img"), Base64.DEFAULT);
        } catch (JSONException e) {
            img = null;
        }

        try {
            url = json.getString("url");
        } catch (JSONException e1) {
            url = "";
        }
    }

    /**
         * Modifie l'image de la banniere.
         *
         * @param img
         *            Nouvelle image.
         */
        public void setImage( byte[] img ) {
                this.img = img;
        }

        /**
         * Modifie la page associee a la banniere.
         *
         * @param page
         *            Nouvelle page.
         */
        public void setPage( int page ) {
                this.page = page;
        }

        /**
         * Modifie le type de la banniere.
         *
         * @param type
         *            Nouveau type.
         */
        public void setType( int type ) {
                this.type = type;
        }

        /**
         * Modifie l'url de la banniere.
         *
         * @param url
         *            Nouvelle adresse.
         */
        public void setURL( String url ) {
                this.url = url;
        }

}
