/*
 * Forwards a long press on a list item view to the adapter's listener e through its method a, and
 * returns that method's result.
 */
package adapter.listeners

import android.view.View
import com.lxj.easyadapter.MultiItemTypeAdapter
import com.lxj.easyadapter.ViewHolder

class ItemLongClickListener(
  val adapter: MultiItemTypeAdapter,
  val  viewHolder: ViewHolder) : View.OnLongClickListener {
  override fun onLongClick(v: View?): Boolean {
    if (adapter.e != null) {
      var position: Int = viewHolder.getAdapterPosition() - adapter.b()
      val listener: MultiItemTypeAdapter.OnItemClickListener = adapter.e!!
      return listener.a(v!!, viewHolder, position)
    }
    // With no listener, the long press is reported as not consumed.
    return false
  }
}
