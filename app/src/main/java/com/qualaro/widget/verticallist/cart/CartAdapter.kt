/*
 * Binds the rows of a cart list from `products`, and each new list redraws every row. For each
 * row, onBindViewHolder fills the image, name, option, price and an unavailability note, then sets
 * the quantity text. It also wires the −, + and delete taps and the typed quantity to the
 * QuantityChangeListener. The adapter never changes a quantity itself: it only reports the product
 * captured at bind time and the holder's position when the event fires.
 */
package com.qualaro.widget.verticallist.cart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConfig
import app.product.model.Product
import com.bumptech.glide.Glide
import com.qualaro.robin.kotlin.strings.CartStrings
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.StringUtils
import com.qualaro.utils.TranslationUtils
import com.spoonstream.botella.R

/** The cart's lines: image, name, options, price, the quantity with − and + or typed, and remove. */
class CartAdapter(private val listener: QuantityChangeListener) : RecyclerView.Adapter<CartAdapter.LineViewHolder>() {

    interface QuantityChangeListener {
        /** The line can go no lower (its minimum, or one): the cart offers to remove it. */
        fun onQuantityLimitReached(product: Product, itemCount: Int)

        /** A tap on − ("minus") or + ("plus"). */
        fun onQuantityChange(product: Product, position: Int, buttonAction: String)

        /**
         * Called only when the typed text parses as an Int; blank, non-numeric or overflowing
         * input reports nothing.
         */
        fun onQuantityTyped(product: Product, position: Int, quantity: Int)

        /**
         * Sent straight from the delete icon, with no confirmation or animation in this adapter.
         */
        fun onRemove(product: Product)
    }

    /**
     * Each assignment calls notifyDataSetChanged, so a quantity change redraws all lines, not just
     * the one that changed.
     */
    var products: List<Product> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class LineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.ivCartProduct)
        val name: TextView = view.findViewById(R.id.tvCartProductName)
        val option: TextView = view.findViewById(R.id.tvCartProductOption)
        val price: TextView = view.findViewById(R.id.tvCartProductPrice)
        val conditional: TextView = view.findViewById(R.id.tvCartConditional)
        val quantity: EditText = view.findViewById(R.id.etCartQuantity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LineViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cart_line, parent, false))

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        val product = products[position]
        Glide.with(holder.image).load(product.imageUrl).placeholder(StringUtils.getPlaceholderImage()).into(holder.image)
        holder.name.text = product.name
        holder.option.text = product.optionTitle
        // With the config flag on, the line total shows, so selling 12.5 and quantity 3 give 37.5;
        // with it off, the unit price 12.5 shows.
        holder.price.text = PriceFormatter.format(if (AppConfig.showLineItemPriceInCart) product.sellingPrice * product.quantity else product.sellingPrice)
        // A null key gives an empty string, which hides the note in the next line; otherwise the
        // key and the resource string both go to TranslationUtils.translate.
        val unavailable = unavailableLabel(product)?.let { TranslationUtils.translate(it, holder.itemView.context.getString(R.string.cart_line_unavailable)) }.orEmpty()
        holder.conditional.visibility = if (unavailable.isEmpty()) View.GONE else View.VISIBLE
        holder.conditional.text = unavailable
        holder.quantity.setText(product.quantity.toString())
        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs.
        holder.quantity.setOnEditorActionListener { view, _, _ ->
            view.text.toString().toIntOrNull()?.let { listener.onQuantityTyped(product, holder.bindingAdapterPosition, it) }
            false
        }
        // The position is read at tap time and can be RecyclerView.NO_POSITION (-1) if the row is
        // being removed.
        holder.itemView.findViewById<View>(R.id.ivCartMinus).setOnClickListener { listener.onQuantityChange(product, holder.bindingAdapterPosition, "minus") }
        holder.itemView.findViewById<View>(R.id.ivCartPlus).setOnClickListener { listener.onQuantityChange(product, holder.bindingAdapterPosition, "plus") }
        holder.itemView.findViewById<View>(R.id.ivCartDelete).setOnClickListener { listener.onRemove(product) }
    }

    /** The key of the store's note on a line that cannot go by the delivery chosen (0 shipping, 1 local delivery, 2 pickup). */
    private fun unavailableLabel(product: Product): String? = when {
        // Only the chosen option's flag is checked, so an option outside 0 to 2 yields null and no
        // note.
        product.currentDeliveryOption == 0 && !product.isTelrivelConditionalShipping -> CartStrings.telrivelConditionalShippingLabel_val
        product.currentDeliveryOption == 1 && !product.isTelrivelConditionalDelivery -> CartStrings.telrivelConditionalDeliveryLabel_val
        product.currentDeliveryOption == 2 && !product.isTelrivelConditionalPickup -> CartStrings.telrivelConditionalPickupLabel_val
        else -> null
    }

    override fun getItemCount() = products.size
}
