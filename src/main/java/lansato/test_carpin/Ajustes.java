/*
 * Shows the rows of R.array.ajustes in a list. A tap passes the row's position to choose, which
 * uses that position as an index into the three parallel arrays below. From them it gets the
 * preference key, the array of choices, and whether the value is stored as an int. The dialog's
 * click writes the picked value at once, so other screens see it the next time they read
 * LASPREFERENCIAS.
 */
package lansato.test_carpin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings: a list of the preferences the screens read. Tapping one shows its values, and the one
 * chosen is saved at once to LASPREFERENCIAS, as an int where the readers read an int.
 */
public class Ajustes extends AppCompatActivity {

    // Preference key and choices of each row of R.array.ajustes, in the same order.
    static final String[] keys = {"fondo", "colorletra", "tipoletra", "tamanoletra", "flecha",
            "estadisticas", "sonido", "textovoz", "numeropreguntas", "tiempo"};
    /**
     * R.array.onoff serves both sonido and textovoz, so those two rows offer the same choices.
     */
    static final int[] choices = {R.array.fondo, R.array.colorletra, R.array.tipoletra,
            R.array.tamanoletra, R.array.flecha, R.array.estadisticas, R.array.onoff, R.array.onoff,
            R.array.numeropreguntas, R.array.tiempo};
    /**
     * True only for tamanoletra, numeropreguntas and tiempo (rows 3, 8 and 9). Every value of
     * those choice arrays must parse with Integer.parseInt, or the dialog click throws.
     */
    static final boolean[] intValues = {false, false, false, true, false, false, false, false, true, true};

    /**
     * The menu finishes itself when it opens a section, so going back means starting it again and
     * closing this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        ListView list = findViewById(R.id.listaajustes);
        final String[] titles = getResources().getStringArray(R.array.ajustes);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position, titles[position]);
            }
        });
    }

    /**
     * The choices are read from resources on every tap, and setting is final so the dialog's
     * listener can still index the parallel arrays after choose returns.
     */
    void choose(final int setting, String title) {
        final String[] values = getResources().getStringArray(choices[setting]);
        AlertDialog.Builder builder = new AlertDialog.Builder(Ajustes.this, R.style.AlertDialogStyle);
        builder.setTitle(title);
        builder.setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = getSharedPreferences("LASPREFERENCIAS", MODE_PRIVATE).edit();
                if (intValues[setting]) {
                    // For example, row 3 with the choice "20" stores the int 20 under tamanoletra,
                    // while row 0 stores the chosen text itself under fondo.
                    editor.putInt(keys[setting], Integer.parseInt(values[which]));
                } else {
                    editor.putString(keys[setting], values[which]);
                }
                // commit writes the value synchronously on the UI thread before the click returns.
                editor.commit();
            }
        });
        builder.create().show();
    }
}
