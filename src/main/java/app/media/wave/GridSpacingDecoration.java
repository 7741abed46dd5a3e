package app.media.wave;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the items of a grid or flexbox list: half the spacing on each side of
 * every item, so neighbours are spacingDp apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int half;

    public GridSpacingDecoration(Context context, int spacingDp) {
        // Converts dp to px, then halves and rounds: 10 dp at density 2.75 is 27.5 px, and half of
        // that, 13.75, rounds to 14.
        half = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        // The same inset on all four sides, so the outer edges of the list also get half the
        // spacing.
        outRect.set(half, half, half, half);
    }
}
