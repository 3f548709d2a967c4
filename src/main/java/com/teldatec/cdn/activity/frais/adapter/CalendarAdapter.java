/*
 * Builds the view for each day cell of a calendar and turns touches on it into pressed-state
 * feedback and a click callback. getViewCell wraps a centred TextView holding the day number in a
 * LinearLayout, stores the Cell in the layout's tag and registers this object as its touch
 * listener. onTouch reads the Cell back from the tag, restyles the pressed cell and, on release,
 * hands the Cell to the listener. Only cells of the displayed month react to touches.
 */
package com.teldatec.cdn.activity.frais.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.calendar.CalendarView;
import com.teldatec.calendar.Cell;
import com.teldatec.cdn.activity.R;

import java.util.Map;

/**
 * L'adapter pour afficher chaque cellule du calendrier
 */
public class CalendarAdapter implements com.teldatec.calendar.CalendarAdapter, View.OnTouchListener {

    private Context context;
    private Map<String, int[]> map;
    private CalendarAdapterListener listener;

    /**
     * Every day TextView gets this same id, and onTouch finds it again with findViewById, which
     * searches only inside the touched cell's layout.
     */
    private int ID_TEXT_CELL = 64155;


    public CalendarAdapter(Map<String, int[]> map, CalendarAdapterListener listener, Context context) {
        this.map = map;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics, so 10 dp on
     * a screen of density 2 gives 20 px.
     */
    protected int dpToPx(int dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    protected int COLOR_BACKGROUND_CELLUE_DOWN = Color.rgb(200, 200, 200);
    protected int COLOR_TEXT_CELLUE_DOWN = Color.rgb(0, 0, 0);


    protected int COLOR_BACKGROUND_TIMELINE = Color.rgb(225, 225, 225);
    protected int COLOR_BACKGROUND_TIMELINE_ALPHA = Color.argb(50, 225, 225, 225);
    protected int COLOR_ITEM_WORK_TIMELINE = Color.rgb(0, 180, 79);


    @Override
    public View getViewCell(Cell cell) {

        // parent de cette cellule
        LinearLayout parent = new LinearLayout(context);
        // A one-pixel margin on every side leaves a visible gap between neighbouring cells.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(1, 1, 1, 1);
        parent.setLayoutParams(params);
        // Days outside the displayed month get the disabled background, and onTouch ignores them
        // as well.
        if (cell.isCurrentMois()) {
            parent.setBackgroundResource(R.drawable.calendar_cell);
        } else {
            parent.setBackgroundResource(R.drawable.calendar_cell_disabled);
        }

        // texte
        TextView text = new TextView(context);
        text.setId(ID_TEXT_CELL);
        text.setText(cell.getJour() + "");
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        text.setGravity(Gravity.CENTER);
        text.setTextColor(CalendarView.getDefautTexteColor(cell));
        // The size is in pixels and equals half the smaller side of the cell, using integer
        // division, so an 81 by 61 cell gives 30 px.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(cell.getWidth(), cell.getHeight()) / 2);
        // ajouter typeface
        if (cell.isToday() && cell.isCurrentMois()) {
            text.setTypeface(null, Typeface.BOLD);
        }
        parent.addView(text);

        // definition listener
        parent.setOnTouchListener(this);
        // The Cell travels in the view tag so that the single shared touch listener knows which
        // day was touched.
        parent.setTag(cell);

        return parent;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {


        if (v.getTag() instanceof Cell) {
            Cell cell = (Cell) v.getTag();

            if (cell.isCurrentMois()) {
                // DOWN shows the pressed look, while UP or CANCEL restores the normal background
                // and text colour, so a cancelled gesture does not leave the cell looking pressed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.calendar_cell_down);
                    TextView text = (TextView) v.findViewById(ID_TEXT_CELL);
                    if (text != null) {
                        text.setTextColor(COLOR_BACKGROUND_CELLUE_DOWN);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.calendar_cell);
                    TextView text = (TextView) v.findViewById(ID_TEXT_CELL);
                    if (text != null) {
                        text.setTextColor(CalendarView.getDefautTexteColor(cell));
                    }
                }

                // Only a release reports a click, and a cancelled gesture does not.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.clickOnCell(cell);
                }
            }
        }
        // Every event is consumed; returning false on DOWN would stop this layout from receiving
        // the UP that triggers the click.
        return true;
    }

}
