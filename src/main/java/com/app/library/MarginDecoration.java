/*
 * An item decoration with no overrides, so it adds no offsets and draws nothing.
 */
package com.app.library;

import androidx.recyclerview.widget.RecyclerView;

public class MarginDecoration extends RecyclerView.ItemDecoration {
}
