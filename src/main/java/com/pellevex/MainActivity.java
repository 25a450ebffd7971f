/*
 * Shows the main screen and wires its three buttons so that each click starts a new background
 * task bound to this activity. A fresh task object is built on every click, since an AsyncTask
 * instance can run only once.
 */
package com.pellevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pellevex.aynctasks.ConsejosTask;
import com.pellevex.aynctasks.InformacionTask;
import com.pellevex.aynctasks.ObtenerCentrosTask;

import es.privitor.pellevex.R;

public class MainActivity extends Activity {

    private Button buttonObtenerCentros;
    private Button buttonInformacion;
    private Button buttonConsejos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.buttonObtenerCentros = (Button) this.findViewById(R.id.buttonObtenerCentros);
        this.buttonObtenerCentros.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new ObtenerCentrosTask(MainActivity.this, null, null).execute("");
            }
        });

        this.buttonInformacion = (Button) this.findViewById(R.id.buttonInformacion);
        this.buttonInformacion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With a null list view and cache, InformacionTask shows each fetched title as a
                // toast instead of filling a list. Its doInBackground never reads the empty-string
                // argument.
                new InformacionTask(MainActivity.this, null, null).execute("");
            }
        });

        this.buttonConsejos = (Button) this.findViewById(R.id.buttonConsejos);
        this.buttonConsejos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // All views and the cache are null, so after a successful fetch ConsejosTask takes
                // its toast-only branch.
                new ConsejosTask(MainActivity.this, null, null, null, null).execute("");
            }
        });
    }
}
