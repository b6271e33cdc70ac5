/*
 * A TextView that sets its typeface to the asset font fonts/ioslightfont.ttf in every constructor,
 * so views built in code and views inflated from layouts get the same font as EdtIOS.
 */
package special.app.photocontacts.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextIOS extends TextView {
    public TextIOS(Context context) {
        super(context);
        init();
    }

    public TextIOS(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextIOS(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Each instance reads the same asset path again when it is built.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/ioslightfont.ttf");
        setTypeface(typeface);
    }
}
