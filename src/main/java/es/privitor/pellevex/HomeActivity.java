/*
 * Sets up the start screen. It fixes the orientation by device type, drops the title bar and
 * inflates the layout. It then wires each of the four buttons to start one section screen: map,
 * information, consejos or report. Two text views add a confirmed phone call to the number in the
 * string resources and a browser link to the website. All state lives in the view fields found
 * once in onCreate, and nothing is kept between clicks.
 */
package es.privitor.pellevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Home screen, opened by the splash. Its four buttons open the four sections, as the side menu of
 * the other screens does.
 */
public class HomeActivity extends Activity {

	private Button buttonButton1;

	private Button buttonButton2;

	private Button buttonButton3;

	private Button buttonButton4;

	private TextView textTlf;

	private TextView textWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets are locked to landscape and phones to portrait, using the resource value chosen
		// for the device's configuration.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if(isTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_layout);

		buttonButton1 = (Button) findViewById(R.id.buttonButton1);
		buttonButton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, MapaActivity.class));
			}
		});

		buttonButton2 = (Button) findViewById(R.id.buttonButton2);
		buttonButton2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, InformacionActivity.class));
			}
		});

		buttonButton3 = (Button) findViewById(R.id.buttonButton3);
		buttonButton3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, ConsejosActivity.class));
			}
		});

		buttonButton4 = (Button) findViewById(R.id.buttonButton4);
		buttonButton4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, InformeActivity.class));
			}
		});

		textTlf = (TextView) findViewById(R.id.textTlf);
		textTlf.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The call goes through a confirmation dialog that back presses and outside taps
				// cannot dismiss, so only OK or Cancelar closes it.
				new AlertDialog.Builder(HomeActivity.this)
				.setMessage("Llamar: " + getResources().getString(R.string.pellevex_telefono))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call with no further step in the dialer, so this
						// dialog is the user's only confirmation.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + getResources().getString(R.string.pellevex_telefono)));
						startActivity(callIntent);
						dialog.dismiss();
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.create()
				.show();
			}
		});

		textWeb = (TextView) findViewById(R.id.textWeb);
		textWeb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.mutua.example"));
				startActivity(i);
			}
		});
	}

}
