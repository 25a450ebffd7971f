package es.privitor.pellevex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import smartphone.ServicioSmartphone;

/**
 * Runs the web service stand-in for the tests, as the README's start does: once, on a free
 * loopback port, with the app pointed at it through the pellevex.url_servicio setting.
 */
final class Servicio {

	private static final Path DATOS = Paths.get("stubs/servicio/datos");

	private static ServicioSmartphone servicio;

	private Servicio() {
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

	/** Runs the body with the service down, then starts it again on the same port. */
	static void caido(Runnable cuerpo) throws IOException {
		int puerto = servicio.puerto();
		servicio.detener();
		try {
			cuerpo.run();
		} finally {
			servicio = ServicioSmartphone.iniciar(puerto, DATOS);
		}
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
