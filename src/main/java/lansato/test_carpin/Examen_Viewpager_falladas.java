/*
 * Shows a review of the questions missed in the exam. onCreate takes the answer, option, order and
 * failed-position lists from the launching intent and rebuilds the same 60-question selection from
 * the asset bank through shuffledOrder. It then builds one FalladasFragment page per failed
 * position. Decryption uses the same key derivation as the exam screen, from the stored preference
 * and the MODO extra. The only button returns to MainActivity; there is no timer or scoring here.
 */
package lansato.test_carpin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Examen_Viewpager_falladas extends androidx.appcompat.app.AppCompatActivity {

    /**
     * key is the AES passphrase rebuilt in onCreate; questionText and answerA to answerC are
     * reused across loop iterations when building pages.
     */
    String mode, sound, voiceText, background, textColor, fontType, statistics, blankPassword, passwordHash, questionText, answerA, answerB, answerC, key;
    ArrayList<Question> questions = new ArrayList<Question>();
    ArrayList<Question> examQuestions = new ArrayList<Question>();
    ViewPager viewPager;
    Examen_Viewpager_falladas.FailedPagerAdapter adapter;
    List<androidx.fragment.app.Fragment> pages = new ArrayList<>();
    TextView countView;
    LinearLayout backgroundLayout;
    String questionsJson;
    ArrayList<Integer> shuffledOrder = new ArrayList<>();
    ArrayList<Integer> randomOptions = new ArrayList<>();
    /**
     * These lists are replaced by the intent extras in onCreate; the empty initial lists only
     * exist until then.
     */
    ArrayList<Integer> chosenAnswers = new ArrayList<Integer>();
    ArrayList<Integer> correctAnswers = new ArrayList<Integer>();
    /**
     * Holds positions into the 60-question selection, not indexes into the full bank.
     */
    ArrayList<Integer> failedIndexes = new ArrayList<Integer>();
    int fontSize = 0, examTime = 0;
    private AdView adView;

    /**
     * Same SHA-256 to 256-bit AES derivation as the exam screen; both must stay identical or the
     * shared bank will not decrypt here.
     */
    private SecretKeySpec deriveKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance("SHA-256");
        byte[] bytes = digester.digest(password.getBytes("UTF-8"));
        return new SecretKeySpec(bytes, "AES");
    }

    /**
     * Base64-decodes the data and decrypts it under the key field with the default AES
     * transformation. It builds the String with the platform default charset.
     */
    public String decrypt(String data, String password) throws UnsupportedEncodingException, InvalidKeyException ,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = deriveKey(this.key);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(bytes);
    }

    /**
     * Same name-to-background mapping as the exam screen, applied to linearLayout33; unknown names
     * are loaded as file paths, and null leaves the default background.
     */
    public void applyBackground(){
        if (background != null) {
            if (background.equals("Fondo Blanco")) {
                backgroundLayout.setBackgroundColor(Color.LTGRAY);
            } else if (background.equals("Fondo Negro")) {
                backgroundLayout.setBackgroundColor(Color.BLACK);
            } else if (background.equals("Fondo Rojo")) {
                backgroundLayout.setBackgroundColor(Color.RED);
            } else if (background.equals("Malla Negra")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_1));
            } else if (background.equals("Malla Amarilla")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_3));
            } else if (background.equals("Dibujos")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_4));
            } else if (background.equals("Pared")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondopared));
            } else if (background.equals("Madera")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondomadera));
            } else {
                Drawable d = Drawable.createFromPath(background);
                backgroundLayout.setBackground(d);
            }
        }
    }

    /**
     * Starts MainActivity and finishes before delegating to super, so back always returns to the
     * main screen.
     */
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Order matters: the extras and key must be in place before the selection and decrypt loops
     * use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examen_viewpager_falladas);
        getSupportActionBar().hide();
        com.google.android.gms.ads.MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
        adView = this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("")
                .build();
        adView.loadAd(adRequest);
        viewPager = findViewById(R.id.viewpager);
        countView = findViewById(R.id.numerototalpreguntas);
        backgroundLayout = findViewById(R.id.linearLayout33);
        // The extra keys must match those written by the exam screen; getIntegerArrayListExtra
        // returns null for a missing key, and the loops below would then throw.
        mode = getIntent().getStringExtra("MODO");
        chosenAnswers = getIntent().getIntegerArrayListExtra("KEY");
        correctAnswers = getIntent().getIntegerArrayListExtra("KEYDOS");
        randomOptions = getIntent().getIntegerArrayListExtra("KEYTRES");
        shuffledOrder = getIntent().getIntegerArrayListExtra("KEYCUATRO");
        failedIndexes = getIntent().getIntegerArrayListExtra("KEYCINCO");
        SharedPreferences prefs = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE);
        sound = prefs.getString("sonido", null);
        voiceText = prefs.getString("textovoz", null);
        background = prefs.getString("fondo", null);
        textColor = prefs.getString("colorletra", null);
        fontSize = prefs.getInt("tamanoletra", 0);
        fontType = prefs.getString("tipoletra", null);
        prefs.getInt("numeropreguntas", 0);
        examTime = prefs.getInt("tiempo", 0);
        statistics = prefs.getString("estadisticas", null);
        blankPassword = prefs.getString("contrasenaenblanco", null);
        passwordHash = XorStringDecoder.decrypt("", blankPassword);
        // The key is rebuilt from the stored preference and the MODO extra, just as in the exam
        // screen, so both screens must receive matching values.
        key = XorCipher.decrypt(passwordHash, mode);
        // The bank is read and parsed exactly as in the exam screen; any parse error is swallowed,
        // leaving only the entries read before it.
        questionsJson = AssetReader.readAsset(this, "coiny.ttf");

        try {
            JSONArray a = new JSONArray(questionsJson);
            for (int i = 0; i < a.length(); ++i) {
                JSONObject o = a.getJSONObject(i);
                questions.add(new Question(o.getString("pregunta"), o.getString("respuestaA"),
                        o.getString("respuestaB"), o.getString("respuestaC")));
            }
        } catch (Exception ignored) { }

        // Rebuilds the exam's selection in the same order. This relies on the asset giving the
        // same array, so that each shuffledOrder entry points at the same question.
        for(int i = 0; i < 60 ; i++) {
            examQuestions.add(questions.get(shuffledOrder.get(i)));
        }
        //********* fill array with questions
        for(int i =0; i < failedIndexes.size(); i++){
            // If a decrypt fails, the field keeps the previous page's text, or null on the first
            // page.
            try {
                questionText = decrypt(examQuestions.get(failedIndexes.get(i)).getQuestion(), "GREEN");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                answerA = decrypt(examQuestions.get(failedIndexes.get(i)).getAnswerA(), "GREEN");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                answerB = decrypt(examQuestions.get(failedIndexes.get(i)).getAnswerB(), "GREEN");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                answerC = decrypt(examQuestions.get(failedIndexes.get(i)).getAnswerC(), "GREEN");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int locationRight = randomOptions.get(failedIndexes.get(i));
            // These are the two values the exam compared at this position.
            int correctAnswer = correctAnswers.get(failedIndexes.get(i));
            int chosenAnswer = chosenAnswers.get(failedIndexes.get(i));
            // Unlike the exam page, the two answer values follow locationRight, and no position is
            // appended at the end.
            pages.add(FalladasFragment.newInstance(questionText + ";" +answerA + ";" + answerB + ";" + answerC + ";" + locationRight + ";" + correctAnswer + ";" + chosenAnswer + ";" + fontType + ";" + textColor + ";"+ fontSize));
        }
        adapter = new Examen_Viewpager_falladas.FailedPagerAdapter(getSupportFragmentManager(), pages);
        // Set the adapter onto the view pager
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Shows how many questions were failed, which equals the number of pages.
        countView.setText(Integer.toString(failedIndexes.size()));

        Button button = findViewById(R.id.button2);
        // The only exit from the review besides back, and it also goes to MainActivity.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        applyBackground();
    }

    /**
     * Serves the failed-question fragments by position; the modulo keeps any position within the
     * list.
     */
    static class FailedPagerAdapter extends FragmentPagerAdapter {
        List<androidx.fragment.app.Fragment> fragments = new ArrayList<>();
        // Our custom constructor. It takes the list of fragments to use.
        public FailedPagerAdapter(androidx.fragment.app.FragmentManager fm, List<androidx.fragment.app.Fragment> fragments) {
            super(fm);
            // Keeps a reference to the caller's list, not a copy.
            this.fragments = fragments;
        }
// Return the Fragment associated with a specified position.
        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            int listPosition = position % fragments.size();
            return fragments.get(listPosition);
        }
        // Return the number of pages (the number of items in the ArrayList).
        @Override
        public int getCount() {
            return fragments.size();
        }
        // Return a CharSequence to use as the title of the page
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles here are zero-based: position 0 shows "Pregunta: 0".
            return "Pregunta: " + Integer.toString(position);
        }
    }

    /**
     * There is no timer on this screen, so only the ad view is released.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pauses the ad view together with the activity; onResume resumes it.
     */
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
