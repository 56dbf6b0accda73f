package androidx.databinding;

/**
 * The binding adapters' component; the account layouts use no adapter that needs one.
 */
public interface DataBindingComponent {
}
