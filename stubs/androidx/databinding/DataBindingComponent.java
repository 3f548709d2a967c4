// Stand-in for androidx.databinding (databinding-runtime is not served here): the members this app calls.
package androidx.databinding;

public interface DataBindingComponent {
}
