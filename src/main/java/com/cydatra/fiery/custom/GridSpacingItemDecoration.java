/*
 * Sets item offsets for a RecyclerView grid of spanCount columns, deriving each item's column from
 * its adapter position. Horizontal spacing is split into spanCount fractions, so with equal left
 * and right spacing every item gets the same total horizontal inset. includeEdge chooses whether
 * the outer grid edges also get spacing.
 */
package com.cydatra.fiery.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    private int spacingLeft;
    private int spacingTop;
    private int spacingRight;
    private int spacingBottom;

    private boolean includeEdge;

    /**
     * One spacing value is used for all four sides.
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;

        this.spacingLeft = spacing;
        this.spacingTop = spacing;
        this.spacingRight = spacing;
        this.spacingBottom = spacing;

        this.includeEdge = includeEdge;
    }

    /**
     * Each side's spacing is given separately.
     */
    public GridSpacingItemDecoration(int spanCount, boolean includeEdge, int left, int top, int right, int bottom) {
        this.spanCount = spanCount;
        this.spacing = 0;

        this.spacingLeft = left;
        this.spacingTop = top;
        this.spacingRight = right;
        this.spacingBottom = bottom;

        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example with spanCount 3, spacing 30 and includeEdge: columns 0, 1 and 2 get left 30,
        // 20, 10 and right 10, 20, 30, so inner gaps and both edges are all 30.
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            outRect.left = spacingLeft - column * spacingLeft / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacingRight / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets top spacing; every row gets bottom spacing, so rows are
            // separated by spacingBottom.
            if (position < spanCount) { // top edge
                outRect.top = spacingTop;
            }
            outRect.bottom = spacingBottom; // item bottom
        } else {
            // Example without edges, spanCount 3 and spacing 30: left 0, 10, 20 and right 20, 10,
            // 0, so gaps between columns are 30 and the outer edges are 0.
            outRect.left = column * spacingLeft / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacingRight - (column + 1) * spacingRight / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Rows after the first get a top offset equal to spacingBottom; the first row touches
            // the top edge.
            if (position >= spanCount) {
                outRect.top = spacingBottom; // item top
            }
        }
    }
}
