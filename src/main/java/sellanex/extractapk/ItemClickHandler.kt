package sellanex.extractapk

import android.view.View

/** Told which row of an AppSpinnerAdapter was tapped. */
interface ItemClickHandler {
    fun onItemClick(position: Int)
}

/** Hands a tap on a share target's row to the adapter's ItemClickHandler with the row's position. */
class PositionClickListener(private val adapter: AppSpinnerAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.clickHandler.onItemClick(position)
    }
}
