package lansato.test_carpin;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The interstitial-ad step between the test and the main menu: ads are initialised like on the
 * other screens, then MainActivity opens and this screen closes.
 */
public class Pu_intersticial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        // The menu opens without waiting for the initialisation callback. finish keeps back from
        // returning here.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
