/*
 * An EditText that sets its typeface to the asset font fonts/ioslightfont.ttf in every
 * constructor, so views built in code and views inflated from layouts both get the font.
 */
package special.app.photocontacts.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EdtIOS extends EditText {
    public EdtIOS(Context context) {
        super(context);
        init();
    }

    public EdtIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EdtIOS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The font is read from the app assets again for each new instance.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/ioslightfont.ttf");
        setTypeface(typeface);
    }
}
