/*
 * Runs a randomly ordered quiz with three options per question. onCreate loads question records
 * from a JSON asset, shuffles their order, gives each question a random layout of its three
 * answers, applies the stored display and behaviour preferences, and shows the first page.
 * Question and answer texts are stored encrypted and are decrypted with AES each time they are
 * shown. The next and previous buttons move pageIndex through shuffledOrder, and the first time a
 * page is left recordAnswer scores it, counting hits and collecting missed question indices in
 * wrongIndices. A menu choice turns on a review mode that walks wrongIndices with the same display
 * logic and no scoring, and leaving with back stores a mark from 0 to 10 in shared preferences.
 */
package lansato.test_carpin;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Test_aleatorio extends AppCompatActivity {
    /**
     * Position in shuffledOrder of the page on screen in normal mode; the page label shows it plus
     * one.
     */
    int pageIndex = 0;
    /**
     * Index into questions and questionTypes of the question on screen; in normal mode it is
     * always looked up through shuffledOrder.get(pageIndex).
     */
    int questionIndex = 0;
    /**
     * Option the user tapped on this page: 0 for none, 1 to 3 for optionOne to optionThree.
     * recordAnswer compares it with answerGroup and then sets it back to 0.
     */
    int selectedOption = 0;
    /**
     * Number of pages scored as right; correctLabel shows it and saveStatistics uses it in the
     * stored mark.
     */
    int correctCount = 0;
    /**
     * Stays true only until the next call to nextQuestion, which then shows the current page
     * without scoring or advancing. The missed-questions dialog sets it again when the user
     * returns to the normal test.
     */
    boolean firstRun = true;
    /**
     * Count of pages already scored, kept as one past the highest scored pageIndex, so a page
     * revisited with previous is never scored twice.
     */
    int scoredPages = 0;
    /**
     * Answer layout of the shown question, 0 to 5; each value puts answers A, B and C into the
     * three option views in a different order.
     */
    int questionType = 0;
    /**
     * The slot that shows answer A, which recordAnswer and highlightCorrect treat as the right
     * one; showQuestion and showWrongQuestion set it from questionType.
     */
    int answerGroup = 1; // 1 = optionOne,  2 = optionTwo, 3 = optionThree
    /**
     * Question records parsed from the JSON asset in file order; their texts stay encrypted until
     * they are shown.
     */
    ArrayList<Question> questions = new ArrayList<>();
    LinearLayout layout;
    TextView questionView;
    TextView optionOne;
    TextView optionTwo;
    TextView optionThree;
    TextView totalLabel;
    TextView pageLabel;
    TextView correctLabel;
    TextView timeLabel;
    Button previousButton;
    Button nextButton;
    Button hintButton;
    /**
     * One random layout per question, indexed like questions and filled once in onCreate.
     */
    ArrayList<Integer> questionTypes = new ArrayList<>();
    /**
     * Value of the MODO intent extra; onCreate passes it with hashedPassword to XorCipher.decrypt
     * to produce key.
     */
    String mode;
    /**
     * Password string from which deriveKey builds the AES key for every decrypt call.
     */
    String key;
    SharedPreferences prefs;
    /**
     * Running countdown, or null when no time limit was set; onDestroy cancels it.
     */
    CountDownTimer timer;
    /**
     * When true, tapping an option also highlights the right one at once; the automatic correction
     * dialog sets it.
     */
    boolean autoCorrect = false;
    /**
     * Option text size from preferences; 0 keeps the sizes from the layout.
     */
    int fontSize = 0;
    /**
     * Test length in minutes from preferences; 0 turns the timer off.
     */
    int timeMinutes = 0;
    Typeface typeface;
    String backgroundSetting;
    String fontSetting;
    String colorSetting;
    String arrowSetting;
    /**
     * True while the next and previous buttons walk wrongIndices instead of shuffledOrder; no
     * answers are scored in this mode.
     */
    boolean reviewMode = false;
    /**
     * Indices into questions, not page numbers, of the questions scored as wrong, in the order
     * they were scored. Each page is scored once and each question sits on exactly one page, so no
     * index repeats.
     */
    ArrayList<Integer> wrongIndices = new ArrayList<>();
    /**
     * Position in wrongIndices of the question shown in review mode.
     */
    int wrongPosition = 0;
    int wrongQuestionIndex = 0;
    /**
     * Plays the role of firstRun for review mode: the first nextWrongQuestion after entering
     * review shows the current entry instead of advancing.
     */
    boolean firstWrongRun = true;
    /**
     * Random permutation of 0 to questions.size() minus 1 that gives the question index for each
     * page.
     */
    ArrayList<Integer> shuffledOrder = new ArrayList<>();
    /**
     * Current speech engine; initSpeech replaces it on every spoken page and onDestroy shuts it
     * down.
     */
    TextToSpeech tts;
    String spokenText;      // Texto completo de la pregunta y respuestas, separado por marcadores
    /**
     * Checked state of the two rows of the automatic correction dialog, row 0 on and row 1 off. It
     * starts with off checked, which matches autoCorrect being false.
     */
    boolean[] autoCorrectOptions = { false, true };
    /**
     * Checked state of the two rows of the missed-questions dialog, row 0 review and row 1 normal
     * test; the normal test starts checked.
     */
    boolean[] reviewOptions = { false, true };
    boolean voiceEnabled = false;
    String soundSetting;
    String voiceSetting;
    int feedbackCode = 0;      // 1 = error, 2 = acierto, 3 = tiempo acabado
    /**
     * Most recent feedback sound player; each player releases itself when its sound completes.
     */
    MediaPlayer player;
    /**
     * True when questionLimit is not 0, so the test ends after that many pages instead of after
     * the whole pool.
     */
    boolean limitedTest = false;
    int questionLimit;
    boolean soundEnabled = false;
    /**
     * Whether back stores the mark; it starts true and only the value "No guardar" turns it off.
     */
    boolean saveAll = true;
    String statsSetting;
    /**
     * Stored marks as a comma-separated list; saveStatistics appends one mark each time it saves.
     */
    String statsTopics;
    /**
     * Raw text of the questions asset before parsing.
     */
    String questionsJson;
    String blankPassword;
    /**
     * Value passed with mode into XorCipher.decrypt to obtain key.
     */
    String hashedPassword;

    // INICIO BLOQUE PUBLICIDAD
    private AdView adView;
    // FIN BLOQUE PUBLICIDAD

    private void buildSpokenText() {
        // Builds the text read aloud: the question, then each option preceded by the marker
        // "respuestaa" and its letter, so initSpeech can split it into separate utterances.
        // Example: question "Q" with options "x", "y", "z" gives "Qrespuestaa Axrespuestaa
        // Byrespuestaa Cz". It must run after the views hold the new page's texts.
        spokenText = questionView.getText().toString() +
                "respuestaa A" + optionOne.getText().toString() +
                "respuestaa B" + optionTwo.getText().toString() +
                "respuestaa C" + optionThree.getText().toString();
        initSpeech();
    }

    /**
     * Turns a password into a 256-bit AES key by hashing its UTF-8 bytes with SHA-256, so the same
     * password always gives the same key.
     */
    private SecretKeySpec deriveKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes,0,bytes.length);
        byte[] key = digest.digest();

        return new SecretKeySpec(key, "AES");
    }

    /**
     * Decodes Base64 text and decrypts it with AES using the key derived from the key field, so
     * key must be set before any question is shown. Exceptions reach the caller, which logs them
     * and leaves that view with its old text.
     */
    public String decrypt(String data, String password)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

       final SecretKeySpec key = deriveKey(this.key);
       final Cipher cipher = Cipher.getInstance("AES");
       cipher.init(Cipher.DECRYPT_MODE, key);

        // The plaintext bytes become a String in the platform default charset, which is UTF-8 on
        // Android.
        return new String(cipher.doFinal(Base64.decode(data,Base64.DEFAULT)));
    }

    /**
     * Advances to the next page in normal mode and shows it. Except on a first run, it scores the
     * page being left before moving on, so recordAnswer must come before pageIndex++; swapping the
     * two would score the wrong page. pageIndex has no upper bound here, so callers check for the
     * end of the test first, as the next handler does.
     */
    public void nextQuestion() {
        if (firstRun) {
            firstRun = false;
        } else {
            recordAnswer();
            pageIndex++;
            // Previous becomes visible the first time the user leaves page 0; the previous handler
            // hides it again when pressed at page 0.
            if (pageIndex == 1) {
                previousButton.setVisibility(View.VISIBLE);
            }
        }

        // Maps the page to its shuffled question; on a first run this shows the page at the
        // current pageIndex again.
        questionIndex = shuffledOrder.get(pageIndex);
        showQuestion();
        pageLabel.setText(Integer.toString(pageIndex + 1));

        // Clears any selection or hint colour left by the page before.
        optionOne.setBackgroundColor(Color.TRANSPARENT);
        optionTwo.setBackgroundColor(Color.TRANSPARENT);
        optionThree.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Steps back one page without scoring. The previous handler calls it only when pageIndex is
     * above 0, so pageIndex never goes below 0.
     */
    public void previousQuestion() {
        pageIndex--;
        questionIndex = shuffledOrder.get(pageIndex);
        showQuestion();
        pageLabel.setText(Integer.toString(pageIndex + 1));

        // Elimina color seleccion entre preguntas
        optionOne.setBackgroundColor(Color.TRANSPARENT);
        optionTwo.setBackgroundColor(Color.TRANSPARENT);
        optionThree.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shows the question at questionIndex with its answers ordered by its questionType, then sets
     * answerGroup to the slot holding answer A. Each text is decrypted on its own, so a failure
     * leaves only that one view with its previous text. Example: type 2 puts C, A and B into the
     * three slots, so answer A is in slot 2 and answerGroup becomes 2.
     */
    public void showQuestion() {
        // Draws only when the layout list has an entry for this page; with one entry per question
        // this holds for every page inside the pool.
        if (questionTypes.size() >= pageIndex + 1) {
            // Layouts are indexed by question, not by page, so a question keeps the same answer
            // order wherever it appears, in review as well.
            questionType = questionTypes.get(questionIndex);

            try {
                questionView.setText(decrypt(questions.get(questionIndex).getQuestion(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (questionType == 0) {
                // A en A, B en B, C en C
                try {
                    optionOne.setText(decrypt(questions.get(questionIndex).getAnswerA(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionTwo.setText(decrypt(questions.get(questionIndex).getAnswerB(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionThree.setText(decrypt(questions.get(questionIndex).getAnswerC(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (questionType == 1) {
                // A en A, C en B, B en C
                try {
                    optionOne.setText(decrypt(questions.get(questionIndex).getAnswerA(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionTwo.setText(decrypt(questions.get(questionIndex).getAnswerC(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionThree.setText(decrypt(questions.get(questionIndex).getAnswerB(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (questionType == 2) {
                // C en A, A en B, B en C
                try {
                    optionOne.setText(decrypt(questions.get(questionIndex).getAnswerC(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionTwo.setText(decrypt(questions.get(questionIndex).getAnswerA(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionThree.setText(decrypt(questions.get(questionIndex).getAnswerB(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (questionType == 3) {
                // B en A, A en B, C en C
                try {
                    optionOne.setText(decrypt(questions.get(questionIndex).getAnswerB(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionTwo.setText(decrypt(questions.get(questionIndex).getAnswerA(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionThree.setText(decrypt(questions.get(questionIndex).getAnswerC(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (questionType == 4) {
                // C en A, B en B, A en C
                try {
                    optionOne.setText(decrypt(questions.get(questionIndex).getAnswerC(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionTwo.setText(decrypt(questions.get(questionIndex).getAnswerB(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionThree.setText(decrypt(questions.get(questionIndex).getAnswerA(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (questionType == 5) {
                // B en A, C en B, A en C
                try {
                    optionOne.setText(decrypt(questions.get(questionIndex).getAnswerB(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionTwo.setText(decrypt(questions.get(questionIndex).getAnswerC(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    optionThree.setText(decrypt(questions.get(questionIndex).getAnswerA(), "GREEN"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Define que posicion tiene la respuesta correcta dependiendo del tipo
            if (questionType == 0 || questionType == 1)
                answerGroup = 1;
            else if (questionType == 2 || questionType == 3)
                answerGroup = 2;
            else if (questionType == 4 || questionType == 5)
                answerGroup = 3;
        }
    }

    /**
     * Scores the page being left, only once per page. The first time a page is left it counts a
     * hit when the tapped slot equals answerGroup; otherwise it records the question as wrong.
     * Example: after pages 0 to 3 are scored, scoredPages is 4; going back to page 2 and pressing
     * next finds 2 < 4, so the method returns without scoring.
     */
    public void recordAnswer() {
        // A page left again after going back keeps its first score
        if (pageIndex < scoredPages) {
            // Clearing the tap here too keeps a choice made on a revisited page from carrying over
            // to the next page.
            selectedOption = 0;
            return;
        }
        // Raises the high-water mark so this page and every page before it count as scored.
        scoredPages = pageIndex + 1;

        // With no option tapped, selectedOption is 0, which never equals answerGroup (1 to 3), so
        // a skipped page counts as wrong.
        if (selectedOption == answerGroup) {
            // Resultado | Una respuesta acertada da un punto
            correctCount++;
            correctLabel.setText(Integer.toString(correctCount));
            feedbackCode = 2;           // acierto
        } else {
            // This question was incorrect, add it to the list of incorrect questions
            wrongIndices.add(questionIndex);
            feedbackCode = 1;           // error
        }

        // Reproduce sonido si activado
        playFeedbackSound();

        // Reset the selected option
        selectedOption = 0;
    }

    /**
     * Paints green the slot recorded in answerGroup by the last showQuestion or showWrongQuestion,
     * so it marks the right answer of the page on screen.
     */
    public void highlightCorrect() {
        TextView answerView = null;

        if (answerGroup == 1)
            answerView = optionOne;
        else if (answerGroup == 2)
            answerView = optionTwo;
        else if (answerGroup == 3)
            answerView = optionThree;

        if (answerView != null)
            // Establece el color de la respuesta correcta
            answerView.setBackgroundColor(Color.GREEN);
    }

    /**
     * Removes the highlight from the two options that were not tapped; the caller has already
     * coloured the tapped one cyan. This also wipes a green hint on another slot, but with
     * autoCorrect on the caller repaints the right slot afterwards. With selectedOption 0 nothing
     * changes.
     */
    public void clearSelection() {
        TextView answerView = null;

        if (selectedOption == 1) {
            answerView = optionOne;
        } else if (selectedOption == 2) {
            answerView = optionTwo;
        } else if (selectedOption == 3) {
            answerView = optionThree;
        }

        if (answerView != null) {
            if (answerView == optionOne) {
                optionTwo.setBackgroundColor(Color.TRANSPARENT);
                optionThree.setBackgroundColor(Color.TRANSPARENT);
            } else if (answerView == optionTwo) {
                optionOne.setBackgroundColor(Color.TRANSPARENT);
                optionThree.setBackgroundColor(Color.TRANSPARENT);
            } else if (answerView == optionThree) {
                optionOne.setBackgroundColor(Color.TRANSPARENT);
                optionTwo.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Review-mode counterpart of nextQuestion: it advances wrongPosition, except on the first call
     * after entering review, and shows that missed question. Nothing is scored. The next handler
     * checks for the end of wrongIndices before calling it.
     */
    public void nextWrongQuestion() {
        if (firstWrongRun) {
            firstWrongRun = false;
        } else {
            wrongPosition++;
            // Previous appears once the user has moved past the first missed question.
            if (wrongPosition == 1) {
                previousButton.setVisibility(View.VISIBLE);
            }
        }

        showWrongQuestion();

        // Elimina color de seleccion entre preguntas
        optionOne.setBackgroundColor(Color.TRANSPARENT);
        optionTwo.setBackgroundColor(Color.TRANSPARENT);
        optionThree.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Steps back in review; the previous handler calls it only when wrongPosition is above 0.
     */
    public void previousWrongQuestion() {
        wrongPosition--;

        showWrongQuestion();

        optionOne.setBackgroundColor(Color.TRANSPARENT);
        optionTwo.setBackgroundColor(Color.TRANSPARENT);
        optionThree.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Same display as showQuestion, but for the question index stored at wrongPosition and without
     * the page guard, so wrongPosition must lie inside wrongIndices. It sets answerGroup the same
     * way, so hints and automatic correction also work in review.
     */
    public void showWrongQuestion() {
        // Pull out the index of the question we got wrong
        wrongQuestionIndex = wrongIndices.get(wrongPosition);
        // Uses the layout the question had in the test, so the answers appear in the same order as
        // when it was missed.
        questionType = questionTypes.get(wrongQuestionIndex);

        try {
            questionView.setText(decrypt(questions.get(wrongQuestionIndex).getQuestion(), "GREEN"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (questionType == 0) {
            // A en A, B en B, C en C
            try {
                optionOne.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionTwo.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionThree.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (questionType == 1) {
            // A en A, C en B, B en C
            try {
                optionOne.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionTwo.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionThree.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (questionType == 2) {
            // C en A, A en B, B en C
            try {
                optionOne.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionTwo.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionThree.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (questionType == 3) {
            // B en A, A en B, C en C
            try {
                optionOne.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionTwo.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionThree.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (questionType == 4) {
            // C en A, B en B, A en C
            try {
                optionOne.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionTwo.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionThree.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (questionType == 5) {
            // B en A, C en B, A en C
            try {
                optionOne.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerB(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionTwo.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerC(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                optionThree.setText(decrypt(questions.get(wrongQuestionIndex).getAnswerA(), "GREEN"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Types 0 and 1 place answer A first, types 2 and 3 second, and types 4 and 5 third.
        if (questionType == 0 || questionType == 1)
            answerGroup = 1;
        else if (questionType == 2 || questionType == 3)
            answerGroup = 2;
        else if (questionType == 4 || questionType == 5)
            answerGroup = 3;
    }

    /**
     * Maps the statistics preference to saveAll; null or any other text keeps the default of true.
     */
    public void applyStatsSetting() {
        if (statsSetting != null) {
            if (statsSetting.equals("Guardar Todas")) {
                saveAll = true;
            } else if (statsSetting.equals("No guardar")) {
                saveAll = false;
            }
        }
    }

    /**
     * Only "ON" and "OFF" change soundEnabled; null or any other text leaves it false.
     */
    public void applySoundSetting() {
        if (soundSetting != null) {
            if (soundSetting.equals("ON")) {
                soundEnabled = true;
            } else if (soundSetting.equals("OFF")) {
                soundEnabled = false;
            }
        }
    }

    /**
     * Only "ON" and "OFF" change voiceEnabled; null or any other text leaves it false.
     */
    public void applyVoiceSetting() {
        if (voiceSetting != null) {
            if (voiceSetting.equals("ON")) {
                voiceEnabled = true;
            } else if (voiceSetting.equals("OFF")) {
                voiceEnabled = false;
            }
        }
    }
    
    /**
     * A question limit of 0 means the whole pool is asked.
     */
    public void applyLimitSetting() {
        if (questionLimit != 0) {
            limitedTest = true;
        } else {
            limitedTest = false;
        }
    }

    /**
     * Needs timeLabel, so onCreate calls it only after looking up the views. With 0 minutes the
     * label is removed from the layout and no timer is created.
     */
    public void applyTimerSetting() {
        if (timeMinutes != 0) {
            // The requested test time is greater than zero so enable the countdown label and start the timer
            timeLabel.setVisibility(View.VISIBLE);
            startTimer();
        } else {
            timeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Counts down timeMinutes plus one extra second and ticks every second, so after the
     * milliseconds are truncated the first tick shows the full time. Example: 2 minutes gives
     * 121000 ms, and the first tick shows 00:02:00.
     */
    public void startTimer() {
        int totalSeconds = timeMinutes * 60;

        // Cuenta atras del test
        timer = new CountDownTimer((totalSeconds * 1000) + 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The user has selected a time limit for the test, show the remaining time.
                int time = (int)(millisUntilFinished / 1000);
                int hours = time / 3600;            // Calculate hours
                time = time - (hours * 60 * 60);    // Subtract hours from the total
                int minutes = time / 60;            // Calculate minutes
                time = time - (minutes * 60);       // Subtract minutes from the total
                int seconds = time;                 // The time remaining after the above is our seconds
                timeLabel.setText(String.format("%02d", hours) +
                        ":" + String.format("%02d", minutes) +
                        ":" + String.format("%02d", seconds));
            }

            // When the time runs out show the end text and play the end sound.
            @Override
            public void onFinish() {
                // Running out of time does not end or score the test; it only changes the label
                // and plays the end sound.
                timeLabel.setText("Final test");
                feedbackCode = 3;      // Reproduce sonido tiempo acabado si activado
                playFeedbackSound();
            }
        }.start();
    }

    /**
     * Back stores the mark first, then opens Pu_intersticial and finishes this activity, so the
     * current test state is lost.
     */
    @Override
    public void onBackPressed() {
        saveStatistics();

        // INICIO BLOQUE INTERSTICIAL
        Intent intent = new Intent(this.getApplicationContext(), Pu_intersticial.class);
        startActivity(intent);
        finish();
        // FIN BLOQUE INTERSTICIAL

        super.onBackPressed();
    }

    /**
     * The views are looked up before any preference is applied, because every apply method writes
     * to them. shuffledOrder and questionTypes are built after parsing, so their sizes match the
     * number of questions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_aleatorio);

        // Cambiar Barra Titulo
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's own title is copied into the custom title view, and the built-in title is
        // hidden just below.
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        textView.setText(toolbar.getTitle());

        // OCULTAR TITULO BARRA
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // INICIO BLOQUE PUBLICIDAD
        MobileAds.initialize(Test_aleatorio.this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

        adView = this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("").build();
        adView.loadAd(adRequest);
        // FIN BLOQUE PUBLICIDAD

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mode = null;
            } else {
                mode = extras.getString("MODO");
            }
        } else {
            mode = getIntent().getStringExtra("MODO");
        }

        // Assign user interface controls to memory
        layout = findViewById(R.id.linearLayout203);
        questionView = findViewById(R.id.pregunta);
        optionOne = findViewById(R.id.respuestauno);
        optionTwo = findViewById(R.id.respuestados);
        optionThree = findViewById(R.id.respuestatres);
        totalLabel = findViewById(R.id.numerototalpreguntas);
        pageLabel = findViewById(R.id.numeropreguntas);
        correctLabel = findViewById(R.id.numeropreguntascorrectas);
        timeLabel = findViewById(R.id.tiempoexamen);
        previousButton = findViewById(R.id.button);
        nextButton = findViewById(R.id.button3);
        hintButton = findViewById(R.id.button2);

        // Load the shared preferences for the test
        prefs = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE);
        soundSetting = prefs.getString("sonido", null);
        voiceSetting = prefs.getString("textovoz", null);
        backgroundSetting = prefs.getString("fondo", null);
        colorSetting = prefs.getString("colorletra", null);
        fontSize = prefs.getInt("tamanoletra", 0);
        fontSetting = prefs.getString("tipoletra",null);
        questionLimit = prefs.getInt("numeropreguntas", 0);
        timeMinutes = prefs.getInt("tiempo", 0);
        statsSetting = prefs.getString("estadisticas", null);
        statsTopics = prefs.getString("estadisticastemas", "");
        arrowSetting = prefs.getString("flecha",null);
        blankPassword = prefs.getString("contrasenaenblanco", null);

        // Leer Archivo Preguntas json
        questionsJson = AssetReader.readAsset(this, "coiny.ttf");

        JSONArray jsonArray = null;

        // The asset text is parsed as a JSON array of objects with the keys pregunta, respuestaA,
        // respuestaB and respuestaC. A parse error or a missing key ends the loop silently:
        // questions keeps the records parsed before the error, and text that is not a JSON array
        // leaves the pool empty.
        try {
            jsonArray = new JSONArray(questionsJson);

            for (int json=0; json<jsonArray.length(); json++) {
                JSONObject jsonObject = jsonArray.getJSONObject(json);

                questions.add(new Question(
                        jsonObject.getString("pregunta"),
                        jsonObject.getString("respuestaA"),
                        jsonObject.getString("respuestaB"),
                        jsonObject.getString("respuestaC")
                ));
            }

        } catch (Exception e) {

        }

        // Create an onClick listener for the next button so that we know when the question is answered and when we need to move onto next.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In normal mode the last page is reached when pageIndex + 2 exceeds the number of
                // pages. With 50 questions, pressing next on page index 49 gives 51 > 50, so the
                // last page is scored and next is disabled instead of advancing.
                if (!reviewMode) {
                    // Normal test mode over the whole pool or the limited number of questions

                    if (!limitedTest) {
                        if (pageIndex + 2 > questions.size()) {
                            recordAnswer();
                            Toast.makeText(Test_aleatorio.this, "Has terminado", Toast.LENGTH_SHORT).show();
                            nextButton.setEnabled(false);
                        } else {
                            nextQuestion();

                            // Reproduce texto como voz si activado
                            if (voiceEnabled) {
                                // Speech is rebuilt after the new page is drawn, so it reads the
                                // new texts.
                                buildSpokenText();
                            }
                        }
                    } else if (limitedTest) {
                        // With a limit of 10 the test ends on page index 9, after 10 pages.
                        if (pageIndex + 2 > questionLimit) {
                            recordAnswer();
                            Toast.makeText(Test_aleatorio.this, "Has terminado", Toast.LENGTH_SHORT).show();
                            nextButton.setEnabled(false);
                        } else {
                            nextQuestion();

                            // Reproduce texto como voz si activado
                            if (voiceEnabled) {
                                buildSpokenText();
                            }
                        }
                    }
                } else if (reviewMode) {
                    // We're in "incorrect only" mode
                    if (wrongPosition + 2 > wrongIndices.size()) {
                        // If we're here we're in "incorrect only" mode AND we're already at the last question so disable the next button as it's not really necessary any longer.
                        Toast.makeText(Test_aleatorio.this, "Has terminado", Toast.LENGTH_SHORT).show();
                        // In review the end check uses wrongPosition in the same way, and nothing
                        // is scored.
                        nextButton.setEnabled(false);
                    } else {
                        nextWrongQuestion();

                        // Reproduce texto como voz si activado
                        if (voiceEnabled) {
                            buildSpokenText();
                        }
                    }
                }
            }
        });

        // Make the previousButton button go back one question if one's available
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back from the final page makes next usable again. Pressing next on the
                // last page a second time does not change the score, because recordAnswer does not
                // score a page twice.
                if (!nextButton.isEnabled()) {
                    // The nextButton is not enabled which would be the case if we just hit the last question
                    nextButton.setEnabled(true);
                }

                if (!reviewMode) {
                    if (pageIndex == 0) {
                        // We're already at the first question, the previousButton button is redundant, hide it.
                        previousButton.setVisibility(View.INVISIBLE);
                    } else {
                        previousQuestion();

                        // Reproduce texto como voz si activado
                        if (voiceEnabled) {
                            buildSpokenText();
                        }
                    }
                }

                // This is a separate if rather than an else, but reviewMode does not change inside
                // the normal branch, so only one branch acts per tap.
                if (reviewMode) {
                    // We're in "incorrect only" mode
                    if (wrongPosition == 0) {
                        // If we're here we're in "incorrect only" mode AND we're already at the FIRST question so hide the previousButton button as it's not really necessary any longer.
                        previousButton.setVisibility(View.INVISIBLE);
                    } else {
                        previousWrongQuestion();

                        // Reproduce texto como voz si activado
                        if (voiceEnabled) {
                            buildSpokenText();
                        }
                    }

                }
            }
        });

        // Highlight the correct answer to the question when the hint button is pressed
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightCorrect();
            }
        });

        // User has clicked optionOne
        optionOne.setOnClickListener(new View.OnClickListener() {
            // A tap only records the choice and colours it; scoring waits until next leaves the
            // page, so the user may change the answer freely until then.
            @Override
            public void onClick(View view) {
                // Record the answer that the user chose
                selectedOption = 1;

                // Highlight the selected option
                optionOne.setBackgroundColor(Color.CYAN);

                // Clear the other options since this one was selected
                clearSelection();

                // If the preference is set to automatically correct the answer then do it
                if (autoCorrect)
                    highlightCorrect();
            }
        });

        // User has tapped optionTwo
        optionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Record the answer that the user chose
                selectedOption = 2;

                // Highlight the selected option
                optionTwo.setBackgroundColor(Color.CYAN);

                // Clear the other options since this one was selected
                clearSelection();

                // If the preference is set to automatically correct the answer then do it
                if (autoCorrect)
                    highlightCorrect();
            }
        });

        // User has tapped optionThree
        optionThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Record the answer that the user chose
                selectedOption = 3;

                // Highlight the selected option
                optionThree.setBackgroundColor(Color.CYAN);

                // Clear the other options since this one was selected
                clearSelection();

                // If the preference is set to automatically correct the answer then do it
                if (autoCorrect) {
                    highlightCorrect();
                }
            }
        });
        
        // Create a shuffled ordered of pages
        for (int i = 0; i < questions.size(); i++)
            shuffledOrder.add(i);
        // Every question appears on exactly one page, in random order.
        Collections.shuffle(shuffledOrder);
        
        // Randomly assign each question a question type
        for (int i = 0; i < questions.size(); i++) {
            // Math.random() lies in [0, 1), so the product truncates to an integer from 0 to 5,
            // one of the six answer orders.
            questionType = (int)(Math.random() * 6);
            
            questionTypes.add(questionType);
        }

        // The stored preference contrasenaenblanco goes through XorStringDecoder and then through
        // XorCipher with mode. The result becomes key, which must exist before nextQuestion at the
        // end of this method calls decrypt.
        hashedPassword = XorStringDecoder.decrypt("", blankPassword);

        key = XorCipher.decrypt(hashedPassword, mode);

        applyBackground();          // Apply the users selected preferred background
        applyTypeface();
        applyFontSize();            // Apply preferred font size
        applyTextColor();
        applyTimerSetting();        // Apply the preferred test timer setting
        applyStatsSetting();        // Apply preferred statistics setting
        applySoundSetting();        // Aplicar estado opcion sonido
        applyVoiceSetting();        // Aplicar estado opcion texto como voz
        // applyLimitSetting must run before the total label below reads limitedTest.
        applyLimitSetting();        // Aplicar limite de preguntas del test
        applyArrowStyle();          // Aplicar aspecto flechas navegacion

        // Limita el maximo de pregunats del test
        if (!limitedTest) {
            // When a limit is set, the total shows the limit itself even if the pool is smaller.
            totalLabel.setText(Integer.toString(questions.size()));            // Ponaer numero total de preguntas del test
        } else if (limitedTest) {
            totalLabel.setText(Integer.toString(questionLimit));                // Ponaer numero total de preguntas del test
        }
        // The first call runs with firstRun still true, so it shows page 0 without scoring
        // anything.
        nextQuestion();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_examen, menu);
        return true;
    }

    // INICIO BLOQUE PUBLICIDAD
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (adView != null)
        {
            adView.destroy();
        }

        super.onDestroy();

        // The timer and the speech engine hold anonymous callbacks into this activity, so both are
        // stopped when it is destroyed.
        if (timer != null)
        {
            timer.cancel();
        }

        if (tts != null)
        {
            tts.shutdown();
        }
    }

    // FIN BLOQUE PUBLICIDAD

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.correccionautomaticamenu) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Test_aleatorio.this, R.style.AlertDialogStyle);
            alertBuilder.setTitle("CORRECCION AUTOMATICA");
            String[] autoCorrectChoices = new String[]{ "Activado Correccion Automatica", "Desactivado Correccion Automatica" };

            // Muestra seleccion opciones menu correcion automatica
            alertBuilder.setMultiChoiceItems(autoCorrectChoices, autoCorrectOptions, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    for(int i = 0; i < autoCorrectOptions.length; i++) {
                        if (i == which) {
                            autoCorrectOptions[i] = true;
                            ((AlertDialog) dialog).getListView().setItemChecked(i, true);
                        } else
                            {
                            autoCorrectOptions[i] = false;
                            ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                        }
                    }

                    if (isChecked) {
                        if (which == 0) {
                            autoCorrect = true;
                        } else if (which == 1) {
                            autoCorrect = false;
                        }
                        // Cierra Menu opciones correcion automatica > Ahorro tener pulsar 2 veces
                        dialog.dismiss();
                    }
                }
            });

            // Choices take effect as soon as they are tapped; Cancelar only closes the dialog.
            alertBuilder.setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing but close the dialog
                    dialog.dismiss();
                }
            });

            // No muestra la opcion de cerrar el dialogo apretando al lado
            alertBuilder.setCancelable(false);

            // Display the dialog to the user
            alertBuilder.create().show();
            return true;
        } else if (id == R.id.preguntasfalladas) {
            // Test the button, might have been disabled
            if (!nextButton.isEnabled()) {
                nextButton.setEnabled(true);
            }
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Test_aleatorio.this, R.style.AlertDialogStyle);
            alertBuilder.setTitle("PREGUNTAS FALLADAS");
            String[] incorrectAndCorrectOptions = new String[]{"Ver preguntas falladas",
                    "Continuar test normal"};
            alertBuilder.setMultiChoiceItems(incorrectAndCorrectOptions, reviewOptions, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    for (int i = 0; i < reviewOptions.length; i++) {
                        if (i == which) {
                            reviewOptions[i] = true;
                            ((AlertDialog) dialog).getListView().setItemChecked(i, true);
                        } else {
                            reviewOptions[i] = false;
                            ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                        }
                    }

                    if (isChecked) {
                        if (which == 0) {
                            // With no missed questions only a message is shown. The buttons then
                            // report the end at once, because next finds 0 + 2 > 0 and previous
                            // finds wrongPosition 0.
                            reviewMode = true;
                            if (wrongIndices.isEmpty()) {
                                Toast.makeText(Test_aleatorio.this, "No tiene preguntas falladas", Toast.LENGTH_SHORT).show();
                            } else {
                                // Re-entering review shows the entry at the current wrongPosition
                                // without advancing.
                                firstWrongRun = true;
                                nextWrongQuestion();
                            }
                        } else if (which == 1) {
                            // Returning with firstRun set shows the page at pageIndex again
                            // without scoring it.
                            reviewMode = false;
                            firstRun = true;
                            nextQuestion();
                        }
                        dialog.dismiss();
                    }
                }
            });

            alertBuilder.setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing but close the dialog
                    dialog.dismiss();
                }
            });

            // No muestra la opcion de cerrar el dialogo apretando al lado
            alertBuilder.setCancelable(false);

            // Display the dialog to the user
            alertBuilder.create().show();
            return true;
        } else if (id == R.id.compartirpregunta) {
            //Obtiene  pregunta actual y tres posibles respuestas
            String mensaje = questionView.getText() + "\n" + optionOne.getText() + "\n" + optionTwo.getText() + "\n" + optionThree.getText();

            //Indicamos la intención para compartir pregunta
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The intent is tied to the com.whatsapp package. When no activity can handle it,
            // startActivity throws ActivityNotFoundException and a message is shown instead.
            intent.setPackage("com.whatsapp");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);

            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(this,
                        "Whatsapp no esta instalado", Toast.LENGTH_SHORT)
                        .show();
            }
            return true;

        } else if (id == R.id.ajustesmenu) {
            Intent intent0 = new Intent(this.getApplicationContext(), Ajustes.class);
            startActivity(intent0);                             // Activa Activity ajustes
            // Opening settings finishes this activity without storing statistics.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The ad view is paused and resumed together with the activity.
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

    /**
     * Known names pick a colour or a drawable resource, and "Fondo Blanco" gives light grey. Any
     * other non-null value is treated as an image file path for Drawable.createFromPath, and null
     * keeps the layout's background.
     */
    public void applyBackground() {
        if(backgroundSetting != null) {
            if(backgroundSetting.equals("Fondo Blanco")) {
                layout.setBackgroundColor(Color.LTGRAY);
            }
            else if(backgroundSetting.equals("Fondo Negro")) {
                layout.setBackgroundColor(Color.BLACK);
            }
            else if(backgroundSetting.equals("Fondo Rojo")) {
                layout.setBackgroundColor(Color.RED);
            }
            else if(backgroundSetting.equals("Malla Negra")) {
                layout.setBackground(getResources().getDrawable(R.drawable.fondo_1));
            }
            else if(backgroundSetting.equals("Malla Amarilla")) {
                layout.setBackground(getResources().getDrawable(R.drawable.fondo_3));
            }
            else if(backgroundSetting.equals("Dibujos")) {
                layout.setBackground(getResources().getDrawable(R.drawable.fondo_4));
            }
            else if(backgroundSetting.equals("Pared")) {
                layout.setBackground(getResources().getDrawable(R.drawable.fondopared));
            }
            else if(backgroundSetting.equals("Madera")) {
                layout.setBackground(getResources().getDrawable(R.drawable.fondomadera));
            }
            else {
                layout.setBackground(Drawable.createFromPath(backgroundSetting));
            }
        }
    }

    /**
     * Each known style sets the drawables of both navigation buttons; null or an unknown name
     * keeps the buttons from the layout.
     */
    public void applyArrowStyle() {
        if(arrowSetting != null) {
            if(arrowSetting.equals("Flecha Blanca")) {
                previousButton.setBackground(getResources().getDrawable(R.drawable.ant));
                nextButton.setBackground(getResources().getDrawable(R.drawable.antdos));
            }
            else if(arrowSetting.equals("Flecha Negra")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.flechabbizq));
                previousButton.setBackground(getResources().getDrawable(R.drawable.flechabb));
            }
            else if(arrowSetting.equals("Flecha Verde")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.flechaverdeizq));
                previousButton.setBackground(getResources().getDrawable(R.drawable.flechaverde));
            }
            else if(arrowSetting.equals("Flecha Azul")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.flechaazulizq));
                previousButton.setBackground(getResources().getDrawable(R.drawable.flechaazul));
            }
            else if(arrowSetting.equals("Flecha Gris")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.flechagrisizq));
                previousButton.setBackground(getResources().getDrawable(R.drawable.flechagris));
            }
            else if(arrowSetting.equals("Dos Flechas Blanca")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.dosflechasblancoizq));
                previousButton.setBackground(getResources().getDrawable(R.drawable.dosflechasblanca));
            }
            else if(arrowSetting.equals("Dos Flechas Negra")) {
                nextButton.setBackground(getResources().getDrawable(R.drawable.dosflechasnegroizq));
                previousButton.setBackground(getResources().getDrawable(R.drawable.dosflechasnegro));
            }
        }
    }

    /**
     * Example: size 18 gives the question 28 and each option 18, in scaled pixels.
     */
    public void applyFontSize() {
        if(fontSize != 0) {
            questionView.setTextSize(fontSize + 10);
            optionOne.setTextSize(fontSize);
            optionTwo.setTextSize(fontSize);
            optionThree.setTextSize(fontSize);
        }
    }

    /**
     * Each colour name applies one hex colour to the question and all three options; null or an
     * unknown name keeps the layout's colours.
     */
    public void applyTextColor() {
        if(colorSetting != null) {
            if (colorSetting.equals("Blanco")) {
                questionView.setTextColor(Color.parseColor("#f9f6f6"));
                optionOne.setTextColor(Color.parseColor("#f9f6f6"));
                optionTwo.setTextColor(Color.parseColor("#f9f6f6"));
                optionThree.setTextColor(Color.parseColor("#f9f6f6"));
            }
            else if (colorSetting.equals("Negro")) {
                questionView.setTextColor(Color.parseColor("#080808"));
                optionOne.setTextColor(Color.parseColor("#080808"));
                optionTwo.setTextColor(Color.parseColor("#080808"));
                optionThree.setTextColor(Color.parseColor("#080808"));
            }
            else if (colorSetting.equals("Rojo")) {
                questionView.setTextColor(Color.parseColor("#f20606"));
                optionOne.setTextColor(Color.parseColor("#f20606"));
                optionTwo.setTextColor(Color.parseColor("#f20606"));
                optionThree.setTextColor(Color.parseColor("#f20606"));
            }
            else if (colorSetting.equals("Amarillo")) {
                questionView.setTextColor(Color.parseColor("#e1d11f"));
                optionOne.setTextColor(Color.parseColor("#e1d11f"));
                optionTwo.setTextColor(Color.parseColor("#e1d11f"));
                optionThree.setTextColor(Color.parseColor("#e1d11f"));
            }
            else if (colorSetting.equals("Azul")) {
                questionView.setTextColor(Color.parseColor("#1f2fe1"));
                optionOne.setTextColor(Color.parseColor("#1f2fe1"));
                optionTwo.setTextColor(Color.parseColor("#1f2fe1"));
                optionThree.setTextColor(Color.parseColor("#1f2fe1"));
            }
            else if (colorSetting.equals("Violeta")) {
                questionView.setTextColor(Color.parseColor("#8a1fe1"));
                optionOne.setTextColor(Color.parseColor("#8a1fe1"));
                optionTwo.setTextColor(Color.parseColor("#8a1fe1"));
                optionThree.setTextColor(Color.parseColor("#8a1fe1"));
            }
            else if (colorSetting.equals("Marron")) {
                questionView.setTextColor(Color.parseColor("#c7631f"));
                optionOne.setTextColor(Color.parseColor("#c7631f"));
                optionTwo.setTextColor(Color.parseColor("#c7631f"));
                optionThree.setTextColor(Color.parseColor("#c7631f"));
            }
            else if (colorSetting.equals("Rosa")) {
                questionView.setTextColor(Color.parseColor("#da12af"));
                optionOne.setTextColor(Color.parseColor("#da12af"));
                optionTwo.setTextColor(Color.parseColor("#da12af"));
                optionThree.setTextColor(Color.parseColor("#da12af"));
            }
        }
    }

    /**
     * Loads the chosen font from assets. With null or an unknown name, typeface keeps its previous
     * value, null at first, and that value is passed to the four views.
     */
    public void applyTypeface() {
        if(fontSetting != null) {
            if(fontSetting.equals("Arial")) {
                typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
            }
            else if(fontSetting.equals("Bodoni")) {
                typeface = Typeface.createFromAsset(getAssets(), "bodoni.otf");
            }
            else if(fontSetting.equals("Garamond")) {
                typeface = Typeface.createFromAsset(getAssets(), "garamond.ttf");
            }
            else if(fontSetting.equals("Patinio")) {
                typeface = Typeface.createFromAsset(getAssets(), "patinio.ttf");
            }
            else if(fontSetting.equals("Sanseiffic")) {
                typeface = Typeface.createFromAsset(getAssets(), "sanseriffic.otf");
            }
            else if(fontSetting.equals("Times new roman")) {
                typeface = Typeface.createFromAsset(getAssets(), "timesnewromance.ttf");
            }
            else if(fontSetting.equals("Sue Ellen")) {
                typeface = Typeface.createFromAsset(getAssets(), "sueellenfrancisco.ttf");
            }
            else if(fontSetting.equals("Lucida")) {
                typeface = Typeface.createFromAsset(getAssets(), "lucida.ttf");
            }
            else if(fontSetting.equals("Sansitaone")) {
                typeface = Typeface.createFromAsset(getAssets(), "sansitaone.ttf");
            }
            else if(fontSetting.equals("Tuffybold")) {
                typeface = Typeface.createFromAsset(getAssets(), "tuffybold.otf");
            }
            else if(fontSetting.equals("Tusj")) {
                typeface = Typeface.createFromAsset(getAssets(), "tusj.ttf");
            }
        }

        questionView.setTypeface(typeface);
        optionOne.setTypeface(typeface);
        optionTwo.setTypeface(typeface);
        optionThree.setTypeface(typeface);
    }

    // Lee Texto Multiple
    // separador de texto para lectura respuestas
    public void initSpeech() {
        // One engine at a time: the one of the step before is shut down
        if (tts != null) {
            tts.shutdown();
        }
        // The engine initialises asynchronously, so onInit runs later and speaks whatever
        // spokenText holds at that moment. Splitting on the marker gives the question and then one
        // part per option that starts with its letter. Example: "Qrespuestaa Axrespuestaa
        // Byrespuestaa Cz" becomes "Q", "Ax", "By" and "Cz" after trimming. A question or answer
        // that contains the marker splits into extra parts.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Stops the speech if it is already speaking
                if (tts.isSpeaking()) {
                    tts.stop();
                } else {
                    if (status != TextToSpeech.ERROR) {
                        final HashMap<String, String> params = new HashMap<String, String>();
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");

                        String[] parts = spokenText.split("respuestaa");

                        for (int i = 0; i < parts.length; i++) {
                            if (i == 0) {
                                Locale SpanishLocal = new Locale("", "");
                                tts.setLanguage(SpanishLocal);
                                // Pitch 0.7 and rate 0.5 are below the normal 1.0, which gives a
                                // lower and slower voice.
                                tts.setPitch(0.7f); // Affects the tone of the tts voice
                                tts.setSpeechRate(0.5f); // Modify the voice speed
                                // The first part flushes anything still queued, and the later
                                // parts queue behind it.
                                tts.speak(parts[i].trim(), TextToSpeech.QUEUE_FLUSH, params);
                            } else {
                                Locale SpanishLocal = new Locale("", "");
                                tts.setLanguage(SpanishLocal);
                                tts.setPitch(0.7f); // Affects the tone of the tts voice
                                tts.setSpeechRate(0.5f); // Modify the voice speed
                                tts.speak(parts[i].trim(), TextToSpeech.QUEUE_ADD, params);
                            }
                            // One second of silence follows each part, so the question and each
                            // option are spoken as separate pauses.
                            tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                        }
                    }
                }
            }
        });
    }


    /**
     * Plays the sound that matches feedbackCode and creates a new player each time. recordAnswer
     * sets 1 or 2, and the timer sets 3, before calling it.
     */
    public void playFeedbackSound() {
        if (soundEnabled) {		// Reproduce efecto sonido si activado
            if (feedbackCode == 1) {       // Reproduce sonido ERROR
                player = MediaPlayer.create(this, R.raw.error);
                player.start();
            }

            if (feedbackCode == 2) {       // Reproduce sonido ACIERTO
                player = MediaPlayer.create(this, R.raw.acierto);
                player.start();
            }

            if (feedbackCode == 3) {       // Reproduce sonido tiempo acabado
                player = MediaPlayer.create(this, R.raw.finreloj);
                player.start();
            }

            // Each player is released once its sound has played
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
    }

    /**
     * Stores a mark out of 10 using integer division: 7 right and 3 wrong give 70 / 10 = 7, and 2
     * right and 1 wrong give 20 / 3 = 6. Nothing is stored when saving is off or the user is still
     * on the first page.
     */
    public void saveStatistics() {
        if(saveAll) {
            // Save the average score of this run
            if (pageIndex + 1 == 1) {                // No guarda las estadisticas si solo contesta una pregunta y finaliza el test

            } else {
                String notaTest = Integer.toString(correctCount * 10 / (correctCount + wrongIndices.size()));
                // An empty list starts with "0", so the first save turns "" into "0,7".
                if ("".equals(statsTopics)) {
                    statsTopics = "0";
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("estadisticastemas", statsTopics + "," + notaTest);
                // commit writes synchronously, so the mark is saved before back finishes the
                // activity.
                editor.commit();
            }
        }
    }
}
