/*
 * Shows a two-column conversion table between two Change currencies. setChange clears the view,
 * then adds a column converting from→to and a second converting to→from, each built by
 * getSingleLayout. If either currency is null, it shows a missing-data message when missingData is
 * true, and nothing otherwise. Each column has a header with both ISO codes and nbLine rows that
 * pair a round amount of the source currency with its value in the target, divided by one-pixel
 * lines.
 */
package com.teldatec.cdn.activity.etranger.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.etranger.bean.Change;
import com.teldatec.utils.Screen;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;

public class MemoPresenter extends LinearLayout {

    /**
     * Matches the six entries in baseValues.
     */
    static final int DEFAULT_LINE_NUMBER = 6;


    /**
     * Row i uses entry i, so nbLine above six makes get(i) throw.
     */
    List<Integer> baseValues = Arrays.asList(1, 5, 10, 20, 100, 500);


    private int distanceSeparator = 0;

    public MemoPresenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemoPresenter(Context context) {
        super(context);
    }

    public LinearLayout getSingleLayout(Change from, Change to, int nbLine) {

        // Two decimals, space grouping and a comma decimal separator: 1234.5 prints as "1 234,50".
        DecimalFormat df = new DecimalFormat("###,##0.00");
        final DecimalFormatSymbols symDf = new DecimalFormatSymbols();
        symDf.setDecimalSeparator(',');
        symDf.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(symDf);


        // Whole numbers with space grouping; used for the source amount on every row and for
        // rounded results.
        DecimalFormat dff = new DecimalFormat("###,##0");
        final DecimalFormatSymbols symDff = new DecimalFormatSymbols();
        symDff.setGroupingSeparator(' ');
        dff.setDecimalFormatSymbols(symDff);

        LinearLayout leftLl = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // Only the second column gets the 10dp left gap, because setChange removes all children
        // before adding the first.
        if (getChildCount() > 0) {
            lp.setMargins(Screen.dpToAdaptPx(getContext(), 10), 0, 0, 0);
        }
        leftLl.setLayoutParams(lp);
        leftLl.setOrientation(VERTICAL);
        //head
        {
            View head = LayoutInflater.from(getContext()).inflate(R.layout.memo_entete, null);
            ((TextView) head.findViewById(R.id.txtLeft)).setText(from.getCodeISO());
            ((TextView) head.findViewById(R.id.txtRight)).setText(to.getCodeISO());
            leftLl.addView(head);
        }

        for (int i = 0; i < nbLine; i++) {
            // Both rates are quoted against one base, so their ratio is the value of one source
            // unit in the target: from 1 (EUR) to 1.1 gives 1.1.
            double change = to.getTaux() / from.getTaux();
            // refCurr is the source amount per target unit; when it is large, the round amounts
            // are multiplied by 100, 1000 or 10000 so results are not tiny. With rates 160 (from)
            // and 1 (to), change is 0.00625, refCurr is 160 and the scale is 100.
            double refCurr = 1 / change;

            //taille du val de la donnée courrante ==> si grand on réduit (change eur)

            int scale = (refCurr > 10000) ? 10000 :
                    (refCurr > 1000) ? 1000 :
                            (refCurr > 100) ? 100 : 1;
            // With scale 100, the first row converts 100 instead of 1: 100 × 0.00625 = 0.625.
            int initVal = baseValues.get(i) * scale;
            double result = initVal * change;

            //correction lorsque supérieur à 100
            DecimalFormat usedDff;
            // Inside 0.01..100 the result keeps two decimals; outside, it is rounded to a whole
            // number, so the 0.625 above shows as "1" and a rate of 160 shows 1 → "160".
            if (change <= 100 && change >= 0.01) {
                usedDff = df;
            } else {
                //correction pour cas particulier number*uniteMonetaire dont le chiffre après la virgule est non null, il est nécessaire de ne pas afficher 0
                result = Math.round(result);
                usedDff = dff;
            }
            View line = LayoutInflater.from(getContext()).inflate(R.layout.memo_line, null);
            ((TextView) line.findViewById(R.id.txtLeft)).setText(dff.format(initVal));
            ((TextView) line.findViewById(R.id.txtRight)).setText(usedDff.format(result));
            // Padding is given in raw pixels, not dp.
            line.setPadding(0, 10, 0, 10);
            leftLl.addView(line);
            // Separators go only between rows, none after the last.
            if (i < nbLine - 1) {
                LinearLayout separatorHor = new LinearLayout(getContext());
                separatorHor.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                separatorHor.setBackgroundColor(getContext().getResources().getColor(R.color.blueBrand));
                leftLl.addView(separatorHor);
            }
        }

        return leftLl;
    }

    /**
     * Uses DEFAULT_LINE_NUMBER rows per column.
     */
    public void setChange(Change from, Change to, boolean missingData, int widthSeparation) {
        setChange(from, to, missingData, DEFAULT_LINE_NUMBER, widthSeparation);

    }

    public void setChange(Change from, Change to, boolean missingData, int nbLine, int widthSeparation) {
        this.distanceSeparator = widthSeparation;
        setOrientation(HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Clearing first lets setChange be called again without piling up columns, and it keeps
        // the second column's margin check correct.
        removeAllViews();
        if (from != null && to != null) {
            addView(getSingleLayout(from, to, nbLine));
            addView(getSingleLayout(to, from, nbLine));
        } else {
            if (missingData) {
                TextView missingDataTxt = new TextView(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(Screen.dpToPx(10, getContext()), Screen.dpToPx(10, getContext()), Screen.dpToPx(10, getContext()), Screen.dpToPx(10, getContext()));
                missingDataTxt.setLayoutParams(lp);
                missingDataTxt.setGravity(Gravity.CENTER);
                missingDataTxt.setText(R.string.etranger_memo_missingdata);
                missingDataTxt.setTextColor(Color.BLACK);
                addView(missingDataTxt);
            }
        }
        // Applied after the children are built so the new TextViews get the fonts.
        FontUtils.applyCustomFont(this,
                FontUtils.TYPEFACE.HelveticaNeuelEx(getContext()),
                FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()));
    }

}
