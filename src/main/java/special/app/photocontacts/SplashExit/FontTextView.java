/*
 * A TextView that sets its typeface from the Roboto-Light.ttf asset with bold style in whichever
 * of the three standard view constructors is used, so both code and layout inflation get the same
 * look. Drawing is left entirely to TextView.
 */
package special.app.photocontacts.SplashExit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        // Each instance loads the font from assets again; there is no shared cache.
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Light.ttf");
        setTypeface(face, Typeface.BOLD);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Light.ttf");
        setTypeface(face, Typeface.BOLD);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Light.ttf");
        setTypeface(face, Typeface.BOLD);
    }

    /**
     * Only delegates, so drawing is the same as a plain TextView.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
