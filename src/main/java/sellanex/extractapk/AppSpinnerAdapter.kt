/*
 * Shows a list of ResolveInfo entries in a RecyclerView, one row per entry, with each row's label
 * and icon loaded through the context's PackageManager. Each bound row gets a
 * PositionClickListener made from this adapter and the row's position.
 */
package sellanex.extractapk

import android.content.Context
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import utilities.advancedviews.ATextView

class AppSpinnerAdapter(ctx:Context,itemClickLisner:ItemClickHandler,text:List<ResolveInfo>):RecyclerView.Adapter<AppSpinnerAdapter.SpinnerItemHolder>(){

    private var context=ctx
    private var items=text
    val clickHandler=itemClickLisner

    override fun getItemCount(): Int {
        return items.size
    }


    override fun onBindViewHolder(holder: SpinnerItemHolder, position: Int) {
        holder.labelView.text=items.get(position).loadLabel(context.packageManager)
        holder.iconView.setImageDrawable(items.get(position).loadIcon(context.packageManager))
        // A new listener is set on each bind, so a recycled row carries its current position
        // instead of an old one.
        holder.rootView.setOnClickListener(PositionClickListener(this,position))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpinnerItemHolder {
        // Passing false lets RecyclerView attach the row itself while the parent's layout params
        // still apply.
        return SpinnerItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.spinner_item,parent,false))
    }

    inner class SpinnerItemHolder(mView:View):RecyclerView.ViewHolder(mView){

        val rootView=mView
        /**
         * These casts throw if spinner_item holds a different view type under these ids.
         */
        val labelView=rootView.findViewById<View>(R.id.spinner_text) as ATextView
        val iconView=rootView.findViewById<View>(R.id.spinner_image) as ImageView
    }
}
