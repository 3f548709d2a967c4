/*
 * Background task that stores a just-taken photo as an encrypted image plus an encrypted thumbnail
 * under a generated name, then puts a Note titled with that name first in the list saved under
 * FILE_JUSTIFICATIFS. doInBackground does both steps in that order and keeps the name in
 * fileNameFinal. Unless cancelled, onPostExecute passes that name to the photo view's home or
 * add-expense handler, chosen by redirectId.
 */
package com.teldatec.cdn.activity.frais.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.frais.content.FraisCameraContent;
import com.teldatec.cdn.activity.frais.content.FraisVisualiserPhotoContent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaptureCameraFraisTask extends AsyncTask<Void, Void, Void> {

	Context context;
	ImportExportData importExportData;
	/**
	 * Set in doInBackground and read in onPostExecute; null when the files could not be made.
	 */
	String fileNameFinal;
	FraisCameraContent.REDIRECT redirectId;
	String pathFile;
	FraisVisualiserPhotoContent fPhotoContent;

	public CaptureCameraFraisTask(Context context, FraisVisualiserPhotoContent fPhotoContent, String pathFile, FraisCameraContent.REDIRECT redirectId) {
		super();
		this.context = context;
		this.pathFile = pathFile;
		this.redirectId = redirectId;
		this.fPhotoContent = fPhotoContent;

		importExportData = new ImportExportData(context);
	}

	/**
	 * Reads the whole file with one read call; on an I/O error it logs and returns the array,
	 * zero-filled where nothing was read.
	 */
	private byte[] fileToByte(File file) {
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		try {
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
			buf.read(bytes, 0, bytes.length);
			buf.close();
		} catch (FileNotFoundException e) {
			TeldatecLog.w(e);
		} catch (IOException e) {
			TeldatecLog.w(e);
		}
		return bytes;
	}

	/**
	 * Plain variant: copies the source to the image path, copies that to the thumbnail path and
	 * shrinks the copy; returns null when either copy fails.
	 */
	private String generateImageMiniature() {
		String nameImage = ConfigFrais.getNameImage();
		File sFile = new File(pathFile);
		File destImage = ConfigFrais.getCheminPiecesJointsImg(context, nameImage);

		if (destImage.exists()) {
			destImage.delete();
		}

		if (FonctionsNote.copyFile(sFile, destImage)) {
			File destMiniature = ConfigFrais.getCheminPiecesJointsMiniature(context, nameImage);

			if (FonctionsNote.copyFile(destImage, destMiniature)) {
				miniatureImage(destMiniature);
				return nameImage;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Removes any old files under the generated name, then copies the source to the thumbnail path
	 * and shrinks it. The full image is written encrypted as PNG and the thumbnail is encrypted in
	 * place; on success the temporary capture file is deleted, and a failed copy returns null.
	 */
	private String generateImageMiniatureCrypty() {
		String nameImage = ConfigFrais.getNameImage();
		File sFile = new File(pathFile);
		File destImage = ConfigFrais.getCheminPiecesJointsImg(context, nameImage);

		if (destImage.exists()) {
			destImage.delete();
		}

		File destMiniature = ConfigFrais.getCheminPiecesJointsMiniature(context, nameImage);

		if (destMiniature.exists()) {
			destMiniature.delete();
		}

		if (FonctionsNote.copyFile(sFile, destMiniature)) {
			miniatureImage(destMiniature);

			// Decodes from the original path, passing 600000 to the helper; quality 0 does nothing
			// for PNG.
			Bitmap b = FonctionsNote.getBitmap(pathFile, 600000);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 0, bos);
			b.recycle();
			byte[] bArray = bos.toByteArray();
			importExportData.cryptData(bArray, destImage);
			importExportData.cryptData(fileToByte(destMiniature), destMiniature);

			File pathImage = ConfigFrais.getCheminSaveImageTest(MainActivity.currentContext.getContext());
			File fImage = new File(pathImage.getPath() + File.separator + "img_test.jpg");

			if (fImage.exists()) {
				fImage.delete();
			}

			return nameImage;
		} else {
			return null;
		}
	}

	/**
	 * Overwrites the thumbnail with a PNG sampled to about 118 dp per side, then recycles the
	 * bitmap.
	 */
	private void miniatureImage(File destMiniature) {
		Bitmap bmp = ConfigFrais.decodeSampledBitmapFromFile(destMiniature.getPath(), FonctionsNote.dpToPx(118), FonctionsNote.dpToPx(118));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bArray = bos.toByteArray();

		try {
			FileOutputStream fos = new FileOutputStream(destMiniature);
			fos.write(bArray);
			fos.close();
		} catch (Exception err) {
			TeldatecLog.w(err);
			// This runs in doInBackground, whose thread has no looper for a Toast.
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "Can't save image.", Toast.LENGTH_LONG).show();
				}
			});
		}

		bmp.recycle();
	}

	/**
	 * Loads the stored notes, or starts an empty list when nothing is stored, puts a Note whose
	 * title is the image name at the front and writes the list back.
	 */
	private void saveImage(String fileNameFinal) {
		Object objNotes = importExportData.importEncryptedDataSerialisable("FILE_JUSTIFICATIFS");
		List<Note> notes = new ArrayList<Note>();

		if (objNotes != null) {
			notes = (List<Note>) objNotes;
		}

		Note note = new Note();
		note.setTitre(fileNameFinal);

		notes.add(0, note);
		importExportData.exportEncryptedDataSerialisable((Serializable) notes, "FILE_JUSTIFICATIFS");
	}

	@Override
	protected Void doInBackground(Void... params) {
		fileNameFinal = generateImageMiniatureCrypty();

		// Runs even when fileNameFinal is null, so a Note with a null title can be stored.
		saveImage(fileNameFinal);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!isCancelled()) {
			// Any value other than ACCUEIL and AJT_DEPENSE ends here without calling the photo
			// view.
			switch (redirectId) {
			case ACCUEIL:
				fPhotoContent.executeAccueil(fileNameFinal);
				break;
			case AJT_DEPENSE:
				fPhotoContent.executeAjtdepense(fileNameFinal);
				break;
			default:
				break;
			}
		}
	}
}
