/*
 * Binds ConsejoModel items to rows of grupo_list_item, each showing the item's group name as HTML
 * and an icon. getView reuses rows through a Holder kept in the view tag. On each rebind it passes
 * the row's ImageView, the item's icon value, the shared LruCache and a 57 by 57 dp size converted
 * to pixels to a new BitmapEnImageViewBackground task.
 */
package es.privitor.pellevex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevex.aynctasks.BitmapEnImageViewBackground;
import com.pellevex.models.ConsejoModel;

import es.privitor.pellevex.R;

import java.util.List;

public class GruposListAdapter extends ArrayAdapter<ConsejoModel> {

	private List<ConsejoModel> consejos;
	/**
	 * Bitmap cache supplied by the caller and passed to every image task this adapter starts.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	private Activity activity;
	private static final int ANCHO_FOTO_DP = 57;
	private static final int ALTO_FOTO_DP = 57;


	@SuppressWarnings("unchecked")
	public GruposListAdapter (Context c, List<ConsejoModel> nuevosConsejos, LruCache<String, Bitmap> newMMemoryCache){
		super (c, 0, nuevosConsejos);
		this.consejos = nuevosConsejos;
		// The context must be an Activity, since it supplies both the layout inflater and the
		// display density.
		this.activity =  (Activity) c;
		this.mMemoryCache = newMMemoryCache;
		
	}
	
	@Override
	public int getCount() {
		return consejos.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 Holder holder;
		    if (convertView == null) {
		          convertView = activity.getLayoutInflater().inflate(R.layout.grupo_list_item, null);
		          holder = new Holder();
		          holder.imagen = (ImageView) convertView.findViewById(R.id.imageVideoFoto);
		          holder.texto = (TextView) convertView.findViewById(R.id.textInformacion);
		          convertView.setTag(holder);
		     } else {
		          holder = (Holder) convertView.getTag();
		     }
		    // Text and icon are rebound only when this view last showed another position, so
		    // redrawing the same row starts no new image task.
		    if (holder.posicion !=  position) {
		      holder.posicion = position;
		      // "&amp;" is replaced first, so a double-escaped name such as "&amp;lt;b&amp;gt;"
		      // becomes "&lt;b&gt;" and then "<b>", which Html.fromHtml renders as markup.
		      if (holder.texto!=null) holder.texto.setText (Html.fromHtml(consejos.get(position).getGrupoConsejo().replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")));       
		      // The image is cleared before the task below is started, so a reused row does not
		      // keep the icon of the position it held before.
		      if (holder.imagen!=null) holder.imagen.setImageBitmap(null);
		      // Obtengo las dimensiones de la imagen en DP
		      float scale = activity.getResources().getDisplayMetrics().density;
		      // Converts dp to pixels. At density 1.5, 57 * 1.5 = 85.5, which Math.round turns
		      // into 86.
		      int anchoFoto= Math.round(ANCHO_FOTO_DP*scale);
		      int altoFoto= Math.round(ALTO_FOTO_DP*scale);
		      new BitmapEnImageViewBackground(holder.imagen, consejos.get(position).getIconoGrupo(), this.mMemoryCache, this.activity, anchoFoto, altoFoto, ImageView.ScaleType.FIT_XY).execute(0);
		    }
		    return convertView;
	}
	 public class Holder {
		    public int posicion =-1;
		    public ImageView imagen;
		    public TextView texto;
		  }	
}
