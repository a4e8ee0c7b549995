// Stand-in for kotterknife's view binding (no registry serves it): `val x: T by bindView(id)`
// finds the view once, on first read, and keeps it.
package butterknife

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@Suppress("UNCHECKED_CAST")
private class Lazy<T, V : View>(private val find: (T) -> View?) : ReadOnlyProperty<T, V> {
    private var view: V? = null

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (view == null) {
            view = find(thisRef) as V? ?: throw IllegalStateException("View ID for '${property.name}' not found.")
        }
        return view!!
    }
}

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = Lazy { it.findViewById(id) }

fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = Lazy { it.findViewById(id) }
