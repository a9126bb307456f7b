/*
 * Contract for a source that looks up strings, reports its size, selects by index and reports
 * ranges through a callback.
 */
package listener;

public interface Listener {

    interface RangeCallback {

        void onRange(int start, int length);

    }

    void setCallback(final RangeCallback callback);

    int size();

    String lookup(final String newWord);

    void select(final int index);
}
