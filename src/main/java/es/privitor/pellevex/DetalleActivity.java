package es.privitor.pellevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.pellevex.aynctasks.BitmapEnImageViewBackground;

import es.atlantida.lifefestival.views.MySlidingDrawer;

/**
 * Shows one item described by the intent extras TITULO, TITULO_DETALLE, DESCRIPCION_DETALLE,
 * ORIGEN and IMAGE. The extras bundle and the first four strings must be present, because each is
 * dereferenced without a check.
 */
public class DetalleActivity extends Activity {
	
	private MySlidingDrawer mySlidingDrawer;
	private Button imageLauncher;	
	private Button buttonButton1, buttonButton2, buttonButton3, buttonButton4, imageLauncherCopia;
	private TextView textTitulo, textTituloDetalle, textTlfLateral, textWebLateral;
	private WebView webview;
	private ImageView imageFoto;
	private LruCache<String, Bitmap> mMemoryCache;


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
 
	    // The menu key toggles the drawer, locking it while open and unlocking it after closing.
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	if (mySlidingDrawer.isOpened()) {
	    		mySlidingDrawer.animateClose();
	    		mySlidingDrawer.unlock();    
	        }
	    	else {
	    		mySlidingDrawer.animateOpen();
	    		mySlidingDrawer.lock();    
	    	}
	        return true;
	    }

	    return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Le indicamos que la pantalla no tendrá titulo (para quitar la barra del título)
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Asignación del layout a esta activity
		setContentView(R.layout.detalle_layout);
		
		textTitulo = (TextView)findViewById(R.id.textTitulo);
		textTitulo.setText(getIntent().getExtras().getString("TITULO"));
				
		imageFoto = (ImageView)findViewById(R.id.imageFoto);
		//Calculamos el tamaño de la imagen en función del tamaño del dispositivo
		int width = getResources().getDisplayMetrics().widthPixels;
		// The image area is the full screen width by a third of the height. On a 720x1280 screen
		// that is 720x426, with integer division dropping the remainder.
		int height = (getResources().getDisplayMetrics().heightPixels/3);
		
		textTituloDetalle = (TextView)findViewById(R.id.textTituloDetalle);
		// Here &amp; is decoded first, so double escaping is undone too: "&amp;lt;b&amp;gt;"
		// becomes "<b>", which Html.fromHtml renders as bold.
		textTituloDetalle.setText(Html.fromHtml(getIntent().getExtras().getString("TITULO_DETALLE").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")));
		
		
		webview = (WebView)findViewById(R.id.webview);
		String text = getIntent().getExtras().getString("DESCRIPCION_DETALLE");
		// Here &amp; is decoded last, so only one level of escaping is undone: "&amp;lt;" becomes
		// "&lt;", which the WebView shows as a literal "<".
		text = text.replace("&lt;", "<");
		text = text.replace("&gt;", ">");
		text = text.replace("&amp;", "&");
		// Only bare <table> tags are matched, so tables that already carry attributes keep their
		// own spacing.
		text = text.replace("<table>", "<table cellspacing=0 cellpadding=0>");
		
	
			
		// The stylesheet href is relative and resolves against the base URL below, so
		// estilosconsejos.css must sit in the assets folder.
		text = "<link rel=\"stylesheet\" type=\"text/css\" href=\"estilosconsejos.css\" /><html><head></head><body>"+text+"</body>";
		
		webview.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);
		
		// Definición y asignación del botón lanzador del slidingdrawer
		imageLauncher = (Button) findViewById(R.id.imageLauncher);
		//Acción cuando se hace click sobre el botón del slidingdrawer
		imageLauncher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mySlidingDrawer.isOpened()) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
				}
			}
		});

		//Cargamos el slidingdrawer y le asignamos los listeners de apertura y cierre
		
		mySlidingDrawer = (MySlidingDrawer) findViewById(R.id.drawer);
		//Acciones cuando se cierra el drawer
		mySlidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			public void onDrawerClosed() {
				imageLauncher.setBackgroundResource(R.drawable.boton_menu_abrir);
			}
		});
		
		//Acciones cuando se abre el drawer
		mySlidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			public void onDrawerOpened() {
				imageLauncher.setBackgroundResource(R.drawable.boton_menu_cerrar);
			}
		});
		
		// Estado inicial relativo a qué partes estan visibles
		mySlidingDrawer.open();
		// The drawer starts open and locked; buttons and the menu key close and unlock it.
		mySlidingDrawer.lock();
		
		
		//Asignamos los botones del slidingdrawer y las acciones correspondientes.
		buttonButton1 = (Button)findViewById(R.id.buttonButton1);
		buttonButton1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mySlidingDrawer.animateClose();
				mySlidingDrawer.unlock();
				
				//Lanzamos la nueva activity, en este caso mapa
				Intent intent = new Intent(DetalleActivity.this, MapaActivity.class);
				startActivity(intent);
			}
		});
		
		buttonButton2 = (Button)findViewById(R.id.buttonButton2);
		buttonButton2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mySlidingDrawer.animateClose();
				mySlidingDrawer.unlock();
				
				//Lanzamos la nueva activity, en este caso información
				Intent intent = new Intent(DetalleActivity.this, InformacionActivity.class);
				startActivity(intent);
			}
		});
		
		buttonButton3 = (Button)findViewById(R.id.buttonButton3);
		buttonButton3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mySlidingDrawer.animateClose();
				mySlidingDrawer.unlock();
				
				//Lanzamos la nueva activity, en este caso consejos
				Intent intent = new Intent(DetalleActivity.this, ConsejosActivity.class);
				startActivity(intent);
			}
		});
		
		buttonButton4 = (Button)findViewById(R.id.buttonButton4);
		buttonButton4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mySlidingDrawer.animateClose();
				mySlidingDrawer.unlock();
				
				//Lanzamos la nueva activity, en este caso informe
				Intent intent = new Intent(DetalleActivity.this, InformeActivity.class);
				startActivity(intent);
			}
		});
		
		//Dependiendo del origen desde donde llegas, marcamos el botón en el slidingdrawer con un estado disable (el mismo que si ha sido pulsado)
		if (getIntent().getExtras().getString("ORIGEN").equals("CONSEJO")){
			buttonButton3.setEnabled(false);
		}else if (getIntent().getExtras().getString("ORIGEN").equals("INFORMACION")){
			buttonButton2.setEnabled(false);
		}

		//Asignamos el botón de la parte superior que siempre estará visible y nos servirá para ir al home
		imageLauncherCopia = (Button) findViewById(R.id.imageLauncherCopia);
		//Acción cuando se hace click sobre el botón de ir al home
		imageLauncherCopia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetalleActivity.this, HomeActivity.class);
				//Este flag es necesario para que no duplique el home
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		textTlfLateral = (TextView) findViewById(R.id.textTlfLateral);
		if (textTlfLateral!=null){
			textTlfLateral.setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					
					AlertDialog ad = new AlertDialog.Builder(DetalleActivity.this)
					    .setMessage("Llamar: "+getResources().getString(R.string.pellevex_telefono))
					    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int which) {
					            Intent callIntent = new Intent(Intent.ACTION_CALL);
					            callIntent.setData(Uri.parse("tel:"+getResources().getString(R.string.pellevex_telefono)));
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
					ad.show();
				}
			});
		}
		
		textWebLateral = (TextView) findViewById(R.id.textWebLateral);
		if (textWebLateral != null){
			textWebLateral.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String url = "http://www.mutua.example";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});			
		}
		
		//Asignación de memoria caché para las imagenes
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// One eighth of the heap limit in kilobytes: a 64 MB limit gives 8192 KB.
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
 
				@Override
		        protected int sizeOf(String key, Bitmap bitmap) {
		            // The cache size will be measured in kilobytes of bitmap memory rather than
		            // number of items.
	        		return bitmap.getByteCount() / 1024;
		        }
		};

		//Carga de imagen en la parte superior
		BitmapEnImageViewBackground task = new BitmapEnImageViewBackground(imageFoto, getIntent().getExtras().getString("IMAGE"), mMemoryCache, this, width, height, ScaleType.CENTER_INSIDE);
		task.execute(0);

	}	
	
	@Override
	protected void onDestroy() {
		// The cache is emptied and released before super.onDestroy so the bitmaps do not outlive
		// the activity.
		if (mMemoryCache!=null){
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
		
		
		super.onDestroy();		
	}
}
