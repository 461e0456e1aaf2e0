/*
 * Turns a ListView into one whose rows slide sideways to reveal a menu. setAdapter wraps the
 * caller's adapter in MenuAdapter, which puts each adapter view inside a MenuRow next to a menu
 * built by the SwipeMenuCreator. Touches run through a small state machine. On each down,
 * startTouch picks the touched row; checkSwipe then decides once between swiping and scrolling.
 * onTouchEvent drags the row and, on release, snaps it open or closed. At most one row is open at
 * a time, tracked in mOpenRow, which only openRow, closeRow and setAdapter change.
 */
package com.privelor.smartdialer.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows reveal a menu when swiped sideways. Each row gets its own SwipeMenu from
 * the SwipeMenuCreator. Direction 1: swipe left to show the menu on the right; -1: swipe right
 * to show it on the left. A tap on a menu item reports (position, menu, index) and closes the
 * menu; plain taps on a row still reach the OnItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open, false to close it. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;
    private static final int TOUCH_BLOCKED = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;
    private int mDirection = 1;
    /**
     * Distance in pixels the finger must move before a gesture counts as a swipe or a scroll.
     */
    private int mTouchSlop;

    /**
     * NONE means not yet decided; SWIPE means mTouchRow is being dragged; SCROLL means the gesture
     * is vertical and left to ListView; BLOCKED covers the rest of a gesture that closed an open
     * menu.
     */
    private int mTouchState = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * The touched row's offset at the down event, so dragging an already open row continues from
     * where it is.
     */
    private int mStartOffset;
    /**
     * The row under the finger at the down event; null when there is none, or when the view there
     * isn't a MenuRow.
     */
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mOnMenuStateChangeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the previous adapter no longer belong to the list, so references to them are
        // dropped.
        mOpenRow = null;
        mTouchRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Intercepting the down keeps the row's children from getting a gesture whose only
                // effect is to close the open menu.
                if (startTouch(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Taken from a child (e.g. a clickable view in the row) once the finger goes sideways.
                if (checkSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mTouchState == TOUCH_BLOCKED) {
            // The gesture that closed an open menu does nothing else.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        // This path is reached when no child took the down event. ViewGroup then stops calling
        // onInterceptTouchEvent, so the swipe must be detected here as well.
        if (action == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        if (mTouchState == TOUCH_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                mTouchRow.setOffset(offsetFor(ev));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // On cancel the finger position isn't used, and the row keeps its last offset.
                if (action == MotionEvent.ACTION_UP) {
                    mTouchRow.setOffset(offsetFor(ev));
                }
                // The row snaps open once past half the menu width: with menuWidth 200, an offset
                // of 101 opens and 100 closes.
                if (mTouchRow.offset * 2 > mTouchRow.menuWidth) {
                    openRow(mTouchRow);
                } else {
                    closeRow(mTouchRow);
                }
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * ACTION_DOWN: remembers the touched row. A touch outside an open menu closes it and the
     * rest of that gesture is swallowed (returns true).
     */
    private boolean startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_NONE;
        mTouchRow = null;
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        int position = pointToPosition((int) mDownX, (int) mDownY);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof MenuRow) {
                mTouchRow = (MenuRow) child;
            }
        }
        // The open menu stays open only if the touch lands on that same row's visible menu. The x
        // is converted to row coordinates by subtracting the row's left edge.
        if (mOpenRow != null && (mOpenRow != mTouchRow || !mOpenRow.isOnMenu(mDownX - mOpenRow.getLeft()))) {
            closeRow(mOpenRow);
            mTouchState = TOUCH_BLOCKED;
            return true;
        }
        // A touch on an open row's menu starts from offset menuWidth, so dragging in the opposite
        // direction can close it.
        mStartOffset = mTouchRow != null ? mTouchRow.offset : 0;
        return false;
    }

    /** Decides once per gesture between a sideways swipe and a vertical scroll. */
    private boolean checkSwipe(MotionEvent ev) {
        // After the first decision this always returns false, so a gesture can't switch between
        // swipe and scroll.
        if (mTouchState != TOUCH_NONE) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // The sideways distance must exceed both the slop and the vertical distance, and rows with
        // an empty menu (menuWidth 0) never swipe.
        if (dx > mTouchSlop && dx > dy && mTouchRow != null && mTouchRow.menuWidth > 0) {
            mTouchState = TOUCH_SWIPE;
            if (getParent() != null) {
                // Stops ancestor views from taking the gesture once the row is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // End the list's own tap and scroll tracking of this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            mTouchRow.setOffset(offsetFor(ev));
            return true;
        }
        // A vertical move past the slop fixes the gesture as a scroll; a smaller move leaves it
        // undecided.
        if (dy > mTouchSlop) {
            mTouchState = TOUCH_SCROLL;
        }
        return false;
    }

    /** How far the touched row's menu is shown for this finger position. */
    private int offsetFor(MotionEvent ev) {
        // Finger movement becomes menu exposure according to direction. With direction 1 and a
        // start offset of 0, moving 80 px left (dx -80) gives 0 - (-80 × 1) = 80. With direction
        // -1, moving 80 px right gives 0 - (80 × -1) = 80. setOffset then clamps the result to
        // 0..menuWidth.
        return (int) (mStartOffset - (ev.getX() - mDownX) * mDirection);
    }

    private void openRow(MenuRow row) {
        // Always snaps fully open. The listener fires only when the open row changes, and the
        // previously open row is closed first.
        row.setOffset(row.menuWidth);
        if (mOpenRow != row) {
            if (mOpenRow != null) {
                closeRow(mOpenRow);
            }
            mOpenRow = row;
            if (mOnMenuStateChangeListener != null) {
                mOnMenuStateChangeListener.onMenuOpen(row.position);
            }
        }
    }

    private void closeRow(MenuRow row) {
        // Any row can be reset to offset 0, but only the row held in mOpenRow clears that field
        // and reports onMenuClose.
        row.setOffset(0);
        if (mOpenRow == row) {
            mOpenRow = null;
            if (mOnMenuStateChangeListener != null) {
                mOnMenuStateChangeListener.onMenuClose(row.position);
            }
        }
    }

    private void onMenuItemClick(MenuRow row, int index) {
        boolean keepOpen = false;
        if (mOnMenuItemClickListener != null) {
            keepOpen = mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen) {
            closeRow(row);
        }
    }

    /**
     * A list row: the adapter's view with the menu beside it. The menu is shown by shifting the
     * content sideways by offset pixels (0 = closed, menuWidth = open).
     */
    private class MenuRow extends ViewGroup {

        final SwipeMenu menu;
        final LinearLayout menuView;
        /**
         * Sum of the item widths, fixed at construction: items of 90 and 120 px give 210.
         */
        final int menuWidth;
        View content;
        /**
         * The adapter position currently shown; MenuAdapter.getView sets it on every bind.
         */
        int position;
        int offset;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            int width = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setBackgroundDrawable(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                // Menu items are kept unfocusable, because focusable views inside a ListView row
                // stop the row from receiving item clicks.
                itemView.setFocusable(false);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuRow.this, index);
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                        LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            menuWidth = width;
            addView(menuView);
            setContent(content);
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            // onMeasure reads the content's layout params, so a view without them gets
            // MATCH_PARENT width and WRAP_CONTENT height.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            addView(view, 0);
        }

        void setOffset(int newOffset) {
            // The offset is clamped and applied at once by repositioning the children, without a
            // new layout pass.
            offset = Math.max(0, Math.min(newOffset, menuWidth));
            placeChildren();
        }

        /** x is in this row's coordinates. */
        boolean isOnMenu(float x) {
            // The offset check means a closed menu never counts as touched.
            return offset > 0 && x >= menuView.getLeft() && x < menuView.getRight();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int lpHeight = content.getLayoutParams().height;
            // A fixed content height is measured exactly. MATCH_PARENT and WRAP_CONTENT both
            // measure unbounded, so the row takes the content's natural height.
            int heightSpec = lpHeight >= 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            placeChildren();
        }

        private void placeChildren() {
            int width = getWidth();
            int height = getHeight();
            // Before the first layout there is no size yet; onLayout places the children later.
            if (width == 0 && height == 0) {
                return;
            }
            // For example, with width 400, menuWidth 200, offset 120 and direction 1, the content
            // spans -120..280 and the menu 280..480, partly past the right edge. With direction
            // -1, the content moves to 120..520 and the menu sits at -80..120.
            int shift = offset * mDirection;
            content.layout(-shift, 0, width - shift, height);
            int menuLeft = mDirection == -1 ? offset - menuWidth : width - offset;
            menuView.layout(menuLeft, 0, menuLeft + menuWidth, height);
        }
    }

    /** Wraps the caller's adapter so that each row carries its menu. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A recycled MenuRow keeps its menu, and its content is handed to the caller's adapter
            // as the convertView.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                // A row reused for another position is closed first. row.position still holds the
                // old position at this point, so onMenuClose reports the old one.
                if (row.position != position) {
                    closeRow(row);
                }
                View content = mAdapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
            } else {
                // A new row gets a fresh, empty menu filled by the creator, which is not told the
                // position. Without a creator the menu stays empty and the row can't swipe.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(mAdapter.getView(position, null, parent), menu);
            }
            // This is set after the close above and on every bind, so menu clicks and state
            // callbacks report the row's current position.
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        /**
         * View types pass through unchanged, so ListView only recycles a row into a position of
         * the same type, and its content suits the caller's adapter.
         */
        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
