/*
 * Loads one image off the UI thread, reusing a shared LruCache keyed by URL, then on the UI thread
 * puts it into an ImageView, resizes the view's layout params and applies the scale type.
 * doInBackground fills bitmapBackground from the cache or through loadBitmap, which decodes at the
 * requested size and stores new results back in the cache. onPostExecute then reads that field. A
 * null ImageView makes the task do nothing, and a missing or recycled bitmap produces a toast
 * instead.
 */
package com.pellevex.aynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import es.atl.libraries.utils.AtlFileUtil;

public class BitmapEnImageViewBackground extends AsyncTask<Integer, Float, Integer> {
	
	private ImageView imageView;
	private String fotoUrl;
	private Context context;
	private LruCache<String, Bitmap> cache;
	private Bitmap bitmapBackground;
	
	private int width;
	private int height;
	private ImageView.ScaleType scaleType;
	
	public BitmapEnImageViewBackground(ImageView imageView, String fotoUrl, 
			LruCache<String, Bitmap> mMemoryCache, Context newContext, 
			int newWidth, int newHeight) {
		// Defaults the scale type to CENTER_CROP, so the view is sized to exactly width by height.
		this(imageView, fotoUrl, mMemoryCache, newContext, newWidth, newHeight, ImageView.ScaleType.CENTER_CROP);
	}

	public BitmapEnImageViewBackground(ImageView imageView, String fotoUrl, 
			LruCache<String, Bitmap> mMemoryCache, Context newContext, 
			int newWidth, int newHeight, ImageView.ScaleType newScaleType) {
		super();
		this.imageView = imageView;
		this.fotoUrl = fotoUrl;
		this.cache = mMemoryCache;
		this.context = newContext;

		this.width = newWidth;
		this.height = newHeight;
		this.scaleType = newScaleType;
	}
	
	@Override
	protected Integer doInBackground(Integer... parametros) {
		if (this.imageView == null) {
			// The integer argument is returned unchanged, so execute must be given at least one
			// value; the callers shown pass 0.
			return parametros[0];
		}

		this.bitmapBackground = this.cache.get(this.fotoUrl);

		// A recycled bitmap can no longer be drawn, so it is treated the same as a cache miss.
		if (this.bitmapBackground == null || this.bitmapBackground.isRecycled()) {
			this.bitmapBackground = this.loadBitmap(this.fotoUrl, this.width, this.height, this.cache);
		}

		return parametros[0];
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (this.imageView != null) {
			if (this.bitmapBackground != null && !this.bitmapBackground.isRecycled()) {
				this.imageView.setImageBitmap(this.bitmapBackground);

				int anchoDefinitivo;
				int altoDefinitivo;

				if (this.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
					// Takes the smaller ratio so the whole bitmap fits. For example, a 600x400
					// bitmap in a 900x300 box gives ratios 0.75 and 1.5, so 0.75 is used and the
					// view becomes 450x300.
					float factorScaleVertical = (float) this.height / this.bitmapBackground.getHeight();
	
					float factorScaleHorizontal = (float) this.width / this.bitmapBackground.getWidth();
	
					float factorScale = Math.min(factorScaleVertical, factorScaleHorizontal);
	
					anchoDefinitivo = Math.round((this.bitmapBackground.getWidth() * factorScale));
					altoDefinitivo = Math.round((this.bitmapBackground.getHeight() * factorScale));
	
				} else {
					anchoDefinitivo = this.width;
					altoDefinitivo = this.height;
				}

				// isInstance on a new LinearLayout is true only when the parent's class is
				// LinearLayout or one of its superclasses. A parent that matches neither branch
				// keeps its layout params, but the scale type below is still applied.
				if (this.imageView.getParent().getClass().isInstance(new LinearLayout(this.context))) {
	
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.imageView
							.getLayoutParams();
					layoutParams.width = anchoDefinitivo;
					layoutParams.height = altoDefinitivo;
					imageView.setLayoutParams(layoutParams);

				} else if (this.imageView.getParent().getClass().isInstance(new RelativeLayout(this.context))) {
	
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.imageView
							.getLayoutParams();
					layoutParams.width = anchoDefinitivo;
					layoutParams.height = altoDefinitivo;
					imageView.setLayoutParams(layoutParams);
				}

				this.imageView.setScaleType(scaleType);
			} else {
				Toast.makeText(this.context.getApplicationContext(), "Error obteniendo imagen" + this.fotoUrl
						+ ", revise su conexi\u00f3n a Internet", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private Bitmap loadBitmap (String url, int width, int height, LruCache<String, Bitmap> cache) {
		
		Bitmap bitmapARecuperar = cache.get(url);

		if(bitmapARecuperar == null || bitmapARecuperar.isRecycled()) {
			bitmapARecuperar = AtlFileUtil.getBitmapForSize(this.context, url, 3,
				width, height, Bitmap.Config.ARGB_4444);
	
			if (bitmapARecuperar != null) {
				addBitmapToMemoryCache(url, bitmapARecuperar, cache);
			}
		} 
		
		return bitmapARecuperar;
	}
	
	private void addBitmapToMemoryCache(String key, Bitmap bitmapAGuardar, LruCache<String, Bitmap> cache) {
	    // Stores only when the key is absent or holds a recycled bitmap, so a live cached bitmap
	    // is never replaced.
	    if (cache.get(key) == null || cache.get(key).isRecycled()) {
	        cache.put(key, bitmapAGuardar);
	    }
	}
}
