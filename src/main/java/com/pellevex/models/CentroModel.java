/*
 * Mutable data holder for one medical centre as read from the service. Its fields are filled
 * through setters and read back through getters, with no checks or derived values. Latitude and
 * longitude are boxed Double so they can stay null, and markerId ties the centre to the marker
 * drawn for it on the map.
 */
package com.pellevex.models;

// Centro médico, tal como lo devuelve el servicio de delegaciones.
public class CentroModel {

	private int codCentro;
	private String desCentro;
	private String direccion;
	private String email;
	private String fax;
	// Quedan a null cuando el servicio no da una coordenada válida
	private Double latitud;
	private Double longitud;
	private String telefono;
	private String urlImgCentro;
	// Identificador del marcador que representa al centro en el mapa
	private String markerId;

	public void setCodCentro(int codCentro) {
		this.codCentro = codCentro;
	}

	public String getDesCentro() {
		return desCentro;
	}

	public void setDesCentro(String desCentro) {
		this.desCentro = desCentro;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	/**
	 * Returns null when no valid coordinate was set, and unboxing a null Double into a double
	 * throws NullPointerException, so callers must test it first.
	 */
	public Double getLatitud() {
		return latitud;
	}

	public void setLatitud(Double latitud) {
		this.latitud = latitud;
	}

	public Double getLongitud() {
		return longitud;
	}

	public void setLongitud(Double longitud) {
		this.longitud = longitud;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getUrlImgCentro() {
		return urlImgCentro;
	}

	public void setUrlImgCentro(String urlImgCentro) {
		this.urlImgCentro = urlImgCentro;
	}

	public String getMarkerId() {
		return markerId;
	}

	public void setMarkerId(String markerId) {
		this.markerId = markerId;
	}

}
