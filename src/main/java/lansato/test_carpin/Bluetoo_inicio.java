/*
 * Shows the Bluetooth start menu, with three buttons that open the server, client or information
 * screen. onCreate sets the layout and custom action bar, starts a banner ad, reads the saved
 * background choice and wires the buttons. The server button keeps this screen on the back stack,
 * while the client and information buttons finish it. Back always starts MainActivity.
 * applyBackground runs last and needs backgroundLayout to be found first. The ad view is paused,
 * resumed and destroyed along with the activity.
 */
package lansato.test_carpin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Bluetoo_inicio extends AppCompatActivity {

    private AdView adView;

    @Override
    public void onBackPressed() {
        // Back does not just pop the stack: it starts MainActivity explicitly and finishes this
        // screen, so the menu is not left behind it.
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoo_inicio);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        initAds();

        // This must be found before applyBackground runs at the end of onCreate, because that
        // method writes to it without a null check.
        backgroundLayout = findViewById(R.id.linearLayout287);

        SharedPreferences prefs = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE);
        // This is null when no background was ever saved, and applyBackground then leaves the
        // layout's own background in place.
        backgroundSetting = prefs.getString("fondo", null);

        Button button_servidor = findViewById(R.id.buttonservidor);
        button_servidor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server screen gets CONECTAR_BLUE "pru", unlike the "conec" and "conectar"
                // values sent from the paired-device list. It also gets MODO " ". There is no
                // finish here, so back from the server screen can return to this menu.
                Intent intent = new Intent(getApplicationContext(),Bluetoo_servidor_MainActivity.class);
                intent.putExtra("CONECTAR_BLUE","pru");
                intent.putExtra("MODO"," ");
                startActivity(intent);
            }
        });

        Button button_clientes = findViewById(R.id.buttoclientes);
        button_clientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only MODO is passed. This menu finishes, so the client screen replaces it on the
                // stack.
                Intent intent = new Intent(getApplicationContext(),Bluetoo_cliente_MainActivity.class);
                intent.putExtra("MODO"," ");
                startActivity(intent);
                finish();
            }
        });

        Button button_info = findViewById(R.id.buttoninfobluetoo);
        button_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),Informacion_bluetoo.class);
                startActivity(intent);
                finish();
            }
        });

        applyBackground();
    }
    LinearLayout backgroundLayout; //LAYOUT qie tiene (o cogera) el dibujo de fondo
    String backgroundSetting;
    public void applyBackground() {
        // Known names map to a fixed color or a bundled drawable, and any other non-null value is
        // taken as an image file path. Null does nothing.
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
                // createFromPath returns null when the file cannot be read or decoded, and
                // setBackground(null) then clears the background.
                Drawable img = Drawable.createFromPath(backgroundSetting);
                backgroundLayout.setBackground(img);
            }
        }
    }

    /** Iniciar anuncios */
    public void initAds() {
        // The completion listener is empty, so the ad request below is sent without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        // The request registers one test device, so that device receives test ads.
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        adView.loadAd(adRequest);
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
        // The banner is released before the activity goes away.
        if (adView != null) { adView.destroy(); }
        super.onDestroy();
    }
}
