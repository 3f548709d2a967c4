/*
 * Static helpers for expense notes: filtering and sorting notes, copying, moving and deleting
 * attachment files, formatting amounts in French style, building thumbnail views and downsampled
 * bitmaps, and exporting expenses by mail as PDF or CSV attachments. Most methods read the static
 * MainActivity.currentContext or the plugin application, so both must be set before any call.
 * deleteImageDepense checks the shared expense list before it delegates to deleteImage, which
 * deletes the image and thumbnail and rewrites the encrypted justification list. Both mail exports
 * write into an "Export_notes_de_frais" folder under the app's external files directory, then open
 * a mail chooser with the files as attachments.
 */
package com.teldatec.cdn.activity.frais;

import java.io.Serializable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.InfoUser;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.statiq.Utile;
import com.teldatec.cdn.activity.utils.CDNUtile;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.utils.AndroidNougatUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FonctionsNote {
	
	public FonctionsNote(){
		
	} 
	
	/**
	 * Returns a new list holding only the non-null notes in state EN_COURS, ordered by Note's own
	 * compareTo. A null list gives null, and an empty list or one with no matching note gives an
	 * empty list.
	 */
	public static List<Note> SortByName( List<Note> list)
    {
        if(list == null)
            return null;

        List listSort = new ArrayList();
        for(Note ent:list)
        {
            if(ent != null && ent.getEtat()==Note.ETAT.EN_COURS)
                listSort.add(ent);
        }

        // The raw list is sorted through Comparable, so Note must implement it or this throws
        // ClassCastException at runtime.
        Collections.sort(listSort);

        return listSort;
    }
	
	/**
	 * Streams src into dst in 1 KB chunks, truncating any existing dst because append is false. It
	 * returns true only when the copy and both closes succeed. A missing src raises
	 * FileNotFoundException, which is an IOException, so it yields false, and on failure dst may
	 * be left partly written.
	 */
	public static boolean copyFile(File src, File dst) {
		boolean flag=false;
		
		BufferedInputStream bufin = null;
		BufferedOutputStream bufout = null;
		try {
			bufin = new BufferedInputStream(new FileInputStream(src));
			bufout = new BufferedOutputStream(new FileOutputStream(dst,false));
			byte[] buf = new byte[1024];
			
			int len;
			while ((len = bufin.read(buf)) != -1) {
				bufout.write(buf, 0, len);
			}
			
			flag = true;
		} catch (IOException e) {	
			flag = false;
		} finally {
			// Closing the buffered output flushes its last bytes, so a failure here means the copy
			// may be incomplete and the result is turned to false.
			try {
				if (bufin != null) {
					bufin.close();
				}
				if (bufout != null) {
					bufout.close();
				}
			} catch (IOException e) {	
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * A null or empty title does nothing. Otherwise the full image and its thumbnail, both
	 * resolved from the title by ConfigFrais, are deleted when present. Then the encrypted
	 * "FILE_JUSTIFICATIFS" list is rewritten without the notes whose title equals this one. If
	 * that file cannot be imported, the method stops after deleting the files, and an empty list
	 * is never rewritten.
	 */
	public static void deleteImage(String titre){
		
		if(titre == null || titre.length()==0){
			return;
		}
		File f = ConfigFrais.getCheminPiecesJointsImg(BasePlugin.getPluginContext().getApplication(), titre);
		File fm = ConfigFrais.getCheminPiecesJointsMiniature(BasePlugin.getPluginContext().getApplication(), titre);

		if(f.exists()){
			f.delete();
		}
	
		if(fm.exists()){
			fm.delete();
		}
		
		/* suppression dans la liste des justificatifs */
		ImportExportData importExport = new ImportExportData(MainActivity.currentContext.getContext());
		
		Object object = importExport.importEncryptedDataSerialisable("FILE_JUSTIFICATIFS");
		if (object==null) return;
		List<Note> lstTmp = (List<Note>) object;
		
		if(lstTmp.size()>0){
			List<Note> lstCurrent = new ArrayList<Note>();
			for(Note dep: lstTmp){
				// The match here is case-sensitive, while deleteImageDepense counts references
				// ignoring case.
				if(!titre.equals(dep.getTitre()))
				{
					lstCurrent.add(dep);
				}
			}
			importExport.exportEncryptedDataSerialisable((Serializable) lstCurrent, "FILE_JUSTIFICATIFS");
		}
		
		
	}
	
	/**
	 * Deletes the image only when at most one expense still links to it. For example, two expenses
	 * pointing to "img1" give nb = 2 and the file is kept, while a single one gives nb = 1 and
	 * deleteImage runs. Null or empty titles are ignored.
	 */
	public static void deleteImageDepense(String titre){
		
		if(titre == null || titre.length()==0){
			return;
		}
		int nb = 0;
		ManagerDepense managerDep = ManagerDepense.getInstance();
		// The list is refreshed first so the count reflects the stored expenses rather than a
		// stale in-memory copy.
		managerDep.actualiseListDepense();
		List<Depense> lst = managerDep.getListDepense();
		
		for(Depense dep: lst){
			if(dep.getLienImage()!=null && titre.equalsIgnoreCase(dep.getLienImage())){
				nb++;
			}
		}
		
		if(nb>1){
			return;
		}
			
		deleteImage(titre);
	}

	/**
	 * Converts density-independent pixels with the screen density and truncates toward zero. For
	 * example, 3 dp at density 1.5 gives 4.5, returned as 4.
	 */
	public static  int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = MainActivity.currentContext.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,displayMetrics);
	}

	/**
	 * Delegates to the four-argument version with 0 as the last argument.
	 */
	public static  View getAffMiniature(String cheminimage, int largeur, int hauteur){
		return getAffMiniature(cheminimage,largeur,hauteur,0);
	}
	/**
	 * Inflates the bordered thumbnail layout, sizes only the frame image to largeur by hauteur
	 * pixels and shows the given bitmap inside it. A null bitmap leaves the inner image empty.
	 */
	public static View getAffMiniatureEtranger(Bitmap btImg, int largeur, int hauteur){
		Context c = MainActivity.currentContext.getContext();
		View root = LayoutInflater.from(c).inflate(R.layout.image_border_item, null);
		
		ImageView imgV = (ImageView) root.findViewById(R.id.imgView);
		ImageView imgVBorder = (ImageView) root.findViewById(R.id.imgViewCadreJust);
		RelativeLayout rlv = (RelativeLayout) root.findViewById(R.id.layoutParent);
		
		imgVBorder.getLayoutParams().height = hauteur;
		imgVBorder.getLayoutParams().width = largeur;

		imgV.setImageBitmap(btImg);

		return root;
	}

	/**
	 * Takes an absolute path rather than a name resolved by ConfigFrais, decrypts the file and
	 * decodes it. It returns null when the path is null or empty, the file is missing, or decoding
	 * fails, because the exception is logged and swallowed.
	 */
	public static Bitmap getAffMiniatureEtrangerByBitmap(String cheminimage){
		Bitmap btImg = null;
		if(cheminimage!=null && cheminimage.length()>0){
			File fimg = new File(cheminimage);
			if(fimg.exists()){
				ImportExportData importData = new ImportExportData(MainActivity.currentContext.getContext());
				byte[] imgByte = (byte[]) importData.decryptData(fimg);
				try {
					btImg = BitmapFactory.decodeByteArray(imgByte, 0,imgByte.length);
				} catch (Exception e) {
					TeldatecLog.e("CDN", "Error Reading The File." + e.getMessage());
					TeldatecLog.w(e);
				}
			}
		}
			
		return btImg;
	}
	
	/**
	 * Builds the same layout as getAffMiniatureEtranger, but resolves the name to the thumbnail
	 * path through ConfigFrais and decrypts it there. When the name is empty, the file is missing
	 * or decoding throws, the framed view is still returned, just without an image.
	 */
	public static  View getAffMiniature(String cheminimage, int largeur, int hauteur,int visibleBounton ){
		Context c = MainActivity.currentContext.getContext();
		View root = LayoutInflater.from(c).inflate(R.layout.image_border_item, null);
				
		ImageView imgV = (ImageView) root.findViewById(R.id.imgView);
		ImageView imgVBorder = (ImageView) root.findViewById(R.id.imgViewCadreJust);
		RelativeLayout rlv = (RelativeLayout) root.findViewById(R.id.layoutParent);
		
		imgVBorder.getLayoutParams().height = hauteur;
		imgVBorder.getLayoutParams().width = largeur;
		
		if(cheminimage!=null && cheminimage.length()>0){
			
			File fimg = ConfigFrais.getCheminPiecesJointsMiniature(BasePlugin.getPluginContext().getApplication(), cheminimage);
			if(fimg.exists()){
				ImportExportData importData = new ImportExportData(c);
				byte[] imgByte = (byte[]) importData.decryptData(fimg);
				
				Bitmap btImg = null;
				try {
					btImg = BitmapFactory.decodeByteArray(imgByte, 0,imgByte.length);
					imgV.setImageBitmap(btImg);
				} catch (Exception e) {
					TeldatecLog.e("CDN", "Error Reading The File." + e.getMessage());
					TeldatecLog.w(e);
				}
			}
		}
	
		return root;
	}
	
	
	/**
	 * Parses the amount after turning a comma into a dot, then formats it with two decimals, a
	 * comma as decimal separator and a space for grouping, using DecimalFormat's default HALF_EVEN
	 * rounding. For example, "1234,5" becomes "1 234,50". Input that does not parse is returned
	 * unchanged, and "1 234,5" is one such case because of its space. Null or empty input gives
	 * "".
	 */
	public static String getAfficheDecimal(String montant){
		String montantChange;

		if(montant== null || montant.length()==0){
			return "";
		}

		try
		{
			DecimalFormat df = new DecimalFormat("###,##0.00");


			// The symbols start from the device locale, and only the decimal and grouping
			// separators are overridden, so the minus sign still follows the locale.
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			otherSymbols.setDecimalSeparator(',');
			otherSymbols.setGroupingSeparator(' ');
		 
			df.setDecimalFormatSymbols(otherSymbols);
			montantChange = df.format(Double.valueOf(montant.replace(",", ".")));
		}catch(Exception e){
			montantChange=montant;
		}


		return montantChange;
	} 
	
	/**
	 * Same format as the String version, for example 1234567.891 gives "1 234 567,89". Any
	 * exception falls back to "0,00".
	 */
	public static String getAfficheDecimal(double montant){
		try
		{
			DecimalFormat df = new DecimalFormat("###,##0.00");

			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			otherSymbols.setDecimalSeparator(',');
			otherSymbols.setGroupingSeparator(' ');

			df.setDecimalFormatSymbols(otherSymbols);
			return df.format(montant);
		}catch(Exception e){
			return "0,00";
		}
	}
	
	/**
	 * Formats with the device locale's symbols, since none are overridden, so the separators
	 * depend on the locale. A space and a euro sign are then appended, for example "1,234.50 €" in
	 * an English locale. If formatting throws, it falls back to Double.toString, as in "1234.5 €".
	 */
	public static String getAfficheDevise(double dvisse){
		String devisseChange ;
		try
		{
			DecimalFormat df = new DecimalFormat("##,##0.00"); // nombre de chiffres apres la virgule
			devisseChange = df.format(dvisse);

			
			 if(devisseChange!=null && devisseChange.indexOf(".")!=-1){
				 devisseChange.replaceAll(".", ",");
			 }
			 
			 devisseChange+=" \u20ac";
		}catch(Exception e){
			devisseChange = dvisse+" \u20ac";
		}
		
		return devisseChange;
	} 
	
	/**
	 * tailleMax is a pixel count (width times height), not a side length, and must be positive or
	 * the scale loop never ends. Worked case: a 4000x3000 image with tailleMax 1,000,000 gives
	 * 12,000,000 pixels. Scale 3 leaves 1,333,333, too many, and scale 4 leaves 750,000, so scale
	 * is 4 and the decode gives 1000x750. The final resize gives y = sqrt(1,000,000 / (1000/750))
	 * ≈ 866 and x ≈ 1154. Any IOException returns null.
	 */
	public static Bitmap getBitmap(String chemin, int tailleMax){
		try {
			InputStream in = new FileInputStream(chemin);

			/* lecture des dimensions seulement */
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With this flag decodeStream allocates no pixels and returns null; it only fills
			// outWidth and outHeight.
			o.inJustDecodeBounds = true;
			Bitmap btBounds = BitmapFactory.decodeStream(in, null, o);
			if(btBounds != null){
				btBounds.recycle();
			}
			// The first pass consumed the stream, and a FileInputStream cannot be rewound, so it
			// is closed here and a new one is opened for the real decode.
			in.close();

			/* plus petit facteur d'echelle donnant au plus tailleMax pixels */
			int scale = 1;
			// Finds the smallest integer scale with outWidth*outHeight/scale² at most tailleMax;
			// images already small enough keep scale 1 and are decoded at full size.
			while ((o.outWidth * o.outHeight) * (1.0 / Math.pow(scale, 2)) > tailleMax) {
				scale++;
			}
			TeldatecLog.d("CDN", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

			Bitmap btImg;
			in = new FileInputStream(chemin);
			if (scale > 1) {
				BitmapFactory.Options oScale = new BitmapFactory.Options();
				// The decoder rounds inSampleSize down to a power of two, so for example scale 3
				// samples by 2 and btTmp can be larger than the loop predicted.
				oScale.inSampleSize = scale;
				Bitmap btTmp = BitmapFactory.decodeStream(in, null, oScale);

				int hauteur = btTmp.getHeight();
				int largeur = btTmp.getWidth();
				TeldatecLog.d("CDN", "1th scale operation dimenions - width: " + largeur + ", height: " + hauteur);

				/* redimensionnement final en gardant les proportions */
				double y = Math.sqrt(((double) tailleMax) / (((double) largeur) / hauteur));
				// x and y keep btTmp's aspect ratio with x*y ≈ tailleMax, so this second step can
				// also enlarge the sampled bitmap up to the pixel budget.
				double x = (y / hauteur) * largeur;

				btImg = Bitmap.createScaledBitmap(btTmp, (int) x, (int) y, true);
				if(btTmp != null){
					btTmp.recycle();
				}
			} else {
				btImg = BitmapFactory.decodeStream(in);
			}
			in.close();

			if(btImg != null){
				TeldatecLog.d("CDN", "bitmap size - width: " + btImg.getWidth() + ", height: " + btImg.getHeight());
			}
			return btImg;
		} catch (IOException e) {
			TeldatecLog.e("CDN", e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Turns a displayed amount back into a parseable one, for example "1 234,50" into "1234.50".
	 * The input must be non-null.
	 */
	public static String getEditableDecimal(String montant){
		String montantChange =montant.replace(",", ".");
		montantChange = montantChange.replace(" ", "");
		
		return montantChange;
	}
	 
	
	/**
	 * Converts a dot-decimal string to the comma form and removes spaces. "12" becomes "12,00",
	 * ".5" becomes ",5" and then "0,5", and "1 234.5" becomes "1234,5", with no padding to two
	 * decimals. Null or empty input gives "".
	 */
	public static String getDecimalToString(String montant){
		String montantChange="";
		if(montant== null || montant.length()==0){
			return montantChange;
		}
	
		try {
			montantChange = montant.replace(".", ",");
			montantChange = montantChange.replace(" ", "");
			if(montantChange.indexOf(",")== -1){
				montantChange+=",00";
			}
			else if(montantChange.indexOf(",")==0){
				montantChange="0"+montantChange;
			}
			
		} catch (Exception e) {
			TeldatecLog.w(e);
			montantChange = montant;
		}
	
		return montantChange;
	}
	
	/**
	 * Parses both display forms, so "1 234,50" gives 1234.5. Null, empty and unparseable input all
	 * give 0, so a result of 0 does not tell an invalid amount from a real zero.
	 */
	public static double getDoubleValue(String montant){
		
		double montantD=0;
		if(montant == null || montant.length()==0){
			return 0;
		}
		try {
			montantD = Double.valueOf(montant.replace(",", ".").replace(" ", ""));
		} catch (Exception e) { montantD=0;}
	
		return montantD;
	}
	
	/**
	 * The bitmap size comes from the view's layout params, so they must hold explicit positive
	 * pixel sizes. MATCH_PARENT or WRAP_CONTENT are negative and make createBitmap throw. The view
	 * is laid out at the origin with that size before it is drawn.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return b;
	}


	 /**
	  * Because of short-circuit evaluation, the source is deleted only after a successful copy. A
	  * failed delete returns false even though the copy exists.
	  */
	 public static boolean moveFile(File src, File dst) {
		  return (FonctionsNote.copyFile(src,dst) && src.delete());
	}
	 
	 /**
	  * True only for read-write media; MEDIA_MOUNTED_READ_ONLY and every other state give false.
	  */
	 public static boolean isSDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	 
	/**
	 * Writes content in the given charset to a file at the root of external storage, replacing
	 * what was there. Every IOException is swallowed, including an unknown encoding, because
	 * UnsupportedEncodingException is an IOException.
	 */
	private static void outputToFile(String filename, String content,String encoding) {
		File file = new File(Environment.getExternalStorageDirectory() + "/" + filename);
		try {
			file.createNewFile();
			try {
				FileOutputStream fos = new FileOutputStream(file);

				fos.write(content.getBytes(encoding));
				fos.close();
			}
			catch(FileNotFoundException e) {
			}
		}
		catch(IOException e) {
		}
	}

	/**
	 * Case-insensitive title lookup that skips null notes and null titles, so "Mars" matches
	 * "MARS". A null or empty list or title gives false.
	 */
	public static boolean isTitreExisteByList(List<Note> listDep, String titre){
		if(listDep == null || listDep.size()==0)
		{
			return false;
		}
		
		if(titre==null || titre.length()==0 )
		{
			return false;
		}
		
	
		
		for(Note c: listDep){
			if(c==null || c.getTitre()==null){
				continue;
			}
			else if(titre.equalsIgnoreCase(c.getTitre())){
				return true;
			}
		}
		
		return false;
	}

    /**
     * Same lookup as isTitreExisteByList, over categories instead of notes.
     */
    public static boolean isTitreExisteByListcategorie(List<Categorie> listcategorie, String titre){
        if(listcategorie == null || listcategorie.size()==0)
        {
            return false;
        }

        if(titre==null || titre.length()==0 )
        {
            return false;
        }



        for(Categorie c: listcategorie){
            if(c==null || c.getTitre()==null){
                continue;
            }
            else if(titre.equalsIgnoreCase(c.getTitre())){
                return true;
            }
        }

        return false;
    }
	
	 /**
	  * Groups expenses by title, writes one PDF per title, and then builds a French mail with one
	  * total per note and the user's details. If the export folder cannot be created, no PDF is
	  * made and uris stays empty, but the mail is still built and offered.
	  */
	 public static void sendMailPdf(List<Depense> depPdf, Context activity){

		    ArrayList<Uri> uris = new ArrayList<Uri>();
			ArrayList<String> titreDistinct = new ArrayList<String>();
			ArrayList<Double> totalDistinct = new ArrayList<Double>();

			File dbFile = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/Export_notes_de_frais");
			Boolean create =false;
				if (!dbFile.exists()) {
					create = dbFile.mkdir();
				}
				else
					create=true;

				if(create)
				{
					
					PdfGenerator pdf = new PdfGenerator();
					// Collects distinct titles in first-seen order using equals, so titles
					// differing only in case form separate notes.
					for(int i =0;i<depPdf.size();i++)
					{
						if(!titreDistinct.contains(depPdf.get(i).getTitre()))
						{
							titreDistinct.add(depPdf.get(i).getTitre());
						}
					}

					// For each title, the matching expenses and their reimbursed sum are gathered.
					// For example, expenses A 10, B 5 and A 2.5 give titles [A, B], totals [12.5,
					// 5], and files export_A.pdf and export_B.pdf. titreDistinct, uris and
					// totalDistinct must stay index-aligned, because the message loop reads totals
					// by index.
					for(int i =0;i<titreDistinct.size();i++)
					{
						List<Depense> listTmp = new ArrayList<Depense>();
						double sommeNote = 0;
						for (int j =0;j<depPdf.size();j++)
						{
							if(depPdf.get(j).getTitre().equals(titreDistinct.get(i)))
							{
								listTmp.add(depPdf.get(j));
								sommeNote+=depPdf.get(j).getRembourse();
							}
						}
						
						// The output path is built from the title, and the next line must rebuild
						// the same path to attach the file just written.
						pdf.generatePDF(listTmp,activity.getExternalFilesDir(null).getAbsolutePath() + "/Export_notes_de_frais"+File.separator+ "export_"+titreDistinct.get(i)+ ".pdf",activity);

						uris.add(AndroidNougatUtil.getUriFromFile(activity, new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/Export_notes_de_frais"+File.separator+ "export_"+titreDistinct.get(i)+ ".pdf")));
						totalDistinct.add(sommeNote);
					}
				}
				
		
		
			ImportExportData importData = new ImportExportData(MainActivity.currentContext.getContext());
		String messageF = "Bonjour,\nVous trouverez ci-joint le détail de ma (mes) note(s) de frais.\n";

			// The user info is read unencrypted. When it is absent, an empty InfoUser is kept, so
			// its getters decide whether the details, signature and subject parts are added.
			Object object = importData.importDataSerialisable("FILE_INFOS_USER");
			InfoUser infoUSer = new InfoUser();
			if (object!=null) {
				infoUSer = (InfoUser)object;
				String msgUser = infoUSer.getRecapUser();
				if(msgUser.length()!=0){
					messageF="Bonjour,\nVous trouverez ci-joint le détail de ma (mes) note(s) de frais.\n";
					messageF+="\nPour rappel, voici mes informations personnelles :\n";
					messageF+=msgUser;
				}
			}


			// Adds one paragraph per note, with a blank line between paragraphs, and formats the
			// total with two decimals through CDNUtile.formatMontant.
			for(int i=0;i<titreDistinct.size();i++)
			{
				
				if(i!=0)
					messageF += "\n";
				
				messageF +="\nPour la note "+titreDistinct.get(i)+", le total à rembourser s’élève à "+CDNUtile.formatMontant(totalDistinct.get(i),2) +". Vous trouverez en pièce jointe dans le fichier PDF le détail des dépenses et les justificatifs associés.";
			}
			
			messageF+="\n\nCordialement,\n";
				if( infoUSer.getPrenom() != null)
					messageF+= infoUSer.getPrenom();
				
				if( infoUSer.getNom() != null )
					messageF+=" "+ infoUSer.getNom(); 


				// ACTION_SEND_MULTIPLE is used only for several PDFs, because it expects
				// EXTRA_STREAM as a list, while ACTION_SEND expects a single Uri.
				Intent sendIntent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

						/* Type de fichier à envoyer */
						sendIntent.setType("application/pdf");

						// When no recipient is stored, the recipient array holds one empty string
						// instead of being left out.
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ (infoUSer.getEmailDestinataire() !=null)?infoUSer.getEmailDestinataire():""});

				StringBuilder objetMail = new StringBuilder();
				// The subject becomes "Note(s) de frais de <prénom> <nom>" with whichever name
				// parts are set. With neither set, the " de" suffix is omitted.
				if(infoUSer!=null ) {
				StringBuilder sbUserMat = new StringBuilder();
				if(infoUSer.getPrenom()!=null ) {
					sbUserMat.append(" ");
					sbUserMat.append(infoUSer.getPrenom());
				}

				if(infoUSer.getNom()!=null) {
					sbUserMat.append(" ");
					sbUserMat.append(infoUSer.getNom());
				}

				if(sbUserMat.toString().length()!=0 ){
					objetMail.append(" de");
					objetMail.append(sbUserMat);
				}


			}


						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Note(s) de frais"+objetMail.toString());

						/* message à envoyer */
						sendIntent.putExtra(Intent.EXTRA_TEXT, messageF);
						// One PDF goes as the single stream, several as a list of streams.
						if (uris.size() > 1) {
							sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						} else {
							for (Uri uri : uris) {

								sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
							}
						}


				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent ic = Intent.createChooser(sendIntent,"Exporter par mail");
				// Each package that the package manager resolves for the chooser intent is granted
				// read and write access to every attachment URI.
				List<ResolveInfo> resInfoList = (activity.getPackageManager()).queryIntentActivities(ic,
						PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					for (Uri uri : uris) {
						activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
				}


				// Any failure to start the chooser is swallowed, so the user gets no feedback.
				try {
				
					MainActivity.currentContext.startActivity(ic);

				} catch (java.lang.Exception e) {
				}
		
	}

	/**
	 * Writes export.csv in ISO-8859-15, which covers the euro sign and French accents, with one
	 * row per expense. Expenses are grouped by title, and for each note the reimbursed total and
	 * attachment names are added to the mail. Each attachment is also decrypted into the shared
	 * image store. A text/plain ACTION_SEND_MULTIPLE chooser is then opened with the CSV and
	 * images. I/O errors abort the export and are only logged.
	 */
	public static void sendMailWithCSV(List<Depense> listDep, Context cActivity) {
		FileOutputStream fos;
		OutputStreamWriter osw;
		try {

			File dbFile = new File(cActivity.getExternalFilesDir(null).getAbsolutePath() + "/Export_notes_de_frais");
			Boolean create =false;
			if (!dbFile.exists()) {
				create = dbFile.mkdir();
			}
			else
				create=true;

			if(!create)
			{
				return;
			}

			ImportExportData importData = new ImportExportData(MainActivity.currentContext.getContext());

			File fileout = new File(cActivity.getExternalFilesDir(null).getAbsolutePath() + "/Export_notes_de_frais"+File.separator+ "export.csv");
			fileout.createNewFile();
			fos = new FileOutputStream(fileout);
			osw = new OutputStreamWriter(fos, "iso-8859-15");

			osw.write(MainActivity.currentContext.getResources().getString(R.string.entente_csv_envoi));

			// Used for the per-note totals in the mail: no grouping, comma decimal separator, so
			// 1234.5 gives "1234,50".
			DecimalFormat fmtDest = new DecimalFormat("#0.00");

			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator(',');
			fmtDest.setDecimalFormatSymbols(symbols);


			String messageF = "Bonjour,\nVous trouverez ci-joint le détail de ma (mes) note(s) de frais.\n";

			// distinctTitle groups expenses by title, and because it is a HashMap the note
			// paragraphs come in no fixed order. distinctLigne holds the last attachment number
			// used per title.
			Map<String, List<Depense>> distinctTitle = new HashMap<String, List<Depense>>();
			Map<String, Integer> distinctLigne = new HashMap<String, Integer>();

			Object object = importData.importDataSerialisable("FILE_INFOS_USER");
			InfoUser infoUSer = new InfoUser();
			if (object!=null) {
				infoUSer = (InfoUser) object;
				String msgUser = infoUSer.getRecapUser();
				if(msgUser.length()!=0){
					messageF="Bonjour,\nVous trouverez ci-joint le détail de ma (mes) note(s) de frais.\n";
					messageF+="\nPour rappel, voici mes informations personnelles :\n";
					messageF+=msgUser;
				}
			}

			for (Depense d : listDep) {
				int compteurDistinct = 1;

				// Each row starts with CRLF, so the header is written without a line break and the
				// file ends without one. Empty columns are written as bare separators to keep
				// every row at the same column count.
				String tampon = "\r\n";
				tampon += Utile.encapsulateCSVField(infoUSer.getNom());
				tampon += Utile.encapsulateCSVField(infoUSer.getPrenom());
				tampon += Utile.encapsulateCSVField(infoUSer.getMatricule());

				tampon += Utile.encapsulateCSVField("'"+d.getTitre()+"'");// titre entre apostrophes pour être lu comme texte

				
				// Only links longer than five characters count as an attachment; when the link is
				// long but the file is missing, an empty column is written.
				if (d.getLienImage() != null && d.getLienImage().length() > 5) 
				{
					File fExpo = ConfigFrais.getCheminPiecesJointsImg(BasePlugin.getPluginContext().getApplication(), d.getLienImage());

						if(fExpo.exists()){
							// Only expenses whose attachment file exists get a number, so three
							// such expenses titled T are named T_1, T_2 and T_3. setData stores
							// that name on the caller's Depense, and it is reused below for the
							// .jpg name and the mail text.
							if (distinctLigne.get(d.getTitre()) == null) {
								compteurDistinct=1;
							} else {
								compteurDistinct = distinctLigne.get(d.getTitre()) + 1;
							}

							tampon += Utile.encapsulateCSVField(d.getTitre() + "_" +compteurDistinct);
							d.setData(d.getTitre() + "_" +compteurDistinct);
							distinctLigne.put(d.getTitre(), compteurDistinct);


					}
					else
					{
						tampon += ";";
					}
					
				}
				else
				{
					tampon += ";";	
				}
				
				if (d.getDateDepense() != null) {
					tampon += Utile.encapsulateCSVField(DateFormat.format("dd/MM/yyyy", d.getDateDepense()).toString());					
				} else {
					tampon += ";";
				}
				
				if (d.getCategorie() != null) {
					tampon += Utile.encapsulateCSVField(d.getCategorie().getTitre());
				} else {
					tampon += ";";
				}
				
				// Transport adds three columns: departure, arrival, and "oui" or "non" for the
				// return trip followed by a separator written here. Other categories fill the same
				// three columns with ";;;".
				if (d.getCategorie() != null && d.getCategorie().getOptions() != null && d.getCategorie().getOptions() == Categorie.OPTIONS.TRANSPORT) {
					tampon += Utile.encapsulateCSVField(d.getCategorie().getTransportDepart());
					tampon += Utile.encapsulateCSVField(d.getCategorie().getTransportArrivee());
					tampon += (d.getCategorie() != null ? (d.getCategorie().isAllerRetour() ? "oui" : "non") : "");
					tampon += ";";
				} else {
					tampon += ";;;";
				}
				
				// Mileage and mileage allowance take two columns, which stay empty for non-mileage
				// categories.
				if (d.getCategorie() != null && d.getCategorie().getOptions() != null && d.getCategorie().getOptions() == Categorie.OPTIONS.KILOMETRAGE) {
					tampon += Utile.encapsulateCSVField(d.getCategorie().getKilometrage(), getAfficheDecimal(""+d.getCategorie().getKilometrage()));
					tampon += Utile.encapsulateCSVField(d.getCategorie().getKilometrageIndemnites(), getAfficheDecimal(""+d.getCategorie().getKilometrageIndemnites()));
				} else {
					tampon += ";;";
				}
				
				
				tampon += Utile.encapsulateCSVField(d.getTotal(), getAfficheDecimal(""+d.getTotal()));
				// A fixed "euro" currency column sits between the total and the reimbursed amount.
				tampon += "euro;";
				tampon += Utile.encapsulateCSVField(d.getRembourse(), getAfficheDecimal(""+d.getRembourse()));
				tampon += Utile.encapsulateCSVField(d.getCharge(), getAfficheDecimal(""+d.getCharge()));

				// Exactly four rate and amount pairs (eight columns) are written. A TVA list with
				// two entries fills two pairs and leaves ";;;;", entries beyond the fourth are
				// dropped, and a null list writes eight empty columns.
				if(d.getTvaList()!=null){
					
					if(d.getTvaList().size()>0)
					{
						tampon += Utile.encapsulateCSVField(getAfficheDecimal(""+d.getTvaList().get(0).taux));
						tampon += Utile.encapsulateCSVField(getAfficheDecimal(""+d.getTvaList().get(0).montantTva));
					}
					else
					{
						tampon += ";;";
					}
					
					if(d.getTvaList().size()>1)
					{
						tampon += Utile.encapsulateCSVField(getAfficheDecimal(""+d.getTvaList().get(1).taux));
						tampon += Utile.encapsulateCSVField(getAfficheDecimal(""+d.getTvaList().get(1).montantTva));
					}else{
						tampon += ";;";
					}
					
					if(d.getTvaList().size()>2)
					{
						tampon += Utile.encapsulateCSVField(getAfficheDecimal(""+d.getTvaList().get(2).taux));
						tampon += Utile.encapsulateCSVField(getAfficheDecimal(""+d.getTvaList().get(2).montantTva));
					}else{
						tampon += ";;";
					}
					
					if(d.getTvaList().size()>3)
					{
						tampon += Utile.encapsulateCSVField(getAfficheDecimal(""+d.getTvaList().get(3).taux));
						tampon += Utile.encapsulateCSVField(getAfficheDecimal(""+d.getTvaList().get(3).montantTva));
					}else{
						tampon += ";;";
					}
				}
				else{
					tampon += ";;;;;;;;";
				}
				
				tampon += Utile.encapsulateCSVField(d.getClient());
				tampon += Utile.encapsulateCSVField(d.getProjet());
	
				// The rebilling column is "oui" or "non" only when a client or project is set;
				// otherwise it stays empty.
				String refactStr = "";
				if (d.isRefacturationClient() && (d.getClient() != null || d.getProjet() != null)) {
					refactStr = "oui";
				} else if (!d.isRefacturationClient() && (d.getClient() != null || d.getProjet() != null)) {
					refactStr = "non";
				}
				tampon += refactStr;
				
				tampon += ";";
				
				tampon += Utile.encapsulateCSVField(d.getCommentaire());
				
				// The full CSV row is copied to the app log.
				MainActivity.addToLogs("[Note de Frais csv] (depuis FraisNote.java) <"+tampon+">");
				osw.write(tampon);
				
				List<Depense> tmp = null;

				if (distinctTitle.get(d.getTitre()) == null) {
					tmp = new ArrayList<Depense>();
				} else {
					tmp = distinctTitle.get(d.getTitre());
				}

				tmp.add(d);
				distinctTitle.put(d.getTitre(), tmp);
			}
				
			ManagerDepense manager = ManagerDepense.getInstance();
			
			// Holds the .jpg copies of the attachments; mkdirs also creates missing parent
			// folders.
			File dirImg = new File(cActivity.getExternalFilesDir(null).getAbsolutePath() + "/CDN_FILES/");
			if(!dirImg.exists()){
				dirImg.mkdirs();
			}

			ArrayList<Uri> uris = new ArrayList<Uri>();
			// The CSV is always the first attachment, followed by one image URI per attachment.
			uris.add(AndroidNougatUtil.getUriFromFile(cActivity,fileout));

			Iterator<Map.Entry<String, List<Depense>>> it = distinctTitle.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<Depense>> pairs = it.next();

				// Each note's total is computed by ManagerDepense from that note's expenses.
				double sommeT = manager.getListDepenseSommeRembourser(pairs.getValue());

				messageF += "\n\nPour la note " + pairs.getKey()
						+ ", le total à rembourser s’élève à "
						+ fmtDest.format(sommeT) + " Euro .";
				messageF += "\nVous trouverez en pièce jointe le détail des dépenses dans le fichier CSV. ";

				String messageDistinct="";
								
				for (Depense dDistinct : pairs.getValue()) {
					// Only expenses that got a numbered name during this export are listed. The
					// heading line is added once per note, before its first attachment.
					if (dDistinct.getLienImage()!=null && dDistinct.getLienImage().length() != 0 && dDistinct.getData()!=null) {
						
						if(messageDistinct.length()==0){
							messageDistinct+="\nVous trouverez également les justificatifs de dépenses relatives à cette note de frais :";
						}
						
						messageDistinct+="\n"+dDistinct.getData()+".jpg";
						
						// Any earlier copy with the same name is removed before the stored
						// attachment file is copied to it.
						File f = new File(cActivity.getExternalFilesDir(null).getAbsolutePath() + "/CDN_FILES/" + dDistinct.getData()+".jpg");
						if(f.exists()){
							f.delete();
						}

							copyFile(ConfigFrais.getCheminPiecesJointsImg(BasePlugin.getPluginContext().getApplication(), dDistinct.getLienImage()), f);

						
						
						File fExpo = ConfigFrais.getCheminPiecesJointsImg(cActivity, dDistinct.getLienImage());

						if(fExpo.exists()){
							try {
								byte[] imgByte = (byte[]) importData.decryptData(fExpo);
								
								Bitmap theImage = BitmapFactory.decodeByteArray(imgByte, 0,imgByte.length);
								// insertImage compresses the decoded bitmap into the shared image
								// store, titled with the numbered name, and returns a content URI
								// string, or null on failure. A null makes Uri.parse throw, so
								// that attachment is skipped through the catch.
								uris.add(Uri.parse(MediaStore.Images.Media.insertImage(cActivity.getContentResolver(),theImage, dDistinct.getData(), null)));

							} catch (Exception e) {
								TeldatecLog.w(e);
							}

						}
						
					}
				}
				
				messageF+=messageDistinct;
			}

			messageF+="\n\nCordialement,";
			
			// The writer is flushed and closed before the mail is sent, so the attached CSV is
			// complete.
			osw.flush();
			osw.close();
			
			// Multiple send is always used here because the CSV and the images travel together as
			// a list of streams.
			Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

			/* Type de fichier à envoyer */
			sendIntent.setType("text/plain");

			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ (infoUSer.getEmailDestinataire() !=null)?infoUSer.getEmailDestinataire():""});

			StringBuilder objetMail = new StringBuilder();
			StringBuilder sbUserMat = new StringBuilder();
			if(infoUSer.getPrenom()!=null ) {
				sbUserMat.append(" ");
				sbUserMat.append(infoUSer.getPrenom());
			}

			if(infoUSer.getNom()!=null) {
				sbUserMat.append(" ");
				sbUserMat.append(infoUSer.getNom());
			}

			if(sbUserMat.toString().length()!=0 ){
				objetMail.append(" de");
				objetMail.append(sbUserMat);
			}

			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Note(s) de frais"+ objetMail.toString());

			/* message à envoyer */
			sendIntent.putExtra(Intent.EXTRA_TEXT, messageF);

			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			try {
				MainActivity.currentContext.startActivity(Intent.createChooser(sendIntent, "Exporter par mail"));

			} catch (java.lang.Exception e) {
			}
		} catch (FileNotFoundException e) {
			TeldatecLog.w(e);
		} catch (IOException e) {
			TeldatecLog.w(e);
		}

	}
}
