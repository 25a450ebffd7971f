// Stand-in for the maker's side-menu drawer view: the platform's SlidingDrawer, used from layouts.
package es.atlantida.lifefestival.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

public class MySlidingDrawer extends SlidingDrawer {

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
