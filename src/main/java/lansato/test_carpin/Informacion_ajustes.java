/*
 * Shows an information screen with a banner ad over the user's chosen background. onCreate
 * inflates the layout, installs the shared custom action bar and starts the Mobile Ads SDK. It
 * then loads the banner, reads the stored "fondo" preference and passes it to applyBackground. The
 * lifecycle overrides forward pause, resume and destroy to the banner, and Back opens
 * MainActivity.
 */
package lansato.test_carpin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Informacion_ajustes extends AppCompatActivity {
    /**
     * Kept as a field so the lifecycle methods can pause, resume and destroy the banner along with
     * the activity.
     */
    private AdView adView;
    /**
     * Root container whose background applyBackground replaces; it is used whenever fondo is
     * non-null, so it must be found first.
     */
    LinearLayout linearLayout;
    /**
     * Background choice read from preferences: a preset name, an image file path, or null when
     * nothing is stored.
     */
    String fondo;


    // Applies the saved background: a named color or drawable, otherwise an image file path.
    public void applyBackground() {
        // Null is the default when no "fondo" key exists, and it leaves the layout's own XML
        // background untouched.
        if (fondo != null) {
            if (fondo.equals("Fondo Blanco")) {
                linearLayout.setBackgroundColor(Color.LTGRAY);
            } else if (fondo.equals("Fondo Negro")) {
                linearLayout.setBackgroundColor(Color.BLACK);
            } else if (fondo.equals("Fondo Rojo")) {
                linearLayout.setBackgroundColor(Color.RED);
            } else if (fondo.equals("Malla Negra")) {
                linearLayout.setBackground(getResources().getDrawable(R.drawable.fondo_1));
            } else if (fondo.equals("Malla Amarilla")) {
                linearLayout.setBackground(getResources().getDrawable(R.drawable.fondo_3));
            } else if (fondo.equals("Dibujos")) {
                linearLayout.setBackground(getResources().getDrawable(R.drawable.fondo_4));
            } else if (fondo.equals("Pared")) {
                linearLayout.setBackground(getResources().getDrawable(R.drawable.fondopared));
            } else if (fondo.equals("Madera")) {
                linearLayout.setBackground(getResources().getDrawable(R.drawable.fondomadera));
            } else {
                // Any string matching no preset is read as an image path; createFromPath returns
                // null when the file cannot be decoded, and setBackground(null) then clears the
                // background entirely.
                linearLayout.setBackground(Drawable.createFromPath(fondo));
            }
        }
    }

    /**
     * Opens MainActivity and finishes this page. Informacion_inicio finishes itself when it opens
     * this page, so Back would not reach it anyway.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacion_ajustes);
        // DISPLAY_SHOW_CUSTOM alone hides the default title and home options, leaving only the
        // custom view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        // The completion callback is empty, so nothing waits for initialization; the banner
        // request below is sent right after.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.adView = findViewById(R.id.ad_view);
        // Builds a banner request that also registers one device id to receive test ads.
        this.adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
        this.linearLayout = findViewById(R.id.linearLayout234);
        // Reads from the private LASPREFERENCIAS file; the null default means no background was
        // chosen.
        this.fondo = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE).getString("fondo", null);
        // Must stay after linearLayout is assigned, since applyBackground writes into it.
        applyBackground();
    }

    /**
     * Pauses the banner before the activity itself pauses.
     */
    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the banner only after the activity has resumed, the reverse order of onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Releases the banner before the activity is torn down; the view must not be used after this.
     */
    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }
}
