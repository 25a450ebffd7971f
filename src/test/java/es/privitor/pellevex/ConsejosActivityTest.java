/*
 * Robolectric tests for the consejos screen's two-level list. The screen shows the groups, then
 * the consejos of the tapped group, then the detail, and back steps up one level at a time. On a
 * phone the detail opens DetalleActivity, while under the sw600dp-land qualifier it is shown in a
 * panel of the same screen. Setup waits for the groups adapter because the list is filled from the
 * service.
 */
package es.privitor.pellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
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
public class ConsejosActivityTest {

	private ConsejosActivity consejos;
	private ListView grupos;
	private ListView lista;

	@Before
	public void abrir() throws Exception {
		Pruebas.iniciar();
		consejos = Robolectric.setupActivity(ConsejosActivity.class);
		grupos = (ListView) consejos.findViewById(R.id.listGrupos);
		lista = (ListView) consejos.findViewById(R.id.listConsejos);
		Pruebas.esperar(() -> grupos.getAdapter() != null);
	}

	/**
	 * Builds a fresh row from the adapter instead of reading a child view, so it works even when
	 * the ListView has not laid out any rows.
	 */
	private static String texto(ListView lista, int posicion) {
		View fila = lista.getAdapter().getView(posicion, null, lista);
		return ((TextView) fila.findViewById(R.id.textInformacion)).getText().toString();
	}

	/**
	 * Sends a full back press, key down then key up, and returns whether the activity consumed the
	 * down event.
	 */
	private boolean atras() {
		boolean atendida = consejos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		consejos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return atendida;
	}

	@Test
	public void groupsThenTheirConsejosThenTheDetailAndBackReturnsToTheGroups() throws Exception {
		assertEquals(2, grupos.getAdapter().getCount());
		// The groups come from the consejos' group names: Alimentación holds Hidratación and Fruta
		// & verdura, and Ejercicio holds Caminar.
		assertEquals("Alimentación", texto(grupos, 0));
		assertEquals("Ejercicio", texto(grupos, 1));
		final ImageView icono = (ImageView) grupos.getAdapter().getView(0, null, grupos).findViewById(R.id.imageVideoFoto);
		Pruebas.esperar(() -> Pruebas.conImagen(icono));
		Pruebas.cacheEnMemoria(consejos);

		// Tapping a group swaps the two lists and shows the group's name as a header; the rows
		// show titles with entities decoded.
		shadowOf(grupos).performItemClick(0);
		TextView titulo = (TextView) consejos.findViewById(R.id.textTituloGrupo);
		assertEquals(View.VISIBLE, lista.getVisibility());
		assertEquals(View.INVISIBLE, grupos.getVisibility());
		assertEquals(View.VISIBLE, titulo.getVisibility());
		assertEquals("Alimentación", titulo.getText().toString());
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Hidratación", texto(lista, 0));
		assertEquals("Fruta & verdura", texto(lista, 1));

		// The tapped row gets the selected background, and its detail receives the title still
		// escaped, leaving decoding to DetalleActivity.
		shadowOf(lista).performItemClick(1);
		assertEquals(R.drawable.fondo_info_seleccionado,
				shadowOf(lista.getAdapter().getView(1, null, lista).getBackground()).getCreatedFromResId());
		Intent detalle = Pruebas.siguiente(consejos, DetalleActivity.class);
		assertEquals("CONSEJO", detalle.getStringExtra("ORIGEN"));
		assertEquals("Consejos", detalle.getStringExtra("TITULO"));
		assertEquals("Fruta &amp; verdura", detalle.getStringExtra("TITULO_DETALLE"));
		assertEquals(Pruebas.base() + "/img/foto.png", detalle.getStringExtra("IMAGE"));

		// The first back press is consumed and returns to the groups, hiding the header entirely
		// (GONE, not INVISIBLE); a second back press finishes the screen.
		assertTrue(atras());
		assertEquals(View.VISIBLE, grupos.getVisibility());
		assertEquals(View.INVISIBLE, lista.getVisibility());
		assertEquals(View.GONE, titulo.getVisibility());
		assertFalse(consejos.isFinishing());
		atras();
		assertTrue(consejos.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void onATabletAConsejoShowsInTheScreenAndBackHidesIt() throws Exception {
		// Group 1 is Ejercicio, whose only consejo, Caminar, sits at position 0.
		shadowOf(grupos).performItemClick(1);
		shadowOf(lista).performItemClick(0);
		// No activity is started on a tablet; instead the detail fills the scroll panel, and its
		// WebView gets the decoded HTML.
		assertNull(shadowOf(consejos).getNextStartedActivity());
		View detalle = consejos.findViewById(R.id.scroll);
		assertEquals(View.VISIBLE, detalle.getVisibility());
		assertEquals("Consejos", ((TextView) consejos.findViewById(R.id.textTitulo)).getText().toString());
		assertEquals("Caminar", ((TextView) consejos.findViewById(R.id.textTituloDetalle)).getText().toString());
		String html = shadowOf((WebView) consejos.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>Camine treinta minutos al día.</p>"));

		assertTrue(atras());
		assertEquals(View.INVISIBLE, detalle.getVisibility());
		assertEquals(View.VISIBLE, grupos.getVisibility());
	}
}
