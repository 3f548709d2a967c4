/*
 * Captures a receipt photo with the camera or takes one from the gallery, then opens page 317 with
 * the image path. Camera permission is requested on create and on every resume through one
 * PermissionInfo whose three observables handle a grant (initCam), a refusal (a retry button) and
 * a never-ask-again (a button to the app settings). A camera shot comes back through getPachFile.
 * A gallery pick comes back through onActivityResult, or through mPhotoHandler, which rebuilds the
 * intent and calls onActivityResult. That path reads the EXIF rotation and re-encodes the image
 * with compressImgAndGetItsPath. redirect, idCatEtranger and depense live in the bundle of the
 * history element at order 0: saveParams writes them there and onResume reads them back.
 */
package com.teldatec.cdn.activity.frais.content;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.camera.CameraPreview;
import com.teldatec.cdn.activity.frais.views.FraisHomeMenuView;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import rx.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class FraisCameraContent extends AContent implements View.OnClickListener, CameraPreview.CameraPreviewListener, CameraPreview.ShowCameraListener {

	/**
	 * Shared by browse(), the filter in onActivityResult and the message handler, so all three
	 * must keep the same value.
	 */
	public static final int TELDATEC_BROWSE_PHOTO_REQUEST_CODE = 1;

	/**
	 * Compared by ordinal against the int field redirect; only ETRANGER changes anything here, in
	 * initContent.
	 */
	public enum REDIRECT{AJT_DEPENSE, ACCUEIL, ETRANGER};

	//Constantes
	final int HEIGHT_PIC_PREVIEW = 500;

	//Interface graphique :
	TextView txtTitre;
	CameraPreview cameraPreview;
	ImageButton btnShotPic;
	ImageButton btnBrowse;
	ImageButton btnRetour;
	FrameLayout preview;
	ImageView imgPreview;
	RelativeLayout previewParent;
	RelativeLayout progressBar;
	Button buttonPermissionNotOk;
	Camera.Parameters params;

	//Parametres
	boolean isBrowse = false;
	Depense depense = new Depense();
	/**
	 * Holds a REDIRECT ordinal; onResume reads it with getInt, which gives 0 (AJT_DEPENSE) when
	 * the key is absent.
	 */
	private int redirect;
	AContent.Listener listener;

	/**
	 * Starts at -1, but onResume replaces it with getInt, which yields 0 if the stored bundle
	 * lacks the key.
	 */
	private int idCatEtranger = -1;

	public FraisCameraContent() {
		super();
	}

	/**
	 * Bound to the main looper so onActivityResult and its view updates run on the UI thread;
	 * message 2 must carry an int "resultCode" and a URI string "data".
	 */
	public Handler mPhotoHandler = new Handler(Looper.getMainLooper()){
		
        @Override
        public void handleMessage(Message msg)
        {
            
            switch(msg.what)
            {
                case 2:
                	// Résultat du choix d'image transmis par message
                	int result = msg.getData().getInt("resultCode");
                	Uri uri = Uri.parse(msg.getData().getString("data"));
                	Intent intent = new Intent();
                	intent.setData(uri);
                	onActivityResult(TELDATEC_BROWSE_PHOTO_REQUEST_CODE, result, intent);

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

	// Permission variable
	private PermissionInfo<ActionResult, ActionResult> cameraAccessPermissionInfos = new PermissionInfo<>(Manifest.permission.CAMERA,
			onGrantedCameraAccessPermission(), onDeniedCameraAccessPermission(), onNeverAskAgainPermission());

	//-------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TeldatecLog.d("POUET", "onCreateView FraisCameraContent");
		View mOriginalContentView = inflate(inflater, container, R.layout.content_frais_camera) ;
		
		// The header stays hidden while the camera is shown; onResume hides it again.
		MainActivity.currentContext.hideHeader();
		// Views must be bound before the permission request, because each permission callback
		// touches progressBar and the buttons.
		setupContent(mOriginalContentView);
		
		PermissionsUtil.handlePermissionsWithObservable(cameraAccessPermissionInfos);
		
		CdnLog.d("FraisCameraContent", "onCreateView() - OK");
		
		return mOriginalContentView ;
	}

	// Récupère les vues et branche les listeners
	private void setupContent(View mOriginalContentView)
	{
		// Starts with the loader hidden; the loader is shown again only when an image is about to
		// be sent to the next page.
		hideLoader();

		previewParent = (RelativeLayout) mOriginalContentView.findViewById(R.id.cameraConteneur);
		preview = (FrameLayout) mOriginalContentView.findViewById(R.id.cameraPreview);
		imgPreview = (ImageView) mOriginalContentView.findViewById(R.id.imgPreview);
		btnShotPic = (ImageButton) mOriginalContentView.findViewById(R.id.btnShotPic);
		btnBrowse = (ImageButton) mOriginalContentView.findViewById(R.id.btnBrowse);
		btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
		buttonPermissionNotOk = (Button) mOriginalContentView.findViewById(R.id.button_permission_not_ok);
		progressBar = (RelativeLayout) mOriginalContentView.findViewById(R.id.progressBarPreview);
		txtTitre = (TextView) mOriginalContentView.findViewById(R.id.txtTitre);
		
		// The shot button gets no listener until initCam or showCamera, so nothing can be captured
		// before permission and preview are ready.
		btnShotPic.setOnClickListener(null);
		btnBrowse.setOnClickListener(this);
		btnRetour.setOnClickListener(this);
		buttonPermissionNotOk.setOnClickListener(this);
	}

	// initialise le contenu avec un titre différents incluant l'origine de la caméra.
	private void initContent()
	{
		//Si c'est une nouvelle depense avec catégorie etranger, titre
		if(redirect == REDIRECT.ETRANGER.ordinal())
			txtTitre.setText(getActivity().getResources().getString(R.string.etranger_camera_titre));
	}

	// callback de l'obervable pour la permission de la caméra, initie la caméra
	private Observable<ActionResult> onGrantedCameraAccessPermission() {
		// fromCallable defers initCam until PermissionsUtil subscribes after a grant, and the
		// result reports success.
		return Observable.fromCallable(new Callable<ActionResult>() {
						@Override
						public ActionResult call() throws Exception {
							initCam();
							return new ActionResult(ActionResult.ActionResultState.SUCCEED);
						}
					});
	}

	// callback de l'observable pour le premier refus de la permission de la caméra
	private Observable<ActionResult> onDeniedCameraAccessPermission() {
		return Observable.fromCallable(new Callable<ActionResult>() {
					@Override
					public ActionResult call() throws Exception {
						// The button keeps its layout text here, so a click on it requests the
						// permission again rather than opening the settings.
						progressBar.setVisibility(View.GONE);

						buttonPermissionNotOk.setVisibility(View.VISIBLE);
						btnShotPic.setOnClickListener(null);
						btnShotPic.setClickable(false);
						return new ActionResult(ActionResult.ActionResultState.FAILED);
					}
				});
	} 

	// callback de l'observable pour un nième refus de la permission de la camera, redirige vers les parametres
	private Observable<ActionResult> onNeverAskAgainPermission() {
		return Observable.fromCallable(new Callable<ActionResult>() {
					@Override
					public ActionResult call() throws Exception {
						progressBar.setVisibility(View.GONE);
						buttonPermissionNotOk.setVisibility(View.VISIBLE);
						// onClick looks for this text's "Pour capturer" prefix to open the app
						// settings, so rewording it changes what the button does.
						buttonPermissionNotOk.setText("Pour capturer un justificatif, veuillez donner l’autorisation à l’application d’accéder à votre appareil photo. Cliquez ici pour accéder aux paramètres de l'application.");
						btnShotPic.setOnClickListener(null);
						btnShotPic.setClickable(false);
						return new ActionResult(ActionResult.ActionResultState.FAILED);
					}
				});
	}

	// Initie la caméra et active les actions de prises de photos
	protected void initCam()
	{
		// The button and loader states are reset on every grant, even when the guard below returns
		// early.
		buttonPermissionNotOk.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		btnShotPic.setOnClickListener(this);
		btnShotPic.setClickable(true);

		// Permission is requested in both onCreateView and onResume, so this guard keeps a second
		// preview from being added; onPause nulls the field so a new one is built after a pause.
		if (cameraPreview != null) return;
		cameraPreview = new CameraPreview(getActivity(), this);
		cameraPreview.init(previewParent, preview, imgPreview, progressBar, !isBrowse);
		cameraPreview.setHeightPreviewPic(HEIGHT_PIC_PREVIEW);

		preview.addView(cameraPreview);
	}

	// demande au listener de changer de fragment
	protected void changeFragment()
	{
		// Asks for fragment position 1, but only when the listener implements
		// FraisHomeMenuView.Listener; any other listener is ignored.
		if(listener!= null && listener instanceof FraisHomeMenuView.Listener){
			((FraisHomeMenuView.Listener)listener).changeFragment(1);
		}
	}

	// Ouvre la page suivante avec le chemin de la photo capturée
	@Override
	public void getPachFile(String pathFile)
	{
		// Called by CameraPreview with the captured file. isRotation is true here and false on the
		// gallery path, which has already applied the EXIF rotation itself.
		showLoader();
		Bundle extra = new Bundle();
		extra.putString("pathFile", pathFile);
		extra.putBoolean("isRotation", true);
		extra.putInt("redirect", redirect);
		extra.putInt("idCatEtranger", idCatEtranger);
		extra.putSerializable("depense",depense);
		// The state is saved to the history element before leaving, so onResume can restore it
		// when the user comes back.
		saveParams();
		goToPage(317, extra);
	}

	// lance l'activité pour chercher une image dans le téléhphone
	private void browse()
	{
		// Both buttons stay disabled until onActivityResult re-enables them, to block a second
		// pick or a shot during the pick.
		btnShotPic.setEnabled(false);
		btnBrowse.setEnabled(false);

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, TELDATEC_BROWSE_PHOTO_REQUEST_CODE);
	}

	// Renvoie le chemin du fichier désigné par l'uri
	private String getRealPathFromURI(Uri contentUri)
	{
		// Asks the content resolver for the "_data" column of the single row behind the URI;
		// loadInBackground runs the query synchronously on the calling thread.
		String[] projection = {"_data"};
		Cursor cursor = new CursorLoader(getActivity().getApplicationContext(), contentUri, projection, null, null, null).loadInBackground();
		int columnIndex = cursor.getColumnIndexOrThrow("_data");
		cursor.moveToFirst();
		return cursor.getString(columnIndex);
	}

	// callback du choix d'image, récupère l'image choisie par l'utilisateur.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Re-enabled before the result check, so a cancelled pick also restores the buttons.
		btnShotPic.setEnabled(true);
		btnBrowse.setEnabled(true);

		if(requestCode == TELDATEC_BROWSE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			showLoader();

			Uri selectedImageUri = data.getData();
			Matrix matrice = null;

			try {
				// The EXIF data is read from the file behind the URI; if that fails the matrix stays
				// null and the image is saved without rotation.
				ExifInterface ei = new ExifInterface( "content".equals(selectedImageUri.getScheme()) ? getRealPathFromURI(selectedImageUri) : selectedImageUri.getPath() );
		    // A missing tag gives 0, which falls to the default case and a 0 degree rotation.
		    int orientation = ei.getAttributeInt( ExifInterface.TAG_ORIENTATION, 0 );

		    float degree;
		    switch ( orientation )
		    {
		        case ExifInterface.ORIENTATION_ROTATE_90: degree = 90f; break;
		        case ExifInterface.ORIENTATION_ROTATE_180: degree = 180f; break;
		        case ExifInterface.ORIENTATION_ROTATE_270: degree = 270f; break;
		        default: degree = 0f; break;
		    }

	      // For ORIENTATION_ROTATE_90 the matrix rotates by 90 degrees, so a W by H bitmap is
	      // written as H by W.
	      matrice = new Matrix();
	      matrice.postRotate( degree );
			} catch (Exception e) {
				TeldatecLog.w(e);
			}

			String filePath = compressImgAndGetItsPath(getContext(), selectedImageUri, matrice);
	  	TeldatecLog.e("CDN", "filePath : " + filePath);
			// A null path means decoding or writing failed; the loader is hidden and the user
			// stays on this screen.
			if (filePath == null) {
				hideLoader();
				return;
			}


			Bundle extra = new Bundle();

			extra.putString("pathFile", filePath);
			extra.putBoolean("isRotation", false);
			extra.putSerializable("depense",depense);
			extra.putInt("redirect", redirect);
			extra.putInt("idCatEtranger", idCatEtranger);
			saveParams();

			goToPage(317, extra);
		}
	}

	// Applique la rotation, compresse l'image en JPEG et renvoie son chemin
	public static String compressImgAndGetItsPath(Context c, Uri imgUri, Matrix rotationMatrice){
		String chemin = null;

		// Every call writes to the same img_test.jpg in this folder, so each pick overwrites the
		// previous one.
		File outFile = ConfigFrais.getCheminSaveImageTest(c);

		try {
			System.gc();
			Bitmap bmp = Utile.decodeUriToBitmap(c, imgUri, 600);

			Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotationMatrice, true);

			chemin = outFile.getPath()+File.separator+"img_test.jpg";
			FileOutputStream fos =  new FileOutputStream(chemin);
			// The rotated bitmap is written as JPEG at quality 80 and then recycled, since only
			// the file is used afterwards.
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			rotatedBitmap.recycle();

		} catch (Exception e) {
			TeldatecLog.w(e);
			// Any failure in decoding, rotating or writing gives a null result, which the caller
			// checks.
			chemin = null;
		}

		return chemin;
	}

	public interface Listener extends com.teldatec.cdn.activity.content.core.AContent.Listener
	{
		public void changeFragment(int position);
	}
	
	//Permet d'appeler la methode resumePreview dans CameraPreview
	protected void resumePreview(){
		cameraPreview.resumePreview();
	}

	// gestion des clics sur les boutons
	@Override
	public void onClick(View v)
	{
		if(v == btnShotPic)
		{
			// Both buttons are locked while a capture runs; if starting the capture throws, they
			// are unlocked again.
			btnShotPic.setEnabled(false);
			btnBrowse.setEnabled(false);
			try{
				cameraPreview.captureCamera(this);
			}
			catch(Exception e)
			{
				TeldatecLog.w(e);
				btnShotPic.setEnabled(true);
				btnBrowse.setEnabled(true);
			}
		}else if(v == btnBrowse)
		{
			browse();
		} 
		else if(v == btnRetour)
		{
			closeContent();			
		} else if(v == buttonPermissionNotOk)
		{
			// The text prefix tells the never-ask-again state apart from a plain refusal: the
			// first opens this app's details settings, the second requests again.
			if (buttonPermissionNotOk.getText().toString().startsWith("Pour capturer"))
			{
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getContext().getApplicationContext().getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			} else {
				PermissionsUtil.handlePermissionsWithObservable(cameraAccessPermissionInfos);
			}
		}
	}


	/**
	 *requis par l'interface ShowCameraListener, active le bouton de prise de photo
	 */
	@Override
	public void showCamera()
	{
		btnShotPic.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		// The toolbar is restored and the state saved first, and then the camera is released and
		// its view removed. The field is set to null so initCam builds a fresh preview on the next
		// grant.
		BasePlugin.getPluginContext().showToolbar(true);
		saveParams();

		try {

			cameraPreview.release();
			preview.removeView(cameraPreview);
			cameraPreview = null;

		} catch (Exception e) {
			TeldatecLog.w(e);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		BasePlugin.getPluginContext().showToolbar(false);
		// Reads the same order 0 element that saveParams writes, so redirect, idCatEtranger and
		// depense survive a pause or a return from page 317.
		if(MainActivity.currentContext.getHistoryByOrder(0) != null){

			HistoryElement lastHistoryElement = MainActivity.currentContext.getHistoryByOrder(0);

			if(lastHistoryElement != null && lastHistoryElement.getBundle() != null){
				this.redirect = lastHistoryElement.getBundle().getInt("redirect");
				this.idCatEtranger= lastHistoryElement.getBundle().getInt("idCatEtranger");
				this.depense = (Depense) lastHistoryElement.getBundle().getSerializable("depense");
			}
		}
		// Runs after redirect is restored, so the foreign-category title matches the reloaded
		// state.
		initContent();

		// Requested on every resume because onPause released the camera; a grant leads to initCam,
		// which builds a new preview.
		PermissionsUtil.handlePermissionsWithObservable(cameraAccessPermissionInfos);
		MainActivity.currentContext.hideHeader();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		//Sauvegarde des param
		saveParams();
		super.onSaveInstanceState(outState);
	}

	private void saveParams(){
		// Creates the bundle when the element has none, so the three values can always be stored
		// as long as the element exists.
		HistoryElement lastHistoryElement = MainActivity.currentContext.getHistoryByOrder(0);
		if(lastHistoryElement != null){
			if(lastHistoryElement.getBundle() == null) lastHistoryElement.setBundle(new Bundle());

			lastHistoryElement.getBundle().putInt("redirect", redirect);
			lastHistoryElement.getBundle().putInt("idCatEtranger", idCatEtranger);
			lastHistoryElement.getBundle().putSerializable("depense",depense);
		}
	}
}
