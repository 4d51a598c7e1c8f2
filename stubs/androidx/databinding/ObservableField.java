// Stand-in for androidx databinding's observables (not served on Maven Central): an observable value.
package androidx.databinding;

public class ObservableField<T> extends Observable {
    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
