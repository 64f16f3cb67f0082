/*
 * Single-constant enum whose hold method wraps the given activity in a WeakReference.
 */
package free.complete.jewish.bible.wickedisrael;

import java.lang.ref.WeakReference;

public enum WeakRefHolder {
	therethAdvantage;

	public void hold(final android.app.Activity ac) {
		new WeakReference<>(ac);
	}
}
