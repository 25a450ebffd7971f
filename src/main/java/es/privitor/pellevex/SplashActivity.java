/*
 * Splash screen that hides the title bar, locks the orientation by the isTablet resource
 * (landscape for tablets, portrait otherwise), then runs a background task that waits three
 * seconds before opening HomeActivity and closing itself. The Back key is swallowed so the user
 * cannot leave during the wait.
 */
package es.privitor.pellevex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

public class SplashActivity extends Activity {

 // Este método se llama en la pulsación de una tecla. 
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) { 
      // Returning true consumes Back, so the splash can't be dismissed early; other keys keep
      // default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK) { 
         // Consumir el evento. 
         return true; 
      } 
      //Se pide su tratamiento por defecto. 
      return super.onKeyDown (keyCode, event); 
      } 
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
      
       super.onCreate(savedInstanceState);
       // Must come before setContentView, since window features can't be requested once content is
       // added.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
	   
       setContentView(R.layout.splash_layout);
        
       boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
       if (tabletSize) {
           //tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       } else {
      
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       }
         // The wait runs off the UI thread so the layout still draws.
         new CargarDatosBackground().execute();
   
    }
  
   /** ------------------------ Clase que espera en background antes de abrir la pantalla principal -------------------*/
  class CargarDatosBackground extends AsyncTask<Object, Float, Integer> {

        private static final int ERROR_NINGUNO = 0;
        private static final int ERROR_INTERNET = 1;
        
        @Override
        protected Integer doInBackground( Object... params)  {
            
            try {
                // If interrupted, the trace is printed and ERROR_NINGUNO is still returned, so the
                // home screen just opens sooner.
                Thread.sleep(3*1000);
                //Paramos 3 segundos
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            return ERROR_NINGUNO;
        }

        @Override
        protected void onPostExecute(Integer result) {
            
            super.onPostExecute(result);
            
            // Abrimos la pantalla principal
            Intent nuevaventana = new Intent(SplashActivity.this, HomeActivity.class);
            // Calling finish() afterwards drops the splash, so Back from HomeActivity won't return
            // here.
            startActivity(nuevaventana);
      
            //finalizamos Ventana
            finish();
            
        }   
        
    }
  
}
