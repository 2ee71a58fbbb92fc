package com.renvoto.icare.ui;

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
 * Vertical wheel of adapter items. The current item sits in the middle row, with the neighbours
 * above and below; dragging by one row height moves the current item by one.
 */
public class WheelView extends View {
    // 可见行数（奇数，当前项居中）
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Text size in px. Read on every measure and draw, so it may be set after the adapter.
     */
    public int TEXT_SIZE = 24;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();

    // 拖动时的上次Y坐标和不足一行的偏移
    private float lastY;
    private int scrollOffset;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.GRAY);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces the items. A current item beyond the new count moves to the last item, and the
     * listeners hear of that change.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0 && currentItem >= count) {
            setCurrentItem(count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index out of range wraps around on a cyclic wheel and is clamped otherwise.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (isCyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    // 每行高度：控件高度平分给可见行
    private int getItemHeight() {
        return getHeight() / VISIBLE_ITEMS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(TEXT_SIZE);
        int maxLength = adapter == null ? 1 : Math.max(1, adapter.getMaximumLength());
        // Room for the longest item plus one character on each side.
        int width = (int) itemPaint.measureText("0") * (maxLength + 2) + getPaddingLeft() + getPaddingRight();
        int height = TEXT_SIZE * 2 * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        if (adapter == null || adapter.getItemsCount() == 0 || itemHeight == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;

        // 当前项上下的分隔线
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

        itemPaint.setTextSize(TEXT_SIZE);
        float textMiddle = (itemPaint.descent() + itemPaint.ascent()) / 2;
        // One extra row on each side so a row sliding in during a drag is drawn too.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // 当前项黑色加粗，其余灰色
            itemPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            itemPaint.setFakeBoldText(i == 0);
            float y = centerY + i * itemHeight + scrollOffset - textMiddle;
            canvas.drawText(text, centerX, y, itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int itemHeight = getItemHeight();
        if (adapter == null || adapter.getItemsCount() == 0 || itemHeight == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                scrollOffset += (int) (event.getY() - lastY);
                lastY = event.getY();
                // Dragging down brings the earlier items into the middle, dragging up the later
                // ones.
                while (scrollOffset >= itemHeight) {
                    if (!isCyclic && currentItem == 0) {
                        break;
                    }
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset <= -itemHeight) {
                    if (!isCyclic && currentItem == adapter.getItemsCount() - 1) {
                        break;
                    }
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                // 非循环时在两端不能继续拖动
                if (!isCyclic && currentItem == 0 && scrollOffset > 0) {
                    scrollOffset = 0;
                }
                if (!isCyclic && currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0) {
                    scrollOffset = 0;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // More than half a row left over counts as one more step.
                if (scrollOffset > itemHeight / 2) {
                    setCurrentItem(currentItem - 1);
                } else if (scrollOffset < -itemHeight / 2) {
                    setCurrentItem(currentItem + 1);
                }
                scrollOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
