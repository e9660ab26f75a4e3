/*
 * Robolectric tests for the statistics section. Each test writes score histories into the app's
 * shared preferences, walks from the main menu to the statistics menu and then to a chart or a
 * delete button, and checks the result. Charts are checked through the androidplot XYPlot
 * registry, deletes through the stored keys. The helpers pass each screen the intent the previous
 * one started, so extras travel as they would in the app.
 */
package lansato.test_carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.androidplot.ui.SeriesBundle;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EstadisticasTest {

    /** The statistics menu as the main menu starts it. */
    static Estadisticas_inicio startMenu() {
        // setupActivity runs the full create-start-resume sequence, so the menu's views and click
        // listeners exist before the button is clicked.
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.buttonestadisticas).performClick();
        // getNextStartedActivity takes the intent the menu just fired. Building the statistics
        // menu from it gives that screen the same extras the real launch would carry.
        return Robolectric.buildActivity(Estadisticas_inicio.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the chart behind the given statistics-menu button, a resource id such as
     * R.id.buttonestadisticatemas, and returns it after setup.
     */
    static Estadisticas openChart(int button) {
        Estadisticas_inicio menu = startMenu();
        menu.findViewById(button).performClick();
        return Robolectric.buildActivity(Estadisticas.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @Test
    public void firstSavedTopicScoreIsDrawnAndLabelledWhiteAfterTheAnimation() {
        // commit writes synchronously, so the history is stored before any screen starts. The
        // chart is expected to turn "0,6" into two points, the second at y = 6.
        Test_aleatorioTest.prefs().edit().putString("estadisticastemas", "0,6").commit();
        Estadisticas chart = openChart(R.id.buttonestadisticatemas);
        // Advances the main looper's clock by 1.6 s so delayed work posted while the chart starts,
        // such as an animation, has run before the labels are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        XYPlot plot = chart.findViewById(R.id.plot);
        // Drawing into an off-screen bitmap of the plot's laid-out size runs androidplot's render
        // path. The next line then requires that nothing was logged under the library's Plot tag.
        plot.draw(new Canvas(Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(0, ShadowLog.getLogsForTag("com.androidplot.Plot").size());
        // Only the first registered series-formatter pair is read; that is where the topics
        // history is expected.
        SeriesBundle bundle = (SeriesBundle) plot.getRegistry().getSeriesAndFormatterList().get(0);
        XYSeries series = (XYSeries) bundle.getSeries();
        assertEquals(2, series.size());
        assertEquals(6, series.getY(1).intValue());
        LineAndPointFormatter formatter = (LineAndPointFormatter) bundle.getFormatter();
        assertEquals(Color.WHITE, formatter.getPointLabelFormatter().getTextPaint().getColor());
        // Point labels are expected white and the line red; both colours come from the one
        // formatter.
        assertEquals(Color.RED, formatter.getLinePaint().getColor());
    }

    @Test
    public void theChartIsDrawnAgainWhenTheScreenIsRecreated() {
        Test_aleatorioTest.prefs().edit().putString("estadisticasexamen", "0,7").commit();
        Estadisticas_inicio menu = startMenu();
        menu.findViewById(R.id.buttonestadisticaexamen).performClick();
        // recreate() destroys and rebuilds the chart as a configuration change would. The fresh
        // instance must plot the exam history again, with y = 7 at index 1.
        Estadisticas chart = Robolectric.buildActivity(Estadisticas.class, shadowOf(menu).getNextStartedActivity())
                .setup().recreate().get();
        SeriesBundle bundle = (SeriesBundle) ((XYPlot) chart.findViewById(R.id.plot)).getRegistry().getSeriesAndFormatterList().get(0);
        assertEquals(7, ((XYSeries) bundle.getSeries()).getY(1).intValue());
    }

    @Test
    public void nothingSavedToasts() {
        // Nothing is seeded, so both history keys are absent and opening the exam chart must only
        // show the toast.
        openChart(R.id.buttonestadisticaexamen);
        assertEquals("No tiene estadisticas guardadas", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachDeleteRemovesOnlyItsHistoryAndCancelRemovesNothing() {
        // Both histories are seeded so the test can show that deleting one leaves the other
        // untouched.
        Test_aleatorioTest.prefs().edit().putString("estadisticastemas", "0,5").putString("estadisticasexamen", "0,7").commit();
        Estadisticas_inicio menu = startMenu();
        menu.findViewById(R.id.buttonborrarestadisticatemas).performClick();
        // The negative button cancels. The stored string must stay "0,5" and the dialog must be
        // dismissed.
        Examen_ViewpagerTest.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0,5", Test_aleatorioTest.prefs().getString("estadisticastemas", null));
        assertFalse(Examen_ViewpagerTest.latestDialog().isShowing());

        menu.findViewById(R.id.buttonborrarestadisticatemas).performClick();
        Examen_ViewpagerTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A confirmed delete removes the key entirely: getString falls back to its null default,
        // which an empty string would not.
        assertNull(Test_aleatorioTest.prefs().getString("estadisticastemas", null));
        assertEquals("0,7", Test_aleatorioTest.prefs().getString("estadisticasexamen", null));

        // buttonborrarestadistica is the exam-history delete, checked last once the topics key is
        // already gone.
        menu.findViewById(R.id.buttonborrarestadistica).performClick();
        Examen_ViewpagerTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(Test_aleatorioTest.prefs().getString("estadisticasexamen", null));
    }
}
