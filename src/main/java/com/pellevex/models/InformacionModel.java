/*
 * Mutable data holder for one general-information entry as read from the service, filled and read
 * field by field with no validation.
 */
package com.pellevex.models;

// Entrada de información general, tal como la devuelve el servicio.
public class InformacionModel {

	private int id;
	private String contenido;
	private String fecha;
	private String iconoGrupo;
	private String titulo;
	private String urlImgInformacion;

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Holds the body as HTML whose markup is escaped as entities, such as &lt;p&gt;; the detail
	 * screen turns it back into markup.
	 */
	public String getContenido() {
		return contenido;
	}

	public void setContenido(String contenido) {
		this.contenido = contenido;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getIconoGrupo() {
		return iconoGrupo;
	}

	public void setIconoGrupo(String iconoGrupo) {
		this.iconoGrupo = iconoGrupo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getUrlImgInformacion() {
		return urlImgInformacion;
	}

	public void setUrlImgInformacion(String urlImgInformacion) {
		this.urlImgInformacion = urlImgInformacion;
	}

}
