// Stand-in for the data-binding compiler's generated component (android.databinding.DataBindingComponent):
// the bindings here use only static adapters, so it holds nothing.
package android.databinding;

public interface DataBindingComponent {
}
