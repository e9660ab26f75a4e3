/*
 * An Android screen that runs a multiple-choice quiz over Bluetooth from the hosting side. It
 * reads a JSON list of Base64 AES-encrypted questions from an asset, shuffles the order in which
 * questions are asked and picks a random answer layout for each one. It then writes
 * semicolon-separated commands to every ConnectedThread in BluetoothConnectionManager.connections.
 * The visible question changes only when a command arrives through MessageHandler, which checks it
 * with readPosition and then calls loadQuestions, showNext, showPrevious or highlightCorrect. Two
 * sets of fields are kept: position, questionOrder and answerOrder decide what to send, while
 * questionNumber, answerLayout and correctAnswerPosition describe what is on screen. onCreate must
 * derive aesKey before any question is decrypted.
 */
package lansato.test_carpin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bluetoo_servidor_MainActivity extends AppCompatActivity {
    Typeface typeface;
    LinearLayout backgroundLayout;
    LinearLayout testLayout;
    LinearLayout menuLayout;
    LinearLayout connectLayout;
    Button serverButton;
    Button pairedButton;
    Button clearButton;
    Button backButton;
    Button nextButton;
    Button correctButton;
    TextView infoText;
    TextView questionText;
    TextView answerOneText;
    TextView answerTwoText;
    TextView answerThreeText;
    TextView totalQuestionsText;
    TextView currentNumberText;
    TextView correctCountText;

    public BluetoothLog bluetoothLog;

    String mode;
    String connectTarget = "casa";

    String passwordKey;
    String aesKey;

    /**
     * Filled only by loadQuestions; each entry holds the encrypted question and its three
     * encrypted answers, in the order they appear in the JSON array.
     */
    ArrayList<Question> questions = new ArrayList<Question>();

    /**
     * Index into questionOrder of the question being sent, not a question index; it runs from 0 to
     * questions.size() - 1 and also drives the "current number" label as position + 1.
     */
    int position = 0;
    int questionIndex = 0;
    int questionNumber = 0;
    /**
     * 0 means nothing is picked; 1 to 3 name the first, second or third answer view, so it can be
     * compared directly with correctAnswerPosition.
     */
    int selectedAnswer = 0;
    int correctCount = 0;
    /**
     * Makes the first sendNext after loading send question position 0 instead of advancing to 1.
     */
    boolean firstLoad = true;
    int answerValue = 0;
    /**
     * Layout code 0 to 5; loadQuestions fills it with random values, but readPosition overwrites
     * it with the layout from each received command, and showQuestion reads it.
     */
    int answerLayout = 0;
    /**
     * Which answer view (1, 2 or 3) holds the right answer for the question on screen; recomputed
     * by showQuestion from answerLayout.
     */
    int correctAnswerPosition = 1;

    /**
     * One random layout code per question, indexed by question index rather than by position, so a
     * question keeps the same answer order when it is revisited.
     */
    ArrayList<Integer> answerOrder = new ArrayList<Integer>();
    /**
     * A shuffled permutation of 0..questions.size()-1; entry n is the question asked at position
     * n.
     */
    ArrayList<Integer> questionOrder = new ArrayList<Integer>();

    String questionsJson;

    public static final UUID[] uuids = new UUID[]{
            UUID.fromString("7f3c2a10-5b6e-4d8a-9c1f-2e4b6d8a0c11"),
            UUID.fromString("7f3c2a10-5b6e-4d8a-9c1f-2e4b6d8a0c12"),
            UUID.fromString("7f3c2a10-5b6e-4d8a-9c1f-2e4b6d8a0c13"),
            UUID.fromString("7f3c2a10-5b6e-4d8a-9c1f-2e4b6d8a0c14"),
            UUID.fromString("7f3c2a10-5b6e-4d8a-9c1f-2e4b6d8a0c15")
    };

    /**
     * Static, so it holds the first field of the most recent command across every instance of this
     * screen.
     */
    public static String currentCommand;
    /**
     * Font size read from preferences; 0 is the default when nothing is stored and means "keep the
     * layout's sizes".
     */
    int textSize = 0;

    private AdView adView;

    /**
     * SHA-256 always yields 32 bytes, so any input string, of any length, becomes a 256-bit AES
     * key.
     */
    private SecretKeySpec makeKey(String enckey) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] key = sha.digest(enckey.getBytes("UTF-8"));
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Called at the end of onCreate; the click handlers and the delayed connect task that use
     * bluetoothAdapter only run after onCreate returns, by which point this has set it. A device
     * with no adapter closes the screen.
     */
    private void initBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth no esta en el movil.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }

    /**
     * Request code 1 is passed with the enable request; the result is not read anywhere in this
     * class.
     */
    private void enableBluetooth() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enable, 1);
            Toast.makeText(this, "Bluetooth ista habilitado.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Undoes the encoding of the asset strings: Base64-decode, then AES-decrypt with the key built
     * from the aesKey field. Every failure is thrown to the caller, and showQuestion catches each
     * one separately.
     */
    public String decrypt(String data, String password) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skey = makeKey(aesKey);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skey);
        byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        // Bytes become text with the platform default charset, which is UTF-8 on Android.
        return new String(decrypted);
    }

    /**
     * Runs when a "dos" command arrives. It hides the menu, fills the question list and both order
     * lists, and then sends the first question. Each call appends to questions, questionOrder and
     * answerOrder without clearing them.
     */
    public void loadQuestions() {
        menuLayout.setVisibility(View.GONE);
        testLayout.setVisibility(View.VISIBLE);

        questionsJson = AssetReader.readAsset(this, "coiny.ttf");
        try {
            // Each array element needs the keys "pregunta", "respuestaA", "respuestaB" and
            // "respuestaC"; their values are kept still encrypted and are decrypted only when
            // shown.
            JSONArray jsonPreguntas = new JSONArray(questionsJson);
            for (int i = 0; i < jsonPreguntas.length(); i++) {
                JSONObject jsonPregunta = jsonPreguntas.getJSONObject(i);
                String pregunta = jsonPregunta.getString("pregunta");
                String opcion1 = jsonPregunta.getString("respuestaA");
                String opcion2 = jsonPregunta.getString("respuestaB");
                String opcion3 = jsonPregunta.getString("respuestaC");
                questions.add(new Question(pregunta, opcion1, opcion2, opcion3));
            }
        } catch (Exception e) {
        }

        // The total is shown from whatever was parsed; with an empty or unreadable asset it shows
        // 0.
        totalQuestionsText.setText(Integer.toString(questions.size()));

        // Builds 0, 1, ..., n-1 and shuffles it; with 4 questions a result could be [2, 0, 3, 1].
        for (int q = 0; q < questions.size(); q++) {
            questionOrder.add(q);
        }
        Collections.shuffle(questionOrder);

        for (int a = 0; a < questions.size(); a++) {
            // Math.random() is in [0, 1), so the cast gives 0 to 5; for example 0.99 * 6 = 5.94
            // truncates to 5.
            answerLayout = (int) (Math.random() * 6);
            answerOrder.add(answerLayout);
        }

        // Because firstLoad is still true here, this sends position 0.
        sendNext();
    }

    /**
     * Advances position (except on the very first call) and writes
     * "siguiente_enviado_dos;questionIndex;layout" to every open connection. The screen is not
     * updated here; showNext runs when that command is received. Callers must keep position + 1
     * below questions.size(), as the next button does.
     */
    public void sendNext() {
        if (firstLoad) {
            firstLoad = false;
        } else {
            position += 1;
        }

        // Two lookups: position picks the question, and the question picks its layout. With
        // questionOrder [2,0,1] and answerOrder [4,1,3], position 0 sends "2;3" after the command
        // name.
        questionIndex = questionOrder.get(position);
        answerValue = answerOrder.get(questionIndex);

        String questionIndexStr = Integer.toString(questionIndex);
        String answerLayoutStr = Integer.toString(answerValue);
        // Null slots in the shared connections list are skipped, so the message goes only to
        // connections that exist.
        for (BluetoothConnectionManager.ConnectedThread t : BluetoothConnectionManager.connections) {
            if (t != null) {
                // The command is sent as bytes in the default charset; MessageHandler splits
                // received text on ";" into command, index and layout.
                t.write(("siguiente_enviado_dos;" + questionIndexStr + ";" + answerLayoutStr).getBytes());
            }
        }
    }

    /**
     * Scores the answer picked for the outgoing question before showQuestion replaces
     * correctAnswerPosition with the new question's value. Reversing these two calls would score
     * against the wrong question.
     */
    public void showNext() {
        countCorrect();
        showQuestion();

        // The label shows position + 1; position is only changed by the send methods.
        currentNumberText.setText(Integer.toString(position + 1));
        answerOneText.setBackgroundColor(Color.TRANSPARENT);
        answerTwoText.setBackgroundColor(Color.TRANSPARENT);
        answerThreeText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Moves back one and writes "atras_enviado_dos;questionIndex;layout"; the back button only
     * calls this when position is not 0, so questionOrder.get never sees -1.
     */
    public void sendPrevious() {
        position = position - 1;

        questionIndex = questionOrder.get(position);
        answerValue = answerOrder.get(questionIndex);

        String questionIndexStr = Integer.toString(questionIndex);
        String answerLayoutStr = Integer.toString(answerValue);
        for (BluetoothConnectionManager.ConnectedThread t : BluetoothConnectionManager.connections) {
            if (t != null) {
                t.write(("atras_enviado_dos;" + questionIndexStr + ";" + answerLayoutStr).getBytes());
            }
        }
    }

    /**
     * Unlike showNext, this does not call countCorrect, so going back leaves the score unchanged
     * and the picked answer is not scored.
     */
    public void showPrevious() {
        showQuestion();

        currentNumberText.setText(Integer.toString(position + 1));
        answerOneText.setBackgroundColor(Color.TRANSPARENT);
        answerTwoText.setBackgroundColor(Color.TRANSPARENT);
        answerThreeText.setBackgroundColor(Color.TRANSPARENT);
    }

    // answerLayout picks one of six orderings of the three answers
    public void showQuestion() {
        try {
            // questionNumber was set by readPosition from the received command and has already
            // been range-checked. If decryption throws, the view keeps its previous text.
            questionText.setText(decrypt(questions.get(questionNumber).getQuestion(), "GREEN"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (answerLayout == 0) {
            try {
                answerOneText.setText(decrypt(questions.get(questionNumber).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerTwoText.setText(decrypt(questions.get(questionNumber).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerThreeText.setText(decrypt(questions.get(questionNumber).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (answerLayout == 1) {
            try {
                answerOneText.setText(decrypt(questions.get(questionNumber).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerTwoText.setText(decrypt(questions.get(questionNumber).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerThreeText.setText(decrypt(questions.get(questionNumber).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (answerLayout == 2) {
            try {
                answerOneText.setText(decrypt(questions.get(questionNumber).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerTwoText.setText(decrypt(questions.get(questionNumber).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerThreeText.setText(decrypt(questions.get(questionNumber).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (answerLayout == 3) {
            try {
                answerOneText.setText(decrypt(questions.get(questionNumber).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerTwoText.setText(decrypt(questions.get(questionNumber).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerThreeText.setText(decrypt(questions.get(questionNumber).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (answerLayout == 4) {
            try {
                answerOneText.setText(decrypt(questions.get(questionNumber).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerTwoText.setText(decrypt(questions.get(questionNumber).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerThreeText.setText(decrypt(questions.get(questionNumber).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (answerLayout == 5) {
            try {
                answerOneText.setText(decrypt(questions.get(questionNumber).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerTwoText.setText(decrypt(questions.get(questionNumber).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                answerThreeText.setText(decrypt(questions.get(questionNumber).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In every layout answer A is put in the slot given here: layouts 0 and 1 put it first, 2
        // and 3 second, 4 and 5 third. The code therefore treats answer A as the correct one.
        if (answerLayout == 0 || answerLayout == 1) {
            correctAnswerPosition = 1;
        } else if (answerLayout == 2 || answerLayout == 3) {
            correctAnswerPosition = 2;
        } else if (answerLayout == 4 || answerLayout == 5) {
            correctAnswerPosition = 3;
        }
    }

    /**
     * Reads "command;index;layout" into questionNumber and answerLayout. It returns false, and
     * changes nothing, when a field is missing, is not an integer, or is out of range.
     */
    private boolean readPosition(String[] parts) {
        // For example, "corregir_enviado" on its own splits into one part and fails here.
        if (parts.length < 3) {
            return false;
        }
        int index;
        int layout;
        try {
            index = Integer.parseInt(parts[1]);
            layout = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return false;
        }
        // index must name a loaded question, so every index is rejected until loadQuestions has
        // run; layout must be 0 to 5, the codes showQuestion handles.
        if (index < 0 || index >= questions.size() || layout < 0 || layout > 5) {
            return false;
        }
        // Both fields are written only after every check passes, so a bad command never leaves a
        // half-updated position.
        questionNumber = index;
        answerLayout = layout;
        return true;
    }

    /**
     * Adds one when the picked view is the one showQuestion marked correct, then clears the pick.
     * A pick of 0 (nothing chosen) never matches, because correctAnswerPosition is always 1 to 3.
     */
    public void countCorrect() {
        if (selectedAnswer == correctAnswerPosition) {
            correctCount += 1;
            correctCountText.setText(Integer.toString(correctCount));
        }
        // Clearing the pick here means one tap cannot be scored twice, for example when the last
        // question is scored from the next button.
        selectedAnswer = 0;
    }

    /**
     * Runs on "corregir_enviado"; the green stays until showNext or showPrevious clears the three
     * backgrounds.
     */
    public void highlightCorrect() {
        if (correctAnswerPosition == 1) {
            answerOneText.setBackgroundColor(Color.GREEN);
        } else if (correctAnswerPosition == 2) {
            answerTwoText.setBackgroundColor(Color.GREEN);
        } else if (correctAnswerPosition == 3) {
            answerThreeText.setBackgroundColor(Color.GREEN);
        }
    }

    /**
     * Called after the tapped view is painted cyan; it clears only the other two views, so exactly
     * one answer stays marked.
     */
    public void resetAnswerColors() {
        if (selectedAnswer == 1) {
            answerTwoText.setBackgroundColor(Color.TRANSPARENT);
            answerThreeText.setBackgroundColor(Color.TRANSPARENT);
        } else if (selectedAnswer == 2) {
            answerOneText.setBackgroundColor(Color.TRANSPARENT);
            answerThreeText.setBackgroundColor(Color.TRANSPARENT);
        } else if (selectedAnswer == 3) {
            answerOneText.setBackgroundColor(Color.TRANSPARENT);
            answerTwoText.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private BluetoothAdapter bluetoothAdapter;
    private Bluetoo_servidor_Lista_pareadosdos pairedList;
    private BluetoothConnectionManager connection;

    private MessageHandler messageHandler;

    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a closed screen in memory.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<Bluetoo_servidor_MainActivity> activityRef;

        public MessageHandler(Bluetoo_servidor_MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Bluetoo_servidor_MainActivity activity = activityRef.get();
            // A message that comes after the screen is gone has nothing to update
            if (activity == null) {
                return;
            }
            // Cases 25 and 4096 pass data to bluetoothLog; case 4097 carries quiz commands; every
            // other what value is ignored.
            switch (msg.what) {
                case 25:
                    activity.bluetoothLog.addConnectedMessage(msg.obj.toString());
                    break;
                case 4096:
                    byte[] readBuf = (byte[]) msg.obj;
                    // arg1 is passed along with the buffer so the log gets both; how it is used is
                    // up to addReadMessage.
                    activity.bluetoothLog.addReadMessage(readBuf, msg.arg1);
                    break;
                case 4097:
                    // commands arrive as "command;questionIndex;answerLayout"
                    byte[] buf = (byte[]) msg.obj;
                    // The whole array is turned into text with the default charset and split on
                    // ";". For example, "siguiente_enviado_dos;3;4" gives
                    // ["siguiente_enviado_dos", "3", "4"].
                    String readMessage = new String(buf);
                    String[] messageParts = readMessage.split(";");

                    // split always returns at least one element, so index 0 is always present.
                    currentCommand = messageParts[0];

                    if (currentCommand.equals("dos")) {
                        activity.loadQuestions();
                    } else if (currentCommand.equals("siguiente_enviado_dos")) {
                        // An invalid command is dropped before anything on screen changes.
                        if (!activity.readPosition(messageParts)) {
                            break;
                        }
                        activity.showNext();
                    } else if (currentCommand.equals("atras_enviado_dos")) {
                        if (!activity.readPosition(messageParts)) {
                            break;
                        }
                        activity.showPrevious();
                    } else if (currentCommand.equals("corregir_enviado")) {
                        // "corregir_enviado" needs no index or layout; anything after the first
                        // ";" is ignored.
                        activity.highlightCorrect();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    String passwordText;
    String backgroundName;
    String textColorName;
    String arrowStyleName;
    String fontName;

    /**
     * Builds the screen in a fixed order: preferences, the Bluetooth helpers, the views, then the
     * keys and styling, then the listeners, and finally the adapter lookup. The apply methods need
     * the views, and showQuestion later needs aesKey.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoo_activity_main_servidor);

        // Shows only the custom action_bar layout in the support action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        // Keeps the display awake for the whole session while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        adView.loadAd(adRequest);

        // All style settings and the stored password come from the private "LASPREFERENCIAS" file;
        // a missing string is null and a missing size is 0, and each apply method treats those as
        // "keep the default".
        SharedPreferences sharedPreferences = getSharedPreferences("LASPREFERENCIAS", Context.MODE_PRIVATE);

        backgroundLayout = findViewById(R.id.linearLayout200);
        backgroundName = sharedPreferences.getString("fondo", null);
        textColorName = sharedPreferences.getString("colorletra", null);
        textSize = sharedPreferences.getInt("tamanoletra", 0);
        fontName = sharedPreferences.getString("tipoletra", null);
        passwordText = sharedPreferences.getString("contrasenaenblanco", null);
        arrowStyleName = sharedPreferences.getString("flecha", null);

        // A new instance is created, but connecting reads the static
        // Bluetoo_servidor_Lista_pareadosdos.selectedDevices list, not this object.
        pairedList = new Bluetoo_servidor_Lista_pareadosdos();

        // The log and handler are built before the connection manager, which is given
        // messageHandler at construction.
        bluetoothLog = new BluetoothLog(this);
        messageHandler = new MessageHandler(this);
        // connection is the object whose cancel and connectDevices are called by the server button
        // and by the delayed connect task.
        connection = new BluetoothConnectionManager(this, messageHandler);

        Intent callingIntent = getIntent();
        // "MODO" is used only as the second input when aesKey is derived below; "CONECTAR_BLUE"
        // decides whether to connect automatically.
        mode = callingIntent.getStringExtra("MODO");
        connectTarget = callingIntent.getStringExtra("CONECTAR_BLUE");

        testLayout = findViewById(R.id.lineartestservidor);
        menuLayout = findViewById(R.id.linearbluetooservidor);
        connectLayout = findViewById(R.id.linearbluetooservidor2);

        infoText = findViewById(R.id.info);
        serverButton = findViewById(R.id.servidor);
        pairedButton = findViewById(R.id.pareados);
        clearButton = findViewById(R.id.b_clear);

        questionText = findViewById(R.id.pregunta);
        answerOneText = findViewById(R.id.respuestauno);
        answerTwoText = findViewById(R.id.respuestados);
        answerThreeText = findViewById(R.id.respuestatres);

        totalQuestionsText = findViewById(R.id.numerototalpreguntas);
        currentNumberText = findViewById(R.id.numeropreguntas);
        correctCountText = findViewById(R.id.numeropreguntascorrectas);

        backButton = findViewById(R.id.button);
        nextButton = findViewById(R.id.button3);
        correctButton = findViewById(R.id.button2);

        // passwordKey is derived from the stored "contrasenaenblanco" value through
        // XorStringDecoder, and aesKey from passwordKey and mode through XorCipher. decrypt uses
        // aesKey, so every question shown depends on these two lines.
        passwordKey = XorStringDecoder.decrypt("", passwordText);
        aesKey = XorCipher.decrypt(passwordKey, mode);

        // These run after findViewById because each one writes to views found above.
        applyBackground();
        applyFont();
        applyTextSize();
        applyTextColor();
        applyArrowStyle();

        // With "conectar", the connect panel is shown, the paired-list button is hidden, and
        // connecting starts by itself.
        if (connectTarget.equals("conectar")) {
            connectLayout.setVisibility(View.VISIBLE);
            pairedButton.setVisibility(View.GONE);
            infoText.setText("Tus amigos deben presionar ahora CONECTAR" +
                    " \n Cuando aparezcan los dispositivos seleccionados presiona COMENZAR TEST" +
                    "\n Si tienes problemas de conexion ves a " +
                    "INFORMACION BLUETOOTH");
            // The same steps as the server button, run once automatically 800 ms after creation,
            // starting the device list at index 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Discovery is cancelled before any connect attempt is made.
                    bluetoothAdapter.cancelDiscovery();
                    List<BluetoothDevice> pairedDevices = Bluetoo_servidor_Lista_pareadosdos.selectedDevices;

                    connection.cancel();
                    connection.connectDevices(pairedDevices, 0);
                }
            }, 800);
        }

        // Connect by hand: stop discovery, call cancel on the manager, then connect to every
        // device in the static selected list, starting at index 0.
        serverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothAdapter.cancelDiscovery();
                List<BluetoothDevice> pairedDevices = Bluetoo_servidor_Lista_pareadosdos.selectedDevices;
                connection.cancel();
                connection.connectDevices(pairedDevices, 0);
            }
        });

        // Asks for Bluetooth to be switched on if it is off, opens the paired-device list and
        // closes this screen, so onDestroy closes the current connections.
        pairedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothAdapter.cancelDiscovery();
                enableBluetooth();
                Intent launchPairedList = new Intent(Bluetoo_servidor_MainActivity.this, Bluetoo_servidor_Lista_pareadosdos.class);
                startActivity(launchPairedList);
                finish();
            }
        });

        // Looks up the same view a second time and attaches the clear action to it.
        clearButton = findViewById(R.id.b_clear);
        clearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bluetoothAdapter.cancelDiscovery();
                        bluetoothLog.clearLog();
                    }
                }
        );

        // Finishes the quiz when position is on the last question; otherwise it sends the next
        // question.
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position + 2 > size is true only when position is size - 1. With 10
                        // questions, position 9 gives 11 > 10 and finishes, while position 8 gives
                        // 10 > 10, which is false, and sends. With no questions, 2 > 0 finishes at
                        // once.
                        if ((position + 2) > questions.size()) {
                            countCorrect();
                            Toast.makeText(Bluetoo_servidor_MainActivity.this, "Has terminado", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sendNext();
                    }
                }
        );

        // Does nothing at position 0, so sendPrevious never steps below the first question.
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (position != 0) {
                            sendPrevious();
                        }
                    }
                }
        );

        // Writes "corregir_enviado;PA_DESPUES" to every connection; the receiving handler reads
        // only the first field of this command.
        correctButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (BluetoothConnectionManager.ConnectedThread t : BluetoothConnectionManager.connections) {
                            if (t != null) {
                                t.write(("corregir_enviado;" + "PA_DESPUES").getBytes());
                            }
                        }
                    }
                }
        );

        // Each answer view stores its number in selectedAnswer; showNext scores it and the finish
        // branch of the next button scores it. Tapping again just changes the pick.
        answerOneText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedAnswer = 1;
                        // The tapped view is painted first and the other two are cleared
                        // afterwards, so the cyan mark survives.
                        answerOneText.setBackgroundColor(Color.CYAN);
                        resetAnswerColors();
                    }
                }
        );

        answerTwoText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedAnswer = 2;
                        answerTwoText.setBackgroundColor(Color.CYAN);
                        resetAnswerColors();
                    }
                }
        );

        answerThreeText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedAnswer = 3;
                        answerThreeText.setBackgroundColor(Color.CYAN);
                        resetAnswerColors();
                    }
                }
        );

        // Runs last; the listeners and the delayed task that use bluetoothAdapter only fire after
        // onCreate has returned.
        initBluetooth();
    }

    /**
     * A null name leaves the layout's own background. Eight fixed names pick a color or a
     * drawable; any other string is treated as a file path and loaded with
     * Drawable.createFromPath.
     */
    public void applyBackground() {
        if (backgroundName != null) {
            if (backgroundName.equals("Fondo Blanco")) {
                backgroundLayout.setBackgroundColor(Color.LTGRAY);
            } else if (backgroundName.equals("Fondo Negro")) {
                backgroundLayout.setBackgroundColor(Color.BLACK);
            } else if (backgroundName.equals("Fondo Rojo")) {
                backgroundLayout.setBackgroundColor(Color.RED);
            } else if (backgroundName.equals("Malla Negra")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_1));
            } else if (backgroundName.equals("Malla Amarilla")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_3));
            } else if (backgroundName.equals("Dibujos")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondo_4));
            } else if (backgroundName.equals("Pared")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondopared));
            } else if (backgroundName.equals("Madera")) {
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.fondomadera));
            } else {
                Drawable backgroundDrawable = Drawable.createFromPath(backgroundName);
                backgroundLayout.setBackground(backgroundDrawable);
            }
        }
    }

    public void applyTextSize() {
        if (textSize != 0) {
            // The question is drawn 10 larger than the answers; a stored size of 14 gives a
            // question at 24 and answers at 14, in sp, the unit used by setTextSize(float).
            questionText.setTextSize(textSize + 10);
            answerOneText.setTextSize(textSize);
            answerTwoText.setTextSize(textSize);
            answerThreeText.setTextSize(textSize);
        }
    }

    /**
     * Each named color is applied to the question and all three answers; an unknown or null name
     * leaves the colors from the layout.
     */
    public void applyTextColor() {
        if (textColorName != null) {
            if (textColorName.equals("Blanco")) {
                questionText.setTextColor(Color.parseColor("#f9f6f6"));
                answerOneText.setTextColor(Color.parseColor("#f9f6f6"));
                answerTwoText.setTextColor(Color.parseColor("#f9f6f6"));
                answerThreeText.setTextColor(Color.parseColor("#f9f6f6"));
            } else if (textColorName.equals("Negro")) {
                questionText.setTextColor(Color.parseColor("#080808"));
                answerOneText.setTextColor(Color.parseColor("#080808"));
                answerTwoText.setTextColor(Color.parseColor("#080808"));
                answerThreeText.setTextColor(Color.parseColor("#080808"));
            } else if (textColorName.equals("Rojo")) {
                questionText.setTextColor(Color.parseColor("#f20606"));
                answerOneText.setTextColor(Color.parseColor("#f20606"));
                answerTwoText.setTextColor(Color.parseColor("#f20606"));
                answerThreeText.setTextColor(Color.parseColor("#f20606"));
            } else if (textColorName.equals("Amarillo")) {
                questionText.setTextColor(Color.parseColor("#e1d11f"));
                answerOneText.setTextColor(Color.parseColor("#e1d11f"));
                answerTwoText.setTextColor(Color.parseColor("#e1d11f"));
                answerThreeText.setTextColor(Color.parseColor("#e1d11f"));
            } else if (textColorName.equals("Azul")) {
                questionText.setTextColor(Color.parseColor("#1f2fe1"));
                answerOneText.setTextColor(Color.parseColor("#1f2fe1"));
                answerTwoText.setTextColor(Color.parseColor("#1f2fe1"));
                answerThreeText.setTextColor(Color.parseColor("#1f2fe1"));
            } else if (textColorName.equals("Violeta")) {
                questionText.setTextColor(Color.parseColor("#8a1fe1"));
                answerOneText.setTextColor(Color.parseColor("#8a1fe1"));
                answerTwoText.setTextColor(Color.parseColor("#8a1fe1"));
                answerThreeText.setTextColor(Color.parseColor("#8a1fe1"));
            } else if (textColorName.equals("Marron")) {
                questionText.setTextColor(Color.parseColor("#c7631f"));
                answerOneText.setTextColor(Color.parseColor("#c7631f"));
                answerTwoText.setTextColor(Color.parseColor("#c7631f"));
                answerThreeText.setTextColor(Color.parseColor("#c7631f"));
            } else if (textColorName.equals("Rosa")) {
                questionText.setTextColor(Color.parseColor("#da12af"));
                answerOneText.setTextColor(Color.parseColor("#da12af"));
                answerTwoText.setTextColor(Color.parseColor("#da12af"));
                answerThreeText.setTextColor(Color.parseColor("#da12af"));
            }
        }
    }

    /**
     * The typeface field keeps its previous value when the name is null or matches none of the
     * listed fonts; the four text views get that field in every case.
     */
    public void applyFont() {
        if (fontName != null) {
            if (fontName.equals("Arial")) {
                typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
            } else if (fontName.equals("Bodoni")) {
                typeface = Typeface.createFromAsset(getAssets(), "bodoni.otf");
            } else if (fontName.equals("Garamond")) {
                typeface = Typeface.createFromAsset(getAssets(), "garamond.ttf");
            } else if (fontName.equals("Patinio")) {
                typeface = Typeface.createFromAsset(getAssets(), "patinio.ttf");
            } else if (fontName.equals("Sanseiffic")) {
                typeface = Typeface.createFromAsset(getAssets(), "sanseriffic.otf");
            } else if (fontName.equals("Times new roman")) {
                typeface = Typeface.createFromAsset(getAssets(), "timesnewromance.ttf");
            } else if (fontName.equals("Sue Ellen")) {
                typeface = Typeface.createFromAsset(getAssets(), "sueellenfrancisco.ttf");
            } else if (fontName.equals("Lucida")) {
                typeface = Typeface.createFromAsset(getAssets(), "lucida.ttf");
            } else if (fontName.equals("Sansitaone")) {
                typeface = Typeface.createFromAsset(getAssets(), "sansitaone.ttf");
            } else if (fontName.equals("Tuffybold")) {
                typeface = Typeface.createFromAsset(getAssets(), "tuffybold.otf");
            } else if (fontName.equals("Tusj")) {
                typeface = Typeface.createFromAsset(getAssets(), "tusj.ttf");
            }
        }

        questionText.setTypeface(typeface);
        answerOneText.setTypeface(typeface);
        answerTwoText.setTypeface(typeface);
        answerThreeText.setTypeface(typeface);
    }

    /**
     * Each known style sets both arrow buttons; a null or unknown style leaves the layout's
     * backgrounds.
     */
    public void applyArrowStyle() {
        if (arrowStyleName != null) {
            // This branch pairs backButton with ant and nextButton with antdos; every other branch
            // gives nextButton the "izq" drawable.
            if (arrowStyleName.equals("Flecha Blanca")) {
                backButton.setBackground(getResources().getDrawable(R.drawable.ant));
                nextButton.setBackground(getResources().getDrawable(R.drawable.antdos));
            } else if (arrowStyleName.equals("Flecha Negra")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.flechabbizq));
                backButton.setBackground(getResources().getDrawable(R.drawable.flechabb));
            } else if (arrowStyleName.equals("Flecha Verde")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.flechaverdeizq));
                backButton.setBackground(getResources().getDrawable(R.drawable.flechaverde));
            } else if (arrowStyleName.equals("Flecha Azul")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.flechaazulizq));
                backButton.setBackground(getResources().getDrawable(R.drawable.flechaazul));
            } else if (arrowStyleName.equals("Flecha Gris")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.flechagrisizq));
                backButton.setBackground(getResources().getDrawable(R.drawable.flechagris));
            } else if (arrowStyleName.equals("Dos Flechas Blanca")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.dosflechasblancoizq));
                backButton.setBackground(getResources().getDrawable(R.drawable.dosflechasblanca));
            } else if (arrowStyleName.equals("Dos Flechas Negra")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.dosflechasnegroizq));
                backButton.setBackground(getResources().getDrawable(R.drawable.dosflechasnegro));
            }
        }
    }

    @Override
    public void onDestroy() {
        // The ad view is released before the shared connections are closed and before
        // super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        // The connections end with the screen that follows them
        for (BluetoothConnectionManager.ConnectedThread t : BluetoothConnectionManager.connections) {
            if (t != null) {
                t.closeSocket();
            }
        }
        super.onDestroy();
    }

    /**
     * The ad is paused before super.onPause, and resumed in onResume only after super.onResume has
     * run.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Mirrors onPause: the ad is resumed once the activity is back in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
