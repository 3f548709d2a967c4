/*
 * Background task that turns the temporary photo at pathFile into an encrypted full image and an
 * encrypted thumbnail under a generated name, then records it as a Justificatif of the given
 * category. doInBackground builds both files, loads the encrypted list stored under
 * FILE_SAVE_IMG_ETRANGER, puts the new entry first and stores the list back. onPostExecute then
 * asks the photo view to refresh, unless the task was cancelled.
 */
package com.teldatec.cdn.activity.frais.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.etranger.bean.Justificatif;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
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

public class CaptureCameraEtrangerTask extends AsyncTask<Void, Void, Void> {

	Context context;
	ImportExportData importExportData;
	String pathFile;
	int idCatEtranger;
	FraisVisualiserPhotoContent fPhotoContent;

	public CaptureCameraEtrangerTask(Context context, FraisVisualiserPhotoContent fPhotoContent, String pathFile, int idCatEtranger) {
		super();
		this.context = context;
		this.pathFile = pathFile;
		this.idCatEtranger = idCatEtranger;
		this.fPhotoContent = fPhotoContent;

		importExportData = new ImportExportData(context);
	}

	/**
	 * Reads the whole file into an array of its length with one read call; on an I/O error it logs
	 * and returns the array, zero-filled where nothing was read.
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
	 * Copies the source to the thumbnail path and shrinks it there, then encrypts a PNG of the
	 * full picture into the image path and encrypts the thumbnail over itself. Returns the
	 * generated name, or null when the copy fails, in which case nothing is encrypted and the
	 * temporary file stays.
	 */
	private String generateImageMiniatureCrypty() {
		String nameImage = ConfigFrais.getNameImage();
		File sFile = new File(pathFile);
		File destImage = ConfigFrais.getCheminPiecesJointsImgEtranger(context, nameImage);

		if (destImage.exists()) {
			destImage.delete();
		}

		File destMiniature = ConfigFrais.getCheminPiecesJointsMiniatureEtranger(context, nameImage);

		if (destMiniature.exists()) {
			destMiniature.delete();
		}

		if (FonctionsNote.copyFile(sFile, destMiniature)) {
			miniatureImage(destMiniature);
			// Full picture is decoded from the original path, passing 600000 to the helper; the
			// quality 0 has no effect because PNG is lossless.
			Bitmap b = FonctionsNote.getBitmap(pathFile, 600000);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 0, bos);
			b.recycle();
			byte[] bArray = bos.toByteArray();
			importExportData.cryptData(bArray, destImage);
			importExportData.cryptData(fileToByte(destMiniature), destMiniature);

			// Deletes the temporary capture, found in the same folder and under the same name
			// CameraPreview writes to.
			File pathImage = ConfigFrais.getCheminSaveImageTest(MainActivity.currentContext.getContext());
			File fImage = new File(pathImage.getPath() + File.separator + "img_test.jpg");

			if (fImage.exists()) {
				fImage.delete();
			}

			return nameImage;
		}
		return null;
	}

	/**
	 * Overwrites the file with a PNG decoded down toward a 118 dp square; context must be an
	 * Activity for the error toast's cast.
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
	}

	@Override
	protected Void doInBackground(Void... params) {
		String fileNameFinal = generateImageMiniatureCrypty();

		List<Justificatif> listImagesEtranger = new ArrayList<Justificatif>();

		// Nothing stored yields null, and a new empty list is used.
		Object objImgEtranger = importExportData.importEncryptedDataSerialisable("FILE_SAVE_IMG_ETRANGER");
		if (objImgEtranger != null) {
			listImagesEtranger = (List<Justificatif>) objImgEtranger;
		}

		Justificatif justifEtranger = new Justificatif();
		justifEtranger.setIdCategorie(idCatEtranger);
		// Name is null when the files could not be made; the entry is still added.
		justifEtranger.setImageName(fileNameFinal);

		// Newest entry goes to the front of the list.
		listImagesEtranger.add(0, justifEtranger);

		importExportData.exportEncryptedDataSerialisable((Serializable) listImagesEtranger, "FILE_SAVE_IMG_ETRANGER");

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!isCancelled()) {
			fPhotoContent.executeEtranger();

		}
	}
}
