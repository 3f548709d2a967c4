/*
 * Shows the live camera preview on a SurfaceView and captures one photo per preview session into a
 * fixed temporary JPEG. init opens the camera and registers the view as its surface callback; the
 * surface callbacks then attach the camera, start the preview and start tracking device
 * orientation in angle. captureCamera autofocuses, takes the picture, shrinks and rotates it using
 * angle plus the display rotation, writes img_test.jpg and hands its path to the
 * CameraPreviewListener. isSnapshot blocks further saves until resumePreview restarts the preview,
 * and release or surfaceDestroyed free the camera.
 */
package com.teldatec.cdn.activity.frais.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.statiq.Utile;
import com.teldatec.utils.Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Classe responsable de la visualisation de la preview de la camera et de la prise de la photo.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	protected Context context;
	protected View parent;
	protected SurfaceHolder holder;
	protected Camera camera;
	/**
	 * Parameters read when the camera is opened; null when opening failed, which makes both flash
	 * methods do nothing.
	 */
	protected Camera.Parameters params;
	/**
	 * Set by init; the surface callbacks, capture and resume do nothing useful before it is true.
	 */
	protected boolean isInit = false;
	protected ImageView imgPreview;
	protected int heightPicPreview = 0;
	protected RelativeLayout progressBar;
	protected ShowCameraListener listenerShowCamera;
	protected View scene;
	/**
	 * True once a picture has been taken for the current preview; only resumePreview resets it.
	 */
	protected boolean isSnapshot = false;
	int mOrientation;
	OrientationEventListener mOrientationEventListener;
	/**
	 * Last raw device orientation in degrees from the orientation listener, used only to rotate
	 * the saved picture.
	 */
	int angle;

	/**
	 * Interface appelée après le lancement de la preview de la camera pour revenir à la classe appelante.
	 */
	public interface ShowCameraListener {
		/**
		 * Called from surfaceChanged each time the preview is restarted on a new surface.
		 */
		public void showCamera();
	}

	/**
	 * Interface appelée après la prise de la photo et la sauvegarde du fichier pour accéder au chemin du fichier.
	 */
	public interface CameraPreviewListener {
		/**
		 * Receives the absolute path of the saved JPEG, after the file is written and closed.
		 */
		public void getPachFile(String pathFile);
	}

	/**
	 * Only this constructor sets listenerShowCamera, which surfaceChanged calls.
	 */
	public CameraPreview(Context context, ShowCameraListener listenerShowCamera) {
		super(context);
		this.context = context;
		this.listenerShowCamera = listenerShowCamera;
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Turns flash on only when parameters were loaded and the device reports a flash; the cached
	 * params object keeps the mode, so later setParameters calls keep it too.
	 */
	public void activateFlash() {
		// android.hardware.camera.flash
		if (params != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			camera.setParameters(params);
		}
	}

	/**
	 * Wraps a bitmap as a mutable drawable; returns null for a null bitmap or when building the
	 * drawable throws.
	 */
	protected Drawable byteMapToDrawable(Bitmap bm) {
		Drawable draw = null;
		if (bm == null) {
			return null;
		}

		try {
			draw = new BitmapDrawable(bm).mutate();
		} catch (Exception ex) {
			TeldatecLog.w(ex);
		}

		return draw;
	}

	/**
	 * Permet la prise de la photo
	 * 
	 * @param listener
	 */
	public void captureCamera(final CameraPreviewListener listener) {
		// Needs init to have run and the camera to have opened; otherwise the call does nothing.
		if (isInit && camera != null) {
			// Hides the live scene and shows an empty image view with the progress bar while the
			// picture is taken and saved.
			scene.setVisibility(View.INVISIBLE);
			imgPreview.setImageResource(0);
			imgPreview.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);

			TeldatecLog.d("camera", "take picture");
			camera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// The picture is taken whether or not focusing succeeded.
					camera.takePicture(null, null, new Camera.PictureCallback() {
						@Override
						public void onPictureTaken(byte[] data, Camera camera) {
							TeldatecLog.d("camera", "on picture taken");

							// Only the first picture per preview session is processed; later
							// callbacks return at once until resumePreview clears the flag.
							if (isSnapshot) {
								return;
							}
							isSnapshot = true;

							// Calcul de la compression du file
							int size = Math.min(Math.max(Screen.getHeight(context), Screen.getWidth(context)), 1200);
							// Decode bound is the larger screen side capped at 1200, e.g. a
							// 1080x1920 screen gives 1200 for both bounds.
							Bitmap bm = Utile.decodeSampledBitmapFromResource(data, size, size);

							System.gc();

							Display display = MainActivity.currentContext.getActivity().getWindowManager().getDefaultDisplay();
							TeldatecLog.d("takePicture", "display.getRotation() " + display.getRotation());

							// Display rotation constant 0..3 becomes 0, 90, 180 or 270 degrees.
							int basicDeviceAngle = display.getRotation() * 90;
							TeldatecLog.d("takePicture", "basicDeviceAngle = " + basicDeviceAngle);

							// Adds the sensor angle, the display rotation and the same 90 degrees
							// the preview is turned by; e.g. angle 10 with rotation 0 gives 100.
							int relevantAngle = (angle + basicDeviceAngle + 90) % 360;
							TeldatecLog.d("takePicture", "releventAngle = " + relevantAngle);

							int releventAngleRounded = 0;
							// Snaps to a quarter turn: below 45 or above 315 stays 0, 45..134
							// gives 90, 135..224 gives 180, 225..315 gives 270; the 100 above
							// becomes 90, while angle 300 gives 30 and so 0.
							if ((relevantAngle >= 45) && (relevantAngle <= 315)) {
								releventAngleRounded = (relevantAngle >= 135) ? ((relevantAngle < 225) ? 180 : 270) : 90;

							}
							TeldatecLog.d("takePicture", "releventAngleRounded = " + releventAngleRounded);

							Matrix m = new Matrix();
							m.postRotate(releventAngleRounded);

							// Recuperation du file
							File pathFile = ConfigFrais.getCheminSaveImageTest(getContext());

							// If the save folder is missing and cannot be created, the user is
							// told and the callback returns before saving or hiding the progress
							// bar.
							if (!pathFile.exists()) {
								if (!pathFile.mkdirs()) {
									Toast.makeText(getContext(), "Can't make path to save pic.", Toast.LENGTH_LONG).show();
									return;
								}
							}

							// Every capture writes to the same file name, and an older copy is
							// deleted first.
							String urlPath = pathFile.getPath() + File.separator + "img_test.jpg";

							File fichier = new File(urlPath);

							if (fichier.exists()) {
								fichier.delete();
							}

							// Halves both sides until the picture holds at most 900000 pixels,
							// e.g. 1200x900 (1080000) becomes 600x450, so rotation and JPEG
							// encoding work on the smaller bitmap.
							try {
								// Calcul de la compressio des images
								while ((bm.getWidth() * bm.getHeight()) > 900000) {
									TeldatecLog.d("bitmap", "try to reduce to 50% " + bm.getWidth());
									bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * 0.5), (int) (bm.getHeight() * 0.5), false);
									TeldatecLog.d("bitmap", "has reduced to 50% " + bm.getWidth());
								}

								// Modification de l'orientation du bitmap
								bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);

								// JPEG at quality 80 is written straight to the target path.
								FileOutputStream out = new FileOutputStream(urlPath);

								bm.compress(Bitmap.CompressFormat.JPEG, 80, out);

								if (bm != null) {
									bm.recycle();
									bm = null;
								}

								out.flush();
								out.close();

								// The path is passed on only after the stream is closed; on any
								// failure the listener is not called and a toast is shown instead.
								if (listener != null) {
									listener.getPachFile(urlPath);
								}

							} catch (Exception err) {
								TeldatecLog.d("exception", err.getMessage());
								TeldatecLog.w(err);
								Toast.makeText(getContext(), "Can't save image.", Toast.LENGTH_LONG).show();
							}

							if (bm != null) {
								bm.recycle();
							}
							// Preview stays stopped after a capture; resumePreview starts it
							// again.
							camera.stopPreview();
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			});
			TeldatecLog.d("camera", "...");
		}
	}

	public void deactivateFlash() {
		if (params != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
		}
	}

	public void disableOrientationListener() {
		TeldatecLog.i("ORIENTATION LISTENER", "DISABLE");
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
	}

	/**
	 * Creates the listener once and reuses it; it is enabled only when the device can report
	 * orientation, otherwise angle keeps its last value, 0 at first.
	 */
	public void enableOrientationListener() {
		TeldatecLog.i("ORIENTATION LISTENER", "ENABLE");
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int orientation) {
					angle = orientation;
				}
			};
		}

		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}
	}

	/**
	 * Compares the shorter side of each size with width and the longer side with height; the first
	 * size reaching either bound is kept, then replaced by a later one that still covers both
	 * bounds while being smaller than the kept size's width or height field. Returns null when no
	 * size reaches either bound.
	 */
	protected Camera.Size getBestSize(int width, int height, List<Camera.Size> sizes) {
		Camera.Size result = null;

		for (Camera.Size size : sizes) {
			final int dim1 = Math.min(size.width, size.height);
			final int dim2 = Math.max(size.width, size.height);

			if (result == null) {
				if ((dim1 >= width) || (dim2 >= height)) {
					result = size;
				}
			} else {
				final boolean newBetterWidth = ((dim1 < result.width) && (dim1 > width) && (dim2 >= height));
				final boolean newBetterHeight = ((dim2 < result.height) && (dim2 > height) && (dim1 >= width));

				if (newBetterWidth) {
					result = size;
				} else if (newBetterHeight) {
					result = size;
				}
			}
		}

		return (result);
	}

	/**
	 * Opens the default camera and caches its parameters; on failure returns null and leaves
	 * params as it was.
	 */
	protected Camera getCameraInstance() {
		Camera c = null;

		try {
			c = Camera.open();
			params = c.getParameters();
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
			TeldatecLog.w(e);
		}
		// returns null if camera is unavailable
		return c;
	}

	/**
	 * Opens the camera, hooks this view's holder and hides the scene; the surface callbacks check
	 * isInit, so this must come first. With show set, the image view is hidden now and the scene
	 * shown once the posted runnable runs on the UI thread.
	 */
	public void init(final View parent, final View scene, ImageView imgPreview, RelativeLayout progressBar, final boolean show) {
		isInit = true;
		camera = getCameraInstance();
		this.parent = parent;
		this.scene = scene;
		this.imgPreview = imgPreview;
		this.progressBar = progressBar;

		holder = getHolder();
		holder.addCallback(this);
		// Push-buffer type is needed for camera preview on older Android versions; newer ones
		// ignore it.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		scene.setVisibility(View.GONE);

		if (show) {
			imgPreview.setVisibility(View.GONE);
		}

		post(new Runnable() {
			public void run() {
				int width = parent.getWidth();
				int height = parent.getHeight();
				if (show) {
					scene.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Stops orientation updates and, when a camera was opened, unhooks the surface callbacks and
	 * frees the camera.
	 */
	public void release() {
		disableOrientationListener();

		if (camera != null) {
			holder.removeCallback(this);
			camera.release();
		}
	}

	/**
	 * Clears isSnapshot so the next capture is saved, swaps the image view back for the scene and
	 * restarts the preview.
	 */
	public void resumePreview() {
		if (isInit && camera != null) {
			isSnapshot = false;
			imgPreview.setVisibility(View.GONE);
			scene.setVisibility(View.VISIBLE);
			camera.startPreview();
		}
	}

	public void setHeightPreviewPic(int height) {
		this.heightPicPreview = height;
	}

	@Override
	public void surfaceChanged(SurfaceHolder sHolder, int format, int width, int height) {

		if (!isInit) {
			return;
		}

		if (sHolder.getSurface() == null) {
			return;
		}

		// Preview must be stopped before a new display is set; a failure to stop, e.g. when it was
		// not running, is only logged.
		try {
			camera.stopPreview();
		} catch (Exception e) {
			TeldatecLog.w(e);
		}

		try {
			camera.setPreviewDisplay(sHolder);
			// Display is turned 90 degrees here and in surfaceCreated, the same offset added to
			// the picture angle in captureCamera.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			listenerShowCamera.showCamera();
		} catch (Exception e) {
			TeldatecLog.w(e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Orientation tracking starts with the surface, so angle is current by the time a picture
		// is taken.
		enableOrientationListener();

		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (Exception err) {
			TeldatecLog.w(err);
		}
		// Progress bar is hidden even when attaching the preview failed.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (!isInit) {
			return;
		}

		// Frees the camera when the surface goes away, once init has run.
		if (camera != null) {
			camera.release();
		}
	}
}
