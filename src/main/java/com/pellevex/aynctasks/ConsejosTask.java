/*
 * Fetches the advice list through HttpDAO on a background thread while a modal progress dialog is
 * shown. Without a list view it only toasts each title. With one, it builds a two-level browser: a
 * groups list with one entry per distinct group, and, on a group tap, that group's advice. Tapping
 * an advice item either fills detail views in this activity on tablets or opens DetalleActivity
 * with the item in extras. consejos, grupos and consejosElejidos are shared between onPostExecute
 * and the click listeners, which index them by list position. A failed fetch toasts and finishes
 * the activity.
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
import com.pellevex.models.ConsejoModel;

import es.privitor.pellevex.DetalleActivity;
import es.privitor.pellevex.R;
import es.privitor.pellevex.adapters.ConsejosListAdapter;
import es.privitor.pellevex.adapters.GruposListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConsejosTask extends AsyncTask<String, Float, Integer> {

    private static final int ERROR_NINGUNO = 0;
    private static final int ERROR = 1;

    /**
     * Created in onPreExecute and closed in onPostExecute, both of which run on the UI thread
     * around the fetch.
     */
    private ProgressDialog progressDialog;
    private Activity activity;
    private LruCache<String, Bitmap> mMemoryCache;

    private ListView listConsejos;
    private ListView listGrupos;
    private TextView textTituloGrupo;

    /**
     * grupos keeps one representative advice per distinct group name. consejosElejidos holds the
     * advice of the group last tapped.
     */
    private List<ConsejoModel> grupos;
    private List<ConsejoModel> consejos;
    private List<ConsejoModel> consejosElejidos;

    public ConsejosTask(Activity newActivity, ListView newListConsejos, ListView newListGrupos, TextView newTextTituloGrupo,
        LruCache<String, Bitmap> newMMemoryCache) {
      this.activity = newActivity;
      this.listConsejos = newListConsejos;
      this.listGrupos = newListGrupos;
      this.textTituloGrupo = newTextTituloGrupo;
      this.mMemoryCache = newMMemoryCache;
    }

    @Deprecated
    public ConsejosTask() throws Exception {
      super();
      throw new Exception();
    }

    @Override
    protected void onPreExecute() {
      // Indeterminate and not cancelable, so the user cannot dismiss it before onPostExecute
      // closes it.
      this.progressDialog = ProgressDialog.show(this.activity, null, "Cargando...", true, false);
      super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... parametros) {
      Integer error = ERROR_NINGUNO;

      try {
        // Any exception is reported as ERROR and leaves consejos as it was, which is null for a
        // new task.
        this.consejos = HttpDAO.consejos(this.activity);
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
        
        if(this.consejos != null && !this.consejos.isEmpty()) {
          // Without a list view, the group and detail views are never touched; each title is shown
          // as a short toast instead.
          if(this.listConsejos == null) {
            for (ConsejoModel consejoModel : this.consejos) {
              Toast.makeText(this.activity, "Consejo: " + consejoModel.getTitulo(), Toast.LENGTH_SHORT).show();
            }
          } else {
              this.grupos = new ArrayList<ConsejoModel>();

              // Keeps the first advice seen for each group name. For example, advice in groups A,
              // B, A gives grupos [first A, B]. The flag is reset after each advice, so one match
              // does not mark later items as repeats.
              boolean repetido = false;
              for (final ConsejoModel consejoModel : this.consejos) {
                for (ConsejoModel grupoModel : this.grupos) {
                  if(grupoModel.getGrupoConsejo().equals(consejoModel.getGrupoConsejo())) {
                    repetido = true;
                    break;
                  }
                }
                
                if(!repetido) {
                  this.grupos.add(consejoModel);
                }
                
                repetido = false;
              }

              // The groups list is shown first, with the advice list hidden and the group title
              // removed from layout. A group tap swaps these.
              final GruposListAdapter adapter = new GruposListAdapter(this.activity, this.grupos, this.mMemoryCache);
              
              this.listGrupos.setAdapter(adapter);
      
              this.listGrupos.setVisibility(View.VISIBLE);
              
              this.listConsejos.setVisibility(View.INVISIBLE);
              
              this.textTituloGrupo.setVisibility(View.GONE);
              
              this.listGrupos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                  
                  // position is used directly as an index into grupos, the list given to the
                  // groups adapter.
                  String nombreGrupoElejido = ConsejosTask.this.grupos.get(position).getGrupoConsejo();
                  
                  // Rebuilt on each group tap by exact name match, so the advice listener below
                  // always indexes the most recently chosen group.
                  ConsejosTask.this.consejosElejidos = new ArrayList<ConsejoModel>();
                  
                  for (ConsejoModel consejoModel : ConsejosTask.this.consejos) {
                    
                    if(consejoModel.getGrupoConsejo().equals(nombreGrupoElejido)) {
                      ConsejosTask.this.consejosElejidos.add(consejoModel);
                    }
                  }
                  
                  final ConsejosListAdapter adapter = new ConsejosListAdapter(ConsejosTask.this.activity, ConsejosTask.this.consejosElejidos);
                  
                  ConsejosTask.this.listConsejos.setAdapter(adapter);
                  
                  // Re-registered on every group tap with the new adapter. The tapped row is
                  // marked as selected and the list is redrawn.
                  ConsejosTask.this.listConsejos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                      adapter.setSeleccionado(position);
                      adapter.notifyDataSetChanged();
                      
                      ConsejosTask.this.listConsejos.invalidate();
                      
                      // isTablet chooses between showing the detail in this activity's own views
                      // and opening DetalleActivity.
                      boolean tabletSize = ConsejosTask.this.activity.getResources().getBoolean(R.bool.isTablet);
                                
                      if(tabletSize) {
                        ScrollView scroll = (ScrollView) ConsejosTask.this.activity.findViewById(R.id.scroll);
                        scroll.setVisibility(View.VISIBLE);
                        
                        TextView textTitulo = (TextView) ConsejosTask.this.activity.findViewById(R.id.textTitulo);
                        textTitulo.setText("Consejos");
                        
                        ImageView imageFoto = (ImageView) ConsejosTask.this.activity.findViewById(R.id.imageFoto);
                        
                        TextView textTituloDetalle = (TextView) ConsejosTask.this.activity.findViewById(R.id.textTituloDetalle);
                        // Entities are undone with &amp; first, so "&amp;lt;" ends as "<" here.
                        // The content below undoes &amp; last and keeps it as "&lt;".
                        textTituloDetalle.setText(Html.fromHtml(
                            ConsejosTask.this.consejosElejidos.get(position).getTitulo()
                            .replace("&amp;", "&")
                            .replace("&lt;", "<")
                            .replace("&gt;", ">")));
                        
                        WebView webview = (WebView) ConsejosTask.this.activity.findViewById(R.id.webview);
                        
                        String html = ConsejosTask.this.consejosElejidos.get(position).getContenido();
                        html = html.replace("&lt;", "<");
                        html = html.replace("&gt;", ">");
                        html = html.replace("&amp;", "&");
                        // Runs after entity decoding, so a table tag that arrived encoded also
                        // gets zero spacing and padding.
                        html = html.replace("<table>", "<table cellspacing=0 cellpadding=0>");
                        
                        html = "<link rel=\"stylesheet\" type=\"text/css\" href=\"estilosconsejosipad.css\" /><html><head></head><body>" +
                          html +
                          "</body>";
                        
                        webview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);

                        // The image box spans the parent RelativeLayout's width and a third of
                        // that as height, for example 900 by 300 px. CENTER_INSIDE then shrinks
                        // the view to the bitmap's fitted size.
                        new BitmapEnImageViewBackground(
                          imageFoto,
                          ConsejosTask.this.consejosElejidos.get(position).getUrlImgConsejo(),
                          ConsejosTask.this.mMemoryCache,
                          ConsejosTask.this.activity,
                          ((RelativeLayout) imageFoto.getParent()).getWidth(),
                          ((RelativeLayout) imageFoto.getParent()).getWidth() / 3,
                          ImageView.ScaleType.CENTER_INSIDE).execute(0);

                      } else {
                        Intent intent = new Intent(ConsejosTask.this.activity, DetalleActivity.class);
                        
                        Bundle bundle = new Bundle();
                        // ORIGEN marks the item as advice. The title and content go into the
                        // extras undecoded, just as the model returns them.
                        bundle.putString("ORIGEN", "CONSEJO");
                        bundle.putString("TITULO", "Consejos");
                        bundle.putString("IMAGE", ConsejosTask.this.consejosElejidos.get(position).getUrlImgConsejo());
                        bundle.putString("TITULO_DETALLE", ConsejosTask.this.consejosElejidos.get(position).getTitulo()); 
                        bundle.putString("DESCRIPCION_DETALLE", ConsejosTask.this.consejosElejidos.get(position).getContenido()); 
            
                        intent.putExtras(bundle);
                        
                        ConsejosTask.this.activity.startActivity(intent);
                      }
                    }
                  });

                  // Hides the groups list and shows this group's advice, with the group name as
                  // the heading.
                  ConsejosTask.this.listGrupos.setVisibility(View.INVISIBLE);
                  ConsejosTask.this.listConsejos.setVisibility(View.VISIBLE);
                  ConsejosTask.this.textTituloGrupo.setVisibility(View.VISIBLE);
                  ConsejosTask.this.textTituloGrupo.setText(nombreGrupoElejido);
                    }
                });
          }
        }

      } else {
        // After the toast, a failed fetch closes the activity that started the task.
        Toast.makeText(this.activity, "ERROR CONSEJOS. REVISE SU CONEXI\u00d3N A INTERNET", Toast.LENGTH_LONG).show();
        this.activity.finish();
      }
    }
}
