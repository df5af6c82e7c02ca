/*
 * Forwards a click on a list item view to the adapter's listener e, with the position offset by
 * adapter.b(); it does nothing when e is null.
 */
package adapter.listeners

import android.view.View
import com.lxj.easyadapter.MultiItemTypeAdapter
import com.lxj.easyadapter.ViewHolder

class ItemClickListener(
  val adapter: MultiItemTypeAdapter,
  val  viewHolder: ViewHolder) : View.OnClickListener {
  override fun onClick(v: View?) {
    if (adapter.e != null) {
      val position: Int = viewHolder.getAdapterPosition() - adapter.b()
      adapter.e!!.b(v!!, viewHolder, position)
    }
  }
}
