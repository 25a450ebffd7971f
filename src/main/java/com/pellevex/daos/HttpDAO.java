package com.pellevex.daos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pellevex.constants.PellevexConstants;
import com.pellevex.models.CentroModel;
import com.pellevex.models.ConsejoModel;
import com.pellevex.models.InformacionModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

// Clase con los métodos DAO para conectarse al servidor.
public class HttpDAO {

	private static DefaultHttpClient httpclient = null;
	
	private static CookieStore cookieStore;
	private static HttpContext localContext;

	// Obtener el listado de centros
	public static List<CentroModel> obtenerCentros(Activity activity) throws Exception{
		
		// Aquí almacenaremos los datos que se obtengan
		List<CentroModel> centros = new ArrayList<CentroModel>();
		
		// Envelope SOAP 
		String soap = ""
					+ "<soap:Envelope "
					+ "			xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
					+ "        	xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
					+ " 		xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"> "
					+ "		<soap:Body> " 
					+ "  			<Delegaciones xmlns=\"http://tempuri.org/\" /> "
					+ "		</soap:Body> " 
					+ "	</soap:Envelope> "; 
		
		Log.d(HttpDAO.class.getName(), "ENVIANDO SOAP: " + soap);
		
		// Obtenemos su resultado
		String resultado = HttpDAO.postHttp(PellevexConstants.URL_SERVICIO, activity, soap, PellevexConstants.SOAP_ACTION_DELEGACIONES);
		
		Log.d(HttpDAO.class.getName(), "RECIBIENDO JSON: " + resultado);
		
		escribirLog("RESULTADO obtenerCentros", resultado);
		
		String stringJSON = resultado.split("<DelegacionesResult>")[1].split("</DelegacionesResult>")[0];
		
		// A partir de él, obtenemos su JSONArray, de nombre "datos":
		JSONArray jsonArrayDatos = (new JSONObject(stringJSON)).getJSONArray("datos");
		
		// A partir de estos datos, los recorreremos e iremos obteniendo los distintos centros disponibles
		if(jsonArrayDatos!=null){
			for(int i=0; i<jsonArrayDatos.length(); i++){
				
				JSONObject jsonObject = (JSONObject)jsonArrayDatos.get(i);
				
				CentroModel centroModel = new CentroModel();
				
				centroModel.setCodCentro(jsonObject.getInt("cod_centro"));
				centroModel.setDesCentro(jsonObject.getString("des_centro"));
				centroModel.setDireccion(jsonObject.getString("direccion"));
				centroModel.setEmail(jsonObject.getString("e_mail"));
				centroModel.setFax(jsonObject.getString("fax"));
				try{
					centroModel.setLatitud(Double.valueOf(jsonObject.getString("latitud")));
				}
				catch(Exception e){
					// Latitud no válida: se deja sin asignar
				}
				try{
					centroModel.setLongitud(Double.valueOf(jsonObject.getString("longitud")));
				}
				catch(Exception e){
					// Longitud no válida: se deja sin asignar
				}
				centroModel.setTelefono(jsonObject.getString("telefono"));
				centroModel.setUrlImgCentro(jsonObject.optString("url_img_centro"));
				
				centros.add(centroModel);
				
			}
			
			return centros;
		}
		else{
			return centros;
		}
		
	}
	
	// Obtener el listado de informaciones
	public static List<InformacionModel> informacion(Activity activity) throws Exception{
		
		// Aquí almacenaremos los datos que se obtengan
		List<InformacionModel> informaciones = new ArrayList<InformacionModel>();
		
		// Envelope SOAP 
		String soap = ""
					+ "<soap:Envelope "
					+ "			xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
					+ "        	xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
					+ " 		xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"> "
					+ "		<soap:Body> "
					+ "  			<Informacion xmlns=\"http://tempuri.org/\" /> "
					+ "		</soap:Body> " 
					+ "	</soap:Envelope> "; 
		
		Log.d(HttpDAO.class.getName(), "ENVIANDO SOAP: " + soap);
		
		// Obtenemos su resultado
		String resultado = HttpDAO.postHttp(PellevexConstants.URL_SERVICIO, activity, soap, PellevexConstants.SOAP_ACTION_INFORMACION);
		
		Log.d(HttpDAO.class.getName(), "RECIBIENDO JSON: " + resultado);
		
		escribirLog("RESULTADO informacion", resultado);
		
		String stringJSON = resultado.split("<InformacionResult>")[1].split("</InformacionResult>")[0];
		
		// A partir de él, obtenemos su JSONArray, de nombre "datos":
		JSONArray jsonArrayDatos = (new JSONObject(stringJSON)).getJSONArray("datos");
		
		// A partir de estos datos, los recorreremos e iremos obteniendo las distintas informaciones disponibles
		if(jsonArrayDatos!=null){
			for(int i=0; i<jsonArrayDatos.length(); i++){
				
				JSONObject jsonObject = (JSONObject)jsonArrayDatos.get(i);
				
				InformacionModel informacionModel = new InformacionModel();
				
				informacionModel.setId(jsonObject.getInt("id"));
				informacionModel.setContenido(jsonObject.getString("contenido"));
				informacionModel.setFecha(jsonObject.getString("fecha"));
				informacionModel.setIconoGrupo(jsonObject.getString("icono_grupo"));
				informacionModel.setTitulo(jsonObject.getString("titulo"));
				informacionModel.setUrlImgInformacion(jsonObject.getString("url_img_informacion"));
				
				informaciones.add(informacionModel);
				
			}
			
			return informaciones;
		}
		else{
			return informaciones;
		}
		
	}
	
	// Obtener el listado de consejos
	public static List<ConsejoModel> consejos(Activity activity) throws Exception{
		
		// Aquí almacenaremos los datos que se obtengan
		List<ConsejoModel> consejos = new ArrayList<ConsejoModel>();
		
		// Envelope SOAP 
		String soap = ""
					+ "<soap:Envelope "
					+ "			xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
					+ "        	xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
					+ " 		xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"> "
					+ "		<soap:Body> "
					+ "  			<Consejos xmlns=\"http://tempuri.org/\" /> "
					+ "		</soap:Body> " 
					+ "	</soap:Envelope> "; 
		
		Log.d(HttpDAO.class.getName(), "ENVIANDO SOAP: " + soap);
		
		// Obtenemos su resultado
		String resultado = HttpDAO.postHttp(PellevexConstants.URL_SERVICIO, activity, soap, PellevexConstants.SOAP_ACTION_CONSEJOS);
		
		Log.d(HttpDAO.class.getName(), "RECIBIENDO JSON: " + resultado);
		
		escribirLog("RESULTADO consejos", resultado);
		
		String stringJSON = resultado.split("<ConsejosResult>")[1].split("</ConsejosResult>")[0];
		
		// A partir de él, obtenemos su JSONArray, de nombre "datos":
		JSONArray jsonArrayDatos = (new JSONObject(stringJSON)).getJSONArray("datos");
		
		// A partir de estos datos, los recorreremos e iremos obteniendo los distintos consejos disponibles
		if(jsonArrayDatos!=null){
			for(int i=0; i<jsonArrayDatos.length(); i++){
				
				JSONObject jsonObject = (JSONObject)jsonArrayDatos.get(i);
				
				ConsejoModel consejoModel = new ConsejoModel();
				
				consejoModel.setId(jsonObject.getInt("id"));
				consejoModel.setContenido(jsonObject.getString("contenido"));
				consejoModel.setGrupoConsejo(jsonObject.getString("grupo_consejo"));
				consejoModel.setFecha(jsonObject.getString("fecha"));
				consejoModel.setIconoGrupo(jsonObject.getString("icono_grupo"));
				consejoModel.setTitulo(jsonObject.getString("titulo"));
				consejoModel.setUrlImgConsejo(jsonObject.getString("url_img_consejo"));
				
				consejos.add(consejoModel);
				
			}
			
			return consejos;
		}
		else{
			return consejos;
		}
		
	}
	 

	// Método para hacer peticiones POST http
	private static String postHttp(String direccion, Context activity, String soap, String soapAction) throws Exception{

		String resultado = null;
		
		Log.d(HttpDAO.class.getName(),"Peticion POST: " + direccion);
	
		Log.d(HttpDAO.class.getName(),"SOAP: " + soap);
		
		HttpPost httppost = new HttpPost(direccion);
		
		
		// Obtener el cliente http y sus valores
		// Esto se hace para mantener la sesión
		if(httpclient == null){
			
			httpclient = new DefaultHttpClient();
			
			// Aceptar redirecciones circulares, evitando que al pasar por una maraña de ellas se sufra una excepción por parte del cliente
			HttpParams params = httpclient.getParams();
			params.setParameter("http.protocol.allow-circular-redirects", true);
			
			
			// Create a local instance of cookie store
			localContext = new BasicHttpContext();
			
			cookieStore = new BasicCookieStore();
			// Bind custom cookie store to the local context
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	
			
            StringEntity s = new StringEntity(soap, HTTP.UTF_8);
            s.setContentType("text/xml");
            httppost.setHeader("SOAPAction", soapAction);
            httppost.setEntity(s);
			
            

            // Ejecutamos la petición y obtenemos la respuesta
			HttpResponse response = httpclient.execute(httppost, localContext);
			HttpEntity entity = response.getEntity();
			
			if (entity != null) {
				ContentType.getOrDefault(entity);
				resultado = EntityUtils.toString(entity, "UTF-8"); //convert streams to string
				entity.consumeContent();
			}
		}
		// Siguiente conexión
		else{

            StringEntity s = new StringEntity(soap, HTTP.UTF_8);
            s.setContentType("text/xml");
            httppost.setHeader("SOAPAction", soapAction);
            httppost.setEntity(s);

            // Ejecutamos la petición y obtenemos la respuesta
			HttpResponse response = httpclient.execute(httppost, localContext);
			HttpEntity entity = response.getEntity();
			
			if (entity != null) {
				ContentType.getOrDefault(entity);
				resultado = EntityUtils.toString(entity, "UTF-8"); //convert streams to string
				entity.consumeContent();
			}
		}

		if(resultado!=null)
			Log.d(HttpDAO.class.getName(),"Resultado: " + resultado);
		
		return resultado;
	
	}
	
	
	public static void shutdown(){
		if(httpclient!=null){
			if(httpclient.getConnectionManager()!=null){
				httpclient.getConnectionManager().shutdown();
			}
			
			httpclient = null;
		}
	}
	
	
	public static void escribirLog(String nombreMetodo, String resultado){
		Log.i(HttpDAO.class.getName(), nombreMetodo + ": " + resultado);
	}
		
	
}
