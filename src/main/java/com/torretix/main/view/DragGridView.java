/*
 * Lets a grid cell be dragged after a long press and reports where it was dropped.
 * dispatchTouchEvent records the press point, the long-click listener set in the constructor
 * starts the drag from that point, onTouchEvent follows the finger while isDrag is set, and
 * dispatchDraw paints a snapshot of the cell over the grid. The adapter must implement
 * DragGridListener, which is told which position to hide and turns positions into items. The
 * OnItemDragListener must be set before the first long press, because every drag start, drop and
 * end calls it.
 */
package com.torretix.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose cells can be dragged after a long press. The pressed cell is hidden (through the
 * adapter's {@link DragGridListener}) while a copy of it follows the finger. Dropping it on
 * another cell reports both items; dropping it above the grid's top edge (where the screens show
 * their delete strip) reports its position for deletion.
 */
public class DragGridView extends GridView {

    public interface OnItemDragListener {
        void setOnDragEnd(Object from, Object to);

        void setOnStartDrag();

        void setOnEndDrag();

        void setOnDeletePos(int pos);
    }

    private OnItemDragListener onItemDragListener;
    /**
     * True from startDrag until stopDrag; it decides whether onTouchEvent handles events itself
     * and whether dispatchDraw paints the snapshot.
     */
    private boolean isDrag = false;
    private int dragPosition;
    private Bitmap dragBitmap;
    private final Paint dragPaint = new Paint();
    private int downX;
    private int downY;
    /** Finger offset inside the dragged cell. */
    private int offsetX;
    private int offsetY;
    /**
     * Latest finger point in grid coordinates; onDrop reads it to pick the target cell.
     */
    private int moveX;
    private int moveY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 200 of 255 makes the dragged copy semi-transparent.
        dragPaint.setAlpha(200);
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                return startDrag(view, position);
            }
        });
    }

    public void setOnItemDragListener(OnItemDragListener onItemDragListener) {
        this.onItemDragListener = onItemDragListener;
    }

    private DragGridListener getDragAdapter() {
        // The cast throws ClassCastException unless the grid's adapter implements
        // DragGridListener.
        return (DragGridListener) getAdapter();
    }

    private boolean startDrag(View view, int position) {
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        dragPosition = position;
        // Example: a press at (130, 260) on a cell whose left is 100 and top is 200 gives an
        // offset of (30, 60), so the copy keeps that point under the finger.
        offsetX = downX - view.getLeft();
        offsetY = downY - view.getTop();
        moveX = downX;
        moveY = downY;
        isDrag = true;
        // Stops a scrolling parent from taking the following move events away from the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        getDragAdapter().setHideItem(position);
        onItemDragListener.setOnStartDrag();
        invalidate();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded before GridView handles the event, so the long-click callback finds the
            // press point already set.
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDrag) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                onDrop();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        // During a drag every event is consumed, so the grid neither scrolls nor clicks.
        return true;
    }

    private void onDrop() {
        // A negative y means the finger was lifted above the grid's top edge.
        if (moveY < 0) {
            onItemDragListener.setOnDeletePos(dragPosition);
        } else {
            int to = pointToPosition(moveX, moveY);
            // Gaps between cells give INVALID_POSITION, and dropping on the starting cell reports
            // nothing.
            if (to != AdapterView.INVALID_POSITION && to != dragPosition) {
                onItemDragListener.setOnDragEnd(getDragAdapter().getHoldOnItem(dragPosition),
                        getDragAdapter().getHoldOnItem(to));
            }
        }
        // Runs for every drop, so the hidden cell is restored and setOnEndDrag is called.
        stopDrag();
    }

    private void stopDrag() {
        isDrag = false;
        dragBitmap = null;
        getDragAdapter().setHideItem(-9);
        onItemDragListener.setOnEndDrag();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDrag) {
            // Drawn after the children so the copy sits on top of every cell.
            canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, dragPaint);
        }
    }
}
