/*
 * Shows an information list screen whose contents are filled by an InformacionTask running in the
 * background, which is given a shared bitmap LruCache. onCreate fixes the orientation and builds
 * the layout. It then sizes the cache and wires the side drawer, its menu buttons, the phone and
 * web links and the home and close buttons. The task is started last, once the list view and cache
 * exist. The drawer starts open and locked; each path that opens it also locks it, and each path
 * that closes it also unlocks it. onDestroy empties the cache and drops the reference.
 */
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
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.pellevex.aynctasks.InformacionTask;
import com.pellevex.daos.HttpDAO;

import es.atlantida.lifefestival.views.MySlidingDrawer;

public class InformacionActivity extends Activity {

	private ListView listInformacion;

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

	/**
	 * Bitmap cache sized in kilobytes, created in onCreate, handed to InformacionTask, and emptied
	 * then set to null in onDestroy.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Sacar menú con Menu
		if(keyCode == KeyEvent.KEYCODE_MENU){
			if(mySlidingDrawer.isOpened()) {
				mySlidingDrawer.animateClose();
				mySlidingDrawer.unlock();
			} else {
				mySlidingDrawer.animateOpen();
				mySlidingDrawer.lock();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		// Tablets, as flagged by the isTablet boolean resource, are held in landscape; all other
		// devices are held in portrait.
		if(isTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before setContentView, since a window feature can no longer be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.informacion_layout);

		HttpDAO.shutdown();

		listInformacion = (ListView) findViewById(R.id.listInformacion);

		// Maximum memory available to the VM, in kilobytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// Example: with a 64 MB heap, maxMemory is 65536 KB and the cache holds up to 8192 KB of
		// bitmaps. Least recently used entries are evicted beyond that.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size is measured in kilobytes of bitmap memory rather than number of
				// items. Integer division rounds down: 3500 bytes counts as 3 KB, and anything
				// under 1024 bytes counts as 0.
				return bitmap.getByteCount() / 1024;
			}

		};

		imageLauncher = (Button) findViewById(R.id.imageLauncher);
		// The listener reads mySlidingDrawer only when clicked, so the field being assigned a few
		// lines later is enough. A click while the drawer is closed does nothing.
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
					// The launcher's background tracks drawer state: the open image while the
					// drawer is closed, the close image while it is open.
					imageLauncher.setBackgroundResource(R.drawable.boton_menu_abrir);
				}
			});
			mySlidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				public void onDrawerOpened() {
					imageLauncher.setBackgroundResource(R.drawable.boton_menu_cerrar);
				}
			});
			// Opened without animation, so the screen first appears with the menu already showing.
			mySlidingDrawer.open();
			mySlidingDrawer.lock();

			buttonButton1 = (Button) findViewById(R.id.buttonButton1);
			// Each menu button closes and unlocks the drawer before starting its screen, so the
			// drawer is closed when the user comes back here.
			buttonButton1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();

					Intent intent = new Intent(InformacionActivity.this, MapaActivity.class);
					startActivity(intent);
				}
			});

			buttonButton2 = (Button) findViewById(R.id.buttonButton2);
			buttonButton2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();

					Intent intent = new Intent(InformacionActivity.this, InformacionActivity.class);
					startActivity(intent);
				}
			});

			buttonButton3 = (Button) findViewById(R.id.buttonButton3);
			buttonButton3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();

					Intent intent = new Intent(InformacionActivity.this, ConsejosActivity.class);
					startActivity(intent);
				}
			});

			buttonButton4 = (Button) findViewById(R.id.buttonButton4);
			buttonButton4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();

					Intent intent = new Intent(InformacionActivity.this, InformeActivity.class);
					startActivity(intent);
				}
			});

			// buttonButton2 starts this same activity, so it is disabled on this screen.
			buttonButton2.setEnabled(false);
		}

		imageLauncherCopia = (Button) findViewById(R.id.imageLauncherCopia);
		if(imageLauncherCopia != null) imageLauncherCopia.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(InformacionActivity.this, HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing HomeActivity
				// in the task, returning to it instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		textTlfLateral = (TextView) findViewById(R.id.textTlfLateral);
		if(textTlfLateral != null) textTlfLateral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Not cancelable by Back or outside touches. Only OK, which dials the configured
				// number directly through ACTION_CALL, or Cancelar closes it.
				AlertDialog dialog = new AlertDialog.Builder(InformacionActivity.this)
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
				// Closes only this screen, returning to whatever lies below it on the back stack.
				InformacionActivity.this.finish();
			}
		});
		
		// Started last, after the list view and cache exist; the task is executed with one
		// empty-string argument.
		InformacionTask informacionTask = new InformacionTask(this, listInformacion, mMemoryCache);
		informacionTask.execute("");
	}

	@Override
	protected void onDestroy() {
		// Guarded because the field is nulled here. evictAll drops the cache's references to its
		// bitmaps before the field itself is cleared.
		if(mMemoryCache != null) {
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
		super.onDestroy();
	}

}
