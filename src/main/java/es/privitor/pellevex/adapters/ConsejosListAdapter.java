/*
 * Binds a list of ConsejoModel items to rows of consejo_list_item. Each row shows the item's title
 * as HTML, and one chosen row gets a different background. getView reuses row views through a
 * Holder kept in the view tag, and setSeleccionado picks the highlighted position.
 */
package es.privitor.pellevex.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellevex.models.ConsejoModel;

import es.privitor.pellevex.R;

import java.util.List;

public class ConsejosListAdapter extends ArrayAdapter<ConsejoModel> {

	private List<ConsejoModel> consejos;
	
	private Activity activity;
	/**
	 * Position drawn with the selected background. -1 matches no position, so no row is
	 * highlighted until setSeleccionado is called.
	 */
	private int seleccionado;


	@SuppressWarnings("unchecked")
	public ConsejosListAdapter (Context c, List<ConsejoModel> nuevosConsejos){
		super (c,0, nuevosConsejos);
		this.consejos = nuevosConsejos;
		// The context must be an Activity, because getView inflates rows through its layout
		// inflater; any other Context fails this cast.
		this.activity =  (Activity) c;
		this.seleccionado = -1;
	}
	
	@Override
	public int getCount() {
		return consejos.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 Holder holder;
		    if (convertView == null) {
		          convertView = activity.getLayoutInflater().inflate(R.layout.consejo_list_item, null);
		          holder = new Holder();
		          holder.texto = (TextView) convertView.findViewById(R.id.textInformacion);
		          convertView.setTag(holder);
		     } else {
		          holder = (Holder) convertView.getTag();
		     }
		    // The text is rebound only when the reused view last showed a different position. A
		    // new Holder starts at -1, so a freshly inflated row is always filled.
		    if (holder.posicion !=  position) {
		      holder.posicion = position;
		      if (holder.texto!=null) holder.texto.setText (Html.fromHtml(consejos.get(position).getTitulo().replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")));       
		    }
		    // The background is set on every call, outside the position check, so a reused view
		    // already showing this position still picks up a change of seleccionado.
		    if (position==this.seleccionado) {
				convertView.setBackgroundResource(R.drawable.fondo_info_seleccionado);
			} else {
				convertView.setBackgroundResource(R.drawable.fondo_info_no_seleccionado);
			}
		    return convertView;
		    
	}
	 public class Holder {
		    public int posicion =-1;
		    public TextView texto;
		  }


	public void setSeleccionado(int newSeleccionado) {
		this.seleccionado = newSeleccionado;
	}
	
	
	
}
