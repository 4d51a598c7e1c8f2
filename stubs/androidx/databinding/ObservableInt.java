// Stand-in for androidx databinding's observables (not served on Maven Central): an observable int.
package androidx.databinding;

public class ObservableInt extends Observable {
    private int value;

    public ObservableInt() {
        this(0);
    }

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
