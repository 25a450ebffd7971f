package es.privitor.pellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import smartphone.ServicioSmartphone;

/**
 * Shared test steps. The web service stand-in runs once, on a free loopback port, with the app
 * pointed at it through the pellevex.url_servicio setting.
 */
final class Pruebas {

	private static final Path DATOS = Paths.get("stubs/servicio/datos");

	private static ServicioSmartphone servicio;

	private Pruebas() {
	}

	static void iniciar() throws IOException {
		if (servicio == null) {
			servicio = ServicioSmartphone.iniciar(0, DATOS);
			System.setProperty("pellevex.url_servicio", servicio.url());
		}
	}

	/** Base address of the files the service serves, such as its images. */
	static String base() {
		return servicio.url().replace(ServicioSmartphone.RUTA, "");
	}

	interface Cuerpo {
		void ejecutar() throws Exception;
	}

	/** Runs the body with the service down, then starts it again on the same port. */
	static void caido(Cuerpo cuerpo) throws Exception {
		int puerto = servicio.puerto();
		servicio.detener();
		try {
			cuerpo.ejecutar();
		} finally {
			servicio = ServicioSmartphone.iniciar(puerto, DATOS);
		}
	}

	/** The activity that the screen started last, checked to be of the given class. */
	static Intent siguiente(Activity actividad, Class<?> clase) {
		Intent intent = shadowOf(actividad).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps, checks that it asks "Llamar: numero", that Cancelar closes and OK dials it. */
	static void llamar(Activity actividad, Runnable tocar, String numero) {
		tocar.run();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Llamar: " + numero, shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialogo.isShowing());
		assertNull(shadowOf(actividad).getNextStartedActivity());
		tocar.run();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent llamada = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:" + numero, llamada.getData().toString());
	}

	/** Taps the view and checks that it opens the web page. */
	static void web(Activity actividad, View vista, String url) {
		vista.performClick();
		Intent web = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(url, web.getData().toString());
	}

	/** Whether a background load has put a bitmap in the view. */
	static boolean conImagen(ImageView vista) {
		return vista.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) vista.getDrawable()).getBitmap() != null;
	}

	/** Checks that the screen's image cache weighs each bitmap by its memory, in kilobytes. */
	@SuppressWarnings("unchecked")
	static void cacheEnMemoria(Activity actividad) throws Exception {
		Field campo = actividad.getClass().getDeclaredField("mMemoryCache");
		campo.setAccessible(true);
		LruCache<String, Bitmap> cache = (LruCache<String, Bitmap>) campo.get(actividad);
		int kilobytes = 0;
		for (Bitmap bitmap : cache.snapshot().values()) {
			kilobytes += bitmap.getByteCount() / 1024;
		}
		assertTrue(kilobytes > 0);
		assertEquals(kilobytes, cache.size());
	}

	/** Lets the main looper run until the condition holds, as background work finishes. */
	static void esperar(Callable<Boolean> condicion) throws Exception {
		long limite = System.currentTimeMillis() + 15000;
		while (!condicion.call()) {
			assertTrue("timed out", System.currentTimeMillis() < limite);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
