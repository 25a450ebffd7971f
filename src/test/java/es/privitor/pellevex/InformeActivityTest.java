/*
 * Robolectric tests for the report screen's WebView. It opens the extranet login page with
 * JavaScript and DOM storage enabled, and shows a loading dialog until the page finishes. Its
 * WebViewClient takes over tel, mailto and .pdf links. A PDF is downloaded and opened in a viewer
 * once the download-complete broadcast arrives, and the store is offered when no viewer is
 * installed.
 */
package es.privitor.pellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InformeActivityTest {

	private InformeActivity informe;
	private WebView web;
	private WebViewClient cliente;

	@Before
	public void abrir() throws Exception {
		Pruebas.iniciar();
		informe = Robolectric.setupActivity(InformeActivity.class);
		web = (WebView) informe.findViewById(R.id.webInforme);
		// The client is taken from the shadow so the tests can call its callbacks directly instead
		// of loading real pages.
		cliente = shadowOf(web).getWebViewClient();
	}

	/** Follows a .pdf link and waits for the download to be saved under the given name. */
	private File descargar(String ruta, String nombre) throws Exception {
		// A true result means the WebView does not load the link itself. The file then appears in
		// the public downloads folder, and sending the broadcast and idling the main looper lets
		// the completion receiver run.
		assertTrue(cliente.shouldOverrideUrlLoading(web, Pruebas.base() + ruta));
		final File fichero = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombre);
		Pruebas.esperar(() -> fichero.isFile());
		informe.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_COMPLETE"));
		shadowOf(Looper.getMainLooper()).idle();
		return fichero;
	}

	@Test
	public void opensTheLoginPageAndHandlesPhoneMailAndPdfLinks() throws Exception {
		assertEquals("https://extranet.mutua-web.example/Extranet/Login/LoginSmartphone.aspx", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getDomStorageEnabled());
		Dialog cargando = ShadowDialog.getLatestDialog();
		assertTrue(cargando.isShowing());
		cliente.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(cargando.isShowing());

		// The space after mailto: is dropped from the address placed in EXTRA_EMAIL.
		assertTrue(cliente.shouldOverrideUrlLoading(web, "mailto: informes@mutua.example"));
		Intent correo = shadowOf(informe).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertEquals("informes@mutua.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// The report inf-6166-01.pdf is saved with the prefix reco_.
		File fichero = descargar("/informes/inf-6166-01.pdf", "reco_inf-6166-01.pdf");
		Intent visor = shadowOf(informe).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visor.getAction());
		assertEquals("application/pdf", visor.getType());
		assertEquals(fichero.getAbsolutePath(), visor.getData().getPath());
		// ISO-8859-1 maps each byte to exactly one char, so the file's first bytes compare exactly
		// with the PDF signature.
		assertTrue(new String(Files.readAllBytes(fichero.toPath()), "ISO-8859-1").startsWith("%PDF-"));
	}

	@Test
	public void aTelLinkAsksBeforeDialling() {
		Pruebas.llamar(informe, () -> assertTrue(cliente.shouldOverrideUrlLoading(web, "tel: 900 123 456")), "900 123 456");
	}

	@Test
	public void otherReportsAreSavedAsAnaAndWithNoViewerTheStoreIsOffered() throws Exception {
		// With activity checks on, no PDF viewer resolves, so the store dialog appears. The checks
		// are turned off again before the click, so the store intent is recorded instead of
		// failing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// analitica-02.pdf is saved as ana_analitica-02.pdf, unlike the reco_ prefix above.
		descargar("/informes/analitica-02.pdf", "ana_analitica-02.pdf");
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Descargar de Google Play?", shadowOf(dialogo).getMessage().toString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.adobe.reader", shadowOf(informe).getNextStartedActivity().getData().toString());
	}

	@Test
	public void aDownloadNotSavedIsNotFound() {
		// Nothing is saved for this URL, so the completion broadcast ends in a toast and opens no
		// viewer.
		assertTrue(cliente.shouldOverrideUrlLoading(web, Pruebas.base() + "/informes/no-existe.pdf"));
		informe.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_COMPLETE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Download not found!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(informe).getNextStartedActivity());
	}

	@Test
	public void aLoadErrorIsToldAndClosesTheScreen() {
		cliente.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "sin red", shadowOf(web).getLastLoadedUrl());
		assertEquals("ERROR. REVISE SU CONEXIÓN A INTERNET", ShadowToast.getTextOfLatestToast());
		assertTrue(informe.isFinishing());
	}
}
