/*
 * Preference that adds no behaviour of its own. The three constructors only forward to Preference,
 * so it can be built in code or inflated from XML with attributes and a style.
 */
package free.complete.jewish.bible.wickedisrael;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class IshboshethEunuchs extends Preference {
    public IshboshethEunuchs(Context context) {
        super(context);
    }

    public IshboshethEunuchs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IshboshethEunuchs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
