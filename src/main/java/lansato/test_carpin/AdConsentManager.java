/*
 * Checks whether the user's ad-consent status is known and, if it is not, shows a consent form.
 * requestConsentInfo is the entry point: it asks the consent library for an update for the listed
 * publisher ID. Only an UNKNOWN status leads to showConsentForm, which builds the form and then
 * loads it. The form shows itself once loading finishes. Errors from either step appear as toasts
 * only in debug builds.
 */
package lansato.test_carpin;

import android.content.Context;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class AdConsentManager {
    private final Context context;
    private ConsentForm consentForm;

    public AdConsentManager(Context context) {
        this.context = context;
    }


    private void showConsentForm() {
        // The form offers both personalized and non-personalized ads; the closed and opened
        // callbacks do nothing, so the status the user picks is not handled here.
        consentForm = new ConsentForm.Builder(context, buildPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        // This relies on consentForm being assigned before load() is called below,
                        // since the listener reads the field when loading ends.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        if (BuildConfig.BUILD_TYPE.equals("debug")) {
                            Toast.makeText(context, errorDescription, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }
                })
                .withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
        // Loading starts only after build() has returned and the field is set.
        consentForm.load();
    }

    /**
     * Returns null if the URL cannot be parsed; the exception is only printed.
     */
    private URL buildPrivacyUrl() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacidad.example/politica-de-privacidad-2/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return privacyUrl;
    }

    public void requestConsentInfo() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(context); //obtengo la instancia de consentimiento
        String[] publisherIds = {"pub-0000000000000000"};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A status that is already known from an earlier choice skips the form entirely.
                if (consentStatus == ConsentStatus.UNKNOWN) {

                    showConsentForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

                if (BuildConfig.BUILD_TYPE.equals("debug")) {
                    Toast.makeText(context, errorDescription, Toast.LENGTH_LONG).show();
                }
            }

        });
    }
}
