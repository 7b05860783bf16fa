/*
 * Shows saved addresses as cards and lets the user edit, delete or pick one. The data setter
 * redraws the whole list, and each bind fills a card from data[position] and wires its clicks.
 * Editing places the chosen Address in NewAddressActivity.selectedAddress before opening that
 * screen. Deleting goes from showDeleteDialog to deleteAddress, which either hands the id and
 * position to the owner through onDeleteAddress or removes the address from the local cart
 * database, depending on the store platform constant. Picking works only after
 * setOnAddressSelectedListener has been called, and it redraws every row so that only the tapped
 * row shows the green check.
 */
package com.qualaro.robin.kotlin.address.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.strings.AddressStrings
import com.qualaro.robin.kotlin.strings.DefaultTextSource
import com.qualaro.robin.kotlin.strings.QuantityLabels
import com.qualaro.utils.TranslationUtils
import app.product.model.Address
import app.product.model.AppConstants

/**
 * defaultPosition marks the row drawn as the default address, which has no delete button;
 * selectionEnabled decides whether rows react to taps; dbHelper is used only by the local deletion
 * path.
 */
class AddressAdapter(
    val mContext: Context,
    private val activity: FragmentActivity,
    private val onDeleteAddress: (addressId: String, position: Int) -> Unit,
    private val defaultPosition: Int,
    private val selectionEnabled: Boolean,
    private val dbHelper: CartHelper?) : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {
    /**
     * Entries may be null in the type, but binding dereferences them with !!, so every bound entry
     * must be non-null.
     */
    var data: List<Address?> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Stays null until the first tap; while it is null, bind leaves the check icon as inflated.
     */
    var selectedPosition: Int? = null
    /**
     * Stored by onAttachedToRecyclerView so the tap handler can ask whether a layout pass is
     * running before it redraws.
     */
    private var recyclerView: RecyclerView? = null
    private var selectListener: OnAddressSelectedListener? = null

    // Asks for confirmation when online, otherwise shows the offline dialog with a retry.
    private fun showDeleteDialog(addressId: String, position: Int) {
        try {
            // The offline dialog's retry calls this method again with the same id and position, so
            // the online check runs again before any confirmation appears.
            if (MyApplicationKt.isOnline()) {
                // Each text goes through TranslationUtils with a key plus the bundled resource
                // string; only the positive action deletes, and the negative action is an empty
                // lambda.
                CommonUtils.showConfirmDialog(
                    activity,
                    TranslationUtils.translate(
                        AddressStrings.removeAddressAlertTitle,
                        mContext.resources.getString(R.string.want_to_removeaddress_message)
                    ),
                    TranslationUtils.translate(
                        QuantityLabels.positiveLabel,
                        mContext.resources.getString(R.string.alert_positive_yes)
                    ),
                    TranslationUtils.translate(
                        QuantityLabels.negativeLabel,
                        mContext.resources.getString(R.string.alert_negtive_no)
                    ),
                    { deleteAddress(addressId,position) },
                    { }
                )
            } else CommonUtils.showNoInternetDialog(activity){showDeleteDialog(addressId,position)}
        } catch (e: Exception) { e.printStackTrace() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives it the parent's layout params.
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_list_my_address, parent, false)
        return AddressViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        // The position is captured at bind time, and the static field must be set before
        // startActivity so the editor can read it.
        holder.editButton.setOnClickListener {
            NewAddressActivity.selectedAddress = data[position]
            val intent = Intent(mContext, NewAddressActivity::class.java)
            mContext.startActivity(intent)
        }
        holder.deleteButton.setOnClickListener {
            val addressId = data[position]!!.addressID
            //show dialog
            showDeleteDialog(addressId,position)
        }
        try {
            // The null is replaced on the stored Address itself, so the empty string stays in
            // data.
            if (data[position]!!.lastName == null) {
                data[position]!!.lastName = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        holder.firstNameView.text = data[position]!!.name
        // Both branches set visibility because a recycled holder may still carry the state of
        // another row.
        if (data[position]!!.address1.isNotEmpty()) {
            holder.addressOneView.visibility = View.VISIBLE
            holder.addressOneView.text = data[position]!!.address1
        } else holder.addressOneView.visibility = View.GONE

        if (data[position]!!.address2.isNotEmpty()) {
            holder.addressTwoView.visibility = View.VISIBLE
            holder.addressTwoView.text = data[position]!!.address2
        } else holder.addressTwoView.visibility = View.GONE

        holder.cityView.text = data[position]!!.city
        holder.stateView.text = data[position]!!.state

        holder.countryView.text = data[position]!!.country
        // Same pattern as the address lines, inverted: an empty zipcode hides the view rather than
        // showing a blank line.
        if (data[position]!!.zipcode.isEmpty()) {
            holder.pinCodeView.visibility = View.GONE
        } else {
            holder.pinCodeView.visibility = View.VISIBLE
            holder.pinCodeView.text = data[position]!!.zipcode
        }
        holder.phoneView.text = data[position]!!.phone
        // With defaultPosition 0, row 0 hides the container and delete button and shows the label
        // and image, while every other row does the reverse.
        if (defaultPosition == position) {
            holder.containerView.visibility = View.GONE
            holder.deleteButton.visibility = View.GONE
            holder.defaultAddressView.text = TranslationUtils.translate(
                DefaultTextSource.defaultAddressText,
                mContext.resources.getString(R.string.default_address)
            )
            holder.defaultAddressView.visibility = View.VISIBLE
            holder.defaultImage.visibility = View.VISIBLE
        } else {
            holder.defaultAddressView.visibility = View.GONE
            holder.containerView.visibility = View.VISIBLE
            holder.deleteButton.visibility = View.VISIBLE
            holder.defaultImage.visibility = View.GONE
        }
        // Once a selection exists, every row gets an icon: with selectedPosition 2, row 2 is green
        // and all others are black.
        if (selectedPosition != null) {
            if (selectedPosition == null || selectedPosition != position) {
                holder.checkImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.ic_check_circle_black
                    )
                )
            } else {
                holder.checkImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.ic_check_circle_green
                    )
                )
            }
        }
        // A tap shows the check, informs the listener, stores the position and then redraws all
        // rows. It skips the redraw while RecyclerView is computing layout, because
        // notifyDataSetChanged throws there. If no recyclerView is attached, null == false is
        // false, so no redraw happens. Without a listener the tap does nothing.
        if (selectionEnabled) {
            holder.addressLayout.setOnClickListener {
                if (selectListener != null) {
                    holder.checkImage.visibility = View.VISIBLE
                    selectListener!!.onPositionSelected(position)
                    selectedPosition = position
                    if ( recyclerView?.isComputingLayout == false ) {
                        notifyDataSetChanged()
                    }
                }
            }
        } else
            holder.checkImage.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnAddressSelectedListener {
        fun onPositionSelected(position: Int)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    fun setOnAddressSelectedListener(listener: OnAddressSelectedListener) {
        selectListener = listener
    }

    private fun deleteAddress(addressId: String, position: Int) {
        // For the two named platforms, the owner receives the id and position through the
        // callback. Any other value removes the row from the local database by the id read again
        // from data[position]; that branch does not change data.
        when (AppConstants.STORE_PLATFORM) {
            "Shopify" -> onDeleteAddress(addressId, position)
            "StoreHippo" -> onDeleteAddress(addressId, position)
            else -> CartUtils.removeAddress(data[position]?.addressID, dbHelper)
        }
    }

    /**
     * Looks up each child view once per inflated row, using ids from ViewIds.
     */
    class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val editButton: AppCompatImageView = view.findViewById(ViewIds.imgEditButton)
        val deleteButton: AppCompatImageView = view.findViewById(ViewIds.imgDeleteButton)
        val containerView: View = view.findViewById(ViewIds.viewMyAddress)
        val firstNameView: CustomTextView = view.findViewById(ViewIds.tvMyAddressFirstName)
        val addressOneView: CustomTextView = view.findViewById(ViewIds.tvMyAddressOne)
        val addressTwoView: CustomTextView = view.findViewById(ViewIds.tvMyAddressTwo)
        val cityView: CustomTextView = view.findViewById(ViewIds.tvMyAddressCity)
        val stateView: CustomTextView = view.findViewById(ViewIds.tvMyAddressState)
        val countryView: CustomTextView = view.findViewById(ViewIds.tvMyAddressCountry)
        val pinCodeView: CustomTextView = view.findViewById(ViewIds.tvMyAddressPinCode)
        val phoneView: CustomTextView = view.findViewById(ViewIds.tvMyAddressPhone)
        val defaultAddressView: CustomTextView = view.findViewById(ViewIds.tvDefaultAddress)
        val addressLayout: LinearLayoutCompat = view.findViewById(ViewIds.llAddressLayout)
        val checkImage: AppCompatImageView = view.findViewById(ViewIds.check_imageview)
        val defaultImage: AppCompatImageView = view.findViewById(ViewIds.ivDefaultAddress)
    }
}
