/*
 * Static helpers for expense data and its attached images: copying files, decoding and resizing
 * bitmaps, and building folder paths under the plugin application's files directory, creating each
 * folder on first use. Drawables can be resolved by resource name through reflection. The expense
 * list is read and written as one serialized object under the key "FILE_DEPENSE" through
 * ImportExportData.
 */
package com.teldatec.cdn.activity.frais;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigFrais {


    /**
     * Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop. Any exception
     * is logged and reported as false.
     */
    public static boolean copyFile(File source, File destination,Context context) {
        boolean b = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source.getPath());
            out = new FileOutputStream(destination);

            // read and write to our outfile
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();

            out.close();
            in.close();

        } catch (Exception e) {
            TeldatecLog.w(e);
            b = false;
        }
        return b;
    }

    /**
     * Reads only the image bounds first, picks a subsampling factor, then decodes for real with
     * 16-bit RGB_565 pixels to save memory.
     */
    public static Bitmap decodeSampledBitmapFromFile(String file, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Height decides first, e.g. 3000 px height for a 600 px request gives round(5.0) = 5.
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        // Width replaces the factor only if still too wide: 4000x1000 asked at 800x600 gives 2
        // from height, 4000/2 = 2000 > 800, so the factor becomes round(5.0) = 5.
        if ((width / inSampleSize) > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Each path helper builds a folder path from getFilesDir, not from the context argument, and
     * creates the folder when it is missing.
     */
    public static File getCheminFichier(Context context) {
        File pathToFolder = new File(getFilesDir() + File.separator + "File");
        if (!pathToFolder.exists()) {

            pathToFolder.mkdirs();
        }
        return pathToFolder;
    }

    public static File getCheminPiecesJoints(Context context) {
        File pathToFolder = new File(getFilesDir() + File.separator + "CDN_FILES");
        if (!pathToFolder.exists()) {

            pathToFolder.mkdirs();
        }
        return pathToFolder;
    }

    /**
     * Only the IMG folder is created; the returned file for nameofFile may not exist yet.
     */
    public static File getCheminPiecesJointsImg(Context context, String nameofFile) {
        File pathToImage = new File(getCheminPiecesJoints(context).getPath() + File.separator + "IMG");
        if (!pathToImage.exists()) {
            pathToImage.mkdirs();
        }
        return new File(pathToImage.getPath() + File.separator + nameofFile);
    }

    public static File getCheminPiecesJointsImgEtranger(Context context, String nameofFile) {
        File pathToImage = new File(getCheminPiecesJoints(context).getPath() + File.separator + "IMG_ETRANGER");
        if (!pathToImage.exists()) {
            pathToImage.mkdirs();
        }
        return new File(pathToImage.getPath() + File.separator + nameofFile);
    }

    public static File getCheminPiecesJointsMiniature(Context context, String nameofFile) {
        File pathToImage = new File(getCheminPiecesJoints(context).getPath() + File.separator + "MIN");
        if (!pathToImage.exists()) {
            pathToImage.mkdirs();
        }
        return new File(pathToImage.getPath() + File.separator + nameofFile);
    }

    public static File getCheminPiecesJointsMiniatureEtranger(Context context, String nameofFile) {
        File pathToImage = new File(getCheminPiecesJoints(context).getPath() + File.separator + "MIN_ETRANGER");
        if (!pathToImage.exists()) {
            pathToImage.mkdirs();
        }
        return new File(pathToImage.getPath() + File.separator + nameofFile);
    }

    public static File getCheminSaveImageTest(Context context) {
        File pathToFolder = new File(getFilesDir() + File.separator + "CDN_FILES_IMGS_TEST");
        if (!pathToFolder.exists()) {

            pathToFolder.mkdirs();
        }
        return pathToFolder;
    }

    /**
     * Looks up the static R.drawable field with that name; an unknown name throws, is logged and
     * leaves -1, so null is returned.
     */
    public static Drawable getDrawableFromName(String nameOfDrawable) {
        int id = -1;
        try {
            id = R.drawable.class.getField(nameOfDrawable).getInt(null);
        } catch (Exception e) {

            TeldatecLog.e("CDN", "Failure to get drawable id. " + e.getMessage());

        }
        if (id != -1) {
            return MainActivity.currentContext.getResources().getDrawable(id);
        } else {
            return null;
        }
    }

    /**
     * Resolves from the plugin context's application rather than from any caller-supplied Context.
     */
    public static String getFilesDir() {
        return BasePlugin.getPluginContext().getApplication().getFilesDir().getPath();
    }

    /**
     * Returns an empty list when nothing is stored; otherwise the stored object is cast unchecked
     * to a list of Depense.
     */
    @SuppressWarnings("unchecked")
    public static List<Depense> getListDepenes(Context context) {
        List<Depense> listProjets = new ArrayList<>();
        ImportExportData ied = new ImportExportData(context);
        Object listrecupObject = ied.importDataSerialisable("FILE_DEPENSE");
        if (listrecupObject != null)
            listProjets = (List<Depense>) listrecupObject;

        return listProjets;
    }


    /**
     * Millisecond timestamp plus ".jpg"; two calls in the same millisecond give the same name.
     */
    public static String getNameImage() {
        String name = String.valueOf(System.currentTimeMillis());
        name += ".jpg";
        return name;
    }

    /**
     * Takes height before width; e.g. 1000x500 to newHeight 250 and newWidth 500 gives scales 0.5
     * and 0.5, drawn without bilinear filtering.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * The cast throws ClassCastException if the list implementation is not Serializable; the
     * stored list replaces the previous one under the same key.
     */
    public static void setListDepenses(Context context, List<Depense> ListDepense) {
        ImportExportData ied = new ImportExportData(context);
        ied.exportDataSerialisable((Serializable) ListDepense, "FILE_DEPENSE");
    }
    
}
