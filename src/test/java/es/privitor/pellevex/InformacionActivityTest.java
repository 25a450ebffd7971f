/*
 * Robolectric tests for the information list. Rows show decoded titles, and icons load sized to a
 * fixed square. A tap marks the row, then either opens DetalleActivity with the raw escaped fields
 * on phones or fills an in-screen panel on tablets. Setup waits for the adapter because the list
 * is filled from the service.
 */
package es.privitor.pellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InformacionActivityTest {

	private InformacionActivity informacion;
	private ListView lista;

	@Before
	public void abrir() throws Exception {
		Pruebas.iniciar();
		informacion = Robolectric.setupActivity(InformacionActivity.class);
		lista = (ListView) informacion.findViewById(R.id.listInformacion);
		Pruebas.esperar(() -> lista.getAdapter() != null);
	}

	/**
	 * Builds a fresh row from the adapter, so backgrounds and icons reflect the adapter's current
	 * state rather than a row that has been laid out.
	 */
	private View fila(int posicion) {
		return lista.getAdapter().getView(posicion, null, lista);
	}

	@Test
	public void listsTheEntriesAndATapOpensTheirDetail() throws Exception {
		assertEquals(2, lista.getAdapter().getCount());
		// Row titles are decoded and stripped of tags, so Reconocimientos
		// &lt;b&gt;médicos&lt;/b&gt; shows as Reconocimientos médicos.
		assertEquals("Reconocimientos médicos", ((TextView) fila(0).findViewById(R.id.textInformacion)).getText().toString());
		assertEquals("Prevención & salud", ((TextView) fila(1).findViewById(R.id.textInformacion)).getText().toString());

		shadowOf(lista).performItemClick(1);
		// Only the tapped row gets the selected background; every other row keeps the unselected
		// one.
		assertEquals(R.drawable.fondo_info_seleccionado, shadowOf(fila(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.fondo_info_no_seleccionado, shadowOf(fila(0).getBackground()).getCreatedFromResId());
		Intent detalle = Pruebas.siguiente(informacion, DetalleActivity.class);
		assertEquals("INFORMACION", detalle.getStringExtra("ORIGEN"));
		assertEquals("Información general", detalle.getStringExtra("TITULO"));
		// The extras carry the service text still escaped, leaving decoding to DetalleActivity.
		assertEquals("Prevención &amp; salud", detalle.getStringExtra("TITULO_DETALLE"));
		assertEquals("&lt;p&gt;Prevención &amp; salud laboral en la empresa.&lt;/p&gt;", detalle.getStringExtra("DESCRIPCION_DETALLE"));
		assertEquals(Pruebas.base() + "/img/foto.png", detalle.getStringExtra("IMAGE"));
	}

	@Test
	public void rowIconsLoadInTheBackgroundSizedToTheirView() throws Exception {
		final ImageView icono = (ImageView) fila(0).findViewById(R.id.imageVideoFoto);
		Pruebas.esperar(() -> Pruebas.conImagen(icono));
		// The icon is a 57dp square drawn with FIT_XY; at density 1.5 that is round(85.5) = 86
		// pixels per side.
		int lado = Math.round(57 * informacion.getResources().getDisplayMetrics().density);
		assertEquals(lado, icono.getLayoutParams().width);
		assertEquals(lado, icono.getLayoutParams().height);
		assertEquals(ImageView.ScaleType.FIT_XY, icono.getScaleType());
		Pruebas.cacheEnMemoria(informacion);
	}

	@Test
	public void aLoadedIconComesFromTheScreensCacheWithTheServiceDown() throws Exception {
		final ImageView icono = (ImageView) fila(0).findViewById(R.id.imageVideoFoto);
		Pruebas.esperar(() -> Pruebas.conImagen(icono));
		// Row 1's icon must still appear with the service down, which works only if it is served
		// from the icon row 0 already loaded.
		Pruebas.caido(() -> {
			final ImageView mismoIcono = (ImageView) fila(1).findViewById(R.id.imageVideoFoto);
			Pruebas.esperar(() -> Pruebas.conImagen(mismoIcono));
		});
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void onATabletATapShowsTheDetailInTheScreen() throws Exception {
		// On a tablet no activity starts; the panel uses the tablet stylesheet
		// estilosconsejosipad.css and loads the picture in place.
		shadowOf(lista).performItemClick(0);
		assertNull(shadowOf(informacion).getNextStartedActivity());
		assertEquals(View.VISIBLE, informacion.findViewById(R.id.scroll).getVisibility());
		assertEquals("Información general", ((TextView) informacion.findViewById(R.id.textTitulo)).getText().toString());
		assertEquals("Reconocimientos médicos", ((TextView) informacion.findViewById(R.id.textTituloDetalle)).getText().toString());
		String html = shadowOf((WebView) informacion.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"estilosconsejosipad.css\" />"));
		assertTrue(html, html.contains("<p>Los reconocimientos médicos se solicitan en su centro.</p><table cellspacing=0 cellpadding=0>"));
		final ImageView foto = (ImageView) informacion.findViewById(R.id.imageFoto);
		Pruebas.esperar(() -> Pruebas.conImagen(foto));
	}
}
