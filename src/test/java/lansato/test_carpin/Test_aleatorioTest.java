/*
 * Robolectric tests for the random test screen, plus helpers that other test classes reuse. prefs
 * opens the app's preference file, and background reads a view's solid colour. answer first
 * presses the hint to learn which option is right, then taps that option or another one and
 * presses next, so it works whichever question comes up. The tests cover scoring, going back,
 * recreation, the countdown, reviewing failed questions, auto-correction, the menu actions, and
 * text colour and sound.
 */
package lansato.test_carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Test_aleatorioTest {
    /**
     * OPTIONS maps option positions 0 to 2 to the three answer views; answerGroup - 1 indexes into
     * it.
     */
    static final int[] OPTIONS = {R.id.respuestauno, R.id.respuestados, R.id.respuestatres};

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LASPREFERENCIAS", Context.MODE_PRIVATE);
    }

    /** The random test as the main menu starts it. */
    static Test_aleatorio startTest() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.buttontest).performClick();
        return Robolectric.buildActivity(Test_aleatorio.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    static int background(View view) {
        // Gives 0 when the background is missing or not a plain ColorDrawable. 0 is
        // Color.TRANSPARENT, so it never matches the colours the tests expect.
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    /** The option the hint button shows green. */
    static int rightOption(Test_aleatorio test) {
        // button2 is the hint: it paints the right option green, and the loop returns the first
        // green option.
        test.findViewById(R.id.button2).performClick();
        for (int option : OPTIONS) {
            if (background(test.findViewById(option)) == Color.GREEN) {
                return option;
            }
        }
        throw new AssertionError("no option turned green");
    }

    static void answer(Test_aleatorio test, boolean right) {
        int good = rightOption(test);
        // For a wrong answer, take the second option if the right one is the first, otherwise the
        // first; for example, right respuestados gives respuestauno. button3 then moves on.
        test.findViewById(right ? good : (good == OPTIONS[0] ? OPTIONS[1] : OPTIONS[0])).performClick();
        test.findViewById(R.id.button3).performClick();
    }

    static void chooseInDialog(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, item, item);
    }

    static String text(Test_aleatorio test, int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    @Test
    public void limitedTestIsAnsweredScoredAndSavedOnTheWayBackToTheMenu() {
        // Limits the test to 3 questions.
        prefs().edit().putInt("numeropreguntas", 3).commit();
        Test_aleatorio test = startTest();
        assertEquals("3", text(test, R.id.numerototalpreguntas));
        assertFalse(text(test, R.id.pregunta).isEmpty());
        answer(test, true);
        answer(test, true);
        // After two answers the counter shows 3, the number of the current question.
        assertEquals("3", text(test, R.id.numeropreguntas));
        answer(test, true);
        assertEquals("Has terminado", ShadowToast.getTextOfLatestToast());
        // After the last question the next button is disabled and all 3 answers count as correct,
        // even though the hint was pressed each time.
        assertFalse(test.findViewById(R.id.button3).isEnabled());
        assertEquals("3", text(test, R.id.numeropreguntascorrectas));

        test.onBackPressed();
        // Going back saves the topics history, then starts the interstitial screen, which must
        // forward to MainActivity and finish.
        assertEquals("0,10", prefs().getString("estadisticastemas", null));
        Pu_intersticial ad = Robolectric.buildActivity(Pu_intersticial.class,
                shadowOf(test).getNextStartedActivity()).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void aQuestionLeftAgainAfterGoingBackIsScoredOnce() {
        Test_aleatorio test = startTest();
        answer(test, true);
        answer(test, false);
        // button goes back one question, so two presses return to question 1. Answering it and
        // question 2 again the same way must not add to the counts: still 1 correct and 1 wrong
        // index.
        test.findViewById(R.id.button).performClick();
        test.findViewById(R.id.button).performClick();
        answer(test, true);
        answer(test, false);
        assertEquals("3", text(test, R.id.numeropreguntas));
        assertEquals("1", text(test, R.id.numeropreguntascorrectas));
        assertEquals(1, test.wrongIndices.size());
    }

    @Test
    public void theTestStartsAgainWhenTheScreenIsRecreated() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.buttontest).performClick();
        Test_aleatorio test = Robolectric.buildActivity(Test_aleatorio.class, shadowOf(menu).getNextStartedActivity())
                .setup().recreate().get();
        assertFalse(text(test, R.id.pregunta).isEmpty());
    }

    @Test
    public void countdownShowsHoursMinutesSecondsThenTheEnd() {
        // tiempo 1 gives a one-minute countdown: 00:01:00 at start, 00:00:30 after 30 s, and
        // "Final test" once the clock runs out.
        prefs().edit().putInt("tiempo", 1).commit();
        Test_aleatorio test = startTest();
        assertEquals(View.VISIBLE, test.findViewById(R.id.tiempoexamen).getVisibility());
        assertTrue(text(test, R.id.tiempoexamen).matches("00:01:0[01]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(text(test, R.id.tiempoexamen).matches("00:00:3[01]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Final test", text(test, R.id.tiempoexamen));
    }

    @Test
    public void reviewShowsOnlyTheFailedQuestionsThenTheTestGoesOn() {
        Test_aleatorio test = startTest();
        String failed = text(test, R.id.pregunta);
        answer(test, false);
        answer(test, true);
        String current = text(test, R.id.pregunta);
        shadowOf(test).clickMenuItem(R.id.preguntasfalladas);
        // Item 0 of the failed-questions dialog reviews only the failed question. Since it is the
        // only one, next ends the review with the finish toast.
        chooseInDialog(0);
        assertEquals(failed, text(test, R.id.pregunta));
        test.findViewById(R.id.button3).performClick();
        assertEquals("Has terminado", ShadowToast.getTextOfLatestToast());

        shadowOf(test).clickMenuItem(R.id.preguntasfalladas);
        // Item 1 leaves the review and returns to the question the test had reached.
        chooseInDialog(1);
        assertEquals(current, text(test, R.id.pregunta));
    }

    @Test
    public void autoCorrectionShowsTheRightAnswerOnEachPick() {
        Test_aleatorio test = startTest();
        shadowOf(test).clickMenuItem(R.id.correccionautomaticamenu);
        chooseInDialog(0);
        // Auto-correction is turned on with item 0. Picking the next option, for example index 0
        // when answerGroup is 3, must paint the right one green and the pick cyan.
        int good = test.answerGroup - 1;
        test.findViewById(OPTIONS[(good + 1) % 3]).performClick();
        assertEquals(Color.GREEN, background(test.findViewById(OPTIONS[good])));
        assertEquals(Color.CYAN, background(test.findViewById(OPTIONS[(good + 1) % 3])));
    }

    @Test
    public void shareWithoutWhatsappToastsAndSettingsOpensAjustes() {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so
        // sharing to WhatsApp fails with the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Test_aleatorio test = startTest();
        shadowOf(test).clickMenuItem(R.id.compartirpregunta);
        assertEquals("Whatsapp no esta instalado", ShadowToast.getTextOfLatestToast());
        shadowOf(test).clickMenuItem(R.id.ajustesmenu);
        assertEquals(Ajustes.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenTextColourAndSoundAreApplied() {
        // Every media source reports a 100 ms length and no preparation delay, so the shadow
        // player can prepare and play. One second later it must be in END, the released state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        prefs().edit().putString("colorletra", "Rojo").putString("sonido", "ON").commit();
        Test_aleatorio test = startTest();
        // "Rojo" must colour the question text #f20606.
        assertEquals(Color.parseColor("#f20606"), ((TextView) test.findViewById(R.id.pregunta)).getCurrentTextColor());
        answer(test, true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(test.player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(test.player).getState());
    }
}
