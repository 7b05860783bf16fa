package androidx.databinding;

/** The app's binding adapters, of which it has none: written by hand as data binding would generate it. */
public interface DataBindingComponent {
}
