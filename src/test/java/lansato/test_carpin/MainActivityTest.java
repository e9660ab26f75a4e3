/*
 * Checks that each main-menu button starts its own section and finishes the menu, that only the
 * test and exam sections get the MODO extra, and that starting the menu stores the key
 * contrasenaenblanco.
 */
package lansato.test_carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsSectionAndTheKeyIsStored() {
        // buttons and sections are parallel arrays; button i must start sections[i], and the first
        // two entries are the ones expected to carry MODO " ".
        int[] buttons = {R.id.buttontest, R.id.buttonexamen, R.id.buttonestadisticas, R.id.buttonajustes,
                R.id.buttoninformacion, R.id.buttonbluetooth};
        Class<?>[] sections = {Test_aleatorio.class, Examen_Viewpager.class, Estadisticas_inicio.class,
                Ajustes.class, Informacion_inicio.class, Bluetoo_inicio.class};
        for (int i = 0; i < buttons.length; i++) {
            MainActivity menu = Robolectric.setupActivity(MainActivity.class);
            menu.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(sections[i].getName(), next.getComponent().getClassName());
            assertEquals(i < 2 ? " " : null, next.getStringExtra("MODO"));
            assertTrue(menu.isFinishing());
        }
        // After the menus have run, contrasenaenblanco must be stored as an empty string rather
        // than be absent, which would give null.
        assertEquals("", RuntimeEnvironment.getApplication()
                .getSharedPreferences("LASPREFERENCIAS", Context.MODE_PRIVATE).getString("contrasenaenblanco", null));
    }
}
