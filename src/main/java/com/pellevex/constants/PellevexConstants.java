package com.pellevex.constants;

// Clase que almacena los distintos valores que se van a utilizar a lo largo de la aplicación.
public class PellevexConstants {
	
	public static final String URL_SERVICIO = System.getProperty("pellevex.url_servicio", "http://www.servicio.example/WebService/Smartphone.asmx");
	public static final String SERVIDOR = "https://extranet.example";
	public static final String SOAP_ACTION_INFORMACION = "http://tempuri.org/Informacion";
	public static final String SOAP_ACTION_DELEGACIONES = "http://tempuri.org/Delegaciones";
	public static final String SOAP_ACTION_CONSEJOS = "http://tempuri.org/Consejos";
	public static final String URL_INFORMES = SERVIDOR + "/Extranet.AE.Web/LoginSPFM/LoginSmartphone.aspx";
	
}
