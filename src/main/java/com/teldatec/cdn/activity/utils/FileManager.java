/*
 * Static helpers for files in app-private storage, image drawables and small string and date
 * conversions. readByteFile and deleteFile map a slash-separated name onto a path under the app's
 * files directory, and reading falls back to the assets folder under the same relative path.
 * writeFile writes under that same directory and creates missing directories when the name
 * contains a slash. nameToDrawable chains readByteFile, byteToDrawable and bitmapToDrawable to
 * turn a stored or bundled image file into a Drawable.
 */
package com.teldatec.cdn.activity.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import com.teldatec.cdn.activity.TeldatecLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class FileManager {
	public static Drawable bitmapToDrawable(Bitmap image) {
		if(image == null){
			return null;
		}
		try{
			// mutate gives this drawable its own state, so changing it does not affect other
			// drawables built from the same bitmap.
			return new BitmapDrawable( image ).mutate();
		}catch(Exception e){
			TeldatecLog.w(e);
		}
		return null;
  }
	
	public static Drawable byteToDrawable(byte[] image){
		if(image == null){
			return null;
		}
		// If the bytes do not decode, the null bitmap makes bitmapToDrawable return null.
		return bitmapToDrawable(BitmapFactory.decodeByteArray(image, 0, image.length));
	}
	public static boolean deleteFile(Context context, String filename){
		if(filename == null){
			return false;
		}
		try{
			// On construit le reste du chemin path
			String fic = "";
			// Empty segments are dropped and the last segment is the file name: "a//b/c.png" gives
			// path "/a/b/" and fic "c.png", and "/x.png" gives path "/" and fic "x.png".
			String[] tmp = filename.split("/");
			String path = "/";
			for(int i=0 ; i<tmp.length ; i++){
				if(i==tmp.length-1){
					fic = tmp[i];
				}else{
					if(tmp[i].length() > 0){
						path += tmp[i]+"/";
					}
				}
			}
			path = context.getFilesDir().getAbsolutePath() + path;
					
			File teldatecFile = new File(path, fic);
			if(teldatecFile.exists()){
				return teldatecFile.delete();
			}
			// A file that does not exist counts as deleted, so the result is true.
			return true;
		}catch(Exception e) {
			TeldatecLog.w(e);
			return true;
		}
	}
	
	public static String firstLetterToUpperCase(String val){
		if(val != null && val.length() >= 1){
			// split drops trailing empty strings but keeps inner ones, so "hello  world " becomes
			// "Hello  World": the double space survives and the trailing space is lost.
			String[] tmp = val.split(" ");
			StringBuilder result = new StringBuilder();
			for(int i=0; i<tmp.length; i++){
				if(i > 0){
					result.append(" ");
				}
				if(tmp[i].length() > 0){
					result.append(Character.toUpperCase(tmp[i].charAt(0))).append(tmp[i].substring(1));
				}
			}
			val = result.toString();
		}
		return val;
	}
	
	public static boolean isFieldEmpty( EditText control ) {
		// Returns true for null text or zero length; whitespace-only text counts as filled.
		return control.getText()==null || control.getText().toString().length()<1;
	}
	
	public static void launchMarket(Context ctx){
	    // A market: URI naming this app's package, opened through ACTION_VIEW; when no installed
	    // app handles it, a toast is shown instead of crashing.
	    Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName()); 
	    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri); 
	    try {
	        ctx.startActivity(myAppLinkToMarket);
	    } catch (ActivityNotFoundException e) {
	        Toast.makeText(ctx, " unable to find market app", Toast.LENGTH_LONG).show();
	  }
	}
	
	public static Drawable nameToDrawable(Context context, String name){
		return byteToDrawable(readByteFile(context, name));
	}

	public static long parseLong(String val){
		long result = 0;
		int c = 0;
		long db = 1;
		if(val != null && val.length() >= 1){
			// Every non-digit character is skipped rather than ending the parse, so "1-2a3" gives
			// 123 and a minus sign is lost; null or empty input gives 0.
			for(int i=val.length()-1;i >= 0;i--){
				c = val.charAt(i);
				if(c >= 48 && c <= 57){
					// Digits are read right to left and each one is weighted by the next power of
					// ten: for "42", 2*1 + 4*10 = 42.
					result += (c-48)*db; 
					db *= 10; 
				}
			}
		}
		return result;
	}
	
	public static String readFile(Context context, String filename){
		// Decodes the bytes with the platform default charset.
		return new String(readByteFile(context, filename));
	}

	public static byte[] readByteFile(Context context, String filename){
		if(filename == null){
			return null;
		}
	    InputStream inputStream = null;
	    ByteArrayOutputStream baos = null;
	    try{
			// On construit le reste du chemin path
			String fic = "";
			// Same segment splitting as deleteFile; path keeps a leading and trailing slash so it
			// can be appended to the files directory.
			String[] tmp = filename.split("/");
			String path = "/";
			for(int i=0 ; i<tmp.length ; i++){
				if(i==tmp.length-1){
					fic = tmp[i];
				}else{
					if(tmp[i].length() > 0){
						path += tmp[i]+"/";
					}
				}
			}
			String fullPath = context.getFilesDir().getAbsolutePath() + path;
			// On initialise le flux d'entrée (fichier local, sinon assets)
			File file = new File(fullPath, fic);
			if(file.exists()){
				inputStream =  new FileInputStream(file);
			}else{
				// The leading slash is removed because asset paths are relative: path "/a/b/" and
				// fic "c.png" open "a/b/c.png".
				inputStream = context.getAssets().open(path.substring(1, path.length()) + fic);
			}
	        if (inputStream != null) {
	        	baos = new ByteArrayOutputStream();
	            byte[] buffer = new byte[16384];
	            int count = -1;  
	            // Copies the whole stream in 16 KB chunks until read returns -1.
	            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1)  
	            	baos.write(buffer, 0, count);
	        }
	    }catch(Exception e){
	    	TeldatecLog.w("teldatec","[FileManager]::readByteFile >>> Abscence du fichier : " + filename);
	    }
	    finally {
	    	try{
		    	if(baos != null){
		    		baos.flush();
		    	}
	    		if(inputStream != null){
	    			inputStream.close();
	    		}
	    	}catch(IOException e){
	    		TeldatecLog.w(e);
	    	}
	    }
	    // baos exists once a stream was opened, so a read that fails partway returns the bytes
	    // already read; an open that fails returns an empty array.
	    if(baos != null){
	    	return baos.toByteArray();
	    }else{
	    	return new byte[0];
	    }
    }

	public static boolean sameDay(Date day1, Date day2){
		boolean result; 
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(day1);
		cal2.setTime(day2);
		// Compares year and day of year in the default time zone, so two instants on the same
		// local calendar day match whatever their hours.
		if(cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
			&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)){
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	//Pour faciliter les comparaisons de mots contenants des accents
	public static String suppAccent(String texte){
		if(texte == null)return null;
		char accents[] = {'À','Á','Â','Ã','Ä','Å','à','á','â','ã','ä','å','Ò','Ó','Ô','Õ','Ö','Ø','ò','ó','ô','õ','ö','ø','È','É','Ê','Ë','è','é','ê','ë','Ç','ç','Ì','Í','Î','Ï','ì','í','î','ï','Ù','Ú','Û','Ü','ù','ú','û','ü','ÿ','Ñ','ñ'};
		char sansAccents[] = {'A','A','A','A','A','A','a','a','a','a','a','a','O','O','O','O','O','O','o','o','o','o','o','o','E','E','E','E','e','e','e','e','C','c','I','I','I','I','i','i','i','i','U','U','U','U','u','u','u','u','y','N','n'};
		int index;
		
		for(int i=0; i<sansAccents.length; i++){
			// Each accented character is replaced by the base letter at the same position in
			// sansAccents: "Élève" becomes "Eleve".
			if((index=texte.indexOf(accents[i]))!=-1){
				texte = texte.replace(accents[i],sansAccents[i]);
			}
		}
		return texte;
	}

	public static boolean writeFile(Context context, String filename, String s){
		if(s == null){
			return false;
		}
		// Encodes the string with the platform default charset.
		return writeFile(context,filename,s.getBytes());
	}

	public static boolean writeFile(Context context, String filename, byte[] data){
		if(filename == null || data == null){
			return false;
		}
		FileOutputStream fos = null;
		
		try{
			// A name with a slash is split into directories and a file name under the files
			// directory: "dir/sub/f.txt" creates filesDir/dir/sub if needed and writes f.txt
			// there.
			if(filename.contains("/")){
				String[] tab = filename.split("/");
				String lepath = context.getFilesDir().getPath();
				String name = "";
				
				//On sépare le path du nom du fichier
				for(int i=0; i<tab.length; i++){
					if(i==tab.length-1){
						name = tab[i];
					}else{
						lepath += "/" + tab[i];
					}
				}

				//On initialise le flux de sortie
				File file = new File(lepath, "");
				if(!file.exists()){
						// Directories are created before the file, because the file cannot be
						// created in a missing folder.
						file.mkdirs();
				}
				file = new File(file, name);
				if(!file.exists()){
					file.createNewFile();
				}
				//On ouvre le flux de sortie
				fos = new FileOutputStream(file);
			}else{
				// A plain name is written directly in the files directory in private mode, which
				// replaces any existing file.
				fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			}
			fos.write(data);
		}catch(Exception e){
			TeldatecLog.w(e);
			return false;
		}
		finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					TeldatecLog.w(e);
				}
			}
		}
		return true;
	}
}
