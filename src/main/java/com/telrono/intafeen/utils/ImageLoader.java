/*
 * Loads remote images into ImageViews in the background. It keeps an in-memory map of soft
 * references, a file cache on external storage or the app cache dir, and one worker thread.
 * displayImage shows a cached bitmap or a placeholder at once and pushes the request onto a shared
 * stack. PictureLoader then pops requests newest-first, downloads to the file cache if needed,
 * downsamples with loadScaledBitmap, and posts the result to the UI thread through ImageDisplayer.
 * The constructor needs an Activity to read the display density that getImageUrl uses to pick
 * image sizes.
 */
package com.telrono.intafeen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.DrawableBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ImageLoader {

	public int defaultImage = android.R.drawable.ic_menu_help;
	public int defaultVenueImage = R.drawable.default_venue_image;
	public int defaultUserImage = R.drawable.default_user_image;
	public int defaultCouponImage = R.drawable.default_coupon_image;
	public int defaultPhotoImage = R.drawable.pic;
	
	/**
	 * This is static, so the density from the most recently built loader applies to every
	 * instance.
	 */
	public static int screenDensity;

	/**
	 * Keyed by the bean's base image URL. Soft references let the VM reclaim bitmaps under memory
	 * pressure, after which the file cache supplies them again.
	 */
	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private PictureQueue pictureQueue = new PictureQueue();
	private PictureLoader pictureLoaderThread = new PictureLoader();
	private File ifCacheDirectory;
	
	public ImageLoader(Context context) {
		boolean isSd = false;
		//Make background threads low priority, to avoid hanging the UI
		pictureLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		
		//Find the dir to save cached images		
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            ifCacheDirectory = new File(Environment.getExternalStorageDirectory() + "/intafeen/");
            isSd = true;
        }
        else {
            ifCacheDirectory = context.getCacheDir();
        }
        
        if(!ifCacheDirectory.exists()){
        	ifCacheDirectory.mkdirs();
        	// keep the cached images out of the media scanner
        	if(isSd){
	            try {
	    	        File f = new File(ifCacheDirectory, ".nomedia");
	    	        f.createNewFile();
	    		} catch (IOException e) { /* ignore */ }
        	}
        }
        
        // The cast to Activity throws ClassCastException for any other kind of Context.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        ImageLoader.screenDensity = dm.densityDpi;  
	}

	public interface ImageLoadingListener {
		public void onImageLoadingComplete();
	}	
	public void displayImage(DrawableBean element, ImageView imageView) {
		displayImage(element, imageView, null);
	}	
	/**
	 * Type 5 beans name a local drawable and are never queued. Other misses show a type-specific
	 * placeholder until the worker delivers the bitmap: venue for 2 and 7, coupon for 6, photo for
	 * 8, user for anything else. The listener fires right away only on a cache hit; for queued
	 * loads it runs later on the UI thread.
	 */
	public void displayImage(DrawableBean element, ImageView imageView, ImageLoadingListener listener) {
		//Try the in-memory cache first
		final Bitmap bitmap = getBitmapFromCache(element);
		
		if (bitmap != null) 
		{
			imageView.setImageBitmap(bitmap);			

			if(listener != null){
				listener.onImageLoadingComplete();
			}
		} else if(element.getImageType() == DrawableBean.LOCAL_IMG) {			
			imageView.setImageResource(element.getImageResource());			
		} else {
			//No bitmap exists, show a placeholder and queue up the picture to be fetched from the web
			switch (element.getImageType()) {
		    case DrawableBean.CATEGORY_IMAGE:
		    	imageView.setImageResource(defaultVenueImage);
		    	break;
		    case DrawableBean.COUPON_ICON:
		    	imageView.setImageResource(defaultCouponImage);	
		    	break;
		    case DrawableBean.VENUE_SMALL_PHOTO:
		    	imageView.setImageResource(defaultVenueImage);
		    	break;
		    case DrawableBean.VENUE_lARGE_PHOTO:
		    	imageView.setImageResource(defaultPhotoImage);
		    	break;
		    default:
		    	imageView.setImageResource(defaultUserImage);
		    	break;
		    }			
			queuePicture(element, imageView, listener);
		}
	}
	
	/**
	 * Returns null both when the URL was never cached and when its soft reference has been
	 * cleared.
	 */
	private Bitmap getBitmapFromCache(DrawableBean element){
		Bitmap bitmap = null;
		Log.d("api", "checking cache for " +element.getImageUrl());
		if (cache.containsKey(element.getImageUrl())) {
			SoftReference<Bitmap> bitmapRef = cache.get(element.getImageUrl());
			bitmap = bitmapRef.get();			
		}
		return bitmap;
	}

	private void queuePicture(DrawableBean element, ImageView imageView, ImageLoadingListener listener) {
		//This ImageView might have been used for other images. So remove 
		//the invalid requests from the queue, if there are any.
		pictureQueue.clean(imageView); 
		if (element.getImageUrl() == null)
			return; // nothing to fetch: the placeholder stays
		
		ImageToLoad ifImg = new ImageToLoad(imageView, element, listener);
		
		// Pushing and notifyAll happen under the stack's monitor, which is what wakes
		// PictureLoader from wait(). The thread starts on the first queued request. Once
		// stopThread has ended it, its state is no longer NEW, so later requests stay queued.
		synchronized (pictureQueue.imagesToLoad) {
			pictureQueue.imagesToLoad.push(ifImg);
			pictureQueue.imagesToLoad.notifyAll();
		}

		//Start thread if it's not started yet
		if (pictureLoaderThread.getState() == Thread.State.NEW)
			pictureLoaderThread.start();
	}
	
	//Load the image first, and then scale it to save memory
	private Bitmap loadBitmap(DrawableBean bean){
		// Checks the memory cache again, because an earlier request for the same URL may have
		// filled it while this one waited on the stack.
		Bitmap cachedBitmap = getBitmapFromCache(bean);
		
		Bitmap scaled = null;
		if(cachedBitmap == null){
			//Check if we have this bitmap as a local file
			String path = getImageUrl(bean);
			
			// The name joins the type and the last URL segment, so type 2 with .../abc.64px.png
			// becomes 2_abc.64px.png. The same base image used under different types gets separate
			// files.
			String filename = ifCacheDirectory + "/"+bean.getImageType()+"_"+
					path.substring(path.lastIndexOf("/")+1);
			Log.d("api", "checking if "+ filename +" exists on sd...");

			File imageFile = new File(filename);				
			if (!imageFile.exists()) {
				Log.d("api", "file " + filename + " does not exists on sd");
				InputStream in = null;
				OutputStream out = null;
				try {
					Log.d("api", "downloading to sd: " + path);
					in = new URL(path).openStream();
					out = new FileOutputStream(imageFile);

					byte[] buf = new byte[1024];

					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}

					out.close();
					in.close();
				} catch (Exception e) {
					// Any failure while opening or copying closes the streams, drops the partial
					// file so that a later request downloads it again, and returns null, which
					// ImageDisplayer turns into the default user image.
					try { if (out != null) out.close(); } catch (IOException e2) { /* ignore */ }
					try { if (in != null) in.close(); } catch (IOException e2) { /* ignore */ }
					imageFile.delete();
					return null;
				}
			}

			scaled = loadScaledBitmap(filename); 
			if(scaled != null){
				// Only successful decodes are cached, keyed by the base URL rather than the sized
				// download URL.
				cache.put(bean.getImageUrl(), new SoftReference<Bitmap>(scaled));
			}
		} else {
			scaled = cachedBitmap;
		}
		
		return scaled;
	}
	
	class PictureQueue {
		//Stores list of images that are to be loaded
		private Stack<ImageToLoad> imagesToLoad = new Stack<ImageToLoad>();
		
		public void clean(ImageView view) {
			// The index advances only when nothing is removed, so adjacent entries for the same
			// view are all dropped. The scan holds the stack's monitor, as the worker's pop does.
			synchronized (imagesToLoad) {
				for (int i = 0; i < imagesToLoad.size();) {
					if (imagesToLoad.get(i).imageView == view)
						imagesToLoad.remove(i);
					else
						++i;
				}
			}
		}
	}

	class PictureLoader extends Thread {
		/**
		 * The stack is LIFO, so the most recently requested image loads first. stopThread's
		 * interrupt ends the loop either as an InterruptedException thrown out of wait() or
		 * through the interrupted() check after a load.
		 */
		public void run() {
			try {
				while (true) {
					// Thread waits until there are images in the queue to be retrieved; the check
					// holds the monitor, so a push between it and wait() still wakes the thread
					synchronized (pictureQueue.imagesToLoad) {
						if (pictureQueue.imagesToLoad.size() == 0){
							pictureQueue.imagesToLoad.wait();
						}
					}
					if (pictureQueue.imagesToLoad.size() > 0) {
						ImageToLoad imageToLoad;
						synchronized (pictureQueue.imagesToLoad) {
							imageToLoad = pictureQueue.imagesToLoad.pop();
						}
						
						Bitmap b = loadBitmap(imageToLoad.drawableBean);
						
						// only display it if the view still shows the same image
						DrawableBean currentBean = (DrawableBean)imageToLoad.imageView.getTag();
						// This relies on callers setting the ImageView's tag to the DrawableBean.
						// An untagged view, or a reused view now tagged with another URL, gets no
						// image and its listener is not called.
						if(currentBean != null && currentBean.getImageUrl() != null
								&& currentBean.getImageUrl().equals(imageToLoad.drawableBean.getImageUrl())){
							ImageDisplayer displayer = new ImageDisplayer(b,
									imageToLoad.imageView, imageToLoad.listener);

							// The view's context must be an Activity to reach runOnUiThread.
							Activity a = (Activity) imageToLoad.imageView.getContext();
							a.runOnUiThread(displayer);
						}
					}
					if (Thread.interrupted())
						break;
				} 														
			} catch (InterruptedException e) { }
		}
	}
	
	/* Runs on the UI thread in order to display the newly
	fetched image */
	class ImageDisplayer implements Runnable {
		private Bitmap bitmap;
		private ImageView imageView;
		private ImageLoadingListener listener;		

		public ImageDisplayer(Bitmap bitmap, ImageView imageView, ImageLoadingListener listener) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.listener = listener;
		}
		
		public void run() {
			// A null bitmap always shows defaultUserImage, whatever the image type.
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageResource(defaultUserImage);
			if(listener != null) {
				listener.onImageLoadingComplete();
			}
		}
	}

	/**
	 * Decodes only the bounds first. scale exceeds 1 only when width*height is at least twice
	 * maxSize. For 2000x1500 (3,000,000 pixels), scale is 3/2+1 = 2, which is decremented to
	 * inSampleSize 1. The image is then resized with its aspect ratio kept so width*height is
	 * about maxSize: y = sqrt(786432/1.333) = 768 and x = 768/1500*2000 = 1024. Smaller images are
	 * decoded at full size.
	 */
	public static Bitmap loadScaledBitmap(String filename) {
		final int maxSize = 786432;        

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;        
		BitmapFactory.decodeFile(filename, o);

		int scale = ((o.outWidth*o.outHeight)/maxSize)/2 + 1;
		Log.d("api", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

		Bitmap b;
		if(scale > 1){
			scale--;
			// scale to max possible inSampleSize that still yields an image
			// larger than target
			o = new BitmapFactory.Options();
			o.inSampleSize = scale;
			b = BitmapFactory.decodeFile(filename, o);
			if (b == null)
				return null; // a file that does not decode gives no bitmap, as the full-size decode below does

			// resize to desired dimensions
			int height = b.getHeight();
			int width = b.getWidth();
			Log.d("api", "1th scale operation dimenions - width: " + width + ",height: " + height);

			double y = Math.sqrt(maxSize
					/ (((double) width) / height));
			double x = (y / height) * width;

			Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x,
					(int) y, true);
			b.recycle();
			b = scaledBitmap;
			scaledBitmap = null;

			System.gc();
		} else {
			b = BitmapFactory.decodeFile(filename);
		}
		
		return b;
	}
	
	/**
	 * Adds a size suffix and an extension to the bean's base URL. Type 7 gets .128px on
	 * high-density screens and .64px otherwise. Other types use the bean's own size, or else .96px
	 * for type 4 or high density and .64px otherwise. Types 1, 4, 7 and 8 end in .jpg and the rest
	 * in .png, so type 3 on a medium screen gets .64px.png.
	 */
	protected String getImageUrl(DrawableBean bean){		
		StringBuilder url = new StringBuilder(bean.getImageUrl());
		int type = bean.getImageType();
		
		if(bean.getImageType() == DrawableBean.VENUE_SMALL_PHOTO){
			if(ImageLoader.screenDensity >= DisplayMetrics.DENSITY_HIGH){
				// hd screen
				url.append(".128px");
			} else {
				url.append(".64px");
			}
		} else {			
			if(bean.getImageSize() == null){
				
				if(type == DrawableBean.PROFILE_PHOTO || ImageLoader.screenDensity>= DisplayMetrics.DENSITY_HIGH){
					// large photo, hdpi
					url.append(".96px");
				} else {				
					url.append(".64px");
				}
			} else {
				url.append(bean.getImageSize());
			}
			
		}			
		
		if(type == DrawableBean.USER_PHOTO || type == DrawableBean.PROFILE_PHOTO || type == DrawableBean.VENUE_SMALL_PHOTO 
				|| type == DrawableBean.VENUE_lARGE_PHOTO){
			url.append(".jpg");
		} else {
			url.append(".png");
		}
		
		return url.toString();
	}
	
	private class ImageToLoad {
		public ImageView imageView;
		public DrawableBean drawableBean;
		public ImageLoadingListener listener;
		
		public ImageToLoad(ImageView imageView, DrawableBean element, ImageLoadingListener listener){
			this.imageView = imageView;
			this.drawableBean = element;
			this.listener = listener;
		}
	}

	/**
	 * Interrupts the worker; any requests still on the stack are not loaded after it stops.
	 */
	public void stopThread(){
		pictureLoaderThread.interrupt();
	}	
}
