/*
 * Shows one product fetched by its handle and lets the customer pick a variant, set a quantity and
 * put it in the cart that CartUtils keeps. onCreate starts the fetch, and show stores the product,
 * wires the buttons and fills the page, so every handler relies on product being set first. The
 * chosen map drives two things: the option rows that showOptions redraws, and the variant that
 * choose matches, whose price, stock and quantity showVariant then paints. Questions go through
 * QaViewModel, and the video players the gallery hands back are paused and released with the
 * activity.
 */
package com.qualaro.robin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Product
import app.product.model.ProductOption
import app.product.model.UserSession
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.ui.PlayerView
import com.qualaro.robin.adapter.ProductImagePagerAdapter
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.adapters.QuestionAdapter
import com.qualaro.robin.kotlin.adapters.ShopifyOptionAdapter
import com.qualaro.robin.kotlin.data.model.request.AskQuestionRequest
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.hiddenproduct.HiddenProductFactory
import com.qualaro.robin.kotlin.login.activity.LoginActivity
import com.qualaro.robin.kotlin.model.AskQuestionResponse
import com.qualaro.robin.kotlin.ui.reviews.activity.ProductReviewsActivity
import com.qualaro.robin.kotlin.viewmodel.ProductDetailViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.QaViewModel
import com.qualaro.robin.network.ApiClient
import com.qualaro.robin.network.ResultCallback
import com.qualaro.utils.PriceFormatter
import com.spoonstream.botella.R
import org.json.JSONObject

/**
 * The product page (extras product_handle, toolbarTitle): the gallery, the options that pick the
 * variant, quantity and add to cart, the wishlist heart, the questions and answers, and the way to
 * the reviews.
 */
class ProductDetailsActivity : AppCompatActivity() {
    /**
     * Written in onCreate before the pager adapter exists; being static, the last product page
     * opened sets it for all pages.
     */
    companion object {
        /** The gallery's height in pixels, which its pages size their images and videos by. */
        @JvmField var productImageHeight = 0
    }

    /**
     * Assigned only in show, which also attaches the listeners that read it, so nothing touches it
     * before the fetch succeeds.
     */
    private lateinit var product: Product
    private lateinit var qaViewModel: QaViewModel
    private lateinit var questionList: RecyclerView
    /** The value picked of each option, by the option's name. */
    private val chosen = HashMap<String, String>()
    /** The item customizer's cart lines of the custom options picked, by the option's name. */
    private val hiddenProducts = HashMap<String, Product>()
    /**
     * Video players by page position, handed over by the gallery adapter's listener; while it is
     * empty, pausing and releasing do nothing.
     */
    private var players: Map<Int, PlayerView> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        findViewById<TextView>(R.id.tvProductToolbarTitle).text = intent.getStringExtra("toolbarTitle")
        // Reads the height declared in the layout rather than a measured size, since no layout
        // pass has run yet in onCreate.
        productImageHeight = findViewById<View>(R.id.vpProductImages).layoutParams.height
        qaViewModel = ViewModelProvider(this, ProductDetailViewModelFactory(this)).get(QaViewModel::class.java)
        questionList = findViewById(R.id.rvQuestions)
        // A failed fetch only shows its message as a toast, and the page stays empty.
        ApiClient.fetchProductDetails("product_handle", intent.getStringExtra("product_handle"), object : ResultCallback<Product> {
            override fun onSuccess(result: Product) {
                // On Shopify stores the result is fetched again from the platform; a reply with an
                // empty productID falls back to the first result, so the page still gets a
                // product.
                if (AppConstants.STORE_PLATFORM == "Shopify") ApiClient.fetchShopifyProduct(result) { show(if (it.productID.isEmpty()) result else it) }
                else show(result)
            }

            override fun onError(error: String) = toast(error)
        })
    }

    private fun show(product: Product) {
        this.product = product
        findViewById<TextView>(R.id.tvProductName).text = product.name
        val gallery = findViewById<ViewPager>(R.id.vpProductImages)
        // The pager also gets the saved store_data JSON, which defaults to an empty object when
        // nothing has been saved.
        val pages = ProductImagePagerAdapter(this, product, product.extraImages,
            JSONObject(getSharedPreferences("app_config", MODE_PRIVATE).getString("store_data", "{}")!!))
        pages.setListener { players = it }
        gallery.adapter = pages
        val count = findViewById<TextView>(R.id.tvGalleryCount)
        // Starts at page 1 of the adapter's count; onPageSelected turns the zero-based position
        // into a one-based one, so position 2 reads as 3.
        count.text = getString(R.string.gallery_position, 1, pages.count)
        gallery.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pages.onPositionChanged(position)
                count.text = getString(R.string.gallery_position, position + 1, pages.count)
            }
        })
        // Seeds the picks from the current variant title: "Red / M" with the non-custom options
        // Color and Size gives Color=Red and Size=M. zip stops at the shorter list, and custom
        // options start unpicked.
        product.optionTitle.split(" / ").zip(product.options.filter { !it.customOption }).forEach { (value, option) -> chosen[option.name] = value }
        showOptions()
        showVariant()
        val heart = findViewById<LottieAnimationView>(R.id.lottieProductWishlist)
        heart.progress = if (CartUtils.isInWishlist(product.productID, null)) 1f else 0f
        heart.setOnClickListener {
            if (CartUtils.isInWishlist(product.productID, null)) CartUtils.removeFromWishlist(product.productID, null)
            else CartUtils.addToWishlist(product, null)
            // Reads the database again after the toggle rather than flipping locally, so the frame
            // matches what was stored.
            heart.progress = if (CartUtils.isInWishlist(product.productID, null)) 1f else 0f
        }
        // The guard keeps the quantity at 1 or more; plus has no cap here, because
        // CartUtils.addToCart limits the cart line to the stock.
        findViewById<View>(R.id.btnQuantityMinus).setOnClickListener { if (product.quantity > 1) product.decrementQuantity(); showVariant() }
        findViewById<View>(R.id.btnQuantityPlus).setOnClickListener { product.incrementQuantity(); showVariant() }
        findViewById<View>(R.id.btnAddToCart).setOnClickListener { addToCart() }
        findViewById<View>(R.id.btnProductReviews).setOnClickListener {
            startActivity(Intent(this, ProductReviewsActivity::class.java).putExtra("productId", product.productID).putExtra("name", product.name))
        }
        findViewById<View>(R.id.btnAskQuestion).setOnClickListener { askQuestion() }
        // Needs product, which is why it runs at the end of show and not in onCreate.
        loadQuestions()
    }

    /** One row of values per option; the custom (item customizer) ones when the store has them on. */
    private fun showOptions() {
        val container = findViewById<LinearLayout>(R.id.llProductOptions)
        // Rows are rebuilt from scratch on every call, which is how a new pick repaints the
        // highlighted value.
        container.removeAllViews()
        product.options.filter { !it.customOption || AppConfig.customProductOptionsEnabled }.forEach { option ->
            val row = layoutInflater.inflate(R.layout.layout_product_option, container, false)
            row.findViewById<TextView>(R.id.tvOptionTitle).text = option.name
            row.findViewById<RecyclerView>(R.id.rvOptionValues).adapter =
                ShopifyOptionAdapter(option.values, option.values.indexOfFirst { it.name == chosen[option.name] }, this) { _, name -> choose(option, name) }
            container.addView(row)
        }
    }

    /** A custom option's value links the customizer's line; the other options' values pick the variant. */
    private fun choose(option: ProductOption, value: String) {
        chosen[option.name] = value
        if (option.customOption) {
            // The customizer line is built with the current quantity and stored per option name,
            // so picking another value for the same option replaces the earlier line instead of
            // adding one.
            val custom = HiddenProductFactory.createHiddenProduct(product.quantity, value)
            product.setCustomAttributesForHiddenProducts(custom, option, false, null)
            hiddenProducts[option.name] = custom.hiddenProduct
        } else {
            // Rebuilds the variant title from the picks in option order, for example Color=Blue
            // and Size=L give "Blue / L"; an option with no pick adds an empty part.
            val title = product.options.filter { !it.customOption }.joinToString(" / ") { chosen[it.name].orEmpty() }
            // When no variant has that title, the product stays as it was, though the pick stays
            // in chosen and shows in the rows.
            product.variants.firstOrNull { it.title == title }?.let { variant ->
                product.optionString = variant.id
                product.optionTitle = variant.title
                product.sellingPrice = variant.sellingPrice.toFloat()
                product.availableQuantity = variant.availableQuantity
                product.isStockAvailable = variant.availableQuantity > 0
                // Each variant change resets the quantity to 1, so a count set for one variant
                // does not carry over to another variant's stock.
                product.quantity = 1
            }
        }
        showOptions()
        showVariant()
    }

    private fun showVariant() {
        findViewById<TextView>(R.id.tvProductPrice).text = PriceFormatter.format(product.sellingPrice)
        findViewById<TextView>(R.id.tvProductStock).setText(if (product.isStockAvailable) R.string.in_stock else R.string.out_of_stock_text)
        findViewById<TextView>(R.id.tvQuantity).text = product.quantity.toString()
        findViewById<View>(R.id.btnAddToCart).isEnabled = product.isStockAvailable
    }

    private fun addToCart() {
        // toast returns Unit, so this return ends the method and nothing is written for an
        // out-of-stock variant.
        if (!product.isStockAvailable) return toast(getString(R.string.out_of_stock_text))
        // Customizer lines go in first, each given the main product's quantity; the toast reflects
        // only the main line's result, so all_stock_in_cart means that line was already at its
        // stock.
        hiddenProducts.values.forEach { it.quantity = product.quantity; CartUtils.addToCart(it, MyApplicationKt.session.cartItems, this) }
        toast(getString(if (CartUtils.addToCart(product, MyApplicationKt.session.cartItems, this)) R.string.added_to_cart else R.string.all_stock_in_cart))
    }

    private fun loadQuestions() = qaViewModel.loadQuestion(product.productID, ::showQuestions) { toast(it.message) }

    /** The questions, each kept open or closed as it was; a vote's answer marks this customer's votes. */
    private fun showQuestions(response: AskQuestionResponse) {
        // Questions open in the current adapter, matched by id; the new list keeps those open and
        // closes all others, including questions that were not shown before.
        val shown = (questionList.adapter as? QuestionAdapter)?.items.orEmpty()
        val questions = ArrayList(response.data.orEmpty())
        questions.forEach { question -> question.isExpandable = shown.any { it.id == question.id && it.isExpandable } }
        // Voting needs a signed-in customer; the vote's reply is itself a question list and
        // redraws through showQuestions.
        questionList.adapter = QuestionAdapter(questions, this) { id, vote, _ ->
            customer()?.let { qaViewModel.voteAnswer(id, VoteAnswerRequestBody(it.email, vote), ::showQuestions) { e -> toast(e.message) } }
        }
    }

    private fun askQuestion() {
        val field = findViewById<EditText>(R.id.etQuestion)
        val question = field.text.toString().trim()
        // Blank or whitespace-only text is ignored before any sign-in check.
        if (question.isEmpty()) return
        // Without a customer, customer() has already opened sign-in, and the text stays in the
        // field.
        val user = customer() ?: return
        qaViewModel.askQuestion(AskQuestionRequest(AppConstants.APP_ID, product.productID, user.name, user.email, question), {
            field.setText("")
            loadQuestions()
        }, { toast(it.message) })
    }

    /** The signed-in customer; sign-in opens when there is none. */
    private fun customer(): UserSession? =
        UserSession.getCurrentUser() ?: null.also { startActivity(Intent(this, LoginActivity::class.java)) }

    override fun onPause() {
        // Only stops playback; the players are released later, in onDestroy.
        players.values.forEach { it.player?.playWhenReady = false }
        super.onPause()
    }

    override fun onDestroy() {
        // Releases each player the gallery reported, after which none of them can play again.
        players.values.forEach { it.player?.release() }
        super.onDestroy()
    }

    private fun toast(message: String?) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
