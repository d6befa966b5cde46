/*
 * Shows a mutable list of app entries as rows in a RecyclerView, with each entry's label and,
 * optionally, its image. Taps and long presses are passed back by package name. The list is read
 * directly at bind time, so the caller must notify the adapter after changing it.
 */
package me.garvolin

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ApplicationAdapter(
    val appDataList: MutableList<MainActivity.AppData>,
    private val clickListener: (String) -> Unit,
    private val packageManager: PackageManager,
    shouldDisplayImage: Boolean = true,
    private val longClickListener: (String) -> Unit
) : RecyclerView.Adapter<ApplicationAdapter.CustomViewHolder>() {

    /**
     * Set from the constructor argument in init. While it is true, rows show the image view;
     * otherwise the view is hidden with GONE so it takes no space.
     */
    var shouldDisplayImage = true

    class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    init {
        this.shouldDisplayImage = shouldDisplayImage
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.application_item, parent, false)

        return CustomViewHolder(view)
    }

    override fun getItemCount(): Int {
        return appDataList.size
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val appData = appDataList[position]
        if (appData.label!=null){
            holder.view.findViewById<TextView>(R.id.label).apply {
                text = appData.label
            }
        }
        // Visibility is set in both branches so that a recycled row never keeps the state from its
        // earlier binding.
        if (shouldDisplayImage){
            holder.view.findViewById<ImageView>(R.id.imageView).apply {
                visibility = View.VISIBLE
                if (appData.image!=null){
                    holder.view.findViewById<ImageView>(R.id.imageView).setImageDrawable(appData.image)
                }
            }
        }
        else{
            holder.view.findViewById<ImageView>(R.id.imageView).apply {
                visibility = View.GONE
            }
        }
        // The lambda captures this position's appData, so rebinding a recycled row replaces it
        // with the new entry's package name.
        holder.view.setOnClickListener{
            val packageName = appData.packageInfo.packageName
            clickListener(packageName)
        }
        holder.view.setOnLongClickListener {
            val packageName = appData.packageInfo.packageName
            longClickListener(packageName)
            // Returning true marks the long press as consumed, so no normal click follows it.
            true
        }
    }

}
