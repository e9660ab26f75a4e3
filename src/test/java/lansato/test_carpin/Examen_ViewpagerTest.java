/*
 * Robolectric tests for the exam. The exam is a ViewPager of ExamenFragment pages that
 * Examen_Viewpager also keeps in its pages list. The helpers start the exam past its opening
 * dialog, turn to a page, tap a right or wrong option, and finish to read the result dialog's
 * title. One test also checks that the static Examen_Viewpager.chosenAnswers holds only the second
 * exam's answers. Another stops System.exit with a temporary SecurityManager so the review screen
 * it starts can be inspected.
 */
package lansato.test_carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class Examen_ViewpagerTest {

    /** The exam as the main menu starts it, past its start dialog. */
    static Examen_Viewpager startExam() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.buttonexamen).performClick();
        Examen_Viewpager exam = Robolectric.buildActivity(Examen_Viewpager.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // The exam opens with a start dialog; its positive button must be pressed before pages can
        // be answered.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return exam;
    }

    static AlertDialog latestDialog() {
        // Casts to the androidx AlertDialog, so it fails with a ClassCastException if the latest
        // dialog shown is of another kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        // Idling the main looper runs whatever the click posted, such as the dismissal or a
        // started screen, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ExamenFragment page(Examen_Viewpager exam, int index) {
        ((ViewPager) exam.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Idle so the pager's adapter creates and attaches the page's fragment before it is read
        // from exam.pages.
        shadowOf(Looper.getMainLooper()).idle();
        return (ExamenFragment) exam.pages.get(index);
    }

    /** Taps the right option of the page, or the one after it; returns the option tapped (1-3). */
    static int answer(Examen_Viewpager exam, int index, boolean right) {
        ExamenFragment page = page(exam, index);
        // answerGroup is the page's right option, 1 to 3. A wrong pick takes the next option and
        // wraps: right 3 gives 3 % 3 + 1 = 1, right 1 gives 2.
        int option = right ? page.answerGroup : page.answerGroup % 3 + 1;
        new TextView[]{page.option1View, page.option2View, page.option3View}[option - 1].performClick();
        return option;
    }

    static String finish(Examen_Viewpager exam) {
        exam.findViewById(R.id.button2).performClick();
        // Returns the title of the result dialog, read through appcompat's alertTitle view id.
        return ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static int background(TextView view) {
        return Test_aleatorioTest.background(view);
    }

    @Test
    public void examIsAnsweredKeptPerPageScoredAndSaved() {
        Examen_Viewpager exam = startExam();
        assertEquals("60", ((TextView) exam.findViewById(R.id.numerototalpreguntas)).getText().toString());
        // The timer starts at two hours. The pattern allows 00 or 01 in the last field so the
        // check does not depend on when the first value is rendered.
        assertTrue(((TextView) exam.findViewById(R.id.tiempoexamen)).getText().toString().matches("02:00:0[01]"));
        int first = answer(exam, 0, true);
        for (int i = 1; i < 6; i++) {
            answer(exam, i, true);
        }
        // Six right answers on pages 0 to 5, then a wrong one on page 6. Going back to page 0 must
        // still show its first choice in cyan, so answers are kept per page.
        answer(exam, 6, false);
        ExamenFragment back = page(exam, 0);
        assertEquals(Color.CYAN, background(new TextView[]{back.option1View, back.option2View, back.option3View}[first - 1]));

        // The score counts only the six right answers; the wrong one adds nothing.
        assertEquals("Has terminado el examen tu resultado es: 6", finish(exam));
        assertEquals("0,1", Test_aleatorioTest.prefs().getString("estadisticasexamen", null));
    }

    @Test
    public void reviewShowsTheChosenAnswerRedAndTheRightOneGreen() {
        Examen_Viewpager exam = startExam();
        int chosen = answer(exam, 0, false);
        int right = page(exam, 0).answerGroup;
        finish(exam);
        // "Ver Fallos" ends the process once the review is started: the exit is stopped here.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // The review intent was recorded before the exit was attempted, so it is still available
        // here.
        Intent review = shadowOf(exam).getNextStartedActivity();
        Examen_Viewpager_falladas failed = Robolectric.buildActivity(Examen_Viewpager_falladas.class, review).setup().get();
        assertEquals("60", ((TextView) failed.findViewById(R.id.numerototalpreguntas)).getText().toString());
        FalladasFragment page = (FalladasFragment) failed.pages.get(0);
        TextView[] options = {page.option1View, page.option2View, page.option3View};
        assertEquals(Color.RED, background(options[chosen - 1]));
        // On the review page the option the user picked is red and the right one green. When the
        // wrong pick was made these are different options.
        assertEquals(Color.GREEN, background(options[right - 1]));
    }

    @Test
    public void aSecondExamScoresOnlyItsOwnAnswers() {
        Examen_Viewpager exam = startExam();
        answer(exam, 0, true);
        finish(exam);
        // The first exam leaves one right answer behind. The second exam must score 0, and the
        // shared chosenAnswers list must hold just one entry per question of the new 60-question
        // exam.
        Examen_Viewpager second = startExam();
        assertEquals("Has terminado el examen tu resultado es: 0", finish(second));
        assertEquals(60, Examen_Viewpager.chosenAnswers.size());
    }

    @Test
    public void theExamStartsAgainWhenTheScreenIsRecreated() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.buttonexamen).performClick();
        Examen_Viewpager exam = Robolectric.buildActivity(Examen_Viewpager.class, shadowOf(menu).getNextStartedActivity())
                .setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) exam.findViewById(R.id.pregunta)).getText().length() > 0);
    }

    @Test
    public void thirtyRightAnswersPass() {
        Examen_Viewpager exam = startExam();
        // Thirty right answers out of 60 must give the pass title rather than the plain finish
        // title.
        for (int i = 0; i < 30; i++) {
            answer(exam, i, true);
        }
        assertEquals("Has ¡¡APROVADO!! el examen tu resultado es: 30", finish(exam));
    }
}
