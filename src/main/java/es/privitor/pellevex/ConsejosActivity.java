package es.privitor.pellevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.pellevex.aynctasks.ConsejosTask;
import com.pellevex.daos.HttpDAO;

import es.atlantida.lifefestival.views.MySlidingDrawer;

/**
 * Screen with two lists, listGrupos and listConsejos, plus the navigation drawer. The back key
 * moves from listConsejos back to listGrupos, so only one of them is meant to be visible at a
 * time.
 */
public class ConsejosActivity extends Activity {
	
	private MySlidingDrawer mySlidingDrawer;
	private Button imageLauncher;
	private boolean tabletSize;
	
	private Button buttonButton1, buttonButton2, buttonButton3, buttonButton4, imageLauncherCopia, buttonInicio;
	private ListView listConsejos, listGrupos;
	private TextView textTituloGrupo, textTlfLateral, textWebLateral;
	private LruCache<String, Bitmap> mMemoryCache;
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
 
	    // The menu key toggles the drawer. It is locked while open and unlocked after closing, and
	    // the open and close listeners swap the launcher image to match.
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
	    }else if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
	    	
	    	// On tablets the scroll view is hidden first. This also happens when the key then
	    	// falls through to the default handling.
	    	if (tabletSize && scroll!=null){
	    		//Este código es cuando detectamos que estamos en una tablet
	    		if (scroll.getVisibility()==View.VISIBLE){
	    			scroll.setVisibility(View.INVISIBLE);
	    		}
	    	}
	    	// Back from the advice list returns to the group list and consumes the key. Only when
	    	// the group list is already showing does the default handling run and close the
	    	// activity.
	    	if (listConsejos.getVisibility()==View.VISIBLE){
	    		listConsejos.setVisibility(View.INVISIBLE);
	    		listGrupos.setVisibility(View.VISIBLE);
	    		textTituloGrupo.setVisibility(View.GONE);
	    		return true;
	    	}else{
	    		return super.onKeyDown(keyCode, msg);
	    	}
	        
	    }

	    return super.onKeyDown(keyCode, msg);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Antes de definir el layout, comprobamos si estamos en modo Tablet para poner la orientación landscape
		tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
		
		//Le indicamos que la pantalla no tendrá titulo (para quitar la barra del título)
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Asignación del layout a esta activity
		setContentView(R.layout.consejos_layout);
		
		//Se cancelan las llamadas previas a webservices
		HttpDAO.shutdown();
		
		listConsejos = (ListView) findViewById(R.id.listConsejos);
		listGrupos = (ListView) findViewById(R.id.listGrupos);
		textTituloGrupo = (TextView) findViewById(R.id.textTituloGrupo);
		
		//Asignación de memoria caché para las imagenes
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
 
				@Override
		        protected int sizeOf(String key, Bitmap bitmap) {
		            // The cache size will be measured in kilobytes of bitmap memory rather than
		            // number of items.
	        		return bitmap.getByteCount() / 1024;
		        }
		};
		
		// Definición y asignación del botón lanzador del slidingdrawer
		imageLauncher = (Button) findViewById(R.id.imageLauncher);
		if (imageLauncher != null) {
			//Acción cuando se hace click sobre el botón del slidingdrawer
			imageLauncher.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This button only closes the drawer; opening it again is done with the menu
					// key.
					if (mySlidingDrawer.isOpened()) {
						mySlidingDrawer.animateClose();
						mySlidingDrawer.unlock();
					}
				}
			});
		}
		
		//Cargamos el slidingdrawer y le asignamos los listeners de apertura y cierre
		
		mySlidingDrawer = (MySlidingDrawer) findViewById(R.id.drawer);
		if (mySlidingDrawer != null) {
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
			mySlidingDrawer.lock();			
		
			
			//Asignamos los botones del slidingdrawer y las acciones correspondientes.
			buttonButton1 = (Button)findViewById(R.id.buttonButton1);
			buttonButton1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
					
					//Lanzamos la nueva activity, en este caso mapa
					Intent intent = new Intent(ConsejosActivity.this, MapaActivity.class);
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
					Intent intent = new Intent(ConsejosActivity.this, InformacionActivity.class);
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
					Intent intent = new Intent(ConsejosActivity.this, ConsejosActivity.class);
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
					Intent intent = new Intent(ConsejosActivity.this, InformeActivity.class);
					startActivity(intent);
				}
			});
			
			// The button for this screen is disabled, since pressing it would start another copy
			// of this activity.
			buttonButton3.setEnabled(false);
			
		}
		
		//Asignamos el botón de la parte superior que siempre estará visible y nos servirá para ir al home
		imageLauncherCopia = (Button) findViewById(R.id.imageLauncherCopia);
		if (imageLauncherCopia != null) {
			//Acción cuando se hace click sobre el botón de ir al home
			imageLauncherCopia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConsejosActivity.this, HomeActivity.class);
					//Este flag es necesario para que no duplique el home
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}
		
		textTlfLateral = (TextView) findViewById(R.id.textTlfLateral);
		if (textTlfLateral!=null){
			// ACTION_CALL places the call without opening the dialer and needs the CALL_PHONE
			// permission. The dialog shows the number first, and setCancelable(false) leaves OK or
			// Cancelar as the only ways to close it.
			textTlfLateral.setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					
					AlertDialog ad = new AlertDialog.Builder(ConsejosActivity.this)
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
			
		buttonInicio = (Button)findViewById(R.id.buttonInicio);
		if (buttonInicio!=null){
			buttonInicio.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		
		//Cargamos la lista de consejos
		ConsejosTask consejoTask = new ConsejosTask(this, listConsejos, listGrupos, textTituloGrupo, mMemoryCache);
		consejoTask.execute("");	    	
		
	}
	
	@Override
	protected void onDestroy() {
		// The cache is emptied and the field dropped before super.onDestroy, so the bitmaps are
		// not held past the activity.
		if (mMemoryCache!=null){
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
		
		
		super.onDestroy();		
	}
}
