/*
 * Downloads one image in the background and caches it under imgName through createFileCacheImgNum.
 * If the download throws, the bundled fallback resource is cached instead and null is returned, so
 * onPostExecute writes nothing more.
 */
package com.teldatec.cdn.activity.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageNumTask extends AsyncTask<String, Void, Bitmap>
{
	String imgName;
	Resources resIfFail;
	int idImgIfFail;
	
	public DownloadImageNumTask(String imgName,Resources res, int idRes)
	{
		super ();
		this.imgName=imgName;
		this.resIfFail=res;
		this.idImgIfFail=idRes;
	}
	
	@Override
	protected Bitmap doInBackground (String... urls)
	{
		// Only the first URL is used.
		String url = urls[0];
		CdnLog.v ("test", "entered download img task "+url);
		 Bitmap res = null;
		 try (InputStream in = new URL(url).openStream()) {
		        res = BitmapFactory.decodeStream(in);
		    } catch (Exception e) {
		       CdnLog.e("Error", e.getMessage());
		        CDNUtile.createFileCacheImgNum(imgName, BitmapFactory.decodeResource(resIfFail, idImgIfFail));
		    }
		return res;
	}
	
    @Override
    protected void onPostExecute(Bitmap result) {
       // If the stream decodes to null without an exception, no image is written at all.
       if(result!=null){
    	   CDNUtile.createFileCacheImgNum(imgName, result);
       
       }
     
   }
	

}
