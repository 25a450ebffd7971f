/*
 * Fetches the list of centres in the background through HttpDAO.obtenerCentros, then shows it on
 * the UI thread. Without a map it shows each centre's description in a toast. With a map it places
 * one pin marker per centre and keeps the marker id on the centre. A listener for clicks on a
 * marker's info window uses that id to find the centre and fills the activity's popup layout with
 * its image, address, phone and fax, plus call, email and directions actions. The field centros is
 * shared: it is written in doInBackground and read both in onPostExecute and by the later click
 * listener. On failure the task shows an error toast and finishes the activity.
 */
package com.pellevex.aynctasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellevex.daos.HttpDAO;
import com.pellevex.models.CentroModel;

import es.privitor.pellevex.MapaActivity;
import es.privitor.pellevex.R;

import java.util.List;

// Tarea para obtener el listado de centros
public class ObtenerCentrosTask extends AsyncTask<String, Float, Integer>{
	
	/**
	 * Result codes returned by doInBackground and checked in onPostExecute.
	 */
	private static final int ERROR_NINGUNO = 0;
	private static final int ERROR = 1;
	
	private Activity activity;
	private GoogleMap googleMap;
	private LruCache<String, Bitmap> cache; 
	
	/**
	 * Written on the background thread, and read on the UI thread after the task ends, including
	 * on every later info-window click.
	 */
	private List<CentroModel> centros;
	
	public ObtenerCentrosTask(Activity newActivity, GoogleMap newMapa, LruCache<String, Bitmap> nuevaCache){
		super();
		this.activity = newActivity;
		this.googleMap = newMapa;
		this.cache = nuevaCache;
	}
	
	private ObtenerCentrosTask(){}

	@Override
	protected Integer doInBackground(String... parametros) {
		
		// The String parameters are ignored. Any exception becomes ERROR, including network
		// failures, a missing result tag that makes the split index fail, and bad JSON.
		Integer error = ERROR_NINGUNO;
		
		try {
			
			centros = HttpDAO.obtenerCentros(activity);
			
		} catch (Exception e) {
			e.printStackTrace();
			error = ERROR;
		}
		
		return error;		
	}

	// Cuando el proceso en segundo plano ha terminado, pondremos el resultado en la pantalla
	@Override
	protected void onPostExecute(Integer error) {
		super.onPostExecute(error);
		
		// Si no se han producido errores, entonces mostramos los centros obtenidos
		if(error == ERROR_NINGUNO){
			
			// A null or empty list shows nothing, and no error toast appears.
			if(centros!=null && !centros.isEmpty()){
				// Sin mapa, mostramos los centros mediante avisos (Toast)
				if(googleMap==null){
					for(CentroModel centro : centros){
						Toast.makeText(activity, "Descripción centro: " + centro.getDesCentro() , Toast.LENGTH_SHORT).show();
					}
				}
				// Con mapa, mostramos un marcador por centro
				else{
					for(int i=0; i<centros.size(); i++){
						// Centres without latitude or longitude get no marker, because LatLng
						// would unbox null. They also never get a marker id, so clicks can never
						// resolve to them.
						if(centros.get(i)!=null && centros.get(i).getLatitud()!=null && centros.get(i).getLongitud()!=null)
							mostrarMarcador(this.googleMap, centros.get(i));
					}
					
					googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

						@Override
						public void onInfoWindowClick(Marker marker) {
							
							CentroModel centroPulsado = null;
							
							// Buscamos el centro correspondiente al marcador pulsado
							for(int i=0; i<centros.size(); i++){
								// Linear search for the centre whose marker id was stored by
								// mostrarMarcador. For example, a click on marker "m3" selects the
								// centre on which setMarkerId("m3") was called.
								if(marker.getId().equals(centros.get(i).getMarkerId())){
									centroPulsado = centros.get(i);
									break;
								}
							}
			
							// Si se ha encontrado el centro
							if(centroPulsado!=null){
								
								// Final copies are needed so the anonymous listeners below can
								// capture these values.
								final CentroModel finalCentroPulsado = centroPulsado;

								// The cast requires the activity to be a MapaActivity. The
								// location is read at click time and may be null, which the
								// directions button handles.
								final Location posicionUsuario = ((MapaActivity)activity).getLocation();
								
								ImageView imageView = (ImageView)activity.findViewById(R.id.imageMapaDetalle);
								
								// Loads the centre image asynchronously into the popup's image
								// view, using the shared cache and the view's current size.
								BitmapEnImageViewBackground bitmapEnImageViewBackground = new BitmapEnImageViewBackground(imageView,
										centroPulsado.getUrlImgCentro(),
										cache,
										activity,
										imageView.getWidth(),
										imageView.getHeight()
								);
								bitmapEnImageViewBackground.execute(0);
								
								RelativeLayout layout;
								TextView text;
								
								// Hago visible el layoutPopup
								layout = (RelativeLayout)activity.findViewById(R.id.layoutPopup);
								layout.setVisibility(View.VISIBLE);

								// Pongo la dirección del centro
								text = (TextView)activity.findViewById(R.id.textMapaDetalle);
								text.setText(centroPulsado.getDireccion());
								
								// Pongo el teléfono y, al clickear, realizar la llamada correspondiente
								text = (TextView)activity.findViewById(R.id.textTelefono);
								text.setText(centroPulsado.getTelefono());
								
								// Each click replaces the listeners, so the phone text and both
								// buttons always act on the centre clicked most recently.
								text.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {

									    // ACTION_CALL places the call directly instead of only
									    // opening the dialer.
									    Intent callIntent = new Intent(Intent.ACTION_CALL);
									    callIntent.setData(Uri.parse("tel:" + finalCentroPulsado.getTelefono()));
									    activity.startActivity(callIntent);									

									}
				        			
				        		});
								
								// Pongo el fax
								text = (TextView)activity.findViewById(R.id.textFax);
								text.setText(" / FAX: " + finalCentroPulsado.getFax());
								
								// Pongo la acción del botón solicitar reconocimiento
								Button botonSolicitar = (Button)activity.findViewById(R.id.buttonSolicitar);
								botonSolicitar.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {

										final Intent em = new Intent (Intent.ACTION_SEND);
								        					        
								        em.setType("plain/text");
							        
								        // EXTRA_EMAIL expects an array of addresses. Here it holds
								        // only the centre's email.
								        em.putExtra(Intent.EXTRA_EMAIL, new String[]{finalCentroPulsado.getEmail()});
								        em.putExtra(Intent.EXTRA_SUBJECT, "Solicitar reconocimiento");
								        em.putExtra(Intent.EXTRA_TEXT, "Solicitar reconocimiento");
							        
								        activity.startActivity(Intent.createChooser(em, "Enviar correo electrónico"));
								        
									}
									
								});
								
								// Pongo la acción del botón cómo llego
								Button botonLlegar = (Button)activity.findViewById(R.id.buttonLlegar);
								botonLlegar.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										
										Intent i = new Intent(Intent.ACTION_VIEW);
										
										// For example, latitude 40.4 and longitude -3.7 give
										// "40.4,-3.7". A saddr origin is added only when the
										// user's location is known.
										String daddr = finalCentroPulsado.getLatitud() + "," + finalCentroPulsado.getLongitud();
										
										if(posicionUsuario == null)
											i.setData(Uri.parse("http://maps.google.com/maps?daddr=" + daddr + "&view=map"));
										else{
											String saddr = posicionUsuario.getLatitude() + "," + posicionUsuario.getLongitude();
											i.setData(Uri.parse("http://maps.google.com/maps?saddr=" + saddr + "&daddr=" + daddr + "&view=map"));
										}
										
										activity.startActivity(i);
										
										
									}
									
								});
							}
						}
						
					});
					
				}
			}
		}
		else{
			// Si se han producido errores, entonces mostramos una alerta de error
			Toast.makeText(activity, "ERROR OBTENIENDO CENTROS. REVISE SU CONEXIÓN A INTERNET", Toast.LENGTH_LONG).show();
			// On error the activity closes after the toast.
			activity.finish();
		}
		
	}
	
	private void mostrarMarcador(GoogleMap googleMap, CentroModel centro){
		
		MarkerOptions markerOptions = new MarkerOptions().position(
				new LatLng(centro.getLatitud(), centro.getLongitud())
	    );

	    // The pin bitmap is decoded again for every marker.
	    BitmapDescriptor pinDescriptor = BitmapDescriptorFactory.fromBitmap(
	    		BitmapFactory.decodeResource(activity.getResources(), R.drawable.pin)
	    );

	    markerOptions.icon(pinDescriptor);
	    
	    markerOptions.title(centro.getDireccion());

	    Marker marker = googleMap.addMarker(markerOptions);
	    
	    // Links the marker back to its centre so the info-window listener can find it.
	    centro.setMarkerId(marker.getId());
	    
	}
	
}
