/*
 * Shows a question from a review of missed answers, with the user's wrong choice marked red and
 * the correct slot marked green. The question arrives as a ';'-separated string through the
 * fragment arguments and is split in onCreate. onCreateView reads the display settings from it and
 * starts one chain of calls: populateViews, highlightWrong, highlightCorrect, applyTextSize,
 * applyTextColor and applyFont. Nothing here is interactive and no shared state is written.
 */
package lansato.test_carpin;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FalladasFragment extends Fragment {
    TextView questionView;
    TextView option1View;
    TextView option2View;
    TextView option3View;
    private String argument; //usado para decodificar los detalles de la pregunta
    /**
     * Split fields: 0 question, 1 to 3 answer texts, 4 order type, 5 slot to mark green, 6 slot to
     * mark red, 7 font name, 8 colour name, 9 text size.
     */
    private String[] parts; //usado para decodificar los detalles de la pregunta
    int questionType = 0;
    String fontName;
    String colorName;
    int textSize = 0;
    Typeface typeface;

    /**
     * The raw string is kept in the arguments Bundle under "parametro", where onCreate reads it
     * back.
     */
    public static FalladasFragment newInstance(String param) {
        FalladasFragment falladasFragment = new FalladasFragment();
        //Paso de parametros
        Bundle args = new Bundle();
        args.putString("parametro", param);
        falladasFragment.setArguments(args);

        return falladasFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.examen_fragment_content_falladas, container, false);
        questionView = view.findViewById(R.id.pregunta);
        option1View = view.findViewById(R.id.respuestauno);
        option2View = view.findViewById(R.id.respuestados);
        option3View = view.findViewById(R.id.respuestatres);
        // Needs at least ten fields; Integer.valueOf throws NumberFormatException if field 9 is
        // not a whole number.
        fontName = parts[7];
        colorName = parts[8];
        textSize = Integer.valueOf(parts[9]);
        populateViews(); //uestra las pregunta y respuestas

        return view;
    }

    public void populateViews() {
        // The order type uses the same six permutations as ExamenFragment.
        questionType = Integer.valueOf(parts[4]);
        questionView.setText(parts[0]);

        //muestra el texto de las respuestas en el orden del tipo de pregunta
        if (questionType == 0) {
            option1View.setText(parts[1]);
            option2View.setText(parts[2]);
            option3View.setText(parts[3]);
        } else if (questionType == 1) {
            option1View.setText(parts[1]);
            option2View.setText(parts[3]);
            option3View.setText(parts[2]);
        } else if (questionType == 2) {
            option1View.setText(parts[3]);
            option2View.setText(parts[1]);
            option3View.setText(parts[2]);
        } else if (questionType == 3) {
            option1View.setText(parts[2]);
            option2View.setText(parts[1]);
            option3View.setText(parts[3]);
        } else if (questionType == 4) {
            option1View.setText(parts[3]);
            option2View.setText(parts[2]);
            option3View.setText(parts[1]);
        } else if (questionType == 5) {
            option1View.setText(parts[2]);
            option2View.setText(parts[3]);
            option3View.setText(parts[1]);
        }
        // The highlights go after the texts so each colour lands on the final screen slot.
        highlightWrong();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //parametro de la pregunta pasado
        if (getArguments() != null){
            argument = getArguments().getString("parametro");
        }
        // onCreate runs before onCreateView, so parts is filled before the views need it.
        parts = argument.split(";");
    }

    /**
     * Fields 5 and 6 name screen slots, not positions among parts[1] to parts[3], so they are used
     * as given without the order type. Only "1", "2" or "3" mark anything.
     */
    public void highlightWrong(){
        //destaca las respuestas incorrectas en rojo
        if (parts[6].equals("1")) {
            option1View.setBackgroundColor(Color.RED);
        } else if (parts[6].equals("2")) {
            option2View.setBackgroundColor(Color.RED);
        } else if (parts[6].equals("3")) {
            option3View.setBackgroundColor(Color.RED);
        }
        // Green is painted after red, so if both fields name the same slot it ends up green.
        highlightCorrect();
    }

    public void highlightCorrect() {
        //destaca en verde la respuesta correcta
        if (parts[5].equals("1")) {
            option1View.setBackgroundColor(Color.GREEN);
        } else if (parts[5].equals("2")) {
            option2View.setBackgroundColor(Color.GREEN);
        } else if (parts[5].equals("3")) {
            option3View.setBackgroundColor(Color.GREEN);
        }
        applyTextSize();
    }

    public void applyTextSize() {
        // Zero keeps the layout's sizes; otherwise the question is 10 larger, e.g. 12 gives
        // options 12 and question 22.
        if(textSize != 0) {
            questionView.setTextSize(textSize + 10);
            option1View.setTextSize(textSize);
            option2View.setTextSize(textSize);
            option3View.setTextSize(textSize);
        }
        applyTextColor();
    }

    /**
     * Every path, including a null or unlisted colour name, ends in one call to applyFont.
     */
    public void applyTextColor(){
        if(colorName != null) {
            if (colorName.equals("Blanco")) {
                questionView.setTextColor(Color.parseColor("#f9f6f6"));
                option1View.setTextColor(Color.parseColor("#f9f6f6"));
                option2View.setTextColor(Color.parseColor("#f9f6f6"));
                option3View.setTextColor(Color.parseColor("#f9f6f6"));
            } else
                if (colorName.equals("Negro")) {
                questionView.setTextColor(Color.parseColor("#080808"));
                option1View.setTextColor(Color.parseColor("#080808"));
                option2View.setTextColor(Color.parseColor("#080808"));
                option3View.setTextColor(Color.parseColor("#080808"));
            } else
                    if (colorName.equals("Rojo")) {
                questionView.setTextColor(Color.parseColor("#f20606"));
                option1View.setTextColor(Color.parseColor("#f20606"));
                option2View.setTextColor(Color.parseColor("#f20606"));
                option3View.setTextColor(Color.parseColor("#f20606"));
            } else
                        if (colorName.equals("Amarillo")) {
                questionView.setTextColor(Color.parseColor("#e1d11f"));
                option1View.setTextColor(Color.parseColor("#e1d11f"));
                option2View.setTextColor(Color.parseColor("#e1d11f"));
                option3View.setTextColor(Color.parseColor("#e1d11f"));
            } else
                            if (colorName.equals("Azul")) {
                questionView.setTextColor(Color.parseColor("#1f2fe1"));
                option1View.setTextColor(Color.parseColor("#1f2fe1"));
                option2View.setTextColor(Color.parseColor("#1f2fe1"));
                option3View.setTextColor(Color.parseColor("#1f2fe1"));
            } else
                                if (colorName.equals("Violeta")) {
                questionView.setTextColor(Color.parseColor("#8a1fe1"));
                option1View.setTextColor(Color.parseColor("#8a1fe1"));
                option2View.setTextColor(Color.parseColor("#8a1fe1"));
                option3View.setTextColor(Color.parseColor("#8a1fe1"));
            } else
                                    if (colorName.equals("Marron")) {
                questionView.setTextColor(Color.parseColor("#c7631f"));
                option1View.setTextColor(Color.parseColor("#c7631f"));
                option2View.setTextColor(Color.parseColor("#c7631f"));
                option3View.setTextColor(Color.parseColor("#c7631f"));
            } else
                                        if (colorName.equals("Rosa")) {
                questionView.setTextColor(Color.parseColor("#da12af"));
                option1View.setTextColor(Color.parseColor("#da12af"));
                option2View.setTextColor(Color.parseColor("#da12af"));
                option3View.setTextColor(Color.parseColor("#da12af"));
            } else {
                applyFont();
                return;
            }
        }
        applyFont();
    }

    /**
     * The font name picks an asset file; an unlisted or null name leaves typeface unchanged, null
     * on first use, and that value is still set on all four views.
     */
    public void applyFont() {
        if (fontName != null) {
            if (fontName.equals("Arial")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
            } else if (fontName.equals("Bodoni")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "bodoni.otf");
            } else if (fontName.equals("Garamond")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "garamond.ttf");
            } else if (fontName.equals("Patinio")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "patinio.ttf");
            } else if (fontName.equals("Sanseiffic")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "sanseriffic.otf");
            } else if (fontName.equals("Times new roman")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "timesnewromance.ttf");
            } else if (fontName.equals("Sue Ellen")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "sueellenfrancisco.ttf");
            } else if (fontName.equals("Lucida")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "lucida.ttf");
            } else if (fontName.equals("Sansitaone")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "sansitaone.ttf");
            } else if (fontName.equals("Tuffybold")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "tuffybold.otf");
            } else if (fontName.equals("Tusj")) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "tusj.ttf");
            } }
        questionView.setTypeface(typeface);
        option1View.setTypeface(typeface);
        option2View.setTypeface(typeface);
        option3View.setTypeface(typeface);
    }
}
