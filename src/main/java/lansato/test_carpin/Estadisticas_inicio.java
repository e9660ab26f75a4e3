/*
 * Statistics menu. Two buttons open Estadisticas with para_cada_estadistica set to "temas" or
 * "examen". Two more ask for confirmation in a non-cancelable dialog before removing the
 * estadisticastemas or estadisticasexamen preference. onCreate loads a banner ad, reads the saved
 * background choice and applies it last with applyBackground. Opening a chart finishes this
 * screen, and back from the chart, like back here, starts MainActivity.
 */
package lansato.test_carpin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Estadisticas_inicio extends AppCompatActivity {

    private AdView adView;

    @Override
    public void onBackPressed() {
        // Back starts MainActivity and finishes this screen rather than popping the stack.
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estadisticas_inicio);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        //Iniciamos los anuncios
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        adView = findViewById(R.id.ad_view);
        // One test device is registered, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        adView.loadAd(adRequest);

        // This must be found before applyBackground runs at the end of onCreate, because that
        // method uses it without a null check.
        backgroundLayout = findViewById(R.id.linearLayout287);
        SharedPreferences prefs = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE);
        // This is null when no background was ever saved, and the layout then keeps its own
        // background.
        backgroundSetting = prefs.getString("fondo", null);

        //Creamos los botones que haran la funcion
        Button button_estadisticas_temas = findViewById(R.id.buttonestadisticatemas);
        button_estadisticas_temas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),Estadisticas.class);
                // The extra value picks which preference the chart reads. Finishing here means
                // back from the chart goes to MainActivity, not to this menu.
                intent.putExtra("para_cada_estadistica","temas");
                startActivity(intent);
                finish();
            }
        });

        Button button_estadisticas_examen = findViewById(R.id.buttonestadisticaexamen);
        button_estadisticas_examen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),Estadisticas.class);
                intent.putExtra("para_cada_estadistica","examen");
                startActivity(intent);
                finish();
            }
        });

        //Creamos los botones que haran la funcion
        Button button_borrar_estadisticas_temas = findViewById(R.id.buttonborrarestadisticatemas);
        button_borrar_estadisticas_temas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is removed until the positive button is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(Estadisticas_inicio.this, R.style.AlertDialogStyle);
                builder.setTitle("¿Esta seguro borrar estadistica?");

                // The dialog body is an empty centered TextView, so only the title carries text.
                TextView text = new TextView(Estadisticas_inicio.this);
                text.setGravity(Gravity.CENTER);
                builder.setView(text);

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton("Borrar estadisticas", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // commit writes synchronously, so the key is already gone when a chart
                        // screen opened next reads it. That screen then falls back to the "0"
                        // default and shows its no-statistics toast.
                        getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE).edit().remove("estadisticastemas").commit();
                    }
                });
                // Because the dialog is not cancelable, back or a tap outside does not close it,
                // and the user must pick one of the two buttons.
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        Button button_borrar_estadisticas_examen = findViewById(R.id.buttonborrarestadistica);
        button_borrar_estadisticas_examen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Estadisticas_inicio.this, R.style.AlertDialogStyle);
                builder.setTitle("¿Esta seguro borrar estadistica?");

                TextView text = new TextView(Estadisticas_inicio.this);
                text.setGravity(Gravity.CENTER);
                builder.setView(text);

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton("Borrar estadisticas", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // This is the same flow as the topic button but clears estadisticasexamen,
                        // leaving the topic statistics untouched.
                        getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE).edit().remove("estadisticasexamen").commit();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        applyBackground();

    }

    /** Preparara el dibujo para el fondo */
    LinearLayout backgroundLayout; //LAYOUT qie tiene (o cogera) el dibujo de fondo
    /**
     * This holds the saved background choice that applyBackground maps onto backgroundLayout.
     */
    String backgroundSetting;
    public void applyBackground() {
        // Named choices become a color or a bundled drawable, any other non-null value is loaded
        // as an image file, and null leaves the layout unchanged.
        if(backgroundSetting != null) {
            if (backgroundSetting.equals("Fondo Blanco")) {
                backgroundLayout.setBackgroundColor(Color.LTGRAY);
            } else if (backgroundSetting.equals("Fondo Negro")) {
                backgroundLayout.setBackgroundColor(Color.BLACK);
            } else if (backgroundSetting.equals("Fondo Rojo")) {
                backgroundLayout.setBackgroundColor(Color.RED);
            } else if (backgroundSetting.equals("Malla Negra")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_1));
            } else if (backgroundSetting.equals("Malla Amarilla")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_3));
            } else if (backgroundSetting.equals("Dibujos")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_4));
            } else if (backgroundSetting.equals("Pared")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondopared));
            } else if (backgroundSetting.equals("Madera")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondomadera));
            } else {
                // If the file cannot be decoded, createFromPath gives null and setBackground(null)
                // clears the background.
                Drawable img = Drawable.createFromPath(backgroundSetting);
                backgroundLayout.setBackground(img);
            }
        }
    }

    @Override
    public void onPause() {
        // Pause is forwarded before super and resume after it, so the banner runs only while the
        // screen is in the foreground.
        if (adView != null) { adView.pause(); }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) { adView.resume(); }
    }
    @Override
    public void onDestroy() {
        // The banner is released before the activity is destroyed.
        if (adView != null) { adView.destroy(); }
        super.onDestroy();
    }

}
