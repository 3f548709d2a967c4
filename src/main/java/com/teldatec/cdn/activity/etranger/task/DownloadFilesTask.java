/*
 * Loads an encrypted image file off the UI thread and shows it in an ImageView. doInBackground
 * rewrites the path, decrypts the file through ImportExportData and decodes the bytes into a
 * Bitmap kept in a field. onPostExecute then sets that bitmap on the view and makes the view
 * visible.
 */
package com.teldatec.cdn.activity.etranger.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ImportExportData;

import java.io.File;

public class DownloadFilesTask extends AsyncTask<Void, Void, Void> {
	Bitmap decodedByte;
	ImageView imgViewJustf;
	String lienImg;


	public DownloadFilesTask(String lien, ImageView imgView)
	{
		super();
		lienImg = lien;
		imgViewJustf = imgView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String imDownload = lienImg;
		// Every "/MIN_ETRANGER/" segment becomes "/IMG_ETRANGER/", so x/MIN_ETRANGER/a.jpg is read
		// from x/IMG_ETRANGER/a.jpg.
		imDownload = imDownload.replaceAll("/MIN_ETRANGER/", "/IMG_ETRANGER/");

		byte[] imgBytes = null;
		File fImg = new File(imDownload);
		
		// A missing file is only logged here; the decryption step below still runs.
		if(!fImg.exists())
			TeldatecLog.e("CDN", "image introuvable " + imDownload);
		
		imgBytes = (byte[]) new ImportExportData(MainActivity.currentContext.getContext()).decryptData(fImg);

		decodedByte = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);



		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// AsyncTask runs this on the UI thread after doInBackground, which is why the view is
		// updated here.
		imgViewJustf.setImageBitmap(decodedByte);
		imgViewJustf.setVisibility(View.VISIBLE);
	}
}
