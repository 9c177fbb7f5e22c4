/*
 * Draws a 3x3 grid of NeedleDrawable cells and turns a finger drag into an ordered list of cell
 * Points for an OnPatternListener. onSizeChanged builds the cells, the face and overlay bitmaps
 * they share, and the hit radius from the view size. onTouchEvent passes touch positions through
 * cellAt and addCell, which grow pattern and the selected grid together, and updateCells then sets
 * each cell's state from pattern. cells, pattern and selected are shared by onDraw, cellAt and
 * updateCells, so touches are refused until the view has a usable size.
 */
package com.talrono.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.talrono.app.lover.lockscreen.R;
import com.talrono.internal.Point;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of NeedleDrawable cells. Cell Point(x, y) sits in column x and row y, and its picture
 * is files/pattern/cropped plus x * 3 + y, the index PointEncoder writes for it.
 */
public class LockPatternView extends View {

    /**
     * Callbacks for one drawing: onPatternStart on each finger down, onPatternCleared from
     * clearPattern (a cancelled gesture included), and onPatternDetected once on finger up with a
     * copy of the picked cells, never for an empty pattern.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Point> pattern);
    }

    /**
     * Cells per side, and also the multiplier in the cell index x * GRID + y.
     */
    protected static final int GRID = 3;

    /**
     * Indexed [x][y]; null until the view has a size, and again after recycleBitmaps().
     */
    protected NeedleDrawable[][] cells;
    /**
     * Largest distance from a cell centre that counts as a touch on it; set to half the face
     * radius so it matches the drawn circle.
     */
    protected float hitRadius;
    /**
     * One face bitmap and one overlay bitmap are shared by all nine cells, so recycleBitmaps frees
     * each of them once rather than once per cell.
     */
    private Bitmap faceBitmap;
    private Bitmap overlayBitmap;

    /**
     * Cells in the order the finger reached them; a cell appears at most once because addCell
     * checks selected first.
     */
    private final List<Point> pattern = new ArrayList<Point>();
    /**
     * Mirror of pattern indexed [x][y], which gives addCell a constant-time duplicate check.
     */
    private final boolean[][] selected = new boolean[GRID][GRID];
    private OnPatternListener listener;
    /**
     * When false, updateCells leaves every cell in state 0, so the drawing is not shown.
     */
    private boolean practiceMode;
    private boolean tactileFeedback;
    /**
     * True from a finger down to the matching up; move and up events are ignored while it is
     * false.
     */
    private boolean inProgress;
    /**
     * Set on finger up with a non-empty pattern and cleared by resetPattern, so it stays true
     * while a finished drawing is left on screen.
     */
    private boolean complete;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
        // Cell states are reapplied at once, so turning practice mode off also hides a drawing
        // that is already on screen.
        updateCells();
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedback = enabled;
    }

    public boolean hasPattern() {
        return !pattern.isEmpty();
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Resets the state and repaints, then tells the listener; the listener is told even when
     * nothing was drawn.
     */
    public void clearPattern() {
        resetPattern();
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * Frees each cell's photo and then the shared bitmaps. Afterwards cells is null, so the view
     * draws nothing and ignores touches until the next onSizeChanged.
     */
    public void recycleBitmaps() {
        if (cells != null) {
            for (NeedleDrawable[] column : cells) {
                for (NeedleDrawable cell : column) {
                    // Only a BitmapDrawable photo owns a Bitmap to recycle; any other drawable is
                    // left as it is.
                    if (cell.bitmapDrawable instanceof BitmapDrawable) {
                        ((BitmapDrawable) cell.bitmapDrawable).getBitmap().recycle();
                    }
                }
            }
            cells = null;
        }
        if (faceBitmap != null) {
            faceBitmap.recycle();
            faceBitmap = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    /**
     * The picture file shown on the cell with this index.
     */
    protected String imagePath(int index) {
        // Example: index 5 gives pattern/cropped5 under the app's files directory.
        return new File(getContext().getFilesDir(), "pattern/cropped" + index).getPath();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old bitmaps are freed before the new ones are made, so a resize never keeps two sets
        // alive.
        recycleBitmaps();
        float cellW = w / (float) GRID;
        float cellH = h / (float) GRID;
        // NeedleDrawable draws its 2r x 2r face into center +- r/2.
        int radius = (int) (0.8f * Math.min(cellW, cellH));
        // A size too small for a face leaves cells null, because recycleBitmaps has just cleared
        // it, so drawing and touches stay off until a usable size arrives.
        if (radius <= 0) {
            return;
        }
        // Example: a 300x300 view gives 100 pixel cells, radius 80, hitRadius 40, and face and
        // overlay bitmaps 160 pixels square.
        hitRadius = radius / 2f;
        faceBitmap = render(R.drawable.pattern_face, radius * 2);
        overlayBitmap = render(R.drawable.pattern_overlay, radius * 2);
        cells = new NeedleDrawable[GRID][GRID];
        for (int x = 0; x < GRID; x++) {
            for (int y = 0; y < GRID; y++) {
                // Centre of column x, row y; in a 300 pixel square view, cell (2, 1) is centred at
                // (250, 150).
                Point center = new Point((int) (cellW * (x + 0.5f)), (int) (cellH * (y + 0.5f)));
                cells[x][y] = new NeedleDrawable(getContext(), radius, center, true, faceBitmap, overlayBitmap);
                // The picture index is column-major, so cell (1, 0) loads picture 3.
                cells[x][y].loadPhoto(imagePath(x * GRID + y));
            }
        }
        // Reapplies any pattern already drawn to the newly built cells.
        updateCells();
    }

    /**
     * Rasterises a drawable resource into a square ARGB bitmap of the given side.
     */
    private Bitmap render(int resId, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Drawable drawable = getContext().getDrawable(resId);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cells != null) {
            for (NeedleDrawable[] column : cells) {
                for (NeedleDrawable cell : column) {
                    cell.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled or before layout lets the event go to other views.
        if (!isEnabled() || cells == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new finger down starts over and discards any finished pattern still on
                // screen.
                resetPattern();
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    // Batched intermediate positions are checked too, so a fast swipe does not
                    // skip a cell it passed through.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCell(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCell(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    addCell(event.getX(), event.getY());
                    inProgress = false;
                    // A drag that never touched a cell ends with no callback, and complete stays
                    // false.
                    if (!pattern.isEmpty()) {
                        complete = true;
                        if (listener != null) {
                            // The listener gets a copy, so later resets do not change the list it
                            // holds.
                            listener.onPatternDetected(new ArrayList<Point>(pattern));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the drawing and notifies onPatternCleared.
                clearPattern();
                break;
        }
        invalidate();
        // Once the view is enabled and laid out, every event is consumed, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }

    /**
     * The cell whose drawn circle holds (px, py), or null.
     */
    protected Point cellAt(float px, float py) {
        // cells is null before the first usable size and after recycleBitmaps.
        if (cells == null) {
            return null;
        }
        for (int x = 0; x < GRID; x++) {
            for (int y = 0; y < GRID; y++) {
                Point c = cells[x][y].getCenter();
                float dx = px - c.x;
                float dy = py - c.y;
                // Squared distances avoid a square root. With hitRadius 40, a touch 30 right and
                // 30 down from a centre gives 1800, which is above 1600, so it misses.
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    // Returns grid coordinates, not pixels; the first matching cell in column
                    // order wins.
                    return new Point(x, y);
                }
            }
        }
        return null;
    }

    private void addCell(float px, float py) {
        Point p = cellAt(px, py);
        // Positions between cells and cells already picked are ignored, so each cell is added at
        // most once.
        if (p == null || selected[p.x][p.y]) {
            return;
        }
        selected[p.x][p.y] = true;
        pattern.add(p);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        // Refreshing the states turns the previous cell's needle toward the newly added cell.
        updateCells();
    }

    /**
     * Clears the drawing without repainting or notifying anyone; the callers invalidate the view
     * themselves.
     */
    private void resetPattern() {
        pattern.clear();
        for (boolean[] column : selected) {
            Arrays.fill(column, false);
        }
        inProgress = false;
        complete = false;
        updateCells();
    }

    /**
     * Selected cells take state 1 with a needle toward the next cell; the rest take state 0.
     */
    private void updateCells() {
        if (cells == null) {
            return;
        }
        for (NeedleDrawable[] column : cells) {
            for (NeedleDrawable cell : column) {
                // Every cell is reset first, so cells no longer in pattern lose state 1.
                cell.setState(0);
            }
        }
        if (!practiceMode) {
            return;
        }
        for (int i = 0; i < pattern.size(); i++) {
            NeedleDrawable cell = cells[pattern.get(i).x][pattern.get(i).y];
            cell.setState(1);
            // The last cell gets no new angle, because there is no next cell to point at.
            if (i + 1 < pattern.size()) {
                Point next = cells[pattern.get(i + 1).x][pattern.get(i + 1).y].getCenter();
                Point c = cell.getCenter();
                // Angle from the next centre back to this one. Example: in a 300 pixel view, with
                // the next cell directly to the right, the differences are (0, -100) and atan2
                // gives pi.
                cell.setAngle((float) Math.atan2(c.y - next.y, c.x - next.x));
            }
        }
    }
}
