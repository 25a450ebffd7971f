/*
 * Presents a login page in a WebView and turns certain links into native actions: phone links
 * prompt for a call, mail links open a send intent, and links containing .pdf are queued with a
 * DownloadManager. Queued PDFs are opened once the download finishes. A progress dialog shown at
 * creation is dismissed by whichever client callback fires first (navigation, page finished, SSL
 * error or load error), and the field is then nulled so later callbacks skip it. The download id
 * stored by the WebView client is read by a completion receiver, which is registered only between
 * onResume and onPause. The side drawer and menu buttons behave as on the sibling screens.
 */
package es.privitor.pellevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.exercise.download.DownloadManager;
import com.exercise.download.DownloadManager.Query;
import com.pellevex.daos.HttpDAO;

import es.atlantida.lifefestival.views.MySlidingDrawer;

import java.io.File;

public class InformeActivity extends Activity {

	private WebView webInforme;

	/**
	 * Created at the end of onCreate; used to enqueue PDF downloads and to look them up again in
	 * the completion receiver.
	 */
	private DownloadManager manager;

	/**
	 * Id of the most recently queued download. Each new PDF overwrites it, so the receiver only
	 * ever looks up the latest one.
	 */
	private long idDescarga;

	private MyWebViewClient myWebViewClient;

	private MySlidingDrawer mySlidingDrawer;

	private Button imageLauncher;

	private Button buttonButton1;

	private Button buttonButton2;

	private Button buttonButton3;

	private Button buttonButton4;

	private Button imageLauncherCopia;

	private TextView textTlfLateral;

	private TextView textWebLateral;

	private Button buttonInicio;
	
	private TextView textWeb;
	
	/**
	 * Shown before the layout is set and dismissed once; nulled after dismissal so each dismissal
	 * site acts at most once.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Sacar menú con la tecla Atrás
		if(keyCode == KeyEvent.KEYCODE_BACK && mySlidingDrawer != null && !mySlidingDrawer.isOpened()){
			mySlidingDrawer.animateOpen();
			mySlidingDrawer.lock();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if(isTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Indeterminate and not cancelable, so it stays up until a WebView callback or onDestroy
		// dismisses it.
		progressDialog = ProgressDialog.show(this, null, "Cargando...", true, false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.informe_layout);

		HttpDAO.shutdown();
		
		// Lets the login page's cookies be stored and sent back on the WebView's later requests.
		CookieManager.getInstance().setAcceptCookie(true);

		webInforme = (WebView) findViewById(R.id.webInforme);
		WebSettings webSettings = webInforme.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		myWebViewClient = new MyWebViewClient();
		// The client is installed before loadUrl, so the very first navigation and its errors
		// already go through it.
		webInforme.setWebViewClient(myWebViewClient);
		webInforme.loadUrl("https://extranet.mutua-web.example/Extranet/Login/LoginSmartphone.aspx");

		imageLauncher = (Button) findViewById(R.id.imageLauncher);
		if(imageLauncher != null) imageLauncher.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mySlidingDrawer.isOpened()) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
				}
			}
		}); 

		mySlidingDrawer = (MySlidingDrawer) findViewById(R.id.drawer);
		if(mySlidingDrawer != null) {
			mySlidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				public void onDrawerClosed() {
					imageLauncher.setBackgroundResource(R.drawable.boton_menu_abrir);
				}
			});
			mySlidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				public void onDrawerOpened() {
					imageLauncher.setBackgroundResource(R.drawable.boton_menu_cerrar);
				}
			});
			// Starts open and locked, which matches the Back-key handling that reopens it.
			mySlidingDrawer.open();
			mySlidingDrawer.lock();
		}

		buttonButton1 = (Button) findViewById(R.id.buttonButton1);
		// These buttons are looked up outside the drawer's null check, so each listener tests
		// mySlidingDrawer for null before closing it.
		buttonButton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mySlidingDrawer != null) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
				}
				
				Intent intent = new Intent(InformeActivity.this, MapaActivity.class);
				startActivity(intent);
				
			}
		});

		buttonButton2 = (Button) findViewById(R.id.buttonButton2);
		buttonButton2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mySlidingDrawer != null) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
				}
				
				Intent intent = new Intent(InformeActivity.this, InformacionActivity.class);
				startActivity(intent);
			}
		});

		buttonButton3 = (Button) findViewById(R.id.buttonButton3);
		buttonButton3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mySlidingDrawer != null) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
				}
				
				Intent intent = new Intent(InformeActivity.this, ConsejosActivity.class);
				startActivity(intent);
			}
		});

		buttonButton4 = (Button) findViewById(R.id.buttonButton4);
		buttonButton4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mySlidingDrawer != null) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
				}
				
				Intent intent = new Intent(InformeActivity.this, InformeActivity.class);
				startActivity(intent);
			}
		});

		// buttonButton4 starts this same activity, so it is disabled here.
		buttonButton4.setEnabled(false);

		imageLauncherCopia = (Button) findViewById(R.id.imageLauncherCopia);
		if(imageLauncherCopia != null) imageLauncherCopia.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(InformeActivity.this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		textTlfLateral = (TextView) findViewById(R.id.textTlfLateral);
		if(textTlfLateral != null) textTlfLateral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Asks for confirmation before dialing the configured number with ACTION_CALL. The
				// dialog is not cancelable, so only OK or Cancelar closes it.
				AlertDialog dialog = new AlertDialog.Builder(InformeActivity.this)
				.setMessage("Llamar: " + getResources().getString(R.string.pellevex_telefono))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.pellevex_telefono)));
						startActivity(callIntent);
						dialog.dismiss();
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.create();

				dialog.show();
			}
		});

		textWebLateral = (TextView) findViewById(R.id.textWebLateral);
		if(textWebLateral != null) textWebLateral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String url = "http://www.mutua-web.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		buttonInicio = (Button) findViewById(R.id.buttonInicio);
		if(buttonInicio != null) buttonInicio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InformeActivity.this.finish();
			}
		});
		
		// Created after loading has begun, but it is only read from link handling and the
		// receiver, which run later on the main thread.
		manager = new DownloadManager(getContentResolver(), "es.privitor.pellevex");

		textWeb = (TextView) findViewById(R.id.textWeb);
		// textWeb does the same as textWebLateral: it opens the site in an external browser
		// through ACTION_VIEW.
		if(textWeb != null) textWeb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String url = "http://www.mutua-web.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

	}
	
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			boolean loadUrl = false;

			if(url.startsWith("tel:")) {
				// Example: "tel: 900 " becomes "900". The number is shown in the dialog and dialed
				// only after OK.
				final String finalUrl = url.replaceFirst("tel:", "").trim();
				
				final AlertDialog dialog = new AlertDialog.Builder(InformeActivity.this)
				.setMessage("Llamar: " + finalUrl)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + finalUrl));
						startActivity(callIntent);
						dialog.dismiss();
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.create();

				dialog.show();
				
				loadUrl = true;
				
			} else {
				if(url.startsWith("mailto:")) {
					final String finalUrl = url.replaceFirst("mailto:", "").trim();
					// The text after the prefix becomes a one-element EXTRA_EMAIL array for the
					// send intent.
					String[] emails = {finalUrl}; 
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, emails);
					startActivity(i);

					loadUrl = true;

				} else {
					// Matches .pdf anywhere in the URL, including its query string.
					if(url.contains(".pdf")) {

						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); 
						// Ensures the public Downloads directory exists before the download is
						// pointed at it.
						path.mkdirs();  

						Uri uri = Uri.parse(url);
						DownloadManager.Request request = new DownloadManager.Request(uri);

						// The file name prefix is reco when the last path segment contains -6166-,
						// and ana otherwise.
						String tipoArchivo = "ana";

						if(uri.getLastPathSegment().contains("-6166-")) {
							tipoArchivo = "reco";
						}

						// Example: a last segment of doc-6166-1.pdf gives reco_doc-6166-1.pdf. Any
						// .zip text in the segment is removed.
						String nombreArchivo = tipoArchivo + "_" + uri.getLastPathSegment().replace(".zip", "");

						File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombreArchivo);
						// An earlier file with the same name is deleted, freeing the destination
						// for the new download.
						if(file != null && file.exists()){ 
							file.delete(); 
						}
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nombreArchivo);

						request.setVisibleInDownloadsUi(true);
						request.setShowRunningNotification(true);

						request.setMimeType("application/pdf"); 
						request.setTitle(nombreArchivo);
						
						// The returned id is stored for the completion receiver; the WebView
						// itself never loads the PDF.
						idDescarga = manager.enqueue(request);

						loadUrl = true;

					}
				}
			}

			if(progressDialog != null) {
				progressDialog.hide();
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			return loadUrl;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// cancel() stops the load on any certificate error. Only the progress dialog is
			// cleared; the user gets no message.
			handler.cancel();
			if(progressDialog != null) {
				progressDialog.hide();
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(InformeActivity.this, "ERROR. REVISE SU CONEXI" + ((char) 211) + "N A INTERNET", Toast.LENGTH_LONG).show();
			if(progressDialog != null) {
				progressDialog.hide();
				progressDialog.dismiss();
				progressDialog = null;
			}
			InformeActivity.this.finish();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(progressDialog != null) {
				progressDialog.hide();
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
	}

	/**
	 * Runs on every download-complete broadcast received while registered. It always queries the
	 * stored idDescarga, so a broadcast for any other download also triggers a lookup of that one
	 * id.
	 */
	private BroadcastReceiver onComplete = new BroadcastReceiver() { 
		public void onReceive(Context ctxt, Intent intent) { 
			Query query = new Query(); 
			query.setFilterById(idDescarga); 

			Cursor c = manager.query(query); 

			// No row, or no file saved yet (a failed or unfinished download): nothing to open.
			if (c == null || !c.moveToLast() || c.isNull(c.getColumnIndex("local_uri"))) { 
				Toast.makeText(InformeActivity.this, "Download not found!", Toast.LENGTH_LONG).show(); 
			} else {
				String stringFile = c.getString(c.getColumnIndex("local_uri"));
				
				// local_uri holds a file URI. Its path is rebuilt into a File and handed to a
				// viewer with the application/pdf type.
				File fileDescargado = new File(Uri.parse(stringFile).getPath());
				
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(fileDescargado), "application/pdf");
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					
					// When no installed app handles PDFs, the user is offered the store page of a
					// PDF reader; Cancelar just closes the dialog.
					AlertDialog.Builder dialog = new AlertDialog.Builder(InformeActivity.this);
					dialog.setTitle("No se ha encontrado la aplicaci" + ((char) 243) + "n");
					dialog.setMessage("" + ((char) 191) + "Descargar de Google Play?");
					dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
							startActivity(marketIntent);
						}
					});
					dialog.setNegativeButton("Cancelar", null);
					dialog.create().show();
					
				}
				
			} 
			// The cursor is closed on every path, including when no row was found.
			if (c != null) c.close();
		} 
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so a download that finishes while the
		// screen is paused is not opened.
		registerReceiver(onComplete, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE")); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(onComplete);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Covers leaving the screen before any WebView callback has dismissed the dialog.
		if(progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
