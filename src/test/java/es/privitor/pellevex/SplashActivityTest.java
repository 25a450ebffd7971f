/*
 * Robolectric test of the splash screen. Its first content view shows "Pellevex" and Back is
 * swallowed. After about three seconds of real time, the splash finishes and starts HomeActivity,
 * which is then built from that very intent.
 */
package es.privitor.pellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void servicio() throws Exception {
		Pruebas.iniciar();
	}

	@Test
	public void showsTheSplashSwallowsBackAndOpensHomeAfterThreeSeconds() throws Exception {
		// Uses wall-clock time, because esperar polls in real time, sleeping 20 ms between looper
		// idles, for up to 15 s.
		long inicio = System.currentTimeMillis();
		final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ViewGroup contenido = (ViewGroup) splash.findViewById(android.R.id.content);
		assertEquals("Pellevex", ((TextView) contenido.getChildAt(0)).getText().toString());
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.isFinishing());
		Pruebas.esperar(() -> splash.isFinishing());
		// 2900 allows 100 ms of timer slack below the three seconds.
		assertTrue(System.currentTimeMillis() - inicio >= 2900);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Pruebas.siguiente(splash, HomeActivity.class)).setup().get();
		assertTrue(home.findViewById(R.id.buttonButton1).isShown());
	}
}
