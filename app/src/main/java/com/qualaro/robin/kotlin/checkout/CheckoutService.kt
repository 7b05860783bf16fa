/*
 * Builds Shopify Storefront GraphQL mutations that create and change a checkout, and queues them
 * as requests. Every function sits on the companion object. Each public request method turns its
 * inputs into Storefront input objects: the order's address, its line items, custom attributes, or
 * ids, codes and a rate handle. It wraps one or more add* helpers in Storefront.mutation and
 * enqueues the result on MyApplicationKt.graphClient() with a result callback class. The two
 * create calls and the two update calls also attach a RetryHandler with a 500 ms delay. The
 * select* helpers decide which response fields come back, so a callback can only read checkout
 * fields chosen there. Most exceptions raised while building a request end in the caller's
 * onFailure rather than being thrown.
 */
package com.qualaro.robin.kotlin.checkout

import android.util.Base64
import com.shopify.buy3.GraphError
import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront
import com.shopify.buy3.Storefront.AppliedGiftCardQuery
import com.shopify.buy3.Storefront.AttributeInput
import com.shopify.buy3.Storefront.CheckoutAttributesUpdateV2Input
import com.shopify.buy3.Storefront.CheckoutAttributesUpdateV2PayloadQuery
import com.shopify.buy3.Storefront.CheckoutCreateInput
import com.shopify.buy3.Storefront.CheckoutCreatePayloadQuery
import com.shopify.buy3.Storefront.CheckoutDiscountCodeApplyV2PayloadQuery
import com.shopify.buy3.Storefront.CheckoutDiscountCodeRemovePayloadQuery
import com.shopify.buy3.Storefront.CheckoutEmailUpdateV2PayloadQuery
import com.shopify.buy3.Storefront.CheckoutGiftCardRemoveV2PayloadQuery
import com.shopify.buy3.Storefront.CheckoutGiftCardsAppendPayloadQuery
import com.shopify.buy3.Storefront.CheckoutLineItemInput
import com.shopify.buy3.Storefront.CheckoutLineItemsReplacePayloadQuery
import com.shopify.buy3.Storefront.CheckoutQuery
import com.shopify.buy3.Storefront.CheckoutShippingAddressUpdateV2PayloadQuery
import com.shopify.buy3.Storefront.CheckoutShippingLineUpdatePayloadQuery
import com.shopify.buy3.Storefront.CheckoutUserErrorQuery
import com.shopify.buy3.Storefront.MailingAddressInput
import com.shopify.buy3.Storefront.MailingAddressQuery
import com.shopify.buy3.Storefront.MoneyV2Query
import com.shopify.buy3.Storefront.MutationQuery
import com.shopify.graphql.support.ID
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.network.ResultCallback
import com.qualaro.robin.kotlin.layout.DeviceInfo
import com.qualaro.utils.TranslationUtils
import app.product.model.Address
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Order
import app.product.model.Product
import app.product.model.ShippingRate
import app.product.model.UserSession
import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

/**
 * Shopify Checkout Domain Service
 *
 * All checkout-related Shopify API operations.
 * Handles: checkout creation, checkout attribute and line item updates, shipping rate selection,
 *          discount codes and gift cards
 */
class CheckoutService {

    /**
     * All checkout operations are functions of this named companion object, so callers invoke them
     * on the class without creating an instance. Nothing here keeps state between calls: each
     * request reads UserSession, AppConfig and the arguments at the moment it is built.
     */
    companion object CheckoutOps {

        /**
         * Selects the checkout summary returned after removing a gift card: the four money totals,
         * each with amount and currency, plus the web URL, the note, and the shipping and tax
         * flags. Summaries 1, 2, 4, 5, 7 to 13 and 15 select this same field set and differ only
         * in call order. That changes the query text but not which fields come back. Summary 3
         * adds the shipping address and 14 adds the applied gift cards.
         */
        private fun selectCheckoutSummary1(query: CheckoutQuery) {
            query.totalPriceV2 { selectMoneyFields(it) }
                .webUrl()
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Checkout fields returned after checkoutLineItemsReplace when
         * updateCheckoutAttributesAndLines runs. Each payload has its own summary function, so
         * this one can change without affecting the other flows.
         */
        private fun selectCheckoutSummary2(query: CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { selectMoneyFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Used only for checkoutCreate in createCheckout. It is the only summary that also asks
         * for the shipping address, trimmed to the fields chosen in selectMailingAddressFields.
         * Removing that selection drops the address from the create response.
         */
        private fun selectCheckoutSummary3(query: CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { selectMoneyFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
                .shippingAddress { selectMailingAddressFields(it) }
        }

        /**
         * Selection for checkoutShippingLineUpdate in updateShippingRate. The totals it returns
         * are read after the rate change has been applied by the mutation.
         */
        private fun selectCheckoutSummary4(query: CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { selectMoneyFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Selection for the shipping address update that updateCheckoutAttributesAndLines adds for
         * store pickup orders. Although it follows an address change, the address itself is not
         * selected.
         */
        private fun selectCheckoutSummary5(query: CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { selectMoneyFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Shared by two payloads: checkoutCreate in createCheckoutForPickup and
         * checkoutEmailUpdateV2 in updateCheckoutAttributes. Editing it changes both responses.
         */
        private fun selectCheckoutSummary7(query: CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { selectMoneyFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Selection for the shipping address update inside the combined mutation of
         * updateCheckoutAttributes. It returns totals only, with no address fields.
         */
        private fun selectCheckoutSummary8(query: CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { selectMoneyFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Selection for the discount apply sent by applyDiscountCode. Summary 11 serves
         * applyDiscountCodeQuietly with the same fields.
         */
        private fun selectCheckoutSummary9(query: CheckoutQuery) {
            query.totalPriceV2 { selectMoneyFields(it) }
                .webUrl()
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Selection for checkoutAttributesUpdateV2 in updateCheckoutAttributesAndLines.
         */
        private fun selectCheckoutSummary10(query: CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { selectMoneyFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Selection for the discount apply sent by applyDiscountCodeQuietly.
         */
        private fun selectCheckoutSummary11(query: CheckoutQuery) {
            query.totalPriceV2 { selectMoneyFields(it) }
                .webUrl()
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Selection for the line items replace that closes the combined mutation in
         * updateCheckoutAttributes. It reflects the checkout after all four steps of that request.
         */
        private fun selectCheckoutSummary12(query: CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { selectMoneyFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Selection for checkoutDiscountCodeRemove in removeDiscountCode. The totals show the
         * checkout after the code is gone.
         */
        private fun selectCheckoutSummary13(query: CheckoutQuery) {
            query.totalPriceV2 { selectMoneyFields(it) }
                .webUrl()
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Used after checkoutGiftCardsAppend. It is the only summary that lists applied gift
         * cards, each with the amount used and the remaining balance, so this response shows what
         * each card covers.
         */
        private fun selectCheckoutSummary14(query: CheckoutQuery) {
            query.totalPriceV2 { selectMoneyFields(it) }
                .webUrl()
                .appliedGiftCards { selectAppliedGiftCardFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Selection for checkoutAttributesUpdateV2 inside the combined mutation of
         * updateCheckoutAttributes.
         */
        private fun selectCheckoutSummary15(query: CheckoutQuery) {
            query.webUrl()
                .totalPriceV2 { selectMoneyFields(it) }
                .note()
                .requiresShipping()
                .subtotalPriceV2 { selectMoneyFields(it) }
                .totalTaxV2 { selectMoneyFields(it) }
                .taxesIncluded()
                .taxExempt()
                .paymentDueV2 { selectMoneyFields(it) }
        }

        /**
         * Asks for only name, company, address1, city, country and zip. address2, phone, province
         * and the separate first and last names are sent in MailingAddressInput but not read back,
         * so anything parsing this response sees only these six.
         */
        private fun selectMailingAddressFields(query: MailingAddressQuery) {
            query.name()
                .company()
                .address1()
                .city()
                .country()
                .zip()
        }

        /**
         * Each applied gift card reports two money values: the amount taken from the card for this
         * checkout, and its balance. Both carry amount and currency.
         */
        private fun selectAppliedGiftCardFields(query: AppliedGiftCardQuery) {
            query.amountUsedV2 { selectMoneyFields(it) }
                .balanceV2 { selectMoneyFields(it) }
        }

        /**
         * Every money field in every selection here goes through this function, so each price
         * arrives as an amount plus its currency code. A field added here appears under all four
         * totals and both gift card values.
         */
        private fun selectMoneyFields(query: MoneyV2Query) {
            query.amount()
                .currencyCode()
        }

        /**
         * Payload for checkoutCreate in createCheckout. Input the shop rejects comes back in
         * checkoutUserErrors inside a successful response rather than as a GraphError, so both the
         * checkout and the errors are selected.
         */
        private fun selectCheckoutCreatePayloadFields1(query: CheckoutCreatePayloadQuery) {
            query.checkout { selectCheckoutSummary3(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Payload for checkoutCreate in createCheckoutForPickup, pairing summary 7 with the user
         * errors.
         */
        private fun selectCheckoutCreatePayloadFields2(query: CheckoutCreatePayloadQuery) {
            query.checkout { selectCheckoutSummary7(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Attributes update payload for updateCheckoutAttributes, using summary 15.
         */
        private fun selectAttributesUpdatePayloadFields1(query: CheckoutAttributesUpdateV2PayloadQuery) {
            query.checkout { selectCheckoutSummary15(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Attributes update payload for updateCheckoutAttributesAndLines, using summary 10.
         */
        private fun selectAttributesUpdatePayloadFields2(query: CheckoutAttributesUpdateV2PayloadQuery) {
            query.checkout { selectCheckoutSummary10(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Payload for the shipping line change made by updateShippingRate.
         */
        private fun selectShippingLineUpdatePayloadFields(query: CheckoutShippingLineUpdatePayloadQuery) {
            query.checkout { selectCheckoutSummary4(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Payload for the email update that opens the combined mutation in
         * updateCheckoutAttributes.
         */
        private fun selectEmailUpdatePayloadFields(query: CheckoutEmailUpdateV2PayloadQuery) {
            query.checkout { selectCheckoutSummary7(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Address update payload used only by addCheckoutAttributesAndLines, for store pickup
         * orders.
         */
        private fun selectShippingAddressUpdatePayloadFields1(query: CheckoutShippingAddressUpdateV2PayloadQuery) {
            query.checkout { selectCheckoutSummary5(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Address update payload used only by addCheckoutUpdateMutation.
         */
        private fun selectShippingAddressUpdatePayloadFields2(query: CheckoutShippingAddressUpdateV2PayloadQuery) {
            query.checkout { selectCheckoutSummary8(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Line items replace payload for updateCheckoutAttributesAndLines. This payload exposes
         * its errors under userErrors rather than checkoutUserErrors, but they are read with the
         * same field and message selection.
         */
        private fun selectLineItemsReplacePayloadFields1(query: CheckoutLineItemsReplacePayloadQuery) {
            query.checkout { selectCheckoutSummary2(it) }
                .userErrors { selectUserErrorFields(it) }
        }

        /**
         * Same shape as the payload above, for updateCheckoutAttributes, paired with summary 12.
         */
        private fun selectLineItemsReplacePayloadFields2(query: CheckoutLineItemsReplacePayloadQuery) {
            query.checkout { selectCheckoutSummary12(it) }
                .userErrors { selectUserErrorFields(it) }
        }

        /**
         * Discount apply payload for applyDiscountCode.
         */
        private fun selectDiscountCodeApplyPayloadFields1(query: CheckoutDiscountCodeApplyV2PayloadQuery) {
            query.checkout { selectCheckoutSummary9(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Discount apply payload for applyDiscountCodeQuietly. It has the same fields as the one
         * above through summary 11.
         */
        private fun selectDiscountCodeApplyPayloadFields2(query: CheckoutDiscountCodeApplyV2PayloadQuery) {
            query.checkout { selectCheckoutSummary11(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Gift card append payload, the only one whose checkout includes applied gift cards.
         */
        private fun selectGiftCardsAppendPayloadFields(query: CheckoutGiftCardsAppendPayloadQuery) {
            query.checkout { selectCheckoutSummary14(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Gift card remove payload, using summary 1.
         */
        private fun selectGiftCardRemovePayloadFields(query: CheckoutGiftCardRemoveV2PayloadQuery) {
            query.checkout { selectCheckoutSummary1(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Discount code remove payload, using summary 13.
         */
        private fun selectDiscountCodeRemovePayloadFields(query: CheckoutDiscountCodeRemovePayloadQuery) {
            query.checkout { selectCheckoutSummary13(it) }
                .checkoutUserErrors { selectUserErrorFields(it) }
        }

        /**
         * Each user error carries the input path it refers to as field, and a readable message. No
         * error code is selected, so callers can only tell errors apart by these two values.
         */
        private fun selectUserErrorFields(query: CheckoutUserErrorQuery) {
            query.field()
                .message()
        }
        /**
         * Adds checkoutCreate to a mutation under construction. It is called from inside
         * Storefront.mutation, which supplies the MutationQuery.
         */
        private fun addCheckoutCreate(input: CheckoutCreateInput?, query: MutationQuery) {
            query.checkoutCreate(input) { selectCheckoutCreatePayloadFields1(it) }
        }

        /**
         * Same mutation field as addCheckoutCreate, but with the pickup payload selection.
         */
        private fun addCheckoutCreateForPickup(input: CheckoutCreateInput?, query: MutationQuery) {
            query.checkoutCreate(input) { selectCheckoutCreatePayloadFields2(it) }
        }

        /**
         * Adds four top-level mutation fields to one request. GraphQL runs top-level mutation
         * fields one after another in the listed order. So the email is set first, then the
         * address, then the attributes, and the line items are replaced last. Each payload shows
         * the checkout as it stood after its own step.
         */
        private fun addCheckoutUpdateMutation(
            checkoutId: String,
            mailingAddressInput: MailingAddressInput?,
            checkoutAttributesUpdateV2Input: CheckoutAttributesUpdateV2Input?,
            input: MutableList<CheckoutLineItemInput?>,
            query: MutationQuery
        ) {
            // The email is read from the current user while the query is built. If
            // getCurrentUser() returns null, this member access throws inside the lambda.
            // updateCheckoutAttributes builds the query within its second try, so that case ends
            // in onFailure with no request sent.
            query.checkoutEmailUpdateV2(
                ID(checkoutId), UserSession.getCurrentUser().email
            ) { selectEmailUpdatePayloadFields(it) }

            // mailingAddressInput is nullable by type, but its only caller,
            // updateCheckoutAttributes, always passes an address it has built.
            query.checkoutShippingAddressUpdateV2(mailingAddressInput, ID(checkoutId)
            ) { selectShippingAddressUpdatePayloadFields2(it) }

            query.checkoutAttributesUpdateV2(ID(checkoutId), checkoutAttributesUpdateV2Input
            ) { selectAttributesUpdatePayloadFields1(it) }

            // checkoutLineItemsReplace sets the whole line list to input. A line absent from input
            // is removed from the checkout, and an empty list leaves the checkout with no lines.
            query.checkoutLineItemsReplace(input, ID(checkoutId)
            ) { selectLineItemsReplacePayloadFields2(it) }
        }

        /**
         * Builds the mutation for updateCheckoutAttributesAndLines: an optional address update,
         * then attributes, then line items. mailingAddressInput is typed Serializable because the
         * caller holds either a String or a MailingAddressInput in the same variable.
         */
        private fun addCheckoutAttributesAndLines(
            mCartOrder: Order,
            mailingAddressInput: Serializable?,
            checkoutId: String,
            checkoutAttributesUpdateV2Input: CheckoutAttributesUpdateV2Input?,
            input: MutableList<CheckoutLineItemInput?>,
            query: MutationQuery
        ) {
            // The address is sent only for store pickup orders. That is also the only case in
            // which the caller fills mailingAddressInput with a MailingAddressInput, so the cast
            // below matches what was stored. For any other order the String value is never cast.
            if (mCartOrder.storePickup) {
                query.checkoutShippingAddressUpdateV2(
                    mailingAddressInput as MailingAddressInput?, ID(checkoutId)
                ) { selectShippingAddressUpdatePayloadFields1(it) }
            }

            // The attributes update is listed before the line replacement and therefore runs
            // before it.
            query.checkoutAttributesUpdateV2(ID(checkoutId), checkoutAttributesUpdateV2Input
            ) { selectAttributesUpdatePayloadFields2(it) }

            // Replaces every checkout line with input, as in addCheckoutUpdateMutation.
            query.checkoutLineItemsReplace(input, ID(checkoutId)
            ) { selectLineItemsReplacePayloadFields1(it) }
        }

        /**
         * Selects the shipping rate whose handle is given, as the single top-level field of the
         * request.
         */
        private fun addShippingLineUpdate(
            checkoutId: String,
            shippingRateHandle: String,
            query: MutationQuery
        ) {
            query.checkoutShippingLineUpdate(ID(checkoutId), shippingRateHandle
            ) { selectShippingLineUpdatePayloadFields(it) }
        }

        /**
         * Builds the same checkoutDiscountCodeApplyV2 field as addDiscountCodeApply2. This one
         * pairs with applyDiscountCode, the other with applyDiscountCodeQuietly, and only the
         * response selection differs.
         */
        private fun addDiscountCodeApply(discountCode: String, checkoutID: ID, query: MutationQuery) {
            query.checkoutDiscountCodeApplyV2(discountCode, checkoutID) { selectDiscountCodeApplyPayloadFields1(it) }
        }

        private fun addDiscountCodeApply2(discountCode: String, checkoutID: ID, query: MutationQuery) {
            query.checkoutDiscountCodeApplyV2(discountCode, checkoutID) { selectDiscountCodeApplyPayloadFields2(it) }
        }

        /**
         * Removes the discount code from the checkout. No code is passed, because the mutation
         * takes only the checkout id.
         */
        private fun addDiscountCodeRemove(checkoutID: ID, query: MutationQuery) {
            query.checkoutDiscountCodeRemove(checkoutID) { selectDiscountCodeRemovePayloadFields(it) }
        }

        /**
         * Appends every code in giftCard in one field. The response lists the applied gift cards,
         * so the outcome for each can be read.
         */
        private fun addGiftCardsAppend(giftCard: List<String>, checkoutID: ID, query: MutationQuery) {
            query.checkoutGiftCardsAppend(giftCard, checkoutID) { selectGiftCardsAppendPayloadFields(it) }
        }

        /**
         * Removes one applied gift card, identified by an ID value rather than by a code string.
         */
        private fun addGiftCardRemove(
            giftCardId: ID, checkoutID: ID, query: MutationQuery) {

            query.checkoutGiftCardRemoveV2(giftCardId, checkoutID
            ) { selectGiftCardRemovePayloadFields(it) }
        }

        /**
         * Converts a plain variant id into a base64 encoded Shopify ProductVariant global id.
         * Ids that already refer to a ProductVariant are returned unchanged.
         */
        private fun toVariantGlobalId(variantId: String): String {
            // id starts as the input and is replaced only when it does not already name a
            // ProductVariant. A value that passes the check is returned exactly as given.
            var id = variantId
            try {
                // First the input is treated as a base64 global id: it is decoded to bytes, and
                // those bytes are read as UTF-8 text to look for the ProductVariant type name.
                val data = Base64.decode(id, Base64.DEFAULT)
                if (!String(data, StandardCharsets.UTF_8).contains("ProductVariant")) {
                    id = run {
                        // Builds the global id text from the raw input and base64-encodes it. With
                        // Base64.DEFAULT the output is broken into lines of at most 76 characters
                        // and ends with a newline.
                        val encodedString = Base64.encodeToString(
                            ("gid://shopify/ProductVariant/$id").toByteArray(StandardCharsets.UTF_8),
                            Base64.DEFAULT
                        )
                        // Removes those newlines so the id is one unbroken string. Without this
                        // the ID sent in the mutation would carry line breaks.
                        Regex("\n").replace(encodedString, "")
                    }
                }
                return id
            } catch (e: Exception) {
                // If decoding throws, the same check runs on the raw text instead. Raw text
                // containing ProductVariant is kept, and anything else is wrapped and encoded
                // exactly as in the branch above.
                e.printStackTrace()
                if (!id.contains("ProductVariant")) {
                    id = run {
                        val encodedString = Base64.encodeToString(
                            ("gid://shopify/ProductVariant/$id").toByteArray(StandardCharsets.UTF_8),
                            Base64.DEFAULT
                        )
                        Regex("\n").replace(encodedString, "")
                    }
                }
                return id
            }
        }

        /**
         * create checkout from Order
         *
         * @param qualaroOrder Order
         * @param callback callback
         */
        fun createCheckout(qualaroOrder: Order, callback: ResultCallback<Order>) {
            // Builds a checkoutCreate request from the order: the shipping address, one line per
            // ordered item, the user's email, the note, then order-level custom attributes. Only
            // the enqueue starts network work, and its result goes to CheckoutCreateCallback
            // together with the order. Any exception before that ends in onFailure with "generic"
            // and nothing is sent.
            try {
                val orderLineItems = qualaroOrder.orderedItems
                var shippingAddress = qualaroOrder.shippingAddress
                val lineItemsArrayList = ArrayList<CheckoutLineItemInput?>()

                // Name fill-in is keyed on firstName alone. An empty firstName with a non-empty
                // lastName gets both names overwritten from the signed-in user. A non-empty
                // firstName with an empty lastName is sent as is. If getCurrentUser() returns
                // null, the access throws and the outer catch reports "generic".
                if (shippingAddress.firstName.isEmpty()) {
                    shippingAddress.firstName = UserSession.getCurrentUser().firstName
                    shippingAddress.lastName = UserSession.getCurrentUser().lastName
                }

                // The app address maps across field by field, with state going to province and
                // zipcode going to zip.
                val mailingAddressInput = MailingAddressInput()
                    .setAddress1(shippingAddress.address1)
                    .setAddress2(shippingAddress.address2)
                    .setCity(shippingAddress.city)
                    .setCountry(shippingAddress.country)
                    .setFirstName(shippingAddress.firstName)
                    .setLastName(shippingAddress.lastName)
                    .setCompany(shippingAddress.company)
                    .setPhone(shippingAddress.phone)
                    .setProvince(shippingAddress.state)
                    .setZip(shippingAddress.zipcode)


                // Each ordered item becomes one checkout line, in cart order. Two items with the
                // same variant stay two separate lines here.
                for (cartItem in orderLineItems) {
                    // Attributes are collected in a fresh list for each item, so no entries carry
                    // over from one product to the next.
                    val mCustomAttributes = ArrayList<AttributeInput?>()

                    try {
                        if (cartItem.customAttributes != null) {
                            //iterate over each custom properties for this line item/product
                            run {
                                var i = 0
                                val j = cartItem.customAttributes.names().length()
                                while (i < j) {
                                    //get each key- custom properties name
                                    val key = cartItem.customAttributes.names()[i].toString()
                                    // These four keys are dropped from every line's attributes,
                                    // and every other key is copied with its value read through
                                    // getString. The same key list appears in the other three
                                    // line-building loops and must be kept in step with them.
                                    when (key) {
                                        "vjr_hidden_products",
                                        "vjr_hidden_product",
                                        "isBoxProduct",
                                        "isRoute" -> {
                                            //Skip internal properties
                                        }
                                        else -> {
                                            val value = cartItem.customAttributes.getString(key)
                                            mCustomAttributes.add(AttributeInput(key, value))
                                        }
                                    }
                                    i++
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        // A failure while reading attributes does not drop the item. Entries
                        // gathered before the failure stay, and the line is still added below with
                        // them.
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }
                    // optionString is taken as the variant id and passed through
                    // toVariantGlobalId, so both plain and already encoded ids are accepted.
                    val id = ID(toVariantGlobalId(cartItem.optionString))
                    // quantity!! throws when the item has no quantity. The outer catch then
                    // reports "generic", and no checkout is created.
                    lineItemsArrayList.add(
                        CheckoutLineItemInput(
                            cartItem.quantity!!,
                            id
                        ).setCustomAttributes(mCustomAttributes)
                    )
                }
                // Partial addresses are allowed so an incomplete address does not block creation.
                // The email comes from the signed-in user, as in the name fill-in above.
                val checkoutCreateInput = CheckoutCreateInput()
                    .setEmail(UserSession.getCurrentUser().email)
                    .setShippingAddress(mailingAddressInput)
                    .setAllowPartialAddresses(true)
                    .setNote(qualaroOrder.note)
                    .setLineItems(lineItemsArrayList)

                // Everything in this try affects only order-level custom attributes. An exception
                // here skips setCustomAttributes, so none of them are sent, but the checkout is
                // still created with its lines.
                try {

                    //custom atributes
                    val mCustomAttributes = ArrayList<AttributeInput?>()

                    // Order-level attributes are copied without the key filter used for line
                    // items, so a key such as isRoute is sent when it appears at order level.
                    if (qualaroOrder.customAttributes != null && qualaroOrder.customAttributes.length() > 0) {
                        //iterate over each custom properties for this order
                        run {
                            var i = 0
                            val j = qualaroOrder.customAttributes.names().length()
                            while (i < j) {
                                //get each key- custom properties name
                                val key = qualaroOrder.customAttributes.names()[i].toString()
                                val value = qualaroOrder.customAttributes.getString(key)
                                mCustomAttributes.add(AttributeInput(key, value))
                                i++
                            }
                        }
                    }

                    try {
                        // The device id is appended only when the flag is on and the id is
                        // non-empty. Its own try means a failure here loses just this one entry.
                        if (AppConfig.GrowlyticsEnabled) {
                            val deviceId = DeviceInfo().deviceId()
                            if (deviceId.isNotEmpty()) {
                                mCustomAttributes.add(AttributeInput(
                                    AppConstants.GROWLYTICS_DEVICE_ID, deviceId))
                            }
                        }
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }
                    // Custom delivery takes precedence. With both flags on, only custom delivery
                    // fields are added. With custom delivery on but no customDeliveryCheckoutData,
                    // no delivery entries are added at all, private ones included.
                    if (AppConfig.customDeliveryEnabled) {
                        if (qualaroOrder.customDeliveryCheckoutData != null) {
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION, qualaroOrder.customDeliveryCheckoutData.serviceOption))
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY, qualaroOrder.customDeliveryCheckoutData.selectedBarangay))
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_DATE, qualaroOrder.customDeliveryCheckoutData.date))
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME, qualaroOrder.customDeliveryCheckoutData.pickuptime))
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK, qualaroOrder.customDeliveryCheckoutData.outOfStockNote))
                            // The custom delivery order instruction replaces the note set from
                            // qualaroOrder.note above.
                            checkoutCreateInput.setNote(qualaroOrder.customDeliveryCheckoutData.orderInstruction)
                        }
                    }else if (AppConfig.privateDeliveryEnabled){
                        // If privateDeliveryCheckoutRequest is null, this access throws and
                        // control moves to the catch below, so no order-level attributes are sent
                        // for this checkout.
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION, qualaroOrder.privateDeliveryCheckoutRequest.serviceOption))
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE, qualaroOrder.privateDeliveryCheckoutRequest.deliveryDate))
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_DATE, qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotDate))
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_TIME, qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotTime))
                        // The same current language value is stored under two keys, one for
                        // delivery and one for the invoice.
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_LANG, TranslationUtils.currentLanguage()))
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_INVOICE_LANG, TranslationUtils.currentLanguage()))
                    }
                    if (mCustomAttributes.size > 0) //Add only if there are custom attributes
                        checkoutCreateInput.setCustomAttributes(mCustomAttributes)
                } catch (ex: Exception) {
                    MyApplicationKt.logException(ex, true)
                    ex.printStackTrace()
                }

                // Storefront.mutation calls the lambda at once to fill a fresh MutationQuery, so
                // this query holds only the checkoutCreate field.
                val query = Storefront.mutation { addCheckoutCreate(checkoutCreateInput, it) }
                val graphClient = MyApplicationKt.graphClient()
                // CheckoutCreateCallback receives both the caller's callback and the original
                // order. The retry setup matches the one in createCheckoutForPickup.
                graphClient.mutateGraph(query)
                        .enqueue(
                            null, RetryHandler.build(
                                500L,
                                TimeUnit.MILLISECONDS,
                                CheckoutRetryConfig.instance
                            ),
                            CheckoutCreateCallback(callback, qualaroOrder)
                        )
            } catch (e: Exception) {
                // Covers anything thrown before the request is queued, including a missing
                // quantity or a failed name fill-in. The caller sees "generic" rather than the
                // exception text.
                MyApplicationKt.logException(e, true)
                callback.onFailure("generic")
                e.printStackTrace()
            }
        }

        /**
         * shipping rate update
         *
         * @param checkoutId String
         * @param shippingRateList List<ShippingRate>
         * @param shippingRateHandle String
         * @param callback ResultCallback<Order?>
         */
        fun updateShippingRate(
                checkoutId: String, shippingRateList: List<ShippingRate>, shippingRateHandle: String,
                callback: ResultCallback<Order?>
        ) {
            // Only the rate handle and the checkout id go into the mutation, and shippingRateList
            // is handed to ShippingLineUpdateCallback as given. No RetryHandler is passed. A build
            // error reports the exception message rather than "generic".
            try {
                val query = Storefront.mutation { addShippingLineUpdate(checkoutId, shippingRateHandle, it) }
                val graphClient = MyApplicationKt.graphClient()
                graphClient.mutateGraph(query).enqueue(
                    ShippingLineUpdateCallback(
                        shippingRateList,
                        callback
                    )
                )
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                callback.onFailure(e.message)
                e.printStackTrace()
            }
        }

        /**
         * create checkout for pickup
         *
         * @param qualaroOrder order
         * @param callback callback
         */
        fun createCheckoutForPickup(qualaroOrder: Order, callback: ResultCallback<Order?>) {
            // Variant of createCheckout: the shipping address is sent only when storePickup is
            // set, names are never taken from the user, and the email is added only when a user is
            // signed in. The result goes to PickupCheckoutCreateCallback.
            try {
                //data
                val cartItems = qualaroOrder.orderedItems
                val tempCheckoutLineItems = ArrayList<CheckoutLineItemInput?>()
                var mailingAddressInput: MailingAddressInput? = null
                val shippingAddress = qualaroOrder.shippingAddress
                // An empty firstName clears lastName too, so a half-filled name is sent as two
                // empty strings instead of being filled from the user. A null address is allowed
                // here as long as the order is not a store pickup.
                if (shippingAddress != null && shippingAddress.firstName.isEmpty()) {
                    shippingAddress.firstName = ""
                    shippingAddress.lastName = ""
                }
                var checkoutCreateInput: CheckoutCreateInput
                //shipping address for checkout
                if (qualaroOrder.storePickup) {
                    // shippingAddress!! throws for a store pickup order with no address, and the
                    // outer catch reports "generic".
                    mailingAddressInput = MailingAddressInput()
                        .setAddress1(shippingAddress!!.address1)
                        .setAddress2(shippingAddress.address2)
                        .setCity(shippingAddress.city)
                        .setCountry(shippingAddress.country)
                        .setFirstName(shippingAddress.firstName)
                        .setLastName(shippingAddress.lastName)
                        .setCompany(shippingAddress.company)
                        .setPhone(shippingAddress.phone)
                        .setProvince(shippingAddress.state)
                        .setZip(shippingAddress.zipcode)
                }
                // Line building matches createCheckout, including the skipped keys and the partial
                // attributes kept after a failure.
                for (cartItem in cartItems) {
                    val mCustomAttributes = ArrayList<AttributeInput?>()

                    try {
                        if (cartItem.customAttributes != null) {
                            //iterate over each custom properties for this line item/product
                            run {
                                var i = 0
                                val j = cartItem.customAttributes.names().length()
                                while (i < j) {
                                    //get each key- custom properties name
                                    val key = cartItem.customAttributes.names()[i].toString()
                                    when (key) {
                                        "vjr_hidden_products",
                                        "vjr_hidden_product",
                                        "isBoxProduct",
                                        "isRoute" -> {
                                            //Skip internal properties
                                        }
                                        else -> {
                                            val value = cartItem.customAttributes.getString(key)
                                            mCustomAttributes.add(AttributeInput(key, value))
                                        }
                                    }
                                    i++
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }

                    val id = ID(toVariantGlobalId(cartItem.optionString))
                    tempCheckoutLineItems.add(
                        CheckoutLineItemInput(cartItem.quantity!!, id).setCustomAttributes(
                            mCustomAttributes
                        )
                    )
                }
                //create checkout
                checkoutCreateInput = if (qualaroOrder.storePickup) CheckoutCreateInput()
                    .setShippingAddress(mailingAddressInput)
                    .setAllowPartialAddresses(true)
                    .setNote(qualaroOrder.note)
                    .setLineItems(tempCheckoutLineItems)
                else CheckoutCreateInput()
                    .setNote(qualaroOrder.note)
                    .setLineItems(tempCheckoutLineItems)
                // Unlike createCheckout, a missing user does not stop creation here; the checkout
                // is simply created without an email.
                if (UserSession.getCurrentUser() != null) {
                    checkoutCreateInput.setEmail(UserSession.getCurrentUser().email)
                }
                try {

                    //custom atributes
                    val mCustomAttributes = ArrayList<AttributeInput?>()

                    if (qualaroOrder.customAttributes != null && qualaroOrder.customAttributes.length() > 0) {
                        //iterate over each custom properties for this order
                        run {
                            var i = 0
                            val j = qualaroOrder.customAttributes.names().length()
                            while (i < j) {
                                //get each key- custom properties name
                                val key = qualaroOrder.customAttributes.names()[i].toString()
                                val value = qualaroOrder.customAttributes.getString(key)
                                mCustomAttributes.add(AttributeInput(key, value))
                                i++
                            }
                        }
                    }

                    try {
                        if (AppConfig.GrowlyticsEnabled) {
                            val deviceId = DeviceInfo().deviceId()
                            if (deviceId.isNotEmpty()) {
                                mCustomAttributes.add(AttributeInput(
                                    AppConstants.GROWLYTICS_DEVICE_ID, deviceId))
                            }
                        }
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }

                    // This inner try wraps only the delivery fields. If one of them throws, the
                    // entries added before it (order attributes, device id and earlier delivery
                    // fields) are still set below. In createCheckout, by contrast, the whole list
                    // is dropped.
                    try {
                        if (AppConfig.customDeliveryEnabled) {
                            if (qualaroOrder.customDeliveryCheckoutData != null) {
                                mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION, qualaroOrder.customDeliveryCheckoutData.serviceOption))
                                mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY, qualaroOrder.customDeliveryCheckoutData.selectedBarangay))
                                mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_DATE, qualaroOrder.customDeliveryCheckoutData.date))
                                mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME, qualaroOrder.customDeliveryCheckoutData.pickuptime))
                                mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK, qualaroOrder.customDeliveryCheckoutData.outOfStockNote))
                                checkoutCreateInput.setNote(qualaroOrder.customDeliveryCheckoutData.orderInstruction)
                            }
                        } else if (AppConfig.privateDeliveryEnabled){
                            mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION, qualaroOrder.privateDeliveryCheckoutRequest.serviceOption))
                            mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE, qualaroOrder.privateDeliveryCheckoutRequest.deliveryDate))
                            mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_DATE, qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotDate))
                            mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_TIME, qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotTime))
                            mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_LANG, TranslationUtils.currentLanguage()))
                            mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_INVOICE_LANG, TranslationUtils.currentLanguage()))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (mCustomAttributes.size > 0) //Add only if there are custom attributes
                        checkoutCreateInput.setCustomAttributes(mCustomAttributes)
                } catch (ex: Exception) {
                    MyApplicationKt.logException(ex, true)
                    ex.printStackTrace()
                }
                // Copied to a val so the mutation lambda refers to a value that cannot be
                // reassigned.
                val input = checkoutCreateInput
                // This uses addCheckoutCreateForPickup, whose selection does not include the shipping
                // address, unlike addCheckoutCreate.
                val query = Storefront.mutation { addCheckoutCreateForPickup(input, it) }
                val graphClient = MyApplicationKt.graphClient()
                // Retries start at 500 ms and follow CheckoutRetryConfig.instance. The
                // result is handed to PickupCheckoutCreateCallback together with the original order.
                graphClient.mutateGraph(query)
                        .enqueue(
                            null, RetryHandler.build(
                                500L,
                                TimeUnit.MILLISECONDS,
                                CheckoutRetryConfig.instance
                            ),
                            PickupCheckoutCreateCallback(callback, qualaroOrder)
                        )
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                // Build failures, such as a missing pickup address or quantity, reach the caller
                // as "generic".
                callback.onFailure("generic")
                e.printStackTrace()
            }
        } //end of create checkout method

        /**
         * Update Checkout Attributes
         *
         * @param qualaroOrder Order
         * @param checkoutId String
         * @param callback ResultCallback<Order?>
         */
        fun updateCheckoutAttributes(
            qualaroOrder: Order,
            checkoutId: String,
            callback: ResultCallback<Order?>
        ) {
            // These are declared outside the first try and assigned inside it. Because that catch
            // returns, the compiler knows they are set when the second try uses them.
            val tempCheckoutLineItems: ArrayList<CheckoutLineItemInput?>
            val shippingAddress: Address
            val cartItems: MutableList<Product>
            val mailingAddressInput: MailingAddressInput
            try {
                tempCheckoutLineItems = ArrayList<CheckoutLineItemInput?>()
                shippingAddress = qualaroOrder.shippingAddress
                cartItems = qualaroOrder.orderedItems

                // Same name fill-in rule as createCheckout: only an empty firstName triggers it,
                // and both names then come from the signed-in user.
                if (shippingAddress.firstName.isEmpty()) {
                    shippingAddress.firstName = UserSession.getCurrentUser().firstName
                    shippingAddress.lastName = UserSession.getCurrentUser().lastName
                }

                mailingAddressInput = MailingAddressInput()
                    .setAddress1(shippingAddress.address1)
                    .setAddress2(shippingAddress.address2)
                    .setCity(shippingAddress.city)
                    .setCountry(shippingAddress.country)
                    .setFirstName(shippingAddress.firstName)
                    .setLastName(shippingAddress.lastName)
                    .setCompany(shippingAddress.company)
                    .setPhone(shippingAddress.phone)
                    .setProvince(shippingAddress.state)
                    .setZip(shippingAddress.zipcode)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure while reading the address (a nameless one with no signed-in user)
                // returns here, before any request is built or sent, reported as "generic".
                callback.onFailure("generic")
                return
            }
            // Second phase: builds the attributes input and the line list, then queues one
            // combined mutation. Any exception here reports its own message, not "generic".
            try {

                // The note starts as the order note and may be replaced by the custom delivery
                // instruction below.
                val checkoutAttributes = CheckoutAttributesUpdateV2Input()
                    .setAllowPartialAddresses(true)
                    .setNote(qualaroOrder.note)


                //custom attributes section - START
                val mCustomAttributes = ArrayList<AttributeInput?>()
                // Order-level keys are copied without filtering, as in createCheckout.
                if (qualaroOrder.customAttributes != null && qualaroOrder.customAttributes.length() > 0) {
                    //iterate over each custom properties for this order
                    run {
                        var i = 0
                        val j = qualaroOrder.customAttributes.names().length()
                        while (i < j) {
                            //get each key- custom properties name
                            val key = qualaroOrder.customAttributes.names()[i].toString()
                            val value = qualaroOrder.customAttributes.getString(key)
                            mCustomAttributes.add(AttributeInput(key, value))
                            i++
                        }
                    }
                }

                try {
                    if (AppConfig.GrowlyticsEnabled) {
                        val deviceId = DeviceInfo().deviceId()
                        if (deviceId.isNotEmpty()) {
                            mCustomAttributes.add(AttributeInput(
                                AppConstants.GROWLYTICS_DEVICE_ID, deviceId))
                        }
                    }
                } catch (ex: Exception) {
                    MyApplicationKt.logException(ex, true)
                    ex.printStackTrace()
                }

                // The delivery fields here have no try of their own. An exception from them falls
                // to the outer catch, so no update is sent at all.
                if (AppConfig.customDeliveryEnabled) {
                    if (qualaroOrder.customDeliveryCheckoutData != null) {
                        mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION, qualaroOrder.customDeliveryCheckoutData.serviceOption))
                        mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY, qualaroOrder.customDeliveryCheckoutData.selectedBarangay))
                        mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_DATE, qualaroOrder.customDeliveryCheckoutData.date))
                        mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME, qualaroOrder.customDeliveryCheckoutData.pickuptime))
                        mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK, qualaroOrder.customDeliveryCheckoutData.outOfStockNote))
                        checkoutAttributes.setNote(qualaroOrder.customDeliveryCheckoutData.orderInstruction)
                    }
                } else if (AppConfig.privateDeliveryEnabled) {
                    mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION, qualaroOrder.privateDeliveryCheckoutRequest.serviceOption))
                    mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE, qualaroOrder.privateDeliveryCheckoutRequest.deliveryDate))
                    mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_DATE, qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotDate))
                    mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_TIME, qualaroOrder.privateDeliveryCheckoutRequest.selectedSlotTime))
                    mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_LANG, TranslationUtils.currentLanguage()))
                    mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_INVOICE_LANG, TranslationUtils.currentLanguage()))

                }
                //custom attributes section - END
                if (mCustomAttributes.size > 0) //Add only if there are custom attributes
                    checkoutAttributes.setCustomAttributes(mCustomAttributes)
                //add items (note: Line items are automatically replaced with each patch)
                for (cartItem in cartItems) {
                    // Line building matches createCheckout. The list is sent in full and replaces
                    // every line, so an item removed from cartItems disappears from the checkout
                    // after this call.
                    val lineItemAttributes = ArrayList<AttributeInput?>()

                    try {
                        if (cartItem.customAttributes != null) {
                            //iterate over each custom properties for this line item/product
                            run {
                                var i = 0
                                val j = cartItem.customAttributes.names().length()
                                while (i < j) {
                                    //get each key- custom properties name
                                    val key = cartItem.customAttributes.names()[i].toString()
                                    when (key) {
                                        "vjr_hidden_products",
                                        "vjr_hidden_product",
                                        "isBoxProduct",
                                        "isRoute" -> {
                                            //Skip internal properties
                                        }
                                        else -> {

                                            val value = cartItem.customAttributes.getString(key)
                                            lineItemAttributes.add(AttributeInput(key, value))
                                        }
                                    }
                                    i++
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }

                    // quantity!! here throws into the outer catch, which reports the exception
                    // message and sends nothing.
                    val id = ID(toVariantGlobalId(cartItem.optionString))
                    tempCheckoutLineItems.add(
                        CheckoutLineItemInput(cartItem.quantity!!, id).setCustomAttributes(
                            lineItemAttributes
                        )
                    )
                }
                //graphql mutate
                val query = Storefront.mutation { addCheckoutUpdateMutation(checkoutId, mailingAddressInput, checkoutAttributes, tempCheckoutLineItems, it) }
                val graphClient = MyApplicationKt.graphClient()
                // Unlike the two create calls, retries here follow ExponentialRetryConfig, with
                // the same 500 ms base. LineItemsReplaceCallback receives the order along with the
                // caller's callback.
                graphClient.mutateGraph(query).enqueue(
                    null,
                    RetryHandler.build(
                        500L,
                        TimeUnit.MILLISECONDS,
                        ExponentialRetryConfig
                    ),
                    LineItemsReplaceCallback(callback, qualaroOrder)
                )
            } catch (e: Exception) {
                // onFailure is itself guarded, so an exception thrown by the caller's callback is
                // printed instead of escaping this method.
                try {
                    MyApplicationKt.logException(e, true)
                    callback.onFailure(e.message)
                    e.printStackTrace()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        } //end of update checkout method

        /**
         * Maps a GraphError to the short messages used by this service. Cancelled calls, HTTP
         * errors and network errors become "Connection lost"; parse errors and any other kind
         * become "generic". If onFailure throws, the catch calls it once more with "generic".
         */
        fun reportGraphError(error: GraphError, callback: ResultCallback<Order>) {
            try {
                if (error is GraphError.CallCanceledError) {
                    callback.onFailure("Connection lost")
                } else if (error is GraphError.HttpError) {
                    callback.onFailure("Connection lost")
                } else if (error is GraphError.NetworkError) {
                    callback.onFailure("Connection lost")
                } else if (error is GraphError.ParseError) {
                    callback.onFailure("generic")
                } else {
                    callback.onFailure("generic")
                }
            } catch (e: Exception) {
                callback.onFailure("generic")
            }
        }

        /**
         * Apply Discount Code into cart
         *
         * @param discountCode String
         * @param order Order
         * @param callback ResultCallback<Order>
         */
        fun applyDiscountCode(discountCode: String, order: Order, callback: ResultCallback<Order>) {
            try {
                // The order's checkoutID becomes the ID for the mutation, so the checkout must
                // already have been created.
                val id = ID(order.checkoutID)
                // The total is read now, before the request, and passed with the code to
                // DiscountCodeApplyCallback. The callback therefore gets the total as it stood
                // before the discount.
                val mOriginalCartTotal = order.totalPrice
                val query = Storefront.mutation { addDiscountCodeApply(discountCode, id, it) }
                val graphClient = MyApplicationKt.graphClient()
                // None of the discount or gift card calls passes a RetryHandler, unlike the create
                // and update calls.
                graphClient.mutateGraph(query).enqueue(
                    DiscountCodeApplyCallback(
                        discountCode,
                        mOriginalCartTotal,
                        callback
                    )
                )
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                callback.onFailure(e.message)
                e.printStackTrace()
            }
        }

        /**
         * Same checkoutDiscountCodeApplyV2 mutation and response fields as applyDiscountCode. No
         * pre-discount total is captured, and the result goes to CouponApplyCallback.
         */
        fun applyDiscountCodeQuietly(discountCode: String, order: Order, callback: ResultCallback<Order?>) {
            try {
                val id = ID(order.checkoutID)
                val query = Storefront.mutation { addDiscountCodeApply2(discountCode, id, it) }
                val graphClient = MyApplicationKt.graphClient()
                graphClient.mutateGraph(query).enqueue(CouponApplyCallback(callback))
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                callback.onFailure(e.message)
                e.printStackTrace()
            }
        }


        /**
         * Removes whatever discount code the checkout carries. The result is handled by
         * CheckoutDiscountRemoveCallback.
         */
        fun removeDiscountCode(order: Order, callback: ResultCallback<Order?>) {
            try {
                val id = ID(order.checkoutID)
                val query = Storefront.mutation { addDiscountCodeRemove(id, it) }
                val graphClient = MyApplicationKt.graphClient()
                graphClient.mutateGraph(query).enqueue(CheckoutDiscountRemoveCallback(callback))
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                callback.onFailure(e.message)
                e.printStackTrace()
            }
        }

        /**
         * All codes in giftCard are sent in one mutation. There is no check for an empty list, so
         * one is sent as is.
         */
        fun appendGiftCards(giftCard: List<String>, order: Order, callback: ResultCallback<Order?>) {
            try {
                val id = ID(order.checkoutID)
                val query = Storefront.mutation { addGiftCardsAppend(giftCard, id, it) }
                val graphClient = MyApplicationKt.graphClient()
                graphClient.mutateGraph(query).enqueue(GiftCardApplyCallback(callback))
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                callback.onFailure(e.message)
                e.printStackTrace()
            }
        }

        /**
         * Counterpart of updateCheckoutAttributes with no email update and no name fill-in from
         * the user. The shipping address update is added only for store pickup. The result goes to
         * CheckoutReplaceCallback.
         */
        fun updateCheckoutAttributesAndLines(
            mCartOrder: Order,
            checkoutId: String,
            callback: ResultCallback<Order?>
        ) {
            val tempCheckoutLineItems: ArrayList<CheckoutLineItemInput?>
            val cartItems: MutableList<Product>
            // Typed Serializable so it can hold the initial String and, for pickup orders, a
            // MailingAddressInput. addCheckoutAttributesAndLines casts it back only in the pickup
            // case.
            var mailingAddressInput: Serializable
            try {
                tempCheckoutLineItems = ArrayList<CheckoutLineItemInput?>()
                cartItems = mCartOrder.orderedItems
                mailingAddressInput = ""
                val shippingAddress = mCartOrder.shippingAddress

                // Same name clearing as createCheckoutForPickup. A null address is accepted for
                // orders that are not store pickups, since it is never read for them.
                if (shippingAddress != null && shippingAddress.firstName.isEmpty()) {
                    shippingAddress.firstName = ""
                    shippingAddress.lastName = ""
                }
                //shipping address for checkout
                if (mCartOrder.storePickup) mailingAddressInput = MailingAddressInput()
                    .setAddress1(shippingAddress!!.address1)
                    .setAddress2(shippingAddress.address2)
                    .setCity(shippingAddress.city)
                    .setCountry(shippingAddress.country)
                    .setFirstName(shippingAddress.firstName)
                    .setLastName(shippingAddress.lastName)
                    .setCompany(shippingAddress.company)
                    .setPhone(shippingAddress.phone)
                    .setProvince(shippingAddress.state)
                    .setZip(shippingAddress.zipcode)
            } catch (e: Exception) {
                e.printStackTrace()
                // A store pickup order without an address is reported as "generic".
                callback.onFailure("generic")
                return
            }
            try {
                // The note starts from the order and can be replaced by the custom delivery
                // instruction below, as in the other flows.
                val checkoutAttributes = CheckoutAttributesUpdateV2Input()
                    .setAllowPartialAddresses(true)
                    .setNote(mCartOrder.note)


                //custom attributes section - START
                val mCustomAttributes = ArrayList<AttributeInput?>()
                if (mCartOrder.customAttributes != null && mCartOrder.customAttributes.length() > 0) {
                    //iterate over each custom properties for this order
                    run {
                        var i = 0
                        val j = mCartOrder.customAttributes.names().length()
                        while (i < j) {
                            //get each key- custom properties name
                            val key = mCartOrder.customAttributes.names()[i].toString()
                            val value = mCartOrder.customAttributes.getString(key)
                            mCustomAttributes.add(AttributeInput(key, value))
                            i++
                        }
                    }
                }
                // The run block only scopes the device id step; it behaves the same as the plain
                // try in the other methods.
                run {
                    try {
                        if (AppConfig.GrowlyticsEnabled) {
                            val deviceId = DeviceInfo().deviceId()
                            if (deviceId.isNotEmpty()) {
                                mCustomAttributes.add(AttributeInput(
                                    AppConstants.GROWLYTICS_DEVICE_ID, deviceId))
                            }
                        }
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }
                }
                // As in createCheckoutForPickup, a failure among the delivery fields keeps the
                // entries added before it.
                try {
                    if (AppConfig.customDeliveryEnabled) {
                        if (mCartOrder.customDeliveryCheckoutData != null) {
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION, mCartOrder.customDeliveryCheckoutData.serviceOption))
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY, mCartOrder.customDeliveryCheckoutData.selectedBarangay))
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_DATE, mCartOrder.customDeliveryCheckoutData.date))
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME, mCartOrder.customDeliveryCheckoutData.pickuptime))
                            mCustomAttributes.add(AttributeInput(AppConstants.CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK, mCartOrder.customDeliveryCheckoutData.outOfStockNote))
                            checkoutAttributes.setNote(mCartOrder.customDeliveryCheckoutData.orderInstruction)
                        }
                    } else if (AppConfig.privateDeliveryEnabled) {
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION, mCartOrder.privateDeliveryCheckoutRequest.serviceOption))
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE, mCartOrder.privateDeliveryCheckoutRequest.deliveryDate))
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_DATE, mCartOrder.privateDeliveryCheckoutRequest.selectedSlotDate))
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_CHECKOUT_TIME, mCartOrder.privateDeliveryCheckoutRequest.selectedSlotTime))
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_LANG, TranslationUtils.currentLanguage()))
                        mCustomAttributes.add(AttributeInput(AppConstants.PRIVATE_DELIVERY_INVOICE_LANG, TranslationUtils.currentLanguage()))

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                //custom attributes section - END
                if (mCustomAttributes.size > 0) //Add only if there are custom attributes
                    checkoutAttributes.setCustomAttributes(mCustomAttributes)
                //add items (note: Line items are automatically replaced with each patch)
                for (cartItem in cartItems) {
                    // Line building matches the other methods, and the full list replaces the
                    // checkout's lines.
                    val lineItemAttributes = ArrayList<AttributeInput?>()

                    try {
                        if (cartItem.customAttributes != null) {
                            //iterate over each custom properties for this line item/product
                            run {
                                var i = 0
                                val j = cartItem.customAttributes.names().length()
                                while (i < j) {
                                    //get each key- custom properties name
                                    val key = cartItem.customAttributes.names()[i].toString()
                                    when (key) {
                                        "vjr_hidden_products",
                                        "vjr_hidden_product",
                                        "isBoxProduct",
                                        "isRoute" -> {
                                            //Skip internal properties
                                        }
                                        else -> {
                                            val value = cartItem.customAttributes.getString(key)
                                            lineItemAttributes.add(AttributeInput(key, value))
                                        }
                                    }
                                    i++
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                        ex.printStackTrace()
                    }
                    val id = ID(toVariantGlobalId(cartItem.optionString))
                    tempCheckoutLineItems.add(
                        CheckoutLineItemInput(cartItem.quantity!!, id).setCustomAttributes(
                            lineItemAttributes
                        )
                    )
                }
                // Copied to a val so the mutation lambda captures a fixed value instead of the
                // var.
                val addressInput = mailingAddressInput
                val query = Storefront.mutation { addCheckoutAttributesAndLines(mCartOrder, addressInput, checkoutId, checkoutAttributes, tempCheckoutLineItems, it) }


                val graphClient = MyApplicationKt.graphClient()
                // Retries wait 500 ms as a base delay and follow the rules of
                // ExponentialRetryConfig. The callback only sees the final outcome.
                graphClient.mutateGraph(query).enqueue(
                    null,
                    RetryHandler.build(
                        500L,
                        TimeUnit.MILLISECONDS,
                        ExponentialRetryConfig
                    ),
                    CheckoutReplaceCallback(callback)
                )
            } catch (e: Exception) {
                try {
                    MyApplicationKt.logException(e, true)
                    callback.onFailure(e.message)
                    e.printStackTrace()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        }

        /**
         * Removes only the single card recorded as appliedGiftCardID on the order; any other
         * applied cards stay on the checkout.
         */
        fun removeGiftCard(mOrder: Order, callback: ResultCallback<Order?>) {
            try {
                val id = ID(mOrder.checkoutID)
                val gid = ID(mOrder.appliedGiftCardID)
                val query = Storefront.mutation { addGiftCardRemove(gid, id, it) }
                val graphClient = MyApplicationKt.graphClient()
                graphClient.mutateGraph(query).enqueue(GiftCardRemoveCallback(callback))
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                callback.onFailure(e.message)
                e.printStackTrace()
            }
        }
    }
}
