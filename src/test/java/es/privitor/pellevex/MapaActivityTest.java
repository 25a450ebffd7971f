/*
 * Robolectric tests for the centres map: one marker per centre, an info-window popup with call,
 * mail and directions actions, a province picker that moves the camera, and an own-position marker
 * fed by simulated locations. Each test calls cargar itself, so setup such as disabling GPS can
 * happen before the activity starts. The controller is kept so tests can pause and resume the
 * screen, and the map is read from the fragment so tests can inspect markers and camera.
 */
package es.privitor.pellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapaActivityTest {

	private ActivityController<MapaActivity> controlador;
	private MapaActivity mapa;
	private GoogleMap map;

	@Before
	public void abrir() throws Exception {
		Pruebas.iniciar();
	}

	/**
	 * Builds the activity through its controller up to resumed, then waits for at least three
	 * markers, the number of centres with usable coordinates in the test data.
	 */
	private void cargar() throws Exception {
		controlador = Robolectric.buildActivity(MapaActivity.class).setup();
		mapa = controlador.get();
		map = ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Pruebas.esperar(() -> map.getMarkers().size() >= 3);
	}

	private List<String> titulos() {
		List<String> titulos = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titulos.add(marker.getTitle());
		}
		return titulos;
	}

	/**
	 * Feeds a network-provider location with the given accuracy in metres and time in
	 * milliseconds, then idles the main looper so the screen's listener handles it before the
	 * assertions run.
	 */
	private Location fijo(double latitud, double longitud, float precision, long tiempo) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitud);
		location.setLongitude(longitud);
		location.setAccuracy(precision);
		location.setTime(tiempo);
		shadowOf((LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}

	/**
	 * Finds the own-position marker by its title and fails if there is more than one, so a
	 * location that adds a marker instead of moving the existing one is caught.
	 */
	private Marker propio() {
		Marker propio = null;
		for (Marker marker : map.getMarkers()) {
			if ("Usted está aquí".equals(marker.getTitle())) {
				assertNull("only one own marker", propio);
				propio = marker;
			}
		}
		return propio;
	}

	/**
	 * Compares the coordinates to within 1e-9 and the zoom exactly.
	 */
	private static void camara(GoogleMap map, double latitud, double longitud, float zoom) {
		CameraPosition camara = map.getCameraPosition();
		assertEquals(latitud, camara.target.latitude, 1e-9);
		assertEquals(longitud, camara.target.longitude, 1e-9);
		assertEquals(zoom, camara.zoom, 0);
	}

	@Test
	public void loadsOnePinMarkerForEachCentreWhoseCoordinatesParse() throws Exception {
		cargar();
		// ComprobacionServicioTest toasts four centres, but only three markers are expected here:
		// Madrid, Valencia and Las Palmas, in that order.
		assertEquals(3, map.getMarkers().size());
		Marker madrid = map.getMarkers().get(0);
		// Markers are titled with the centre's address, not its name.
		assertEquals("Calle Mayor 1, 28013 Madrid", madrid.getTitle());
		assertEquals(40.4168, madrid.getPosition().latitude, 1e-9);
		assertEquals(-3.7038, madrid.getPosition().longitude, 1e-9);
		assertTrue(madrid.getIcon() != null);
		assertEquals("Plaza del Ayuntamiento 2, 46002 Valencia", map.getMarkers().get(1).getTitle());
		assertEquals("Calle Triana 3, 35002 Las Palmas", map.getMarkers().get(2).getTitle());
	}

	@Test
	public void infoWindowTapShowsTheCentrePopupWithItsActions() throws Exception {
		cargar();
		// A location is set first so the directions link below has a start point.
		Location posicion = fijo(40.0, -3.0, 10, 1000);
		map.clickInfoWindow(map.getMarkers().get(0));
		View popup = mapa.findViewById(R.id.layoutPopup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		final ImageView foto = (ImageView) mapa.findViewById(R.id.imageMapaDetalle);
		Pruebas.esperar(() -> Pruebas.conImagen(foto));
		Pruebas.cacheEnMemoria(mapa);
		assertEquals("Calle Mayor 1, 28013 Madrid", ((TextView) mapa.findViewById(R.id.textMapaDetalle)).getText().toString());
		// The fax is shown as a suffix to the phone line, including its leading separator.
		assertEquals(" / FAX: 910000001", ((TextView) mapa.findViewById(R.id.textFax)).getText().toString());
		TextView telefono = (TextView) mapa.findViewById(R.id.textTelefono);
		assertEquals("910000000", telefono.getText().toString());
		// Unlike on the home screen, tapping the centre's phone calls at once with ACTION_CALL and
		// shows no dialog.
		telefono.performClick();
		Intent llamada = shadowOf(mapa).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:910000000", llamada.getData().toString());

		// The request button wraps an email to the centre's address in a chooser.
		mapa.findViewById(R.id.buttonSolicitar).performClick();
		Intent selector = shadowOf(mapa).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent correo = (Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals("madrid@mutua.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		mapa.findViewById(R.id.buttonLlegar).performClick();
		// saddr is the last location and daddr is the centre's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=40.0,-3.0&daddr=40.4168,-3.7038&view=map",
				shadowOf(mapa).getNextStartedActivity().getData().toString());

		// Tapping the popup itself hides it, as INVISIBLE rather than GONE.
		popup.performClick();
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	@Test
	public void directionsStartFromNowhereWithoutAFix() throws Exception {
		cargar();
		map.clickInfoWindow(map.getMarkers().get(1));
		mapa.findViewById(R.id.buttonLlegar).performClick();
		// With no location, the saddr parameter is left out and only the destination, Valencia's
		// coordinates, is given.
		assertEquals("http://maps.google.com/maps?daddr=39.4699,-0.3763&view=map",
				shadowOf(mapa).getNextStartedActivity().getData().toString());
	}

	@Test
	public void pickingAProvinceMarksItMovesTheCameraAndNamesTheButton() throws Exception {
		cargar();
		Button boton = (Button) mapa.findViewById(R.id.buttonSeleccionarProvincia);
		ListView provincias = (ListView) mapa.findViewById(R.id.listProvincias);
		// The button toggles the list: the first click leaves it invisible with the abrir
		// background, and the second shows it with the cerrar background.
		boton.performClick();
		assertEquals(View.INVISIBLE, provincias.getVisibility());
		assertEquals(R.drawable.fondo_seleccionar_provincia_abrir, shadowOf(boton.getBackground()).getCreatedFromResId());
		boton.performClick();
		assertEquals(View.VISIBLE, provincias.getVisibility());
		assertEquals(R.drawable.fondo_seleccionar_provincia_cerrar, shadowOf(boton.getBackground()).getCreatedFromResId());

		// Row 30 is Madrid. Picking it centres the camera there at zoom 9, puts its name on the
		// button, closes the list and marks only that row.
		shadowOf(provincias).performItemClick(30);
		camara(map, 40.420, -3.700, 9);
		assertEquals("Madrid", boton.getText().toString());
		assertEquals(View.INVISIBLE, provincias.getVisibility());
		View fila = provincias.getAdapter().getView(30, null, provincias);
		assertEquals(R.drawable.fondo_seleccionado, shadowOf(fila.getBackground()).getCreatedFromResId());
		View otra = provincias.getAdapter().getView(0, null, provincias);
		assertEquals(R.drawable.fondo_no_seleccionado, shadowOf(otra.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aFixPlacesTheOwnMarkerAndTheButtonCentresIt() throws Exception {
		cargar();
		mapa.findViewById(R.id.buttonPosicionPropia).performClick();
		// Before any location arrives, the own-position button only shows a toast.
		assertEquals("Localización no disponible", ShadowToast.getTextOfLatestToast());

		// Each location moves the camera to an expected point and zoom that differ from the
		// location itself. The first gives 40.438, -3.673 at zoom 5, and the second, newer and
		// more accurate, gives 28.5365, -15.798 at zoom 6.
		fijo(40.0, -3.0, 10, 1000);
		assertEquals(40.0, propio().getPosition().latitude, 1e-9);
		camara(map, 40.438, -3.673, 5);
		fijo(28.1, -15.4, 5, 2000);
		assertEquals(28.1, propio().getPosition().latitude, 1e-9);
		camara(map, 28.5365, -15.798, 6);

		// The button then centres the camera on the latest location at zoom 12.
		mapa.findViewById(R.id.buttonPosicionPropia).performClick();
		camara(map, 28.1, -15.4, 12);
	}

	@Test
	public void afterAProvincePickFixesMoveOnlyTheMarkerAndWorseOlderFixesAreIgnored() throws Exception {
		cargar();
		// After a province pick, the camera stays on the province at zoom 9 while new locations
		// only move the marker.
		shadowOf((ListView) mapa.findViewById(R.id.listProvincias)).performItemClick(0);
		camara(map, 38.9937, -1.8582, 9);
		fijo(40.0, -3.0, 10, 1000);
		assertEquals(40.0, propio().getPosition().latitude, 1e-9);
		camara(map, 38.9937, -1.8582, 9);
		// A less accurate location (50 m against 10 m) that is only 1000 ms newer is ignored. The
		// same location 300001 ms after the first, just over five minutes, replaces it.
		fijo(41.0, -4.0, 50, 2000);
		assertEquals(40.0, propio().getPosition().latitude, 1e-9);
		fijo(41.0, -4.0, 50, 1000 + 5 * 60 * 1000 + 1);
		assertEquals(41.0, propio().getPosition().latitude, 1e-9);

		// Centring on the location clears the province choice and restores the button's default
		// text.
		mapa.findViewById(R.id.buttonPosicionPropia).performClick();
		camara(map, 41.0, -4.0, 12);
		assertEquals("Seleccionar provincia", ((Button) mapa.findViewById(R.id.buttonSeleccionarProvincia)).getText().toString());
	}

	@Test
	public void locationUpdatesStopWhileTheScreenIsPaused() throws Exception {
		cargar();
		LocationManager locationManager = (LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE);
		// Pausing removes the screen's location listener, and resuming registers exactly one
		// again.
		controlador.pause();
		assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
		controlador.resume();
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
	}

	@Test
	public void gpsOffAsksToOpenTheLocationSettings() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is disabled before cargar so the prompt appears while the screen starts.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		cargar();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Activar ubicación de redes móviles y GPS", shadowOf(dialogo).getMessage().toString());
		assertEquals("Omitir", dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's click handler start the settings screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mapa).getNextStartedActivity().getAction());
	}
}
