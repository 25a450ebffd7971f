// Stand-in for the download manager library that the app bundles: enqueue downloads the request's
// URL on a background thread into the public directory that the request names; query tells where
// the file was saved once it is there. It sends no broadcast: DOWNLOAD_COMPLETE is the platform's.
package com.exercise.download;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadManager {

	private final Map<Long, Uri> guardados = new ConcurrentHashMap<Long, Uri>();
	private final AtomicLong ultimoId = new AtomicLong();

	public DownloadManager(ContentResolver resolver, String packageName) {
	}

	public long enqueue(final Request request) {
		final long id = ultimoId.incrementAndGet();
		new Thread(new Runnable() {
			public void run() {
				File destino = new File(Environment.getExternalStoragePublicDirectory(request.dirType), request.subPath);
				// Written beside the destination first, so the file appears whole and already known.
				File parcial = new File(destino.getPath() + ".part");
				destino.getParentFile().mkdirs();
				try {
					InputStream entrada = new URL(request.uri.toString()).openStream();
					OutputStream salida = new FileOutputStream(parcial);
					try {
						byte[] buffer = new byte[8192];
						for (int leidos; (leidos = entrada.read(buffer)) != -1;) {
							salida.write(buffer, 0, leidos);
						}
					} finally {
						salida.close();
						entrada.close();
					}
					guardados.put(id, Uri.fromFile(destino));
					parcial.renameTo(destino);
				} catch (IOException e) {
					Log.w(DownloadManager.class.getName(), "Descarga " + id + " fallida: " + e);
					parcial.delete();
				}
			}
		}).start();
		return id;
	}

	/** A row for each known download that the query names, local_uri null until it is saved; null if none. */
	public Cursor query(Query query) {
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "local_uri"});
		for (long id : query.ids) {
			if (id > 0 && id <= ultimoId.get()) {
				Uri guardado = guardados.get(id);
				cursor.addRow(new Object[] {id, guardado == null ? null : guardado.toString()});
			}
		}
		return cursor.getCount() == 0 ? null : cursor;
	}

	public static class Request {

		private final Uri uri;
		private String dirType;
		private String subPath;

		public Request(Uri uri) {
			this.uri = uri;
		}

		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			this.dirType = dirType;
			this.subPath = subPath;
			return this;
		}

		public Request setVisibleInDownloadsUi(boolean visible) {
			return this;
		}

		public Request setShowRunningNotification(boolean show) {
			return this;
		}

		public Request setMimeType(String mimeType) {
			return this;
		}

		public Request setTitle(CharSequence title) {
			return this;
		}
	}

	public static class Query {

		private long[] ids = new long[0];

		public Query setFilterById(long... ids) {
			this.ids = ids;
			return this;
		}
	}
}
