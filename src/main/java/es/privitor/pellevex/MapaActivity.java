package es.privitor.pellevex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellevex.aynctasks.ObtenerCentrosTask;
import com.pellevex.daos.HttpDAO;

import es.atlantida.lifefestival.views.MySlidingDrawer;

import java.util.ArrayList;
import java.util.List;

public class MapaActivity extends FragmentActivity {

	//Atributos relacionados con el mapa y la posicion propia
	private GoogleMap mapa;
	private Location location;
	private LocationListener locationListener;
	public Location getLocation() {
		return location;
	}

	private Marker posicionPropia;
	private boolean centrarEnProvincia=false;

	//Atributos disponibles para todos los dispositivos
	private MySlidingDrawer mySlidingDrawer;
	private Button buttonButton1,buttonButton2,buttonButton3,buttonButton4;
	private Button imageLauncher,imageLauncherCopia;
	private ListView listProvincias;
	private Button buttonSeleccionarProvincia;
	private Button buttonPosicionPropia;
	private TextView textTlfLateral;
	private TextView textWebLateral;
	private RelativeLayout layoutPopup;
	private Button buttonInicio;
	private LruCache<String, Bitmap> mMemoryCache;

	//Atributos privados para colocar las coordenadas de las provincias en un array
	//se situa primero su nombre (para usar en tv;ListView) y despues su posicion en el mapa
	private List<LatLng> latLngProvincias;
	final String[] provincias={
			"Albacete",
			"Alicante",
			"Almería",
			"Asturias",
			"Ávila",
			"Badajoz",
			"Baleares",
			"Barcelona",
			"Burgos",
			"Cáceres",
			"Cádiz",
			"Cantabria",
			"Castellón",
			"Ceuta",
			"Ciudad Real",
			"Córdoba",
			"Coruña",
			"Cuenca",
			"Gerona",
			"Granada",
			"Guadalajara",
			"Guipuzcoa",
			"Huelva",
			"Huesca",
			"Jaén",
			"La Rioja",
			"Las Palmas",
			"León",
			"Lleida",
			"Lugo",
			"Madrid",
			"Malaga",
			"Melilla",
			"Murcia",
			"Navarra",
			"Ourense",
			"Palencia",
			"Pontevedra",
			"Salamanca",
			"Santa Cruz de Tenerife",
			"Segovia",
			"Sevilla",
			"Soria",
			"Tarragona",
			"Teruel",
			"Toledo",
			"Valencia",
			"Valladolid",
			"Vizcaya",
			"Zamora",
			"Zaragoza",
	};
	private boolean tabletSize;

	private AlertDialog alert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Eliminamos barra de titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Layout de la pantalla
		setContentView(R.layout.mapa_layout);
		//Determinar si el contexto es tablet o no
		tabletSize=getResources().getBoolean(R.bool.isTablet);

		//Orientacion horizontal en caso tablet
		if(tabletSize){
			// Tablets are locked to landscape and phones to portrait, and the layout is chosen by
			// the isTablet resource.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		//Codigo cache de imagenes
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		mMemoryCache=new LruCache<String, Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key,Bitmap bitmap){
				//Se redefine para que ocupe el bitmap en kB
				// Cache size is counted in kB to match cacheSize: the bitmap's pixel memory.
				return bitmap.getByteCount() / 1024;
			}

		};


		//listener de click en el popup
		//Codigo comun a todos los tipos de interfaz
		layoutPopup=(RelativeLayout)findViewById(R.id.layoutPopup);
		layoutPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap anywhere on the popup hides it. INVISIBLE keeps its layout space.
				layoutPopup.setVisibility(View.INVISIBLE);				
			}
		});


		//Inicializar mapa
		mapa=((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		//Mostrar posicion propia por primera vez
		mostrarPosicionPropiaInicial(location);

		//Cerrar conexiones abiertas
		HttpDAO.shutdown();
		//Parametros=cadena vacia (par WS)
		new ObtenerCentrosTask(this,mapa,mMemoryCache).execute("");
		//Mostrar posicion propia
		buttonPosicionPropia=(Button)findViewById(R.id.buttonPosicionPropia);
		buttonPosicionPropia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to show until onLocationChanged has stored a fix.
				if(location!=null){
					// Clear the province lock so the camera can centre on the own position.
					centrarEnProvincia=false;
					mostrarPosicionPropiaBoton(location.getLatitude(),location.getLongitude());
					//Resetear el texto del boton
					buttonSeleccionarProvincia.setText(R.string.mapa_seleccionar_provincia);
				}else{
					Toast.makeText(MapaActivity.this, "Localización no disponible", Toast.LENGTH_LONG).show();
				}
			}			
		});


		//Lista de coordenadas (la primera entrada no tiene provincia en la lista, por eso se accede con posicion+1)
		latLngProvincias=new ArrayList<LatLng>();
		// Entry 0 has no province in the list, so list position p maps to index p+1 here. The 51
		// entries that follow must stay in the same order as the provincias array, or a tap
		// centres the map on the wrong province.
		latLngProvincias.add(new LatLng(42.911,-2.693));

		latLngProvincias.add(new LatLng(38.9937,-1.8582));	 //Albacete
		latLngProvincias.add(new LatLng(38.33705835759687, -0.48774748691403147));//alicante
		latLngProvincias.add(new LatLng(36.8384,-2.4608));  //almeria
		latLngProvincias.add(new LatLng(43.250,-5.970));	//Asturias		
		latLngProvincias.add(new LatLng(40.700,-4.890));	//Avila
		latLngProvincias.add(new LatLng(38.879387870175044, -6.97071104892575));	//Badajoz
		latLngProvincias.add(new LatLng(39.531,2.866));//Baleares	
		latLngProvincias.add(new LatLng(41.740,1.990));	//Barcelona
		latLngProvincias.add(new LatLng(42.340,-3.580));//Burgos
		latLngProvincias.add(new LatLng(39.650,-6.220));	//Caceres
		latLngProvincias.add(new LatLng(36.640,-5.890));	//Cadiz
		latLngProvincias.add(new LatLng(43.184,-3.985));//Cantabria
		latLngProvincias.add(new LatLng(40.140,-0.140));//Castellón
		latLngProvincias.add(new LatLng(35.8887,-5.3467));//Ceuta
		latLngProvincias.add(new LatLng(38.910,-4.080));//Ciudad Real
		latLngProvincias.add(new LatLng(38.030,-4.890));//Cordoba
		latLngProvincias.add(new LatLng(43.030,-8.300));//Coruña
		latLngProvincias.add(new LatLng(39.780,-2.290));//Cuenca
		latLngProvincias.add(new LatLng(42.036,2.935));//Gerona
		latLngProvincias.add(new LatLng(37.080,-3.250));//Granada
		latLngProvincias.add(new LatLng(40.63289057125922, -3.1723597610839533));//Guadalajara
		latLngProvincias.add(new LatLng(43.081,-2.218));//Guipuzcoa
		latLngProvincias.add(new LatLng(37.610,-6.920));	//Huelva
		latLngProvincias.add(new LatLng(42.230,-0.280));	//Huesca
		latLngProvincias.add(new LatLng(38.090,-3.570));//Jaen
		latLngProvincias.add(new LatLng(42.287,-2.537));//La Rioja
		latLngProvincias.add(new LatLng(28.113451668429125,  -15.432758625830047));//Las Palmas
		latLngProvincias.add(new LatLng(42.570,-5.890));//Leon
		latLngProvincias.add(new LatLng(41.617155807572,0.6210133468262029));//Lleida
		latLngProvincias.add(new LatLng(43.080,-7.610));	//Lugo
		latLngProvincias.add(new LatLng(40.420,-3.700));//Madrid
		latLngProvincias.add(new LatLng(36.7226982003949, -4.4202521408446955));//Malaga
		latLngProvincias.add(new LatLng(35.1061263458896,  -2.8731539810546565));//Melilla
		latLngProvincias.add(new LatLng(38.150,-1.360));//Murcia
		latLngProvincias.add(new LatLng(42.710,-1.660));//Navarra
		latLngProvincias.add(new LatLng(42.140,-7.611));//Orense
		latLngProvincias.add(new LatLng(42.310,-4.560));//Palencia
		latLngProvincias.add(new LatLng(42.630,-8.560));//Pontevedra
		latLngProvincias.add(new LatLng(40.962705391078515, -5.665483769262664));//Salamanca
		latLngProvincias.add(new LatLng(28.295,-16.624));//Santa Cruz de Tenerife
		latLngProvincias.add(new LatLng(41.050,-4.220));//Segovia
		latLngProvincias.add(new LatLng(37.38752905941041, -5.968294438207977));//Sevilla
		latLngProvincias.add(new LatLng(41.730,-2.600));	//Soria
		latLngProvincias.add(new LatLng(41.160,0.830));//Tarragona
		latLngProvincias.add(new LatLng(40.790,-0.740));//Teruel
		latLngProvincias.add(new LatLng(39.750,-4.210));//Toledo
		latLngProvincias.add(new LatLng(39.490,-0.740));//Valencia
		latLngProvincias.add(new LatLng(41.685,-4.874));//Valladolid
		latLngProvincias.add(new LatLng(43.225,-2.690));	//Vizcaya
		latLngProvincias.add(new LatLng(41.620,-5.890));//Zamora
		latLngProvincias.add(new LatLng(41.770,-1.050));//Zaragoza

		//Incluir las provincias en el getListView
		listProvincias=(ListView)findViewById(R.id.listProvincias);
		final MyArrayAdapter adaptador=new MyArrayAdapter(this, R.layout.provincia_item, provincias);
		listProvincias.setAdapter(adaptador);

		//Listener para centrar en la provincia seleccionada
		listProvincias.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adaptador.setSeleccionado(position);
				// Redraw the rows so the highlight moves to the new selection.
				adaptador.notifyDataSetChanged();
				listProvincias.invalidate();
				// From now on, location updates stop moving the camera. See
				// mostrarPosicionPropiaInicial.
				centrarEnProvincia=true;	//lo centra desde el momento en que el usuario selecciona una provincia
				//en caso de telefono, ocultar la ListView de provincias
				if(!tabletSize){
					listProvincias.setVisibility(View.INVISIBLE);
					//Colocar la imagen de flecha hacia abajo en el boton.
					buttonSeleccionarProvincia.setBackgroundResource(R.drawable.fondo_seleccionar_provincia_abrir);
				}
				CameraPosition camPos=new CameraPosition.Builder()
				.target(latLngProvincias.get(position+1))
				.zoom(9)	//Nivel de zoom
				.bearing(0)	//Orientacion de la camara (norte=0, hasta 359 grados)
				.tilt(0)	//Perspectiva de la camara
				.build();

				CameraUpdate camUpd=CameraUpdateFactory.newCameraPosition(camPos);
				mapa.moveCamera(camUpd);

				//Poner el nombre de la provincia en el boton
				buttonSeleccionarProvincia.setText(provincias[position]);					
			}			
		});

		//Listener del boton seleccionar provincia (ocultar/mostrar provincias) solo en caso smartphones
		buttonSeleccionarProvincia=(Button)findViewById(R.id.buttonSeleccionarProvincia);
		//Comportamiento del boton "seleccionar provincia" solo en caso telefono
		if(!tabletSize){
			// Only phones toggle the province list, and the button's arrow background shows the
			// current state. On tablets the button has no click listener.
			buttonSeleccionarProvincia.setOnClickListener(new OnClickListener (){
				@Override
				public void onClick(View v) {
					if(listProvincias.getVisibility()==View.VISIBLE){
						listProvincias.setVisibility(View.INVISIBLE);
						//Colocar la imagen de flecha hacia abajo en el boton.
						buttonSeleccionarProvincia.setBackgroundResource(R.drawable.fondo_seleccionar_provincia_abrir);
					}
					else{
						listProvincias.setVisibility(View.VISIBLE);
						//Colocar la imagen de flecha hacia arriba en el boton.					
						buttonSeleccionarProvincia.setBackgroundResource(R.drawable.fondo_seleccionar_provincia_cerrar);
					}					
				}			
			});
		}
		imageLauncher=(Button)findViewById(R.id.imageLauncher);
		// The null checks cover views that exist in only some layouts. The same applies to the
		// drawer, the copy launcher, the side texts and the home button.
		if(imageLauncher!=null){
			//listener onClick del boton imageLauncher
			imageLauncher.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Closes only. This button does nothing when the drawer is already closed.
					if(mySlidingDrawer.isOpened()){
						mySlidingDrawer.animateClose();
						mySlidingDrawer.unlock();			
					}
				}			
			});
		}



		//Configurar el cajon (SlidingDrawer)
		mySlidingDrawer=(MySlidingDrawer)findViewById(R.id.drawer);
		if(mySlidingDrawer!=null){
			mySlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {			
				@Override
				public void onDrawerClosed() {
					// The launcher icon follows the drawer state, so it shows the open icon when
					// the drawer is closed and the close icon when it is open.
					imageLauncher.setBackgroundResource(R.drawable.boton_menu_abrir);
				}
			});

			mySlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){
				@Override
				public void onDrawerOpened() {
					imageLauncher.setBackgroundResource(R.drawable.boton_menu_cerrar);					
				}
			});

			//Este metodo abre el cajon cada vez que se inicia la actividad
			mySlidingDrawer.open();
			//Bloquear la barra para que no se puedan hacer deslizamientos
			mySlidingDrawer.lock();

			//Configurar el listener del boton (mapa)
			buttonButton1=(Button)findViewById(R.id.buttonButton1);
			buttonButton1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
					// Opens a new MapaActivity on top of the current one.
					Intent intent = new Intent(MapaActivity.this,MapaActivity.class);
					startActivity(intent);
				}			
			});

			//Configurar el listener del boton2 (Información)
			buttonButton2=(Button)findViewById(R.id.buttonButton2);
			buttonButton2.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
					Intent intent = new Intent(MapaActivity.this,InformacionActivity.class);
					startActivity(intent);
				}			
			});

			//Configurar el listener del boton3 (Consejos)
			buttonButton3=(Button)findViewById(R.id.buttonButton3);
			buttonButton3.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
					Intent intent = new Intent(MapaActivity.this,ConsejosActivity.class);
					startActivity(intent);					
				}			
			});

			//Configurar el listener del boton4 (Informe)
			buttonButton4=(Button)findViewById(R.id.buttonButton4);
			buttonButton4.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mySlidingDrawer.animateClose();
					mySlidingDrawer.unlock();
					Intent intent = new Intent(MapaActivity.this,InformeActivity.class);
					startActivity(intent);
				}			
			});

			//Estamos en la actividad del mapa
			buttonButton1.setEnabled(false);
		}

		//Boton copia: volver a la pantalla de inicio
		imageLauncherCopia=(Button)findViewById(R.id.imageLauncherCopia);
		if(imageLauncherCopia!=null){
			imageLauncherCopia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MapaActivity.this,HomeActivity.class);
					// If HomeActivity is already in the task, the activities above it are cleared
					// instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);						
				}
			});
		}

		//Evento onClick del textView del telefono
		textTlfLateral = (TextView) findViewById(R.id.textTlfLateral);
		if(textTlfLateral!=null){
			textTlfLateral.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View button) {
					// Asks for confirmation before ACTION_CALL dials directly. Because the dialog
					// is not cancelable, the user must pick OK or Cancelar.
					new AlertDialog.Builder(MapaActivity.this)
					.setMessage("Llamar: "+getResources().getString(R.string.pellevex_telefono))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton){
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:"+getResources().getString(R.string.pellevex_telefono)));
							startActivity(callIntent);
							
							dialog.dismiss();
						}
					})
					.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
						}
					})
					.setCancelable(false)
					.create()
					.show();	
				}
			});
		}
		//Evento onClick del textView de la web
		textWebLateral = (TextView) findViewById(R.id.textWebLateral);
		if(textWebLateral!=null){
			textWebLateral.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://www.mutua.example";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
		}
		//Botón de Inicio
		buttonInicio = (Button) findViewById(R.id.buttonInicio);
		if(buttonInicio!=null){
			buttonInicio.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});			
		}
	}
	/**
	 * The GPS check runs on every start, so the dialog reappears each time the activity becomes
	 * visible with GPS off. Only the network provider is requested in onResume, until onPause.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LocationManager locationManager = 
        	(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!enabled){
			createGpsDisabledAlert();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();

		LocationManager locationManager = 
				(LocationManager) getSystemService(Context.LOCATION_SERVICE);

		//Listener para obtener la posicion actual sin pulsar el boton "posicion propia"
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
			@Override
			public void onLocationChanged(Location newLocation) {
				//Se acepta la nueva posicion si es mas precisa o mas de 5 minutos posterior
				if (MapaActivity.this.location == null
						|| newLocation.getAccuracy()
						< MapaActivity.this.location.getAccuracy()
						|| newLocation.getTime() - 1000 * 60 * 5 > MapaActivity.this.location
						.getTime()) {

					MapaActivity.this.location = newLocation;

					if(location != null){
						mostrarPosicionPropiaInicial(location);
					}
				}
			}
		};
		//Encuesta por red en vez de por GPS
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop while the screen is not shown; onResume requests them again.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	private void createGpsDisabledAlert(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Mejora de la precisión de la ubicación:").setMessage("Activar ubicación de redes móviles y GPS").setCancelable(false)
		.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				showGpsOptions();
			}

		});

		builder.setNegativeButton("Omitir",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
			}
		});

		// Kept in a field so onDestroy can dismiss it if it is still showing when the activity
		// goes away.
		alert=builder.create();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		alert.show();
	}

	private void showGpsOptions(){
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}
	@Override
	protected void onDestroy() {
		// Dismiss a dialog that is still showing before the activity window is destroyed.
		if(alert!=null && alert.isShowing()){
			alert.hide();
			alert.dismiss();
		}
		// Drops the cached bitmaps. The field is set to null afterwards, so it must not be used
		// after onDestroy.
		if(mMemoryCache!=null){
			mMemoryCache.evictAll();
			mMemoryCache=null;
		}
		super.onDestroy();
	}

	/**
	 * Coloca el marcador de posicion propia y, si no se ha seleccionado provincia, centra la camara
	 * en Canarias o en la peninsula con un zoom que depende de si se trata de un tablet o smartphone
	 */
	private void mostrarPosicionPropiaInicial(Location location){
		//validacion de posicion
		if(location!=null){
			actualizarPosicionPropiaSinCentrar(location.getLatitude(),location.getLongitude());
		}

		// Once the user has picked a province, position updates only move the marker and leave the
		// camera on that province. The own-position button sets the flag back to false.
		if(!centrarEnProvincia){
			// Tablets use one zoom level more than phones for both the peninsula view and the
			// Canaries view.
			int zoomEspanya=5;
			int zoomCanarias=6;
			//Diferenciamos el zoom por el tipo de dispositivo
			int zoomEspanyaTablet=6;
			int zoomCanariasTablet=7;
			CameraPosition camPos;
			//Verificar si las coordenadas actuales se encuentran en canarias
			if(location != null && location.getLongitude() >= -18.87 && location.getLongitude() <= -12.84 && location.getLatitude() >= 27.36 && location.getLatitude() <= 29.66){
				//Posicionarse sobre Canarias
				LatLng posicionPropia = new LatLng(28.5365 , -15.798); //Canarias
				if(tabletSize){
					camPos = new CameraPosition.Builder()
					.target(posicionPropia)
					.zoom(zoomCanariasTablet)	//Nivel de zoom
					.bearing(0)	//Orientacion de la camara (norte=0, hasta 359 grados)
					.tilt(0)	//Perspectiva de la camara
					.build();
				}else{
				camPos = new CameraPosition.Builder()
				.target(posicionPropia)
				.zoom(zoomCanarias)	//Nivel de zoom
				.bearing(0)	//Orientacion de la camara (norte=0, hasta 359 grados)
				.tilt(0)	//Perspectiva de la camara
				.build();
				}
			}else{
				//Posicionarse sobre Madrid(zoom Españnya)
				LatLng posicionPropia = new LatLng(40.438 , -3.673); //Espanya
				//si es tablet usar un zoom diferente
				if(tabletSize){
					camPos = new CameraPosition.Builder()
					.target(posicionPropia)
					.zoom(zoomEspanyaTablet)	//Nivel de zoom
					.bearing(0)	//Orientacion de la camara (norte=0, hasta 359 grados)
					.tilt(0)	//Perspectiva de la camara
					.build();
				}else{
				camPos = new CameraPosition.Builder()
				.target(posicionPropia)
				.zoom(zoomEspanya)	//Nivel de zoom
				.bearing(0)	//Orientacion de la camara (norte=0, hasta 359 grados)
				.tilt(0)	//Perspectiva de la camara
				.build();
				}
			}
			CameraUpdate camUpd=CameraUpdateFactory.newCameraPosition(camPos);
			mapa.moveCamera(camUpd);
		}

	}

	/**
	 * Se invoca como consecuencia del evento "onClick" del boton posicionPropia
	 * mueve la camara al punto actual (zoom a 12)
	 * @param lat latitud
	 * @param lng longitud
	 */
	private void mostrarPosicionPropiaBoton(double lat,double lng){
		actualizarPosicionPropiaSinCentrar(lat,lng);
		//centrar la camara en la posicion actual
		if(!centrarEnProvincia){
			LatLng posicionPropia=new LatLng(lat , lng);
			// Zoom 12 is used for the button, closer than the initial views, which use zoom 5 to
			// 7.
			CameraPosition camPos=new CameraPosition.Builder()
			.target(posicionPropia)
			.zoom(12)	//Nivel de zoom
			.bearing(0)	//Orientacion de la camara (norte=0, hasta 359 grados)
			.tilt(0)	//Perspectiva de la camara
			.build();

			CameraUpdate camUpd=CameraUpdateFactory.newCameraPosition(camPos);
			mapa.moveCamera(camUpd);
		}
	}
	/**
	 * Redibuja el marcador de posicion propia sin mover la camara
	 * @param lat latitud
	 * @param lng longitud
	 */
	private void actualizarPosicionPropiaSinCentrar(double lat,double lng){

		//Quitar el ultimo marcador
		if(posicionPropia!=null)
			posicionPropia.remove();

		//Establecer el marker con la nueva posicion actual
		MarkerOptions markerOptions=new MarkerOptions().position(new LatLng(lat,lng));	
		// The pin bitmap is decoded from resources again each time the marker is redrawn.
		BitmapDescriptor pinDescriptor=BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_propio));
		markerOptions.icon(pinDescriptor);
		markerOptions.title("Usted está aquí");
		posicionPropia=mapa.addMarker(markerOptions);
	}	


	//Clase adaptadora propia para marcar color del item al seleccionarlo
	private class MyArrayAdapter extends ArrayAdapter<String>{

		/**
		 * Only one row is highlighted at a time. The click listener must call notifyDataSetChanged
		 * after changing this value so visible rows are redrawn.
		 */
		private int seleccionado=-1;	//-1 si no se ha seleccionado ninguno, si no la posicion seleccionada

		public MyArrayAdapter(Context context, int textViewResourceId,String[] objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getView(int position,View convertView, ViewGroup parent){
			//Obtener la vista original del elemento
			View view=super.getView(position, convertView, parent);

			//Si el indice que leemos coincide con el indice de seleccion
			if(position==seleccionado){
				//fondo de elemento seleccionado
				view.setBackgroundResource(R.drawable.fondo_seleccionado);
			}else{
				//en caso contrario fondo normal
				view.setBackgroundResource(R.drawable.fondo_no_seleccionado);
			}
			return view;
		}
		private void setSeleccionado(int newSeleccionado){
			seleccionado=newSeleccionado;
		}
	}
}
