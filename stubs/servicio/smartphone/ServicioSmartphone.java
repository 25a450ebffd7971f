// Stand-in for the mutual's Smartphone SOAP web service (Delegaciones, Informacion, Consejos),
// on the JDK's own HTTP server. It is not part of the app: tests and the README start it.
// POST /WebService/Smartphone.asmx answers the SOAPAction http://tempuri.org/<Accion> with the
// JSON of datos/<Accion>.json, XML-escaped inside <AccionResult>; "{base}" in the JSON becomes
// this server's address. Any other action gets a SOAP fault. GET serves the files of
// datos/publico (placeholder images, PDF reports).
package smartphone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ServicioSmartphone {

	public static final String RUTA = "/WebService/Smartphone.asmx";
	private static final String ESPACIO = "http://tempuri.org/";

	private final HttpServer servidor;
	private final Path datos;

	private ServicioSmartphone(HttpServer servidor, Path datos) {
		this.servidor = servidor;
		this.datos = datos;
	}

	/** Starts the service on the loopback address; port 0 takes a free one. */
	public static ServicioSmartphone iniciar(int puerto, Path datos) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		final ServicioSmartphone servicio = new ServicioSmartphone(servidor, datos);
		servidor.createContext("/", (HttpExchange peticion) -> {
			try {
				servicio.atender(peticion);
			} finally {
				peticion.close();
			}
		});
		servidor.start();
		return servicio;
	}

	/** The address of the service: what the app's pellevex.url_servicio setting takes. */
	public String url() {
		return base() + RUTA;
	}

	public int puerto() {
		return servidor.getAddress().getPort();
	}

	public void detener() {
		servidor.stop(0);
	}

	private String base() {
		return "http://" + servidor.getAddress().getHostString() + ":" + puerto();
	}

	private void atender(HttpExchange peticion) throws IOException {
		String ruta = peticion.getRequestURI().getPath();
		if ("POST".equals(peticion.getRequestMethod()) && RUTA.equals(ruta)) {
			String soapAction = String.valueOf(peticion.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			String accion = soapAction.startsWith(ESPACIO) ? soapAction.substring(ESPACIO.length()) : "";
			Path json = datos.resolve(accion + ".json");
			if (accion.matches("\\w+") && Files.isRegularFile(json)) {
				String texto = new String(Files.readAllBytes(json), StandardCharsets.UTF_8).replace("{base}", base());
				responder(peticion, 200, "text/xml; charset=utf-8", sobre("<" + accion + "Response xmlns=\"" + ESPACIO + "\"><"
						+ accion + "Result>" + escaparXml(texto) + "</" + accion + "Result></" + accion + "Response>"));
			} else {
				responder(peticion, 500, "text/xml; charset=utf-8", sobre("<soap:Fault><faultcode>soap:Client</faultcode>"
						+ "<faultstring>Acción desconocida: " + escaparXml(soapAction) + "</faultstring></soap:Fault>"));
			}
			return;
		}
		Path publico = datos.resolve("publico").normalize();
		Path fichero = publico.resolve(ruta.substring(1)).normalize();
		if ("GET".equals(peticion.getRequestMethod()) && fichero.startsWith(publico) && Files.isRegularFile(fichero)) {
			String tipo = fichero.toString().endsWith(".pdf") ? "application/pdf" : "image/png";
			responder(peticion, 200, tipo, Files.readAllBytes(fichero));
		} else {
			responder(peticion, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] sobre(String cuerpo) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static String escaparXml(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void responder(HttpExchange peticion, int estado, String tipo, byte[] cuerpo) throws IOException {
		peticion.getResponseHeaders().set("Content-Type", tipo);
		peticion.sendResponseHeaders(estado, cuerpo.length);
		try (OutputStream salida = peticion.getResponseBody()) {
			salida.write(cuerpo);
		}
	}

	/** java stubs/servicio/smartphone/ServicioSmartphone.java [port] [data folder] */
	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path datos = Paths.get(args.length > 1 ? args[1] : "stubs/servicio/datos");
		ServicioSmartphone servicio = iniciar(puerto, datos);
		System.out.println("Servicio Smartphone en " + servicio.url());
	}
}
