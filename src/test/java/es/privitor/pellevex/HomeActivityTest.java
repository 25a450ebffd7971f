/*
 * Robolectric test that clicks each home control in turn and checks what it starts: the four
 * section screens, the confirmed call to the configured number and the website link. Checking the
 * started intents is left to the Pruebas helpers.
 */
package es.privitor.pellevex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void servicio() throws Exception {
		Pruebas.iniciar();
	}

	@Test
	public void buttonsOpenTheFourScreensThePhoneDialsAndTheWebOpens() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.buttonButton1).performClick();
		Pruebas.siguiente(home, MapaActivity.class);
		home.findViewById(R.id.buttonButton2).performClick();
		Pruebas.siguiente(home, InformacionActivity.class);
		home.findViewById(R.id.buttonButton3).performClick();
		Pruebas.siguiente(home, ConsejosActivity.class);
		home.findViewById(R.id.buttonButton4).performClick();
		Pruebas.siguiente(home, InformeActivity.class);
		Pruebas.llamar(home, () -> home.findViewById(R.id.textTlf).performClick(), "900000000");
		Pruebas.web(home, home.findViewById(R.id.textWeb), "http://www.mutua.example");
	}
}
