/*
 * Robolectric tests that press the service check screen's three buttons and check the toasts they
 * produce. With the service made unavailable through Pruebas.caido, they also open the map,
 * information and consejos screens and check that each shows its error toast and finishes. Each
 * test starts from Pruebas.iniciar.
 */
package es.privitor.pellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pellevex.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The service check screen, and what every screen that loads from the service does when it is down. */
@RunWith(RobolectricTestRunner.class)
public class ComprobacionServicioTest {

	@Before
	public void servicio() throws Exception {
		Pruebas.iniciar();
	}

	@Test
	public void itsButtonsLoadEachListAndToastEveryNameOrTitle() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.buttonObtenerCentros).performClick();
		// Toast counts are cumulative: four centres give 4, two information entries bring the
		// total to 6, and three consejos bring it to 9.
		Pruebas.esperar(() -> ShadowToast.shownToastCount() == 4);
		main.findViewById(R.id.buttonInformacion).performClick();
		Pruebas.esperar(() -> ShadowToast.shownToastCount() == 6);
		main.findViewById(R.id.buttonConsejos).performClick();
		Pruebas.esperar(() -> ShadowToast.shownToastCount() == 9);
		// Information and consejo titles are toasted exactly as received, with entities still
		// escaped, unlike the list rows on the other screens.
		for (String aviso : Arrays.asList(
				"Descripción centro: Centro médico Madrid",
				"Descripción centro: Centro médico Valencia",
				"Descripción centro: Centro médico Las Palmas",
				"Descripción centro: Centro médico Soria",
				"Información: Reconocimientos &lt;b&gt;médicos&lt;/b&gt;",
				"Información: Prevención &amp; salud",
				"Consejo: Hidratación",
				"Consejo: Caminar",
				"Consejo: Fruta &amp; verdura")) {
			assertTrue(aviso, ShadowToast.showedToast(aviso));
		}
	}

	/**
	 * Opens the screen, waits until it is finishing, then checks the last toast, so only the final
	 * message shown counts.
	 */
	private static void caida(Class<? extends Activity> pantalla, String aviso) throws Exception {
		final Activity actividad = Robolectric.setupActivity(pantalla);
		Pruebas.esperar(() -> actividad.isFinishing());
		assertEquals(aviso, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withTheServiceDownEachScreenTellsTheErrorAndCloses() throws Exception {
		Pruebas.caido(() -> {
			caida(MapaActivity.class, "ERROR OBTENIENDO CENTROS. REVISE SU CONEXIÓN A INTERNET");
			caida(InformacionActivity.class, "ERROR INFORMACION. REVISE SU CONEXIÓN A INTERNET");
			caida(ConsejosActivity.class, "ERROR CONSEJOS. REVISE SU CONEXIÓN A INTERNET");
		});
	}
}
