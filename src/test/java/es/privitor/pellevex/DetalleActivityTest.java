/*
 * Robolectric tests for the detail screen, opened directly with the extras the list screens send:
 * origin, section title, escaped detail title and description, and image URL. They check how the
 * escaped text is decoded and styled and which side-menu button each origin disables. They also
 * check how the picture is sized and how a failed picture load is reported.
 */
package es.privitor.pellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetalleActivityTest {

	@Before
	public void servicio() throws Exception {
		Pruebas.iniciar();
	}

	/**
	 * The title and description are passed entity-escaped, in the same form the list screens
	 * forward them from the service.
	 */
	private static DetalleActivity abrir(String origen, String imagen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetalleActivity.class)
				.putExtra("ORIGEN", origen)
				.putExtra("TITULO", "Consejos")
				.putExtra("TITULO_DETALLE", "Fruta &amp; verdura &lt;b&gt;sana&lt;/b&gt;")
				.putExtra("DESCRIPCION_DETALLE", "&lt;p&gt;Tome fruta&lt;/p&gt;&lt;table&gt;&lt;/table&gt;")
				.putExtra("IMAGE", imagen);
		return Robolectric.buildActivity(DetalleActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheDetailItsStyledContentAndItsPictureSizedToTheScreen() throws Exception {
		DetalleActivity detalle = abrir("CONSEJO", Pruebas.base() + "/img/foto.png");
		assertEquals("Consejos", ((TextView) detalle.findViewById(R.id.textTitulo)).getText().toString());
		// The title has its entities decoded and its tags dropped, so Fruta &amp; verdura
		// &lt;b&gt;sana&lt;/b&gt; becomes Fruta & verdura sana.
		assertEquals("Fruta & verdura sana", ((TextView) detalle.findViewById(R.id.textTituloDetalle)).getText().toString());
		ShadowWebView.LoadDataWithBaseURL carga = shadowOf((WebView) detalle.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", carga.baseUrl);
		// The description is decoded back into markup, and each table gets cellspacing=0
		// cellpadding=0. The page is then prefixed with a stylesheet link that resolves against
		// the assets base URL.
		assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"estilosconsejos.css\" /><html><head></head><body>"
				+ "<p>Tome fruta</p><table cellspacing=0 cellpadding=0></table></body>", carga.data);
		// Origin CONSEJO disables the button that opens consejos on the home screen and leaves the
		// information button enabled; INFORMACION does the reverse.
		assertFalse(detalle.findViewById(R.id.buttonButton3).isEnabled());
		assertTrue(detalle.findViewById(R.id.buttonButton2).isEnabled());

		final ImageView foto = (ImageView) detalle.findViewById(R.id.imageFoto);
		Pruebas.esperar(() -> Pruebas.conImagen(foto));
		Bitmap bitmap = ((BitmapDrawable) foto.getDrawable()).getBitmap();
		DisplayMetrics pantalla = detalle.getResources().getDisplayMetrics();
		// The scale fits the bitmap into a third of the screen height and the full screen width.
		// For a 100x50 bitmap on a 480x800 screen it is min(266/50, 480/100) = 4.8, giving
		// 480x240. The height is divided as an int before the scale is taken.
		float escala = Math.min((float) (pantalla.heightPixels / 3) / bitmap.getHeight(), (float) pantalla.widthPixels / bitmap.getWidth());
		assertEquals(Math.round(bitmap.getWidth() * escala), foto.getLayoutParams().width);
		assertEquals(Math.round(bitmap.getHeight() * escala), foto.getLayoutParams().height);
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, foto.getScaleType());
		Pruebas.cacheEnMemoria(detalle);
	}

	@Test
	public void aPictureThatFailsToLoadIsToldAndInformacionDisablesItsButton() throws Exception {
		String url = Pruebas.base() + "/img/no-existe.png";
		DetalleActivity detalle = abrir("INFORMACION", url);
		assertFalse(detalle.findViewById(R.id.buttonButton2).isEnabled());
		assertTrue(detalle.findViewById(R.id.buttonButton3).isEnabled());
		Pruebas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		// The URL is appended straight after the word imagen, with no space between them.
		assertEquals("Error obteniendo imagen" + url + ", revise su conexión a Internet", ShadowToast.getTextOfLatestToast());
		assertFalse(Pruebas.conImagen((ImageView) detalle.findViewById(R.id.imageFoto)));
	}
}
