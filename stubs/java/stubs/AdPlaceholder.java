package stubs;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in only: the ad that the stand-in ad SDKs (toutiao and GDT) show, a solid orange block
 * with the word 广告. Their answers reach the app on the main thread, as the real SDKs' do.
 */
public final class AdPlaceholder {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static TextView create(Context context, int heightDp) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextColor(Color.WHITE);
        view.setTextSize(22);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFFFF9800);
        float density = context.getResources().getDisplayMetrics().density;
        view.setMinHeight(heightDp < 0 ? 0 : (int) (heightDp * density));
        return view;
    }
}
