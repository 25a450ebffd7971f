// Stand-in for the maker's file utility library: only the image loading that the app calls.
package es.atl.libraries.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class AtlFileUtil {

	private AtlFileUtil() {
	}

	/**
	 * Downloads the image at url, trying up to intentos times, and decodes it in the given config,
	 * subsampled by powers of two while it stays at least width x height. Null when it can't.
	 */
	public static Bitmap getBitmapForSize(Context context, String url, int intentos, int width, int height,
			Bitmap.Config config) {
		for (int intento = 0; intento < intentos; intento++) {
			try {
				byte[] datos = descargar(url);
				BitmapFactory.Options opciones = new BitmapFactory.Options();
				opciones.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(datos, 0, datos.length, opciones);
				int muestreo = 1;
				while (opciones.outWidth / (muestreo * 2) >= Math.max(width, 1)
						&& opciones.outHeight / (muestreo * 2) >= Math.max(height, 1)) {
					muestreo *= 2;
				}
				opciones.inJustDecodeBounds = false;
				opciones.inSampleSize = muestreo;
				opciones.inPreferredConfig = config;
				Bitmap bitmap = BitmapFactory.decodeByteArray(datos, 0, datos.length, opciones);
				if (bitmap != null) {
					return bitmap;
				}
			} catch (IOException e) {
				Log.w(AtlFileUtil.class.getName(), "Intento " + (intento + 1) + " de " + url + ": " + e);
			}
		}
		return null;
	}

	private static byte[] descargar(String url) throws IOException {
		InputStream entrada = new URL(url).openStream();
		try {
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int leidos; (leidos = entrada.read(buffer)) != -1;) {
				salida.write(buffer, 0, leidos);
			}
			return salida.toByteArray();
		} finally {
			entrada.close();
		}
	}
}
