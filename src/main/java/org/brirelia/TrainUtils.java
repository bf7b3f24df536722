package org.brirelia;

import android.content.Context;

/**
 * Size conversions for views built in code.
 */
public class TrainUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
