/*
 * Each button starts its section and then finishes the menu, so sections return by starting
 * MainActivity anew. That reruns onCreate: the ad loads again, the key preference is rewritten and
 * the saved background is reapplied. applyBackground is static so other screens can give their own
 * layouts the same background from the fondo preference. The banner's pause, resume and destroy
 * follow the activity's lifecycle.
 */
package lansato.test_carpin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Main menu: one button for each section; it opens the section and closes, like the info hub.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept for the lifecycle callbacks below; it is null only until onCreate finds the view.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        adView = findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());

        SharedPreferences prefs = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE);
        // The screens derive their question key from this value, which the code leaves blank.
        prefs.edit().putString("contrasenaenblanco", "").commit();
        // fondo stays null until Ajustes saves one, which leaves the layout's own background.
        applyBackground(findViewById(R.id.linearLayoutmain), prefs.getString("fondo", null));

        // Test and exam receive MODO as a single space. The other sections get no MODO extra, so
        // getStringExtra returns null there.
        openOnClick(R.id.buttontest, Test_aleatorio.class, " ");
        openOnClick(R.id.buttonexamen, Examen_Viewpager.class, " ");
        openOnClick(R.id.buttonestadisticas, Estadisticas_inicio.class, null);
        openOnClick(R.id.buttonajustes, Ajustes.class, null);
        openOnClick(R.id.buttoninformacion, Informacion_inicio.class, null);
        openOnClick(R.id.buttonbluetooth, Bluetoo_inicio.class, null);

        new AdConsentManager(this).requestConsentInfo();
    }

    /** Opens the section (with MODO when given) and closes the menu. */
    private void openOnClick(int buttonId, final Class<?> section, final String mode) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), section);
                if (mode != null) {
                    intent.putExtra("MODO", mode);
                }
                startActivity(intent);
                // Finishing keeps only one copy of the menu on the back stack, and each section's
                // back action starts a new one.
                finish();
            }
        });
    }

    /**
     * The saved background of the other screens: a named colour or drawable, otherwise an image
     * file path; null leaves the layout as it is.
     */
    static void applyBackground(LinearLayout layout, String fondo) {
        // Names are matched exactly and case-sensitively; any other text is taken as an image file
        // path.
        if (fondo != null) {
            if (fondo.equals("Fondo Blanco")) {
                layout.setBackgroundColor(Color.LTGRAY);
            } else if (fondo.equals("Fondo Negro")) {
                layout.setBackgroundColor(Color.BLACK);
            } else if (fondo.equals("Fondo Rojo")) {
                layout.setBackgroundColor(Color.RED);
            } else if (fondo.equals("Malla Negra")) {
                layout.setBackgroundResource(R.drawable.fondo_1);
            } else if (fondo.equals("Malla Amarilla")) {
                layout.setBackgroundResource(R.drawable.fondo_3);
            } else if (fondo.equals("Dibujos")) {
                layout.setBackgroundResource(R.drawable.fondo_4);
            } else if (fondo.equals("Pared")) {
                layout.setBackgroundResource(R.drawable.fondopared);
            } else if (fondo.equals("Madera")) {
                layout.setBackgroundResource(R.drawable.fondomadera);
            } else {
                // Drawable.createFromPath returns null when the file cannot be read or decoded,
                // and setBackground(null) then removes the background.
                layout.setBackground(Drawable.createFromPath(fondo));
            }
        }
    }

    @Override
    public void onPause() {
        // The banner pauses before the activity does and resumes only after it has resumed.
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
        if (adView != null) { adView.destroy(); }
        super.onDestroy();
    }
}
