/*
 * startAjustes reaches the settings screen the way a user does: it clicks the menu button and
 * builds the activity from the intent the menu started, so MainActivity's onCreate has already
 * written its preference. pick taps a list row, then an option of the dialog that opens, and idles
 * the main looper so posted work finishes. The tests then open other screens and check that they
 * apply what was saved.
 */
package lansato.test_carpin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

    static Ajustes startAjustes() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.buttonajustes).performClick();
        return Robolectric.buildActivity(Ajustes.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Taps a row of the settings list, then a value of its dialog. */
    static void pick(Ajustes ajustes, int setting, int value) {
        ListView list = ajustes.findViewById(R.id.listaajustes);
        // Position and id are both the row index; the clicked view is null.
        list.performItemClick(null, setting, setting);
        Test_aleatorioTest.chooseInDialog(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int drawableRes(View view) {
        // Robolectric's drawable shadow records the resource id a background was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void chosenValuesAreStoredAndAppliedByTheTest() {
        Ajustes ajustes = startAjustes();
        pick(ajustes, 0, 2);   // fondo: Fondo Rojo
        pick(ajustes, 1, 4);   // colorletra: Azul
        pick(ajustes, 3, 5);   // tamanoletra: 20
        pick(ajustes, 4, 2);   // flecha: Flecha Verde
        // Only the four picked keys plus the one MainActivity writes on create are stored, so no
        // other key is written along the way.
        assertEquals(new HashSet<>(Arrays.asList("contrasenaenblanco", "fondo", "colorletra", "tamanoletra", "flecha")),
                Test_aleatorioTest.prefs().getAll().keySet());
        // tamanoletra is one of the int rows, so the text "20" comes back as the int 20.
        assertEquals(20, Test_aleatorioTest.prefs().getInt("tamanoletra", 0));

        Test_aleatorio test = Test_aleatorioTest.startTest();
        assertEquals(Color.RED, Test_aleatorioTest.background(test.findViewById(R.id.linearLayout203)));
        TextView question = test.findViewById(R.id.pregunta);
        // The question gets the chosen size 20 plus 10.
        assertEquals(30f, question.getTextSize(), 0.01f);
        // "Azul" is index 4 of the colour names, matching this hex value.
        assertEquals(Color.parseColor("#1f2fe1"), question.getCurrentTextColor());
        assertEquals(R.drawable.flechaverdeizq, drawableRes(test.findViewById(R.id.button3)));

        ajustes.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(ajustes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBackgroundDrawableIsApplied() {
        // Row 0, choice 7, is expected to map to the fondomadera drawable through applyBackground.
        pick(startAjustes(), 0, 7);   // fondo: Madera
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.buttoninformacion).performClick();
        Informacion_inicio info = Robolectric.buildActivity(Informacion_inicio.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(R.drawable.fondomadera, drawableRes(info.findViewById(R.id.linearLayout235)));
    }
}
