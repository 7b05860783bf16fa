/*
 * Shows a checkable list of products to reorder and reports the current selection to a
 * SelectionListener. setProducts or setAllSelected fill three lists: items drives the rows,
 * allProducts holds the products still offered, and selectedProducts holds the checked ones, which
 * is the same list every listener call receives. Binding a row sets its price, option and
 * attribute text, stock state and image, and then wires the checkbox to onProductChecked, which
 * updates the lists and notifies the listener. setListener must be called before rows are bound or
 * toggled, because several paths dereference the listener with !!.
 */
package com.qualaro.robin.kotlin.reorder

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Product
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.strings.LocaleLabels
import com.qualaro.robin.kotlin.strings.QuantityLabels
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.FontTextView

class ReorderAdapter(private var context: Context) :
    RecyclerView.Adapter<ReorderAdapter.ReorderViewHolder>() {

    private var listener: SelectionListener? = null
    /**
     * Products still offered for reorder; setProducts stores the caller's list itself, so later
     * removals here also change that list.
     */
    private var allProducts = ArrayList<Product>()
    /**
     * Checked products; this same list is passed to the listener on every change.
     */
    private var selectedProducts = ArrayList<Product>()
    /**
     * Rows shown by the adapter; setProducts copies into it, while setAllSelected replaces it with
     * the passed list.
     */
    private var items = ArrayList<Product>()


    /**
     * Returns the live list, not a copy, so it reflects every later check and uncheck.
     */
    fun getAllProducts(): ArrayList<Product> {
        return allProducts
    }

    class ReorderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkbox: CheckBox = itemView.findViewById(R.id.productCheckbox)
        val image: ImageView = itemView.findViewById(R.id.productImage)
        val nameText: FontTextView = itemView.findViewById(R.id.productName)
        val quantityText: FontTextView = itemView.findViewById(R.id.quantity_tv)
        val priceText: FontTextView = itemView.findViewById(R.id.selling_price_tv)
        val variantText: FontTextView = itemView.findViewById(R.id.variant_title_tv)

    }

    override fun onBindViewHolder(holder: ReorderViewHolder, position: Int) {
        val product = items[position]
        holder.nameText.text = product.name
        holder.priceText.text = product.sellingPrice.toString()
        bindCustomAttributes(product, holder)
        // Hidden linked products add their price to the row, for example a selling price of 10
        // with 2 of hidden products and a quantity of 3 shows 36 when line-item prices are on, and
        // 12 otherwise.
        val hiddenProductPrice = product.fetchPriceForLinkedHiddenProducts()
        if (AppConfig.showLineItemPriceInCart) {
            val totalPrice: Float = (product.getSellingPrice() + hiddenProductPrice) * product.getQuantity()
            holder.priceText.text = PriceFormatter.format(totalPrice)
        } else {
            holder.priceText.text = PriceFormatter.format(product.getSellingPrice() + hiddenProductPrice)
        }
        // The configured box product is forced out of stock and dropped from both lists each time
        // it is bound, and the listener is told; this throws if no listener was set.
        if (AppConfig.boxProduct.productID.equals(product.productID)) {
            product.isStockAvailable = false
            allProducts.remove(product)
            selectedProducts.remove(product)
            listener!!.onSelectionChanged(selectedProducts)
        }
        // Out-of-stock rows always show unchecked, whatever isSelected holds. The previous product's
        // listener is dropped first, so setting isChecked reports nothing.
        holder.checkbox.setOnCheckedChangeListener(null)
        if (product.isStockAvailable) {
            holder.checkbox.isChecked = product.isSelected
        } else {
            holder.checkbox.isChecked = product.isStockAvailable()
        }
        if (!product.isStockAvailable()) {
            holder.quantityText.text = TranslationUtils.translate(
                LocaleLabels.outOfStockKey()
                , context.resources.getString(R.string.out_of_stock_text)
            )
            holder.quantityText.setTextColor(ContextCompat.getColor(context, R.color.red_g))
            holder.checkbox.isEnabled = false
            holder.checkbox.buttonTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.light_grey))
        } else {
            holder.quantityText.text =
                TranslationUtils.translate(QuantityLabels.quantityKey(), context.resources.getString(R.string.quantity_label)) + product.quantity
            // A recycled holder may have shown an out-of-stock product.
            holder.checkbox.isEnabled = true
            holder.checkbox.buttonTintList =
                ColorStateList.valueOf(Color.parseColor(AppConstants.ACCENT_COLOR))
        }
        // The lambda captures this row's product, so a toggle always updates the product currently
        // bound to the holder.
        holder.checkbox.setOnCheckedChangeListener { button: CompoundButton, checked: Boolean ->
            onProductChecked(product, button, checked)
        }


        // Glide cross-fades the product image into the recycled ImageView, replacing whatever the
        // holder showed before.
        Glide.with(context)
            .load(product.imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.image)
    }

    interface SelectionListener {
        fun onSelectionChanged(products: ArrayList<Product>)
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    /**
     * Every new holder also pushes the current selection to the listener; here a missing listener
     * only prints a stack trace.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReorderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        try {
            listener!!.onSelectionChanged(selectedProducts)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val view = inflater.inflate(R.layout.template_reorder_list, parent, false)
        return ReorderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Existing selectedProducts entries are kept and each in-stock product is appended, so calling
     * this twice without clearing can list a product twice.
     */
    fun setProducts(products: ArrayList<Product>) {
        try {
            items.clear()
            allProducts = products
            items.addAll(products)
            for (p in products) {
                if (p.isStockAvailable()) {
                    selectedProducts.add(p)
                }
            }
            notifyDataSetChanged()
            notifyItemRangeInserted(0, items.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The passed list becomes items directly. The selection becomes its in-stock products, or none.
     */
    fun setAllSelected(selected: Boolean, products: ArrayList<Product>) {
        for (p in products) {
            p.isSelected = selected
        }
        items = products
        selectedProducts.clear()
        for (p in products) {
            if (selected && p.isStockAvailable()) {
                selectedProducts.add(p)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Unchecking removes the product from both allProducts and selectedProducts, and checking
     * restores it; exceptions, including a missing listener, are only printed.
     */
    private fun onProductChecked(
        product: Product,
        button: CompoundButton,
        checked: Boolean
    ) {
        try {

            if (checked) {
                product.isSelected = true
                // Checking adds the product to allProducts only when it is not there already.
                if (!allProducts.contains(product)) allProducts.add(product)
                selectedProducts.add(product)
                listener!!.onSelectionChanged(selectedProducts)

            } else {
                product.isSelected = false
                allProducts.remove(product)
                selectedProducts.remove(product)
                listener!!.onSelectionChanged(selectedProducts)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the variant text from the option title and the custom attributes, and sizes the view
     * to the number of lines. Each attribute becomes "key: value" on its own line; the whole
     * object is skipped when it has a csrf_token key. A failure in either block is logged and does
     * not stop the row from binding.
     */
    private fun bindCustomAttributes(product: Product, holder: ReorderViewHolder) {
        val customAttr = StringBuilder()
        var customAttrCount = 0
        try {
            val jsonObject = product.customAttributes
            if (jsonObject != null && !jsonObject.has("csrf_token") && jsonObject.length() > 0) {
                val keys = jsonObject.names()!!
                val keyCount = keys.length()
                if (keyCount > 0) {
                    for (i in 0 until keyCount) {
                        val key = keys[i].toString()
                        // Internal attributes are not listed
                        if ("vjr_hidden_products" == key || "vjr_hidden_product" == key || "isBoxProduct" == key || "isRoute" == key || "campaign_id" == key) {
                            continue
                        }
                        customAttr.append(key).append(": ").append(jsonObject.getString(key))
                            .append("\n")
                        customAttrCount++
                    }
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
            e.printStackTrace()
        }
        try {
            var optionText = ""
            val optionTitle: String = product.optionTitle
            if (optionTitle.isNotEmpty()) {
                // Option titles joined by "^,^" become a dashed list, so "Red^,^Large" gives "-
                // Red\n- Large\n".
                optionText = "- " + product.getOptionTitle().replace("^,^", "\n- ") + "\n"
            }
            // Splitting on "- " counts one more piece than there are options, for example 3 for
            // "Red^,^Large", or 1 when the text is empty, and the attribute count is added to
            // that; min and max are equal, which fixes the height.
            holder.variantText.minLines = optionText.split("- ".toRegex())
                .toTypedArray().size + customAttrCount
            holder.variantText.maxLines = optionText.split("- ".toRegex())
                .toTypedArray().size + customAttrCount
            if (customAttr.isNotEmpty()) {
                optionText += """
                $customAttr
                 """.trimIndent() + "\n"
            }
            if (optionText.isNotEmpty()) {
                holder.variantText.text = optionText
                // A recycled holder may have been hidden for a product without options.
                holder.variantText.visibility = View.VISIBLE
            } else {
                holder.variantText.visibility = View.GONE
            }
        }
        catch (e: Exception) {
            MyApplicationKt.logException(e, true)
            e.printStackTrace()
        }
    }


}
