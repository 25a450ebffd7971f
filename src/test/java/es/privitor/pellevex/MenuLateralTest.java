/*
 * Robolectric tests of the side menu that the app's screens share. Each screen must start with the
 * drawer open and its own section button disabled. The launcher image and the Menu key toggle the
 * drawer, and the menu buttons start the other screens. The home copy returns with CLEAR_TOP, the
 * phone and web entries start call and view intents, and Inicio finishes the screen. On the
 * reports screen, Back reopens a closed drawer instead of leaving. The helpers advance the main
 * looper before they assert, and Pruebas starts the local service before each test.
 */
package es.privitor.pellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import es.atlantida.lifefestival.views.MySlidingDrawer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest {

	@Before
	public void servicio() throws Exception {
		Pruebas.iniciar();
	}

	/** Checks that the drawer is open, with the launcher showing "close", and lets its animation run. */
	private static MySlidingDrawer abierto(Activity pantalla, boolean abierto) {
		// Advances the paused main looper by two seconds of simulated time, so a pending open or
		// close animation has finished before the state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MySlidingDrawer drawer = (MySlidingDrawer) pantalla.findViewById(R.id.drawer);
		assertEquals(abierto, drawer.isOpened());
		// The launcher's background shows the state: the close image when the drawer is open and
		// the open image when it is closed, identified by the resource the drawable was created
		// from.
		assertEquals(abierto ? R.drawable.boton_menu_cerrar : R.drawable.boton_menu_abrir,
				shadowOf(pantalla.findViewById(R.id.imageLauncher).getBackground()).getCreatedFromResId());
		return drawer;
	}

	/**
	 * Checks a screen's starting menu. For example, for MapaActivity with buttonButton1, the
	 * drawer must be open, button 1 disabled and buttons 2 to 4 enabled.
	 */
	private static void propio(Activity pantalla, int boton) {
		abierto(pantalla, true);
		for (int otro : new int[] {R.id.buttonButton1, R.id.buttonButton2, R.id.buttonButton3, R.id.buttonButton4}) {
			assertEquals(otro != boton, pantalla.findViewById(otro).isEnabled());
		}
	}

	@Test
	public void everyScreenStartsWithTheMenuOpenAndItsOwnButtonDisabled() {
		propio(Robolectric.setupActivity(MapaActivity.class), R.id.buttonButton1);
		propio(Robolectric.setupActivity(InformacionActivity.class), R.id.buttonButton2);
		propio(Robolectric.setupActivity(ConsejosActivity.class), R.id.buttonButton3);
		// DetalleActivity reads these extras. Opened from a tip (ORIGEN CONSEJO), it is expected
		// to disable the tips button, as ConsejosActivity does, and its image is served by the
		// local service.
		Intent detalle = new Intent(RuntimeEnvironment.getApplication(), DetalleActivity.class).putExtra("ORIGEN", "CONSEJO")
				.putExtra("TITULO", "").putExtra("TITULO_DETALLE", "").putExtra("DESCRIPCION_DETALLE", "")
				.putExtra("IMAGE", Pruebas.base() + "/img/foto.png");
		propio(Robolectric.buildActivity(DetalleActivity.class, detalle).setup().get(), R.id.buttonButton3);
		propio(Robolectric.setupActivity(InformeActivity.class), R.id.buttonButton4);
	}

	@Test
	public void theMenuClosesOpensAndLeadsEverywhere() {
		final ConsejosActivity pantalla = Robolectric.setupActivity(ConsejosActivity.class);
		// The drawer starts open, so this first tap closes it.
		pantalla.findViewById(R.id.imageLauncher).performClick();
		abierto(pantalla, false);
		// True means the screen handled Menu. The next press toggles the drawer closed again.
		assertTrue(pantalla.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		abierto(pantalla, true);
		pantalla.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		abierto(pantalla, false);

		// getNextStartedActivity takes intents in order, so each check sees the start that its own
		// click caused.
		pantalla.findViewById(R.id.buttonButton1).performClick();
		Pruebas.siguiente(pantalla, MapaActivity.class);
		pantalla.findViewById(R.id.buttonButton2).performClick();
		Pruebas.siguiente(pantalla, InformacionActivity.class);
		pantalla.findViewById(R.id.buttonButton4).performClick();
		Pruebas.siguiente(pantalla, InformeActivity.class);
		pantalla.findViewById(R.id.imageLauncherCopia).performClick();
		// CLEAR_TOP brings back the existing home screen and clears the screens above it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, Pruebas.siguiente(pantalla, HomeActivity.class).getFlags());
		// The tap is made twice: Cancelar must start nothing, and OK must start a call to
		// tel:900000000.
		Pruebas.llamar(pantalla, () -> pantalla.findViewById(R.id.textTlfLateral).performClick(), "900000000");
		Pruebas.web(pantalla, pantalla.findViewById(R.id.textWebLateral), "http://www.mutua.example");
		assertFalse(pantalla.isFinishing());
		pantalla.findViewById(R.id.buttonInicio).performClick();
		assertTrue(pantalla.isFinishing());
	}

	@Test
	public void onTheReportsScreenBackReopensAClosedMenu() {
		InformeActivity informe = Robolectric.setupActivity(InformeActivity.class);
		informe.findViewById(R.id.imageLauncher).performClick();
		abierto(informe, false);
		// Back is handled while the menu is closed: it reopens the drawer, and the screen stays.
		assertTrue(informe.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		abierto(informe, true);
		assertFalse(informe.isFinishing());
	}
}
