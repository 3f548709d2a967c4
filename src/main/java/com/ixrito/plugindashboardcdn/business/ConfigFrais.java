/*
 * Static helpers for expense attachments and images. They build folders under the app's internal
 * files directory and create them on demand, copy files, and decode and rescale bitmaps. They also
 * look up drawables by resource name, and load and save the Depense list through ImportExportData
 * under the key "FILE_DEPENSE". The per-expense path getters create only the parent folder; the
 * file path they return may not exist yet.
 */
package com.ixrito.plugindashboardcdn.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.plugindashboardcdn.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ConfigFrais {

	/**
	 * Copies the source to dest in 1024-byte chunks and returns true on success. Any exception is
	 * logged and returns false.
	 */
	public static boolean copyFile(File source, File dest, Context context) {

		try {

			InputStream iS;

			iS = new FileInputStream(source.getPath());

			OutputStream out = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so the loop stops there.
			while ((length = iS.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
			out.close();

			iS.close();

			return true;
		} catch (Exception e) {
			CdnLog.w("", e); // copy failure
			return false;
		}
	}

	public static Bitmap decodeSampledBitmapFromFile(final String nomPath, int reqWidth, int reqHeight) {

		int inSampleSize;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(nomPath, options);

		final int height = options.outHeight;
		final int width = options.outWidth;
		inSampleSize = 1;
		// RGB_565 stores 2 bytes per pixel and no alpha, which halves memory compared with
		// ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// Example: a 4000x3000 image with a 800x600 target gives round(3000/600)=5, and 4000/5=800
		// is not above 800, so 5 is kept. A 4000x1000 image gives 2 from the height, and then
		// 4000/2=2000>800 replaces it with round(4000/800)=5.
		if (height > reqHeight) {
			inSampleSize = Math.round((float) height / (float) reqHeight);
		}

		if (width / inSampleSize > reqWidth) {
			inSampleSize = Math.round((float) width / (float) reqWidth);
		}

		options.inSampleSize = inSampleSize;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// The second decode returns the subsampled bitmap, or null if the file cannot be decoded.
		return BitmapFactory.decodeFile(nomPath, options);
	}

	public static File getCheminFichier(Context context) {

		File file = new File(getFilesDir(context) + File.separator + "File");

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	public static File getCheminPiecesJoints(Context context) {

		File file = new File(getFilesDir(context) + File.separator + "CDN_FILES");

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * Returns CDN_FILES/IMG/<idDepense>. Only the IMG folder is created here; the caller writes
	 * the file itself. The three getters below follow the same pattern for IMG_ETRANGER, MIN and
	 * MIN_ETRANGER.
	 */
	public static File getCheminPiecesJointsImg(Context context, String idDepense) {

		File file = new File(getCheminPiecesJoints(context).getPath() + File.separator + "IMG");

		if (!file.exists()) {
			file.mkdirs();
		}

		return new File(file.getPath() + File.separator + idDepense);
	}

	public static File getCheminPiecesJointsImgEtranger(Context context, String idDepense) {

		File file = new File(getCheminPiecesJoints(context).getPath() + File.separator + "IMG_ETRANGER");

		if (!file.exists()) {
			file.mkdirs();
		}

		return new File(file.getPath() + File.separator + idDepense);
	}

	public static File getCheminPiecesJointsMiniature(Context context, String idDepense) {

		File file = new File(getCheminPiecesJoints(context).getPath() + File.separator + "MIN");

		if (!file.exists()) {
			file.mkdirs();
		}

		return new File(file.getPath() + File.separator + idDepense);
	}

	public static File getCheminPiecesJointsMiniatureEtranger(Context context, String idDepense) {

		File file = new File(getCheminPiecesJoints(context).getPath() + File.separator + "MIN_ETRANGER");

		if (!file.exists()) {
			file.mkdirs();
		}

		return new File(file.getPath() + File.separator + idDepense);
	}

	public static File getCheminSaveImageTest(Context context) {

		File file = new File(getFilesDir(context) + File.separator + "CDN_FILES_IMGS_TEST");

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * Resolves the name through reflection on R.drawable. An unknown name throws, which is logged,
	 * and the -1 sentinel then makes the method return null.
	 */
	public static Drawable getDrawableFromName(Context context, String nomDrawable) {

		int id = -1;

		try {
			Field field = R.drawable.class.getField(nomDrawable);
			id = field.getInt(null);
		} catch (Exception e) {
			CdnLog.e("CDN", "Failure to get drawable id. " + e.getMessage());
		}

		if (id != -1)
			return context.getResources().getDrawable(id);
		else
			return null;

	}

	public static String getFilesDir(Context context) {
		return context.getFilesDir().getPath();
	}

	/**
	 * Returns an empty list when nothing is stored under "FILE_DEPENSE". Otherwise the stored
	 * object is cast unchecked to List<Depense>.
	 */
	public static List<Depense> getListDepenes(Context context) {

		Object objet;
		ImportExportData importExportData = new ImportExportData(context);

		objet = importExportData.importDataSerialisable("FILE_DEPENSE");

		List<Depense> listDepenses = new ArrayList<Depense>();

		if (objet != null) {
			listDepenses = (List<Depense>) objet;
		}

		return listDepenses;
	}

	/**
	 * Names come from the current time in milliseconds plus ".jpg", so calls within the same
	 * millisecond return the same name.
	 */
	public static String getNameImage() {
		return System.currentTimeMillis() + ".jpg";
	}

	/**
	 * Takes height before width. For example, a 100x200 (width x height) bitmap with newHeight 50
	 * and newWidth 25 scales both axes by 0.25. Filtering is off, so pixels are sampled without
	 * smoothing.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

		int width = bm.getWidth();

		int height = bm.getHeight();

		float scaleWidth = (float) newWidth / width;

		float scaleHeight = (float) newHeight / height;

		// CREATE A MATRIX FOR THE MANIPULATION

		Matrix matrix = new Matrix();

		// RESIZE THE BIT MAP

		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

		return resizedBitmap;

	}

	public static void setListDepenses(Context context, List<Depense> listDepenses) {
		// Writes under the same "FILE_DEPENSE" key that getListDepenes reads. The cast requires
		// the list instance to be Serializable, such as an ArrayList.
		new ImportExportData(context).exportDataSerialisable((Serializable) listDepenses, "FILE_DEPENSE");
	}
}
