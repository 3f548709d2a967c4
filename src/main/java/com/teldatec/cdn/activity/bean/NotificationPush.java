package com.teldatec.cdn.activity.bean;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.utils.Screen;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * NotificationPush.java Objet representant l'objet Notification Push.
 * 
 */
public class NotificationPush implements Serializable {

	/**
	 * Identifiant de sérialisation.
	 */
	private static final long	serialVersionUID	= 185449684954984L;
	/**
	 * -1 stays in place when the "type" extra is missing or is not a number.
	 */
	private int					type				= -1;
	/** Titre */
	private String				titre				= null;
	/** Message envoyé par la notification push. */
	private String				message				= null;
	/** Url envoyé par la notification push. */
	private String				url					= null;
	/** Identifiant de la campagne que l'on souhaite afficher. */
	private String				idCampagne			= null;
	/** Page que l'utilisateur va voir. */
	private int					page;
	/** Url de limage push */
	private String				urlImg				= null;
	/** Notification Push ID * */
	private String				nid					= null;

	public NotificationPush() {
		super();
	}

	/**
	 * @param intent
	 */
	public NotificationPush(Intent intent) {
		init(intent);
	}

	/**
	 * Fills the fields from the intent extras. If the intent has no extras, or no "collapse_key"
	 * extra, a NullPointerException is thrown before any field is set.
	 */
	private void init(Intent intent) {

		Bundle extra1 = intent.getExtras();
		// This logs only when "type" is present, even though the message says null.
		if (extra1.get("type") != null) {
			TeldatecLog.v("CDN", "type = => null" + intent.getExtras().getString("type"));
		}
		TeldatecLog.v("CDN", "type = => " + intent.getExtras().getInt("type"));

		// L'identifiant de la campagne est la partie après « : » s'il y en a une
		String idPush = intent.getExtras().getString("collapse_key");
		// Example: "abc:42" gives "42", and "abc" gives "abc". With "a:b:c" only "b" is kept.
		idCampagne = (idPush.split(":").length > 1) ? idPush.split(":")[1] : idPush;
		message = intent.getExtras().getString("message");
		titre = intent.getExtras().getString("titre");
		url = intent.getExtras().getString("url");
		urlImg = intent.getExtras().getString("urlImg");
		nid = intent.getExtras().getString("nid");
		try {
			// Both numbers are parsed in one try block. A bad "type" leaves type at -1 and also
			// skips page, which stays 0. The exception is swallowed.
			type = Integer.parseInt(intent.getExtras().getString("type"));
			page = Integer.parseInt(intent.getExtras().getString("page"));
		} catch (Exception e) {
		}
	}

	/**
	 * Cette méthode permet d'envoyer une notification push riche à l'utisateur.
	 * 
	 * @param context
	 */
	public void affRichNotif(final Context context) {
		int icon = R.drawable.app_icon;

		// The title and message come from this object; a touch opens the app with this push attached.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtra("notificationPush", this);
		Notification notification = new NotificationCompat.Builder(context, "push").setContentTitle(titre).setContentText(message)
				.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)).build();
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
		notification.icon = icon;
		notification.when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("push", context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
		}
		// The id is the current time truncated to int, so each call posts a separate notification
		// instead of replacing the last one.
		notificationManager.notify((int) System.currentTimeMillis(), notification);
		TeldatecLog.i("C2DM", "Notification ajoutée");
	}

	/**
	 * Cette méthode permet de detruire le dossier d'images par de la notfication riche.
	 * @param act
	 */
	public void deleteDirImageRich(final Context act) {
		// When idCampagne is null, the path ends in "null/".
		String filePath = getPathImg(act);
		File dir = new File(filePath);
			// Deletion only goes ahead when the canonical path lies under the app files directory,
			// so an idCampagne such as "../x" cannot reach outside it.
			if (isInFilesDir(act, dir) && dir.isDirectory()) {
				// listFiles can still return null if the directory cannot be read, even after the
				// isDirectory check.
				File[] files = dir.listFiles();
				for (File f : files) {
					// Only direct children are deleted. A subdirectory that is not empty survives,
					// and then dir.delete() fails.
					f.delete();
				}
				TeldatecLog.i("Teldatec", "[NotificationPush] >>> Suppression du dossier des images de la rich push campId=[" + idCampagne + "] - dir=[" + dir.getAbsolutePath() + "]");
				dir.delete();
			}
	}

	private boolean isInFilesDir(final Context context, final File dir) {
		try {
			// The separator is appended so that a sibling directory whose name starts with the
			// files directory name does not match.
			String base = context.getFilesDir().getCanonicalPath() + File.separator;
			return dir.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// Any path that cannot be resolved is treated as outside, so nothing is deleted.
			return false;
		}
	}

	/**
	 * Affiche le contenu de la notification dans les logs.
	 */
	public void dump() {
		TeldatecLog.v("CDN", "[GCM]\t\tnid :\t\t\t[" + nid + "]");
		TeldatecLog.v("CDN", "[GCM]\t\tidCampagne :\t[" + idCampagne + "]");
		TeldatecLog.v("CDN", "[GCM]\t\tmessage :\t\t[" + message + "]");
		TeldatecLog.v("CDN", "[GCM]\t\ttitre :\t\t\t[" + titre + "]");
		TeldatecLog.v("CDN", "[GCM]\t\turl :\t\t\t[" + url + "]");
		TeldatecLog.v("CDN", "[GCM]\t\turlImg :\t\t[" + urlImg + "]");
		TeldatecLog.v("CDN", "[GCM]\t\ttype :\t\t\t[" + type + "]");
		TeldatecLog.v("CDN", "[GCM]\t\tpage :\t\t\t[" + page + "]");
	}

	public Bitmap getBigBitMap(Context context) {
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(getPathImg(context) + getBigFilename(context));
	}

	/**
	 * Cette méthode permet d'obtenir le fichier de la grande image.
	 * 
	 * @param context
	 * @return
	 */
	public String getBigFilename(Context context) {
		String name = "";
		// The choice of file depends on the screen shape reported by Screen.isQuatreTiers.
		name += (Screen.isQuatreTiers(context)) ? "big_43.png" : "big_53.png";
		return name;
	}

	public String getIdCampagne() {
		return idCampagne;
	}

	public String getMessage() {
		return message;
	}

	public int getPage() {
		return page;
	}

	/**
	 * Cette méthode permet d'obtenir le path des images de la notification.
	 * 
	 * @param context
	 * @return
	 */
	public String getPathImg(final Context context) {
		// The path ends with a separator so that file names can be appended directly.
		return context.getFilesDir().getPath() + File.separator + idCampagne + File.separator;
	}

	public Bitmap getSmallBitMap(Context context) {
		return BitmapFactory.decodeFile(getPathImg(context) + "small.png");
	}

	public String getTitre() {
		return titre;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Cette méthode permet d'obtenir l'url de la grande image.
	 * 
	 * @param context
	 * @return
	 */
	public String getUrlBigImg(Context context) {
		// The file name is appended with no separator, so urlImg must end with "/". When urlImg is
		// null, the result starts with "null".
		return this.urlImg + getBigFilename(context);
	}

	public String getUrlImg() {
		return urlImg;
	}

	/**
	 * Cette méthode permet d'obtenir l'url de la petite image.
	 * 
	 * @return
	 */
	public String getUrlSmallImg() {
		return this.urlImg + "small.png";
	}

	public boolean isRich() {
		// A value made only of whitespace counts as not rich.
		return urlImg != null && urlImg.trim().length() > 0;
	}

	public void setIdCampagne(String idCampagne) {
		this.idCampagne = idCampagne;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlImg(String urlImg) {
		this.urlImg = urlImg;
	}

	@Override
	public String toString() {
		return "NotificationPush = {idCamp=[" + idCampagne + "] - type=[" + type + "] - titre=[" + titre + "] - message=[" + message + "] - url=[" + url + "]}";
	}

	public NotificationPush(int type, String titre, String message, String url, String urlImg, int page) {
		this.type = type;
		this.titre = titre;
		this.message = message;
		this.url = url;
		this.page = page;
		setUrlImg(urlImg);
	}

	/**
	 * titre, message and urlImg are left null, so isRich() returns false.
	 */
	public NotificationPush(int type, String url, int page) {
		this.type = type;
		this.url = url;
		this.page = page;
	}
}
