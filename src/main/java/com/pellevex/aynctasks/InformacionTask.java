/*
 * Fetches the general information items through HttpDAO on a background thread behind a modal
 * progress dialog. Then it either toasts each title or binds the items to a list. Tapping a row
 * marks it as selected and shows its title, HTML content and image in this activity's detail views
 * on tablets, or passes them to DetalleActivity otherwise. The click listener indexes
 * informaciones, the same list handed to the adapter. A failed fetch toasts and finishes the
 * activity.
 */
package com.pellevex.aynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.daos.HttpDAO;
import com.pellevex.models.InformacionModel;

import es.privitor.pellevex.DetalleActivity;
import es.privitor.pellevex.R;
import es.privitor.pellevex.adapters.InformacionListAdapter;

import java.util.List;

public class InformacionTask extends AsyncTask<String, Float, Integer> {

    private static final int ERROR_NINGUNO = 0;
    private static final int ERROR = 1;

    private ProgressDialog progressDialog;
    private Activity activity;
    private LruCache<String, Bitmap> mMemoryCache;

    private ListView listInformacion;

    private List<InformacionModel> informaciones;

    public InformacionTask(Activity newActivity, ListView newListInformacion, LruCache<String, Bitmap> newMMemoryCache) {
      this.activity = newActivity;
      this.listInformacion = newListInformacion;
      this.mMemoryCache = newMMemoryCache;
    }

    @Deprecated
    public InformacionTask() throws Exception {
      super();
      throw new Exception();
    }

    @Override
    protected void onPreExecute() {
      // Not cancelable, so the user cannot dismiss it; onPostExecute is what closes it.
      this.progressDialog = ProgressDialog.show(this.activity, null, "Cargando...", true, false);
      super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... parametros) {
      Integer error = ERROR_NINGUNO;

      try {
        // Any exception becomes ERROR, and informaciones then stays null for a new task.
        this.informaciones = HttpDAO.informacion(this.activity);
      } catch (Exception e) {
        e.printStackTrace();
        error = ERROR;
      }

      return error;
    }

    @Override
    protected void onPostExecute(Integer error) {
      super.onPostExecute(error);
      
      this.progressDialog.hide();
      this.progressDialog.dismiss();

      if(error == ERROR_NINGUNO) {
        
        // The list-view check comes before the emptiness check here. With a list view but no
        // items, nothing is bound and no listener is set.
        if(this.listInformacion == null) {
          if(this.informaciones != null && ! this.informaciones.isEmpty()) {
            for (InformacionModel informacionModel : this.informaciones) {
              Toast.makeText(this.activity, "Informaci\u00f3n: " + informacionModel.getTitulo(), Toast.LENGTH_SHORT).show();
            }
          }
        } else {
          
          if(this.informaciones != null && !this.informaciones.isEmpty()){
            final InformacionListAdapter adapter = new InformacionListAdapter(this.activity, this.informaciones, this.mMemoryCache);
            
            this.listInformacion.setAdapter(adapter);
            
            // position indexes informaciones directly. The selection is stored in the adapter, and
            // the list is redrawn before the detail is shown.
            this.listInformacion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                
                adapter.setSeleccionado(position);
                adapter.notifyDataSetChanged();
                
                InformacionTask.this.listInformacion.invalidate();
                
                // isTablet decides whether the detail appears in this activity's views or in a new
                // DetalleActivity.
                boolean tabletSize = InformacionTask.this.activity.getResources().getBoolean(R.bool.isTablet);
                          
                if(tabletSize) {
                  ScrollView scroll = (ScrollView) InformacionTask.this.activity.findViewById(R.id.scroll);
                  scroll.setVisibility(View.VISIBLE);
                  
                  TextView textTitulo = (TextView) InformacionTask.this.activity.findViewById(R.id.textTitulo);
                  textTitulo.setText("Informaci\u00f3n general");
                  
                  ImageView imageFoto = (ImageView) InformacionTask.this.activity.findViewById(R.id.imageFoto);
                  
                  TextView textTituloDetalle = (TextView) InformacionTask.this.activity.findViewById(R.id.textTituloDetalle);
                  // Entities are undone with &amp; first, so "&amp;lt;" ends as "<" here. The
                  // content below undoes &amp; last and keeps it as "&lt;".
                  textTituloDetalle.setText(Html.fromHtml(
                    InformacionTask.this.informaciones.get(position).getTitulo()
                    .replace("&amp;", "&")
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")));
                  
                  WebView webview = (WebView) InformacionTask.this.activity.findViewById(R.id.webview);
                  
                  String html = InformacionTask.this.informaciones.get(position).getContenido();
                  html = html.replace("&lt;", "<");
                  html = html.replace("&gt;", ">");
                  html = html.replace("&amp;", "&");
                  // Applied after decoding, so a table tag that arrived encoded also loses cell
                  // spacing and padding.
                  html = html.replace("<table>", "<table cellspacing=0 cellpadding=0>");
                  
                  html = "<link rel=\"stylesheet\" type=\"text/css\" href=\"estilosconsejosipad.css\" /><html><head></head><body>" +
                    html +
                    "</body>";
                  
                  webview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                  
                  // Sizes the image box to the parent's width and a third of that as height. For
                  // example, a 600 px parent gives 600x200, which CENTER_INSIDE then shrinks to
                  // the bitmap's fitted size.
                  new BitmapEnImageViewBackground(
                    imageFoto,
                    InformacionTask.this.informaciones.get(position).getUrlImgInformacion(),
                    InformacionTask.this.mMemoryCache,
                    InformacionTask.this.activity,
                    ((RelativeLayout) imageFoto.getParent()).getWidth(),
                    ((RelativeLayout) imageFoto.getParent()).getWidth() / 3,
                    ImageView.ScaleType.CENTER_INSIDE).execute(0);
                } else {
                  Intent intent = new Intent(InformacionTask.this.activity, DetalleActivity.class);
                  
                  Bundle bundle = new Bundle();
                  // ORIGEN marks the item as general information. Title and content are passed
                  // undecoded.
                  bundle.putString("ORIGEN", "INFORMACION");
                  bundle.putString("TITULO", "Informaci\u00f3n general");
                  bundle.putString("IMAGE", InformacionTask.this.informaciones.get(position).getUrlImgInformacion());
                  bundle.putString("TITULO_DETALLE", InformacionTask.this.informaciones.get(position).getTitulo()); 
                  bundle.putString("DESCRIPCION_DETALLE", InformacionTask.this.informaciones.get(position).getContenido()); 
      
                  intent.putExtras(bundle);
                  
                  InformacionTask.this.activity.startActivity(intent);
                }
              }
            });
          }
        }
      } else {
        // After the toast, a failed fetch finishes the activity that started the task.
        Toast.makeText(this.activity, "ERROR INFORMACION. REVISE SU CONEXI\u00d3N A INTERNET", Toast.LENGTH_LONG).show();
        this.activity.finish();
      }
    }
}
