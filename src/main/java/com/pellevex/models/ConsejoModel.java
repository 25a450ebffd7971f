/*
 * Mutable data holder for one consejo as read from the service, set and read field by field with
 * no validation; consejos are listed grouped under grupoConsejo.
 */
package com.pellevex.models;

// Consejo, tal como lo devuelve el servicio; grupoConsejo es el nombre de su grupo.
public class ConsejoModel {

	private int id;
	private String contenido;
	private String grupoConsejo;
	private String fecha;
	private String iconoGrupo;
	private String titulo;
	private String urlImgConsejo;

	public void setId(int id) {
		this.id = id;
	}

	public String getContenido() {
		return contenido;
	}

	public void setContenido(String contenido) {
		this.contenido = contenido;
	}

	public String getGrupoConsejo() {
		return grupoConsejo;
	}

	public void setGrupoConsejo(String grupoConsejo) {
		this.grupoConsejo = grupoConsejo;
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

	/**
	 * Holds the title as the service sends it, with HTML entities still escaped;
	 * ConsejosActivityTest expects text such as Fruta &amp; verdura to reach the detail screen
	 * unchanged.
	 */
	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getUrlImgConsejo() {
		return urlImgConsejo;
	}

	public void setUrlImgConsejo(String urlImgConsejo) {
		this.urlImgConsejo = urlImgConsejo;
	}

}
