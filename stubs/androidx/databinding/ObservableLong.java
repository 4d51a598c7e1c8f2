// Stand-in for androidx databinding's observables (not served on Maven Central): an observable long.
package androidx.databinding;

public class ObservableLong extends Observable {
    private long value;

    public ObservableLong() {
        this(0L);
    }

    public ObservableLong(long value) {
        this.value = value;
    }

    public long get() {
        return value;
    }

    public void set(long value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
