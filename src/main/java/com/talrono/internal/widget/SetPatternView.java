package com.talrono.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrono.internal.Point;

/**
 * The pattern grid used to choose each cell's picture: a tap on a cell reports it, and nothing is
 * drawn between cells.
 */
public class SetPatternView extends LockPatternView {

    public interface SetPatternListener {
        void onCellClicked(int x, int y);
    }

    private SetPatternListener setListener;
    /**
     * Pictures given by setCellImage, kept so that a new layout shows them again.
     */
    private final String[] cellImages = new String[GRID * GRID];

    public SetPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(SetPatternListener listener) {
        this.setListener = listener;
    }

    public int getGridLength() {
        return GRID;
    }

    public void setCellImage(String path, int index) {
        cellImages[index] = path;
        if (cells != null) {
            cells[index / GRID][index % GRID].loadPhoto(path);
            invalidate();
        }
    }

    @Override
    protected String imagePath(int index) {
        return cellImages[index] != null ? cellImages[index] : super.imagePath(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && setListener != null) {
            Point p = cellAt(event.getX(), event.getY());
            if (p != null) {
                setListener.onCellClicked(p.x, p.y);
            }
        }
        return true;
    }
}
