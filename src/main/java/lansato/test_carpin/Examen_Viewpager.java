/*
 * Runs a timed 60-question exam. onCreate reads display settings and the decryption key from
 * SharedPreferences, parses a JSON question bank from an asset and shuffles it. It then
 * AES-decrypts the first 60 chosen questions and gives each one an ExamenFragment page in a
 * ViewPager. Per-exam state lives in parallel lists indexed by exam position 0 to 59:
 * randomOptions, plus the public static correctAnswers and chosenAnswers. The countdown starts
 * only after the start dialog is accepted. The submit button scores the lists, may write the score
 * history back to preferences, and can open Examen_Viewpager_falladas with the failed positions.
 */
package lansato.test_carpin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Examen_Viewpager extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Public static, so these lists outlive this instance and can be reached through the class.
     * onCreate clears both and refills them with 60 entries, and entry i of each refers to the
     * i-th exam question.
     */
    public static ArrayList<Integer> chosenAnswers = new ArrayList<Integer>();
    /**
     * Expected answer per exam position; computeScore compares it element by element with
     * chosenAnswers.
     */
    public static ArrayList<Integer> correctAnswers = new ArrayList<Integer>();
    SharedPreferences prefs;
    /**
     * key is the passphrase decrypt turns into the AES key. statistics decides saveAll.
     * examStatistics is the comma-separated score history read from and written back to the
     * preferences.
     */
    String mode, key, sound, voiceText, background, textColor, fontType, statistics, examStatistics, blankPassword, passwordHash;
    ArrayList<Question> questions = new ArrayList<Question>();
    ArrayList<Question> examQuestions = new ArrayList<Question>();
    ViewPager viewPager;
    QuestionPagerAdapter adapter;
    List<androidx.fragment.app.Fragment> pages = new ArrayList<>();
    TextView questionCountView, timerView;
    LinearLayout backgroundLayout;
    String questionsJson;
    /**
     * Permutation of indexes into questions; its first 60 entries pick the exam questions. It is
     * passed to the failed-questions screen so that screen can rebuild the same selection.
     */
    ArrayList<Integer> shuffledOrder = new ArrayList<>();
    int lastRandom = 0 ;
    /**
     * One value in 0..5 per exam position, handed to each page as locationRight.
     */
    ArrayList<Integer> randomOptions = new ArrayList<>();
    /**
     * Exam positions (0..59) whose chosen answer did not match, appended by computeScore.
     */
    ArrayList<Integer> failedIndexes = new ArrayList<Integer>();
    int score = 0, currentIndex = 0, fontSize = 0, examTime = 0;
    /**
     * Decides whether computeScore writes scores to the preferences; applySaveSetting may switch
     * it off.
     */
    boolean saveAll = true;
    CountDownTimer timer;
    private AdView adView;
    String questionText,answerA,answerB,answerC;

    /**
     * SHA-256 of the UTF-8 passphrase always yields 32 bytes, so the returned spec is a 256-bit
     * AES key whatever the passphrase length.
     */
    private SecretKeySpec deriveKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance("SHA-256");
        byte[] bytes = digester.digest(password.getBytes("UTF-8"));
        return new SecretKeySpec(bytes, "AES");
    }

    /**
     * Base64-decodes the data and decrypts it with the provider's default AES transformation under
     * the key derived from the key field. It builds the String with the platform default charset.
     * A wrong key or corrupted input surfaces as one of the declared exceptions, which onCreate
     * catches separately for each field.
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
     * Recomputes score from zero by walking both answer lists in step, so chosenAnswers must be at
     * least as long as correctAnswers. Every mismatched position is appended to failedIndexes.
     */
    public void computeScore(){
        score = 0;

        for (int i = 0; i < correctAnswers.size(); i++) {
            if (correctAnswers.get(i).intValue() == chosenAnswers.get(i).intValue()) {
                score = score + 1;
                if (saveAll) {
                    // Running score scaled by 10/60 in integer arithmetic, e.g. a running score of
                    // 30 gives 300 / 60 = 5 and 59 gives 590 / 60 = 9.
                    String e = Integer.toString(score * 10 / 60);
                    if (examStatistics == "") {
                        examStatistics = "0";
                    }
                    SharedPreferences.Editor estadisticas = prefs.edit();
                    // examStatistics is not updated inside the loop, so each write stores the same
                    // prior history plus the latest value, and the last match decides what is
                    // kept.
                    estadisticas.putString("estadisticasexamen", examStatistics + "," + e);
                    // commit writes synchronously and runs once per matching answer.
                    estadisticas.commit();
                }
            } else {
                failedIndexes.add(i);
            }
        }
    }


    /**
     * With no failures only a toast is shown. Otherwise the five index lists travel as
     * integer-list extras under keys that Examen_Viewpager_falladas reads back; that screen needs
     * shuffledOrder to locate each failed position's question.
     */
    public void showFailedQuestions(){
        if (failedIndexes.isEmpty()) {
            Toast.makeText(this, "No tiene preguntas falladas", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new  Intent(getApplicationContext(), Examen_Viewpager_falladas .class);
            intent.putExtra("MODO", " ");
            intent.putIntegerArrayListExtra("KEY", chosenAnswers);
            intent.putIntegerArrayListExtra("KEYDOS", correctAnswers);
            intent.putIntegerArrayListExtra("KEYTRES", randomOptions);
            intent.putIntegerArrayListExtra("KEYCUATRO", shuffledOrder);
            intent.putIntegerArrayListExtra("KEYCINCO", failedIndexes);
            startActivity(intent);
            System.exit(0);
        }
    }

    /**
     * Only these two exact strings change saveAll; a null or any other value keeps the current
     * value, which is true from the field initializer.
     */
    public void applySaveSetting(){
        if (statistics != null) {
            if (statistics.equals("Guardar Todas")) {
                saveAll = true;
            } else if (statistics.equals("No guardar")) {
                saveAll = false;
            }
        }
    }

    public void startExam(){
        startTimer();
    }

    public void startTimer(){
        // Runs 7,201,000 ms, just over the 120 minutes promised in the start dialog, with a tick
        // each second.
        timer = new CountDownTimer(7201000, 1000) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                // Splits the remaining whole seconds into h:m:s, e.g. 3725 s gives hours 1,
                // tempMint 125, minutes 2, seconds 5, shown as 01:02:05.
                int seconds = (int) (millisUntilFinished / 1000);
                int hours = seconds / (60*60);
                int tempMint = (seconds - (hours * 60 * 60));
                int minutes = tempMint / 60;
                seconds = tempMint - (minutes * 60);
                timerView.setText(String.format("%02d", hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds));
            }

            // Only the label changes when time runs out; scoring still waits for the submit
            // button.
            public void onFinish() {
                timerView.setText("Completed");
            }
        }.start();
    }


    /**
     * Matches the stored background name against fixed names for colours and bundled drawables;
     * any other non-null value is treated as a file path. A null preference leaves the layout's
     * own background.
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
                // createFromPath returns null for a path it cannot decode, and setBackground(null)
                // then clears the background.
                Drawable d = Drawable.createFromPath(background);
                backgroundLayout.setBackground(d);
            }
        }
    }

    /**
     * Not cancelable, so the user must pick a button: starting dismisses it and launches the
     * timer, cancelling returns to MainActivity and finishes this activity.
     */
    public void showStartDialog(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Examen_Viewpager.this, R.style.AlertDialogStyle);
        builder.setMessage("El examen contiene 60 preguntas y debes hacerlas en 120 minutos");
        TextView myMsg = new TextView(this);
        myMsg.setGravity(Gravity.CENTER);
        builder.setView(myMsg);
        builder.setPositiveButton("Empezar examen",
                new DialogInterface.OnClickListener() { //Click Accept button
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        startExam();
                    }
                });
        builder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() { //Click Cancel button
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setCancelable(false);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts MainActivity and finishes before delegating to super, so back always lands on the
     * main screen.
     */
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the whole exam before showing the start dialog: settings and key first, then the
     * question bank, then the shuffled selection and per-position lists, then the pages. The order
     * matters because decrypt needs key and each page reads fontType, textColor and fontSize.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examen_viewpager);
        getSupportActionBar().hide();
        // Keeps the display on while this screen is visible, since the exam can run two hours.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Initializes the Mobile Ads SDK with an empty completion callback, then loads a banner
        // request into ad_view; the lifecycle methods below forward to that view.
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

        // Both branches read the MODO extra from the launching intent; mode stays null only when
        // the intent carries no extras.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                mode= null;
            } else {
                mode= extras.getString("MODO");
            }
        } else {
            mode = getIntent().getStringExtra("MODO");
        }
        viewPager = findViewById(R.id.viewpager);
        questionCountView = findViewById(R.id.numerototalpreguntas);
        timerView = findViewById(R.id.tiempoexamen);
        backgroundLayout = findViewById(R.id.linearLayout2);
        // All settings come from the private LASPREFERENCIAS file; missing entries give null, 0 or
        // an empty history.
        prefs = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE);
        sound = prefs.getString("sonido", null);
        voiceText = prefs.getString("textovoz", null);
        background = prefs.getString("fondo", null);
        textColor = prefs.getString("colorletra", null);
        fontSize = prefs.getInt("tamanoletra", 0);
        fontType = prefs.getString("tipoletra", null);
        prefs.getInt("numeropreguntas", 0);
        examTime = prefs.getInt("tiempo", 0);
        statistics = prefs.getString("estadisticas", null);
        examStatistics = prefs.getString("estadisticasexamen", "");
        blankPassword = prefs.getString("contrasenaenblanco", null);
        // The AES passphrase is rebuilt in two steps from the stored preference and the MODO
        // extra, so a different mode or stored value gives a key that will not decrypt the bank.
        passwordHash = XorStringDecoder.decrypt("", blankPassword);
        key = XorCipher.decrypt(passwordHash, mode);
        // The question bank is read as text from the asset with this name and parsed as a JSON
        // array.
        questionsJson = AssetReader.readAsset(this, "coiny.ttf");

        // Each element must carry pregunta and respuestaA/B/C strings. Any parse error is
        // swallowed, leaving questions with only the entries added before it.
        try {
            JSONArray a = new JSONArray(questionsJson);
            for (int i = 0; i < a.length(); ++i) {
                JSONObject o = a.getJSONObject(i);
                questions.add(new Question(o.getString("pregunta"), o.getString("respuestaA"),
                        o.getString("respuestaB"), o.getString("respuestaC")));
            }
        } catch (Exception ignored) { }

        //********* generate indexes for all tests questions
        for(int i = 0; i < questions.size(); i++) {
            shuffledOrder.add(i);
        }
        // Shuffling indexes 0..n-1 makes the first 60 entries 60 distinct questions.
        Collections.shuffle(shuffledOrder);
        //********* generate 60 random numbers to place the possible answers randomly
        correctAnswers.clear();
        // The static lists are cleared first so a new exam never inherits entries from an earlier
        // instance.
        chosenAnswers.clear();
        for(int i = 0; i < 60; i++) {
            // Math.random() lies in [0, 1), so the cast gives 0..5.
            lastRandom = (int)(Math.random() * 6);
            randomOptions.add(lastRandom);
            // 10 and 0 never match, so a position whose entries are not changed later counts as
            // failed in computeScore.
            correctAnswers.add(10);
            chosenAnswers.add(0);
        }
        //********* generate random questions
        for(int i = 0; i < 60 ; i++) {
            // The bank needs at least 60 entries, or this loop throws IndexOutOfBoundsException.
            examQuestions.add(questions.get(shuffledOrder.get(i)));
        }
        //********* fill array with questions
        for(int i =0; i < 60; i++){
            // Each field is decrypted separately. On failure the stack trace is printed and the
            // field keeps the previous question's value, or null on the first question.
            try {
                questionText = decrypt(examQuestions.get(i).getQuestion(), "GREEN");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                answerA = decrypt(examQuestions.get(i).getAnswerA(), "GREEN");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                answerB = decrypt(examQuestions.get(i).getAnswerB(), "GREEN");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                answerC = decrypt(examQuestions.get(i).getAnswerC(), "GREEN");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int locationRight = randomOptions.get(i);
            currentIndex = i;
            // Everything a page needs is packed into one ';'-separated string in this order:
            // question, answers A, B, C, locationRight, fontType, textColor, fontSize, exam
            // position.
            pages.add(ExamenFragment.newInstance(questionText + ";" +answerA + ";" + answerB + ";" + answerC + ";" + locationRight + ";" + fontType + ";" + textColor + ";"+ fontSize + ";" + currentIndex));
        }
        // All 60 fragments are created up front, and the adapter holds this same list.
        adapter = new Examen_Viewpager.QuestionPagerAdapter(getSupportFragmentManager(), pages);
        // Set the adapter onto the view pager
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Fixed at 60, matching the loops above.
        questionCountView.setText(Integer.toString(60));

        // Watch for button clicks.
        Button button = findViewById(R.id.button2);
        // Submitting scores the lists, then shows a non-cancelable result dialog whose buttons
        // open the failed-questions screen or return to MainActivity.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                score = 0;
                computeScore();
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Examen_Viewpager.this, R.style.AlertDialogStyle);
                // 30 of 60 is the pass mark, e.g. a score of 29 shows the plain result title.
                if (score >= 30) {
                    builder.setTitle("Has ¡¡APROVADO!! el examen tu resultado es: " + score);
                } else {
                    builder.setTitle("Has terminado el examen tu resultado es: " + score);
                }
                builder.setPositiveButton("Ver Fallos",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showFailedQuestions();
                            }
                        }
                );
                builder.setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() { //Click Cancel button
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                builder.setCancelable(false);
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        showStartDialog();
        applyBackground();
        applySaveSetting();
    }

    /**
     * Serves the prebuilt fragments by position; the modulo keeps any position within the list.
     */
    static class QuestionPagerAdapter extends FragmentPagerAdapter {
        List<androidx.fragment.app.Fragment> fragments = new ArrayList<>();
        // Our custom constructor. It takes the list of fragments to use.
        public QuestionPagerAdapter(androidx.fragment.app.FragmentManager fm, List<androidx.fragment.app.Fragment> fragments) {
            super(fm);
            // Stores a reference to the caller's list; no copy is made.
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
            // Titles are one-based: position 0 shows "Pregunta: 1".
            return "Pregunta: " + Integer.toString(position + 1);
        }
    }

    /**
     * Cancels the countdown as well as destroying the ad view, so onTick no longer updates
     * timerView once the activity is gone.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Only the ad view pauses here; the countdown keeps running while the activity is in the
     * background.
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
