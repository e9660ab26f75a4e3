/*
 * Robolectric tests for the information and Bluetooth menus and for the consent form the main menu
 * opens. Each loop starts a fresh menu per button, clicks it, and checks the class named in the
 * started intent; some loops also build that screen and check its background or the extras it was
 * given. The intents are read through BluetoothHostTest.next.
 */
package lansato.test_carpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InformacionTest {

    @Test
    public void hubOpensEachInfoScreenAndBackReturnsToTheMenu() {
        // Setting the black background preference means every information screen's root layout
        // must come out Color.BLACK.
        Test_aleatorioTest.prefs().edit().putString("fondo", "Fondo Negro").commit();
        // buttons, screens and layouts are parallel arrays: button i on the hub opens screens[i],
        // whose root layout id is layouts[i]. Keep them the same length and order.
        int[] buttons = {R.id.button44, R.id.button4, R.id.button5, R.id.button8, R.id.button9};
        Class<?>[] screens = {Informacion_de_cada_grupopreguntas.class, Informacion_temas.class,
                Informacion_examen.class, Informacion_bluetoo.class, Informacion_ajustes.class};
        int[] layouts = {R.id.linearLayout2345, R.id.linearLayout231, R.id.linearLayout232,
                R.id.linearLayout233, R.id.linearLayout234};
        for (int i = 0; i < buttons.length; i++) {
            // A new main menu is built each round because the menu finishes once it launches a
            // section.
            MainActivity menu = Robolectric.setupActivity(MainActivity.class);
            menu.findViewById(R.id.buttoninformacion).performClick();
            Informacion_inicio hub = Robolectric.buildActivity(Informacion_inicio.class,
                    BluetoothHostTest.next(menu)).setup().get();
            hub.findViewById(buttons[i]).performClick();
            Intent opened = BluetoothHostTest.next(hub);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(
                    screens[i].asSubclass(Activity.class), opened).setup().get();
            assertEquals(Color.BLACK, Test_aleatorioTest.background(screen.findViewById(layouts[i])));
            // Back from an information screen must start MainActivity, not return to the hub.
            screen.onBackPressed();
            assertEquals(MainActivity.class.getName(), BluetoothHostTest.next(screen).getComponent().getClassName());
        }
    }

    @Test
    public void bluetoothMenuOpensHostGuestAndInfo() {
        int[] buttons = {R.id.buttonservidor, R.id.buttoclientes, R.id.buttoninfobluetoo};
        Class<?>[] targets = {Bluetoo_servidor_MainActivity.class, Bluetoo_cliente_MainActivity.class,
                Informacion_bluetoo.class};
        for (int i = 0; i < buttons.length; i++) {
            Bluetoo_inicio menu = BluetoothHostTest.startBluetoothMenu();
            menu.findViewById(buttons[i]).performClick();
            Intent opened = BluetoothHostTest.next(menu);
            assertEquals(targets[i].getName(), opened.getComponent().getClassName());
            // Only the host screen gets CONECTAR_BLUE "pru". Host and guest both get MODO " ", and
            // the information screen gets neither extra.
            assertEquals(i == 0 ? "pru" : null, opened.getStringExtra("CONECTAR_BLUE"));
            assertEquals(i < 2 ? " " : null, opened.getStringExtra("MODO"));
        }
    }

    @Test
    public void unknownConsentLoadsAndShowsTheConsentForm() {
        // With no consent stored, starting the main menu must load and show the consent form. Here
        // that form is a dialog whose message carries the privacy URL, which must contain
        // "politica-de-privacidad".
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertTrue(shadowOf(form).getMessage().toString().contains("politica-de-privacidad"));
    }
}
