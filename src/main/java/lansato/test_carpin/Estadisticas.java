/*
 * Draws a line chart of saved scores, chosen by the para_cada_estadistica extra: "temas" reads the
 * estadisticastemas preference and "examen" reads estadisticasexamen. The stored comma-separated
 * string is parsed into integers and plotted as Y values, with each value's index as its X. The
 * plot shows a scaled copy of the series, whose scale an animator grows from 0 to 1 over 1500 ms.
 * When the animation ends, the point labels turn white and the plot is redrawn. Back starts
 * MainActivity.
 */
package lansato.test_carpin;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.CatmullRomInterpolator;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.ScalingXYSeries;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Estadisticas extends Activity {

    private XYPlot plot;

    /**
     * This holds "temas" or "examen" from the launching intent. Any other value leaves statsData
     * at its empty initial value.
     */
    String statsType;
    /**
     * This holds comma-separated integers such as "7,5,9". "0" is the default returned when
     * nothing has been saved.
     */
    String statsData = "";

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_estadistica);

        // The extra is read again when the screen is recreated, after a rotation for example.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                statsType = null;
            } else {
                statsType= extras.getString("para_cada_estadistica");
            }
        } else {
            statsType = getIntent().getStringExtra("para_cada_estadistica");
        }

        if (statsType.equals("temas")) {
            //Conseguimos las preferencias
            SharedPreferences prefs = this.getSharedPreferences("LASPREFERENCIAS", Context.MODE_PRIVATE);
            // With no saved entry, the toast is shown and the default "0" is still plotted as a
            // single point at 0.
            statsData = prefs.getString("estadisticastemas", "0");
            if (statsData.equals("0")) {
                Toast.makeText(this, "No tiene estadisticas guardadas", Toast.LENGTH_SHORT).show();
            }
        } else if (statsType.equals("examen")) {
            //Conseguimos las preferencias
            SharedPreferences prefs = this.getSharedPreferences("LASPREFERENCIAS", Context.MODE_PRIVATE);
            statsData = prefs.getString("estadisticasexamen", "0");
            if (statsData.equals("0")) {
                Toast.makeText(this, "No tiene estadisticas guardadas", Toast.LENGTH_SHORT).show();
            }
        }


        // initialize our XYPlot reference:
        plot = findViewById(R.id.plot);

        // Each entry must parse as an int. For example, "7,5,9" becomes [7, 5, 9], plotted at x 0,
        // 1 and 2.
        List<String> items = Arrays.asList(statsData.split(","));
        List<Integer> statsIntData = new ArrayList<Integer>(items.size());
        //Passing Each value in array to List
        for (String s : items){
            statsIntData.add(Integer.parseInt(s));
        }

        // Y_VALS_ONLY takes each value's list index as its X.
        final SimpleXYSeries series = new SimpleXYSeries(statsIntData, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Test");
        LineAndPointFormatter formatter1 = new LineAndPointFormatter(this, R.xml.line_point_formatter);
        final LineAndPointFormatter formatter2 = new LineAndPointFormatter(this, R.xml.line_point_formatter);
        // formatter2 draws the visible line, with its line paint set to red.
        formatter2.getLinePaint().setColor(Color.RED);
        // androidplot smooths only a line of three points or more; a shorter one is drawn straight.
        if (statsIntData.size() > 2) {
            formatter1.setInterpolationParams(new CatmullRomInterpolator.Params(10, CatmullRomInterpolator.Type.Centripetal));
            formatter2.setInterpolationParams(new CatmullRomInterpolator.Params(10, CatmullRomInterpolator.Type.Centripetal));
        }
        // create a copy of the series scaled to 0, grown by the animation:
        final ScalingXYSeries scaledSeries = new ScalingXYSeries(series, 0, ScalingXYSeries.Mode.Y_ONLY);
        plot.addSeries(scaledSeries, formatter2);
        // The Y range is fixed at 0 to 11, so the axis does not rescale and values above 11 fall
        // outside it.
        plot.setRangeBoundaries(0, 11, BoundaryMode.FIXED);

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction already follows the accelerate-decelerate curve. At fraction 0.5 a
                // score of 8 is drawn at 4, and each update redraws the plot.
                final float mult = animation.getAnimatedFraction();
                scaledSeries.setScale(mult);
                plot.redraw();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // The point label text turns white only once the line has reached full height.
                formatter1.getPointLabelFormatter().getTextPaint().setColor(Color.WHITE);
                formatter2.getPointLabelFormatter().getTextPaint().setColor(Color.WHITE);
                plot.redraw();
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // The line grows in over 1.5 seconds.
        animator.setDuration(1500);
        animator.start();

    }
}
