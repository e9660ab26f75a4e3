/*
 * Shows one exam question with three answer options and records the option the user taps into the
 * lists shared through Examen_Viewpager. The question arrives as a single ';'-separated string,
 * stored in the fragment arguments by newInstance and split in onCreate. onCreateView reads the
 * display settings from it and fills the views. Filling runs as a chain: populateViews,
 * applyTextSizes, applyTextColor, applyFont. It then restores any earlier highlight. A tap
 * highlights the chosen slot, clears the other two and writes both the tapped slot and the
 * question's answer group at this question's index.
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

public class ExamenFragment extends Fragment {
    TextView questionView;
    TextView option1View;
    TextView option2View;
    TextView option3View;
    private String argument; //usado para decodificar los detalles de la pregunta
    /**
     * Split fields: 0 question text, 1 to 3 answer texts, 4 order type (0 to 5), 5 font name, 6
     * colour name, 7 text size, 8 this question's index in the shared answer lists.
     */
    private String[] parts; //usado para decodificar los detalles de la pregunta
    int answerIndex = 0;
    /**
     * Screen slot (1 to 3) tapped by the user; it is non-zero only inside a click handler, because
     * saveAnswer resets it to 0.
     */
    int selectedOption = 0;
    int questionType = 0;
    /**
     * Screen slot in which parts[1] is shown, derived from the order type in populateViews.
     */
    int answerGroup = 0;
    int textSize = 0;
    String fontName;
    Typeface typeface;
    String colorName;
    /**
     * Passing the string through the arguments Bundle lets onCreate read it back under the same
     * "parametro" key.
     */
    public static ExamenFragment newInstance(String param) {
        ExamenFragment examenFragment = new ExamenFragment();

        //Paso de parametros
        Bundle args = new Bundle();
        args.putString("parametro", param);
        examenFragment.setArguments(args);

        return examenFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.examen_fragment_content, container, false);
        questionView = view.findViewById(R.id.pregunta);
        option1View = view.findViewById(R.id.respuestauno);
        option2View = view.findViewById(R.id.respuestados);
        option3View = view.findViewById(R.id.respuestatres);
        // Needs at least nine fields; Integer.valueOf throws NumberFormatException if the size or
        // index field is not a whole number.
        fontName = parts[5];
        colorName = parts[6];
        textSize = Integer.valueOf(parts[7]);
        // Each handler follows the same order: set the slot, highlight it, clear the other two,
        // then save. saveAnswer must come last because it reads selectedOption and then zeroes it.
        option1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 1;
                option1View.setBackgroundColor(Color.CYAN);
                clearHighlights();
                saveAnswer();
            }
        });
        option2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 2;
                option2View.setBackgroundColor(Color.CYAN);
                clearHighlights();
                saveAnswer();
            }
        });
        option3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 3;
                option3View.setBackgroundColor(Color.CYAN);
                clearHighlights();
                saveAnswer();
            }
        });
        answerIndex = Integer.valueOf(parts[8]); //marca el indice de la pregunta actual
        populateViews(); //muestra las pregunta y respuestas
        // Runs after populateViews so that returning to this page repaints the slot saved on an
        // earlier visit.
        highlightSelected(); //re-destaca las opciones seleccionadas
        return view;
    }

    public void populateViews() {
        questionType = Integer.valueOf(parts[4]);
        questionView.setText(parts[0]); //muestra el texto de la pregunta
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

        //grupos de respuesta
        if (questionType == 0 || questionType == 1) {
            answerGroup = 1;
        } else if (questionType == 2 || questionType == 3) {
            answerGroup = 2;
        } else if (questionType == 4 || questionType == 5) {
            answerGroup = 3;
        }
        applyTextSizes(); //aplica los tamaños de letra
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //parametro de la pregunta pasado
        if (getArguments() != null){
            argument = getArguments().getString("parametro");
        }
        // Fragments get onCreate before onCreateView, so parts is ready when the views are filled.
        parts = argument.split(";");
    }

    /**
     * Replaces the entries at answerIndex rather than appending, so each question keeps one slot
     * in each list however often it is answered. Both lists must already hold an entry at that
     * position.
     */
    public void saveAnswer() { //guarda las respuestas cliqueadas por el usuario
        //borra la respuesta previa para posiciones de respuesta previamente almacenadas
        Examen_Viewpager.correctAnswers.remove(answerIndex); //borra el indice de la respuesta que estaba
        Examen_Viewpager.correctAnswers.add(answerIndex, answerGroup); //añade el grupo de respuesta de la pregunta
        //guarda la respuesta del usuario
        Examen_Viewpager.chosenAnswers.remove(answerIndex); //borra la respuesta previa
        Examen_Viewpager.chosenAnswers.add(answerIndex, selectedOption); //añade la opcion cliqueada
        selectedOption = 0; //vuelve de nuevo la respuesta por defecto
    }

    public void applyTextSizes(){
        // A size of 0 keeps the layout's sizes; otherwise the question gets 10 more than the
        // options, e.g. 14 gives options 14 and question 24.
        if(textSize != 0) {
            questionView.setTextSize(textSize + 10);
            option1View.setTextSize(textSize);
            option2View.setTextSize(textSize);
            option3View.setTextSize(textSize);
        }
        applyTextColor();
    }

    public void highlightSelected(){
        //si el jugador deslizo y regreso  a esta pregunta, destaca la opcion cliqueada
        int selectedOption = Examen_Viewpager.chosenAnswers.get(answerIndex); //marca la respuesta cliqueada por el usuario para destacarla
        if (selectedOption == 1) {
            option1View.setBackgroundColor(Color.CYAN);
        } else if (selectedOption == 2) {
            option2View.setBackgroundColor(Color.CYAN);
        } else if (selectedOption == 3) {
            option3View.setBackgroundColor(Color.CYAN);
        }
    }

    /**
     * Every path, including a null or unlisted colour name, ends in exactly one call to applyFont,
     * so the font is applied whatever the colour.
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
     * Called right after the tapped slot is highlighted; it resets the other two slots, and does
     * nothing when selectedOption is 0.
     */
    public void clearHighlights(){
        //si se escogio una opcion diferente, vuelve a su color original
        if (selectedOption == 1) {
            option2View.setBackgroundColor(Color.TRANSPARENT);
            option3View.setBackgroundColor(Color.TRANSPARENT);
        } else if (selectedOption == 2) {
            option1View.setBackgroundColor(Color.TRANSPARENT);
            option3View.setBackgroundColor(Color.TRANSPARENT);
        } else if (selectedOption == 3) {
            option1View.setBackgroundColor(Color.TRANSPARENT);
            option2View.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Loads the font file named for the font field from the app assets. An unlisted or null name
     * leaves typeface unchanged, which is null on first use, and that value is still set on all
     * four views.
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
