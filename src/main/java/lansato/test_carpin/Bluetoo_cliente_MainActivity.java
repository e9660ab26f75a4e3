/*
 * onCreate derives the question key from preferences and the MODO extra, applies the saved
 * background and text style, and wires the three answer views and the connect button. Connecting
 * runs listen on a new thread, which posts every read to the UI thread. As a result,
 * handleCommand, the answer clicks and countCorrect all touch selectedAnswer,
 * correctAnswerPosition and correctCount on the UI thread only. Question commands need a "dos"
 * first: until questions are loaded, questions.get throws and the command is dropped. Questions
 * stay encrypted in the list and are decrypted only as they are shown.
 */
package lansato.test_carpin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bluetooth guest: CONECTAR waits for the server on its first uuid, then each command read is
 * handled as the server's own screen handles what it sent (message 4097): "dos" loads the
 * questions, "siguiente_enviado_dos;q;o" and "atras_enviado_dos;q;o" show question q in order o,
 * and "corregir_enviado" shows the right answer green.
 */
public class Bluetoo_cliente_MainActivity extends AppCompatActivity {
    // Answers A, B, C (0, 1, 2) on the three options for each of the server's six orders.
    static final int[][] answerOrders = {{0, 1, 2}, {0, 2, 1}, {2, 0, 1}, {1, 0, 2}, {2, 1, 0}, {1, 2, 0}};
    /**
     * colorNames and colorValues are parallel: the saved colorletra text is looked up in the
     * first, and the hex string at the same index is used. For example, "Azul" at index 4 gives
     * "#1f2fe1".
     */
    static final String[] colorNames = {"Blanco", "Negro", "Rojo", "Amarillo", "Azul", "Violeta", "Marron", "Rosa"};
    static final String[] colorValues = {"#f9f6f6", "#080808", "#f20606", "#e1d11f", "#1f2fe1", "#8a1fe1", "#c7631f", "#da12af"};
    /**
     * fontNames and fontFiles are parallel in the same way: the saved tipoletra name picks the
     * asset font file at its index.
     */
    static final String[] fontNames = {"Arial", "Bodoni", "Garamond", "Patinio", "Sanseiffic", "Times new roman",
            "Sue Ellen", "Lucida", "Sansitaone", "Tuffybold", "Tusj"};
    static final String[] fontFiles = {"arial.ttf", "bodoni.otf", "garamond.ttf", "patinio.ttf", "sanseriffic.otf",
            "timesnewromance.ttf", "sueellenfrancisco.ttf", "lucida.ttf", "sansitaone.ttf", "tuffybold.otf", "tusj.ttf"};

    TextView infoText;
    TextView correctCountText;
    TextView questionText;
    TextView[] answerTexts;
    /**
     * Filled by loadQuestions on each "dos". Commands name a question by its index in this list.
     */
    ArrayList<Question> questions = new ArrayList<Question>();
    /**
     * Set once in onCreate; decrypt hashes it again on every call.
     */
    String aesKey;
    /**
     * The 1-based option the user tapped, or 0 for none. It is reset after each counted move to
     * the next question.
     */
    int selectedAnswer = 0;
    /**
     * The 1-based option holding answer A in the question now shown. It starts at 1 before any
     * question arrives.
     */
    int correctAnswerPosition = 1;
    int correctCount = 0;
    /**
     * Kept as fields so onDestroy can close them and end the listening thread.
     */
    BluetoothServerSocket serverSocket;
    BluetoothSocket socket;
    private AdView adView;

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoo_activity_main_cliente);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });
        adView = findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().addTestDevice("").build());

        infoText = findViewById(R.id.info);
        correctCountText = findViewById(R.id.numeropreguntascorrectas);
        questionText = findViewById(R.id.pregunta);
        // Index i of answerTexts is option i + 1, the numbering that selectedAnswer and
        // correctAnswerPosition use.
        answerTexts = new TextView[]{findViewById(R.id.respuestauno), findViewById(R.id.respuestados),
                findViewById(R.id.respuestatres)};

        // The same key steps as the server, so both read the questions alike.
        SharedPreferences prefs = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE);
        aesKey = XorCipher.decrypt(XorStringDecoder.decrypt("", prefs.getString("contrasenaenblanco", null)),
                getIntent().getStringExtra("MODO"));
        MainActivity.applyBackground(findViewById(R.id.linearLayoutcliente), prefs.getString("fondo", null));
        // tamanoletra is read as an int because Ajustes stores it with putInt; 0 means no size was
        // saved.
        applyTextStyle(prefs.getInt("tamanoletra", 0), prefs.getString("colorletra", null), prefs.getString("tipoletra", null));

        for (int i = 0; i < answerTexts.length; i++) {
            // option is copied into a final local so each listener keeps its own option number.
            final int option = i + 1;
            answerTexts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedAnswer = option;
                    // Only the tapped view is highlighted and the others are cleared, so one
                    // selection shows at a time.
                    for (TextView answer : answerTexts) {
                        answer.setBackgroundColor(answer == view ? Color.CYAN : Color.TRANSPARENT);
                    }
                }
            });
        }

        findViewById(R.id.conectar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoText.setText("Esperando al servidor...");
                // accept and read block, so they run off the UI thread. Each tap starts another
                // listening thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listen();
                    }
                }).start();
            }
        });
    }

    /** Accepts the server's connection and hands each read on to the UI thread. */
    void listen() {
        try {
            // Listens on the first of the server screen's uuids under the service name Test
            // Carpin, so only a host connecting with that uuid is accepted.
            serverSocket = BluetoothAdapter.getDefaultAdapter()
                    .listenUsingRfcommWithServiceRecord("Test Carpin", Bluetoo_servidor_MainActivity.uuids[0]);
            socket = serverSocket.accept();
            // The listening socket closes after one accept, so only one host connects per wait.
            serverSocket.close();
            showInfo("Conectado: espera a que el servidor comience el test");
            InputStream inputStream = socket.getInputStream();
            byte[] buffer = new byte[256];
            // Each read becomes one command of at most 256 bytes, decoded with the default
            // charset. Commands that arrive together in a single read are handled as one string.
            // The loop ends at end of stream.
            for (int size; (size = inputStream.read(buffer)) > 0; ) {
                final String command = new String(buffer, 0, size);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCommand(command);
                    }
                });
            }
        } catch (IOException e) {
            // Any failure to listen, accept or read ends here, including the IOException raised
            // when onDestroy closes the sockets.
            showInfo("Conexion cerrada");
        }
    }

    /**
     * Posts to the UI thread because listen calls it from its own thread.
     */
    void showInfo(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoText.setText(text);
            }
        });
    }

    /**
     * Only the first ;-separated part picks the action, and unknown commands do nothing. For
     * example, "siguiente_enviado_dos;3;2" shows question 3 with order {2, 0, 1}, which puts
     * answer A on option 2.
     */
    void handleCommand(String command) {
        String[] parts = command.split(";");
        if (parts[0].equals("dos")) {
            loadQuestions();
        } else if (parts[0].equals("corregir_enviado")) {
            // correctAnswerPosition is 1-based, hence the - 1. Before any question is shown it
            // still points at option 1.
            answerTexts[correctAnswerPosition - 1].setBackgroundColor(Color.GREEN);
        } else if (parts[0].equals("siguiente_enviado_dos") || parts[0].equals("atras_enviado_dos")) {
            Question question;
            int[] order;
            // A missing part, a part that is not a number, a question index outside the list, or
            // an order index outside 0 to 5 all throw here. The command is then dropped before any
            // state changes.
            try {
                question = questions.get(Integer.parseInt(parts[1]));
                order = answerOrders[Integer.parseInt(parts[2])];
            } catch (RuntimeException e) {
                return;
            }
            // Only moving forward scores the answer chosen on the question being left. Going back
            // shows the question without counting.
            if (parts[0].equals("siguiente_enviado_dos")) {
                countCorrect();
            }
            showQuestion(question, order);
        }
    }

    void loadQuestions() {
        // Clearing first makes a repeated "dos" reload the list instead of appending duplicates.
        // If the asset cannot be read or parsed, the list stays empty or partly filled and the
        // error is only printed.
        questions.clear();
        try {
            JSONArray jsonArray = new JSONArray(AssetReader.readAsset(this, "coiny.ttf"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                questions.add(new Question(o.getString("pregunta"), o.getString("respuestaA"),
                        o.getString("respuestaB"), o.getString("respuestaC")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showQuestion(Question question, int[] order) {
        // A, B and C sit at 0, 1 and 2, the indices that answerOrders uses.
        String[] answers = {question.getAnswerA(), question.getAnswerB(), question.getAnswerC()};
        // A decrypt failure stops the loop, so the views after it keep the previous question's
        // text.
        try {
            questionText.setText(decrypt(question.getQuestion()));
            for (int i = 0; i < answerTexts.length; i++) {
                // order[i] says which answer goes on option i. The option showing answer A (index
                // 0) becomes the correct one; for example, order {1, 2, 0} puts A on option 3.
                answerTexts[i].setText(decrypt(answers[order[i]]));
                answerTexts[i].setBackgroundColor(Color.TRANSPARENT);
                if (order[i] == 0) {
                    correctAnswerPosition = i + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares against the question still shown, so it must run before showQuestion replaces it.
     * With no selection (0), nothing is counted.
     */
    void countCorrect() {
        if (selectedAnswer == correctAnswerPosition) {
            correctCount++;
            correctCountText.setText(Integer.toString(correctCount));
        }
        selectedAnswer = 0;
    }

    String decrypt(String data) throws Exception {
        // The AES key is the 32-byte SHA-256 digest of the key text, so any key string gives an
        // AES-256 key. The data is Base64 text, and the plaintext is decoded with the default
        // charset.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(aesKey.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
    }

    void applyTextStyle(int textSize, String colorName, String fontName) {
        // indexOf gives -1 for a null or unknown name, which leaves the colour or font unchanged.
        // A size of 0 likewise keeps the layout's own size.
        int color = Arrays.asList(colorNames).indexOf(colorName);
        int font = Arrays.asList(fontNames).indexOf(fontName);
        for (TextView text : new TextView[]{questionText, answerTexts[0], answerTexts[1], answerTexts[2]}) {
            if (textSize != 0) {
                // The question is drawn 10 units larger than the answers, so a size of 20 gives 30
                // for the question.
                text.setTextSize(text == questionText ? textSize + 10 : textSize);
            }
            if (color >= 0) {
                text.setTextColor(Color.parseColor(colorValues[color]));
            }
            if (font >= 0) {
                text.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[font]));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) { adView.destroy(); }
        // Closing ends the wait or the reads of the listening thread.
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
