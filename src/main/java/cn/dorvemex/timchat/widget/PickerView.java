/*
 * Shows a looping list of strings as a five-row wheel and lets a vertical drag change which one is
 * selected. setData fills the list and picks the starting item. onTouchEvent turns finger movement
 * into a pixel offset; each time the offset passes half a row, selected steps by one and the
 * offset is pulled back by a row. onDraw places the rows around the centre, shifted by that
 * offset. index wraps positions into the list and divides by its size, so both callers return
 * first when the list is empty.
 */
package cn.dorvemex.timchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the selected item is drawn large in the middle, its neighbours smaller
 * and fainter above and below. Dragging moves the selection by whole items, wrapping around; the
 * listener hears the item selected when the finger lifts.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private static final int VISIBLE_ABOVE_BELOW = 2;
    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into data of the item drawn at the centre; drags change it only through index(), so it
     * stays in range for a non-empty list.
     */
    private int selected;
    private float lastY;
    /**
     * Vertical shift of the whole wheel in pixels during a drag; the move loops keep it within
     * half a row either way, and lifting resets it to 0.
     */
    private float offset;
    private onSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
    }

    /** The items, with the one equal to selectedText selected (the first if none is). */
    public void setData(List<String> items, String selectedText) {
        data.clear();
        data.addAll(items);
        // indexOf gives -1 when the text is absent (or null with no null item), and max turns that
        // into the first item.
        selected = Math.max(0, data.indexOf(selectedText));
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    public String getSelected() {
        return data.isEmpty() ? null : data.get(selected);
    }

    private float itemHeight() {
        // Five rows share the height, so 250 px gives 50 px rows; before layout the height is 0,
        // and 1 is used so text sizes stay usable and the move loops end.
        return getHeight() > 0 ? getHeight() / (2f * VISIBLE_ABOVE_BELOW + 1) : 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f + offset;
        for (int i = -VISIBLE_ABOVE_BELOW; i <= VISIBLE_ABOVE_BELOW; i++) {
            float y = centerY + i * itemHeight;
            // Scale falls from 1 at the centre to 0 at the top or bottom edge: with a height of
            // 250 and offset 0, row 0 sits at y 125 with scale 1 (text 35 px, alpha 255), and rows
            // ±2 sit at 25 or 225 with scale 0.2 (text 23 px, alpha 115).
            float scale = Math.max(0f, 1f - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
            paint.setTextSize(itemHeight * (0.4f + 0.3f * scale));
            paint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down far enough to centre the glyphs on y.
            canvas.drawText(data.get(index(selected + i)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    private int index(int i) {
        int n = data.size();
        // Negatives wrap too: with 5 items, -1 gives ((-1 % 5) + 5) % 5 = 4, and 6 gives 1.
        return ((i % n) + n) % n;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking the drag away; returning true keeps the
                // following move and up events coming to this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = itemHeight();
                // Dragging down makes the offset positive and selects the previous item: with 50
                // px rows, an offset of 30 becomes selected - 1 and offset -20. Loops rather than
                // ifs handle a fast move that passes several rows.
                while (offset > itemHeight / 2) {
                    selected = index(selected - 1);
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2) {
                    selected = index(selected + 1);
                    offset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the leftover offset snaps the wheel onto the selected row; the listener
                // is told on cancel as well as on lift.
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.onSelect(data.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
