// Stand-in for the Shopify Buy SDK, which cannot be had here: the Storefront API's customer part
// (login, sign-up, password recovery, the customer and its addresses) and its checkout part (create,
// email, shipping address, attributes, line items, shipping line, discount code, gift cards, and the
// checkout's shipping rates). A query holds its operation and arguments, sent as JSON by GraphCall; the
// stand-in shop answers with all fields of the type, read into the response classes below.
package com.shopify.buy3;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.ID;

import java.io.Serializable;
import java.util.List;

public final class Storefront {
    private Storefront() {}

    public interface MutationQueryDefinition { void define(MutationQuery q); }
    public interface QueryRootQueryDefinition { void define(QueryRootQuery q); }
    public interface CustomerAccessTokenCreatePayloadQueryDefinition { void define(CustomerAccessTokenCreatePayloadQuery q); }
    public interface CustomerAccessTokenQueryDefinition { void define(CustomerAccessTokenQuery q); }
    public interface CustomerUserErrorQueryDefinition { void define(CustomerUserErrorQuery q); }
    public interface CustomerQueryDefinition { void define(CustomerQuery q); }
    public interface CustomerPayloadQueryDefinition { void define(CustomerPayloadQuery q); }
    public interface MailingAddressQueryDefinition { void define(MailingAddressQuery q); }
    public interface CheckoutQueryDefinition { void define(CheckoutQuery q); }
    public interface CheckoutUserErrorQueryDefinition { void define(CheckoutUserErrorQuery q); }
    public interface MoneyV2QueryDefinition { void define(MoneyV2Query q); }
    public interface AppliedGiftCardQueryDefinition { void define(AppliedGiftCardQuery q); }
    public interface NodeQueryDefinition { void define(NodeQuery q); }
    public interface AvailableShippingRatesQueryDefinition { void define(AvailableShippingRatesQuery q); }
    public interface ShippingRateQueryDefinition { void define(ShippingRateQuery q); }

    public static MutationQuery mutation(MutationQueryDefinition definition) {
        MutationQuery q = new MutationQuery();
        definition.define(q);
        return q;
    }

    public static QueryRootQuery query(QueryRootQueryDefinition definition) {
        QueryRootQuery q = new QueryRootQuery();
        definition.define(q);
        return q;
    }

    /**
     * Requests are built as a JSON object of operation, arguments and fields, not as the GraphQL
     * document that the SDK's query classes render.
     */
    abstract static class Operation {
        final JsonObject request = new JsonObject(), arguments = new JsonObject();

        /**
         * Each call replaces the operation name and reuses one arguments object, so a query holds
         * one such top-level field, while the SDK's query keeps every field it is given.
         */
        void operation(String name) {
            request.addProperty("operation", name);
            request.add("arguments", arguments);
        }

        /** One field of a request that holds several, run in their order (the checkout mutations). */
        JsonObject field(String name) {
            if (!request.has("fields")) request.add("fields", new com.google.gson.JsonArray());
            JsonObject field = new JsonObject(), args = new JsonObject();
            field.addProperty("operation", name);
            field.add("arguments", args);
            request.getAsJsonArray("fields").add(field);
            return args;
        }

    }

    public static final class MutationQuery extends Operation {
        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, CustomerAccessTokenCreatePayloadQueryDefinition definition) {
            operation("customerAccessTokenCreate");
            arguments.addProperty("email", input.email);
            arguments.addProperty("password", input.password);
            // The definition runs against a fresh query object that is then dropped, so its
            // selections never reach the request, while the SDK puts each selected field into the
            // query text.
            definition.define(new CustomerAccessTokenCreatePayloadQuery());
            return this;
        }

        public MutationQuery customerAccessTokenCreateWithMultipass(String multipassToken, CustomerAccessTokenCreatePayloadQueryDefinition definition) {
            operation("customerAccessTokenCreateWithMultipass");
            arguments.addProperty("multipassToken", multipassToken);
            definition.define(new CustomerAccessTokenCreatePayloadQuery());
            return this;
        }

        public MutationQuery customerCreate(CustomerCreateInput input, CustomerPayloadQueryDefinition definition) {
            operation("customerCreate");
            // Gson leaves out null fields, so a value set to null is not sent at all, unlike the
            // SDK, which writes an explicit null for a field set to null.
            arguments.add("input", new Gson().toJsonTree(input));
            definition.define(new CustomerPayloadQuery());
            return this;
        }

        public MutationQuery customerRecover(String email, CustomerPayloadQueryDefinition definition) {
            operation("customerRecover");
            arguments.addProperty("email", email);
            definition.define(new CustomerPayloadQuery());
            return this;
        }

        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address, CustomerPayloadQueryDefinition definition) {
            return address("customerAddressCreate", customerAccessToken, null, address, definition);
        }

        public MutationQuery customerAddressUpdate(String customerAccessToken, ID id, MailingAddressInput address, CustomerPayloadQueryDefinition definition) {
            return address("customerAddressUpdate", customerAccessToken, id, address, definition);
        }

        public MutationQuery customerAddressDelete(ID id, String customerAccessToken, CustomerPayloadQueryDefinition definition) {
            return address("customerAddressDelete", customerAccessToken, id, null, definition);
        }

        public MutationQuery checkoutCreate(CheckoutCreateInput input, CheckoutCreatePayloadQueryDefinition definition) {
            field("checkoutCreate").add("input", new Gson().toJsonTree(input));
            definition.define(new CheckoutCreatePayloadQuery());
            return this;
        }

        public MutationQuery checkoutEmailUpdateV2(ID checkoutId, String email, CheckoutEmailUpdateV2PayloadQueryDefinition definition) {
            checkoutField("checkoutEmailUpdateV2", checkoutId).addProperty("email", email);
            definition.define(new CheckoutEmailUpdateV2PayloadQuery());
            return this;
        }

        public MutationQuery checkoutShippingAddressUpdateV2(MailingAddressInput shippingAddress, ID checkoutId, CheckoutShippingAddressUpdateV2PayloadQueryDefinition definition) {
            checkoutField("checkoutShippingAddressUpdateV2", checkoutId).add("shippingAddress", new Gson().toJsonTree(shippingAddress));
            definition.define(new CheckoutShippingAddressUpdateV2PayloadQuery());
            return this;
        }

        public MutationQuery checkoutAttributesUpdateV2(ID checkoutId, CheckoutAttributesUpdateV2Input input, CheckoutAttributesUpdateV2PayloadQueryDefinition definition) {
            checkoutField("checkoutAttributesUpdateV2", checkoutId).add("input", new Gson().toJsonTree(input));
            definition.define(new CheckoutAttributesUpdateV2PayloadQuery());
            return this;
        }

        public MutationQuery checkoutLineItemsReplace(List<CheckoutLineItemInput> lineItems, ID checkoutId, CheckoutLineItemsReplacePayloadQueryDefinition definition) {
            checkoutField("checkoutLineItemsReplace", checkoutId).add("lineItems", new Gson().toJsonTree(lineItems));
            definition.define(new CheckoutLineItemsReplacePayloadQuery());
            return this;
        }

        public MutationQuery checkoutShippingLineUpdate(ID checkoutId, String shippingRateHandle, CheckoutShippingLineUpdatePayloadQueryDefinition definition) {
            checkoutField("checkoutShippingLineUpdate", checkoutId).addProperty("shippingRateHandle", shippingRateHandle);
            definition.define(new CheckoutShippingLineUpdatePayloadQuery());
            return this;
        }

        public MutationQuery checkoutDiscountCodeApplyV2(String discountCode, ID checkoutId, CheckoutDiscountCodeApplyV2PayloadQueryDefinition definition) {
            checkoutField("checkoutDiscountCodeApplyV2", checkoutId).addProperty("discountCode", discountCode);
            definition.define(new CheckoutDiscountCodeApplyV2PayloadQuery());
            return this;
        }

        public MutationQuery checkoutDiscountCodeRemove(ID checkoutId, CheckoutDiscountCodeRemovePayloadQueryDefinition definition) {
            checkoutField("checkoutDiscountCodeRemove", checkoutId);
            definition.define(new CheckoutDiscountCodeRemovePayloadQuery());
            return this;
        }

        public MutationQuery checkoutGiftCardsAppend(List<String> giftCardCodes, ID checkoutId, CheckoutGiftCardsAppendPayloadQueryDefinition definition) {
            checkoutField("checkoutGiftCardsAppend", checkoutId).add("giftCardCodes", new Gson().toJsonTree(giftCardCodes));
            definition.define(new CheckoutGiftCardsAppendPayloadQuery());
            return this;
        }

        public MutationQuery checkoutGiftCardRemoveV2(ID appliedGiftCardId, ID checkoutId, CheckoutGiftCardRemoveV2PayloadQueryDefinition definition) {
            checkoutField("checkoutGiftCardRemoveV2", checkoutId).addProperty("appliedGiftCardId", appliedGiftCardId.toString());
            definition.define(new CheckoutGiftCardRemoveV2PayloadQuery());
            return this;
        }

        private JsonObject checkoutField(String name, ID checkoutId) {
            JsonObject args = field(name);
            args.addProperty("checkoutId", checkoutId.toString());
            return args;
        }

        private MutationQuery address(String name, String customerAccessToken, ID id, MailingAddressInput address, CustomerPayloadQueryDefinition definition) {
            operation(name);
            arguments.addProperty("customerAccessToken", customerAccessToken);
            if (id != null) arguments.addProperty("id", id.toString());
            if (address != null) arguments.add("address", new Gson().toJsonTree(address));
            definition.define(new CustomerPayloadQuery());
            return this;
        }
    }

    public static final class QueryRootQuery extends Operation {
        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition definition) {
            operation("customer");
            arguments.addProperty("customerAccessToken", customerAccessToken);
            definition.define(new CustomerQuery());
            return this;
        }

        /** A node by id; the stand-in shop answers checkouts. */
        public QueryRootQuery node(ID id, NodeQueryDefinition definition) {
            field("node").addProperty("id", id.toString());
            definition.define(new NodeQuery());
            return this;
        }
    }

    public static final class CustomerAccessTokenCreateInput {
        final String email, password;

        public CustomerAccessTokenCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    public static final class CustomerCreateInput {
        final String email, password;
        String firstName, lastName, phone;

        public CustomerCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public CustomerCreateInput setFirstName(String firstName) { this.firstName = firstName; return this; }

        public CustomerCreateInput setLastName(String lastName) { this.lastName = lastName; return this; }

        public CustomerCreateInput setPhone(String phone) { this.phone = phone; return this; }
    }

    public static final class MailingAddressInput implements Serializable {
        String firstName, lastName, company, address1, address2, city, province, country, zip, phone;

        public MailingAddressInput setFirstName(String v) { firstName = v; return this; }
        public MailingAddressInput setLastName(String v) { lastName = v; return this; }
        public MailingAddressInput setCompany(String v) { company = v; return this; }
        public MailingAddressInput setAddress1(String v) { address1 = v; return this; }
        public MailingAddressInput setAddress2(String v) { address2 = v; return this; }
        public MailingAddressInput setCity(String v) { city = v; return this; }
        public MailingAddressInput setProvince(String v) { province = v; return this; }
        public MailingAddressInput setCountry(String v) { country = v; return this; }
        public MailingAddressInput setZip(String v) { zip = v; return this; }
        public MailingAddressInput setPhone(String v) { phone = v; return this; }
    }

    /** The fields of a customer mutation's payload: the customer or address it made, and its user errors. */
    public static final class CustomerPayloadQuery {
        public CustomerPayloadQuery customer(CustomerQueryDefinition definition) { definition.define(new CustomerQuery()); return this; }

        public CustomerPayloadQuery customerAddress(MailingAddressQueryDefinition definition) { definition.define(new MailingAddressQuery()); return this; }

        public CustomerPayloadQuery deletedCustomerAddressId() { return this; }

        public CustomerPayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            definition.define(new CustomerUserErrorQuery());
            return this;
        }
    }

    public static final class MailingAddressQuery {
        public MailingAddressQuery name() { return this; }
        public MailingAddressQuery firstName() { return this; }
        public MailingAddressQuery lastName() { return this; }
        public MailingAddressQuery company() { return this; }
        public MailingAddressQuery address1() { return this; }
        public MailingAddressQuery address2() { return this; }
        public MailingAddressQuery city() { return this; }
        public MailingAddressQuery province() { return this; }
        public MailingAddressQuery country() { return this; }
        public MailingAddressQuery zip() { return this; }
        public MailingAddressQuery phone() { return this; }
    }

    public static final class CustomerAccessTokenCreatePayloadQuery {
        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition definition) {
            definition.define(new CustomerAccessTokenQuery());
            return this;
        }

        public CustomerAccessTokenCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            definition.define(new CustomerUserErrorQuery());
            return this;
        }
    }

    public static final class CustomerAccessTokenQuery {
        public CustomerAccessTokenQuery accessToken() { return this; }
    }

    public static final class CustomerUserErrorQuery {
        public CustomerUserErrorQuery message() { return this; }
    }

    public static final class CustomerQuery {
        public CustomerQuery firstName() { return this; }

        public CustomerQuery lastName() { return this; }

        public CustomerQuery email() { return this; }

        public CustomerQuery addresses(MailingAddressQueryDefinition definition) { definition.define(new MailingAddressQuery()); return this; }

        public CustomerQuery defaultAddress(MailingAddressQueryDefinition definition) { definition.define(new MailingAddressQuery()); return this; }
    }

    /**
     * Unlike the SDK's Mutation, this one has no results for the email, shipping address and
     * attributes updates, so those mutations can be sent but their payloads cannot be read back.
     */
    public static final class Mutation {
        private CustomerAccessTokenCreatePayload customerAccessTokenCreate, customerAccessTokenCreateWithMultipass;
        private CustomerPayload customerCreate, customerRecover, customerAddressCreate, customerAddressUpdate, customerAddressDelete;
        /**
         * All seven checkout results share CheckoutPayload here, while the SDK has a payload class
         * for each mutation, such as CheckoutCreatePayload.
         */
        private CheckoutPayload checkoutCreate, checkoutLineItemsReplace, checkoutShippingLineUpdate, checkoutDiscountCodeApplyV2,
                checkoutDiscountCodeRemove, checkoutGiftCardsAppend, checkoutGiftCardRemoveV2;

        public CheckoutPayload getCheckoutCreate() { return checkoutCreate; }
        public CheckoutPayload getCheckoutLineItemsReplace() { return checkoutLineItemsReplace; }
        public CheckoutPayload getCheckoutShippingLineUpdate() { return checkoutShippingLineUpdate; }
        public CheckoutPayload getCheckoutDiscountCodeApplyV2() { return checkoutDiscountCodeApplyV2; }
        public CheckoutPayload getCheckoutDiscountCodeRemove() { return checkoutDiscountCodeRemove; }
        public CheckoutPayload getCheckoutGiftCardsAppend() { return checkoutGiftCardsAppend; }
        public CheckoutPayload getCheckoutGiftCardRemoveV2() { return checkoutGiftCardRemoveV2; }

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() { return customerAccessTokenCreate; }

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreateWithMultipass() { return customerAccessTokenCreateWithMultipass; }

        public CustomerPayload getCustomerCreate() { return customerCreate; }

        public CustomerPayload getCustomerRecover() { return customerRecover; }

        public CustomerPayload getCustomerAddressCreate() { return customerAddressCreate; }

        public CustomerPayload getCustomerAddressUpdate() { return customerAddressUpdate; }

        public CustomerPayload getCustomerAddressDelete() { return customerAddressDelete; }
    }

    /** The payload of a customer mutation; only the fields of its own mutation are filled. */
    public static final class CustomerPayload {
        /**
         * The SDK has a separate payload class for each customer mutation, such as
         * CustomerCreatePayload; this stub uses this one class for all five.
         */
        private Customer customer;
        private MailingAddress customerAddress;
        private String deletedCustomerAddressId;
        private List<CustomerUserError> customerUserErrors;

        public Customer getCustomer() { return customer; }

        public MailingAddress getCustomerAddress() { return customerAddress; }

        public String getDeletedCustomerAddressId() { return deletedCustomerAddressId; }

        public List<CustomerUserError> getCustomerUserErrors() { return customerUserErrors; }
    }

    public static final class CustomerAccessTokenCreatePayload {
        private CustomerAccessToken customerAccessToken;
        private List<CustomerUserError> customerUserErrors;

        public CustomerAccessToken getCustomerAccessToken() { return customerAccessToken; }

        public List<CustomerUserError> getCustomerUserErrors() { return customerUserErrors; }
    }

    public static final class CustomerAccessToken {
        private String accessToken;

        public String getAccessToken() { return accessToken; }
    }

    public static final class CustomerUserError {
        private String message;

        public String getMessage() { return message; }
    }

    public static final class QueryRoot {
        private Customer customer;
        /**
         * The node is always read as a checkout, whatever the id names, while the SDK picks the
         * node's class from the type the shop reports.
         */
        private Checkout node;

        public Node getNode() { return node; }

        public Customer getCustomer() { return customer; }
    }

    public static final class Customer {
        private String id, firstName, lastName, email;
        private List<MailingAddress> addresses;
        private MailingAddress defaultAddress;

        public ID getId() { return new ID(id); }

        public String getFirstName() { return firstName; }

        public String getLastName() { return lastName; }

        public String getEmail() { return email; }

        public List<MailingAddress> getAddresses() { return addresses; }

        public MailingAddress getDefaultAddress() { return defaultAddress; }
    }

    public static final class MailingAddress {
        private String id, firstName, lastName, company, address1, address2, city, province, country, zip, phone;

        public ID getId() { return new ID(id); }
        public String getFirstName() { return firstName; }
        public String getLastName() { return lastName; }
        public String getCompany() { return company; }
        public String getAddress1() { return address1; }
        public String getAddress2() { return address2; }
        public String getCity() { return city; }
        public String getProvince() { return province; }
        public String getCountry() { return country; }
        public String getZip() { return zip; }
        public String getPhone() { return phone; }
    }

    // ---- checkout ----

    public interface CheckoutCreatePayloadQueryDefinition { void define(CheckoutCreatePayloadQuery q); }
    public interface CheckoutEmailUpdateV2PayloadQueryDefinition { void define(CheckoutEmailUpdateV2PayloadQuery q); }
    public interface CheckoutShippingAddressUpdateV2PayloadQueryDefinition { void define(CheckoutShippingAddressUpdateV2PayloadQuery q); }
    public interface CheckoutAttributesUpdateV2PayloadQueryDefinition { void define(CheckoutAttributesUpdateV2PayloadQuery q); }
    public interface CheckoutLineItemsReplacePayloadQueryDefinition { void define(CheckoutLineItemsReplacePayloadQuery q); }
    public interface CheckoutShippingLineUpdatePayloadQueryDefinition { void define(CheckoutShippingLineUpdatePayloadQuery q); }
    public interface CheckoutDiscountCodeApplyV2PayloadQueryDefinition { void define(CheckoutDiscountCodeApplyV2PayloadQuery q); }
    public interface CheckoutDiscountCodeRemovePayloadQueryDefinition { void define(CheckoutDiscountCodeRemovePayloadQuery q); }
    public interface CheckoutGiftCardsAppendPayloadQueryDefinition { void define(CheckoutGiftCardsAppendPayloadQuery q); }
    public interface CheckoutGiftCardRemoveV2PayloadQueryDefinition { void define(CheckoutGiftCardRemoveV2PayloadQuery q); }

    /** The fields of a checkout mutation's payload: the checkout and its user errors. */
    @SuppressWarnings("unchecked")
    public abstract static class CheckoutPayloadQuery<Q extends CheckoutPayloadQuery<Q>> {
        public Q checkout(CheckoutQueryDefinition definition) { definition.define(new CheckoutQuery()); return (Q) this; }

        public Q checkoutUserErrors(CheckoutUserErrorQueryDefinition definition) { definition.define(new CheckoutUserErrorQuery()); return (Q) this; }
    }

    public static final class CheckoutCreatePayloadQuery extends CheckoutPayloadQuery<CheckoutCreatePayloadQuery> {}
    public static final class CheckoutEmailUpdateV2PayloadQuery extends CheckoutPayloadQuery<CheckoutEmailUpdateV2PayloadQuery> {}
    public static final class CheckoutShippingAddressUpdateV2PayloadQuery extends CheckoutPayloadQuery<CheckoutShippingAddressUpdateV2PayloadQuery> {}
    public static final class CheckoutAttributesUpdateV2PayloadQuery extends CheckoutPayloadQuery<CheckoutAttributesUpdateV2PayloadQuery> {}
    public static final class CheckoutShippingLineUpdatePayloadQuery extends CheckoutPayloadQuery<CheckoutShippingLineUpdatePayloadQuery> {}
    public static final class CheckoutDiscountCodeApplyV2PayloadQuery extends CheckoutPayloadQuery<CheckoutDiscountCodeApplyV2PayloadQuery> {}
    public static final class CheckoutDiscountCodeRemovePayloadQuery extends CheckoutPayloadQuery<CheckoutDiscountCodeRemovePayloadQuery> {}
    public static final class CheckoutGiftCardsAppendPayloadQuery extends CheckoutPayloadQuery<CheckoutGiftCardsAppendPayloadQuery> {}
    public static final class CheckoutGiftCardRemoveV2PayloadQuery extends CheckoutPayloadQuery<CheckoutGiftCardRemoveV2PayloadQuery> {}

    /** Line items replace reports its errors as userErrors. */
    public static final class CheckoutLineItemsReplacePayloadQuery {
        public CheckoutLineItemsReplacePayloadQuery checkout(CheckoutQueryDefinition definition) { definition.define(new CheckoutQuery()); return this; }

        public CheckoutLineItemsReplacePayloadQuery userErrors(CheckoutUserErrorQueryDefinition definition) { definition.define(new CheckoutUserErrorQuery()); return this; }
    }

    public static final class CheckoutUserErrorQuery {
        public CheckoutUserErrorQuery field() { return this; }
        public CheckoutUserErrorQuery message() { return this; }
    }

    public static final class CheckoutQuery {
        public CheckoutQuery webUrl() { return this; }
        public CheckoutQuery note() { return this; }
        public CheckoutQuery requiresShipping() { return this; }
        public CheckoutQuery taxesIncluded() { return this; }
        public CheckoutQuery taxExempt() { return this; }
        public CheckoutQuery totalPriceV2(MoneyV2QueryDefinition definition) { return money(definition); }
        public CheckoutQuery subtotalPriceV2(MoneyV2QueryDefinition definition) { return money(definition); }
        public CheckoutQuery totalTaxV2(MoneyV2QueryDefinition definition) { return money(definition); }
        public CheckoutQuery paymentDueV2(MoneyV2QueryDefinition definition) { return money(definition); }
        public CheckoutQuery shippingAddress(MailingAddressQueryDefinition definition) { definition.define(new MailingAddressQuery()); return this; }
        public CheckoutQuery appliedGiftCards(AppliedGiftCardQueryDefinition definition) { definition.define(new AppliedGiftCardQuery()); return this; }
        public CheckoutQuery availableShippingRates(AvailableShippingRatesQueryDefinition definition) { definition.define(new AvailableShippingRatesQuery()); return this; }

        private CheckoutQuery money(MoneyV2QueryDefinition definition) { definition.define(new MoneyV2Query()); return this; }
    }

    public static final class MoneyV2Query {
        public MoneyV2Query amount() { return this; }
        public MoneyV2Query currencyCode() { return this; }
    }

    public static final class AppliedGiftCardQuery {
        public AppliedGiftCardQuery amountUsedV2(MoneyV2QueryDefinition definition) { definition.define(new MoneyV2Query()); return this; }
        public AppliedGiftCardQuery balanceV2(MoneyV2QueryDefinition definition) { definition.define(new MoneyV2Query()); return this; }
    }

    public static final class NodeQuery {
        public NodeQuery onCheckout(CheckoutQueryDefinition definition) { definition.define(new CheckoutQuery()); return this; }
    }

    public static final class AvailableShippingRatesQuery {
        public AvailableShippingRatesQuery ready() { return this; }
        public AvailableShippingRatesQuery shippingRates(ShippingRateQueryDefinition definition) { definition.define(new ShippingRateQuery()); return this; }
    }

    public static final class ShippingRateQuery {
        public ShippingRateQuery handle() { return this; }
        public ShippingRateQuery title() { return this; }
        public ShippingRateQuery priceV2(MoneyV2QueryDefinition definition) { definition.define(new MoneyV2Query()); return this; }
    }

    public static final class AttributeInput {
        final String key, value;

        public AttributeInput(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static final class CheckoutLineItemInput {
        final int quantity;
        final String variantId;
        List<AttributeInput> customAttributes;

        public CheckoutLineItemInput(int quantity, ID variantId) {
            this.quantity = quantity;
            this.variantId = variantId.toString();
        }

        public CheckoutLineItemInput setCustomAttributes(List<AttributeInput> v) { customAttributes = v; return this; }
    }

    public static final class CheckoutCreateInput {
        String email, note;
        MailingAddressInput shippingAddress;
        Boolean allowPartialAddresses;
        List<CheckoutLineItemInput> lineItems;
        List<AttributeInput> customAttributes;

        public CheckoutCreateInput setEmail(String v) { email = v; return this; }
        public CheckoutCreateInput setShippingAddress(MailingAddressInput v) { shippingAddress = v; return this; }
        public CheckoutCreateInput setAllowPartialAddresses(Boolean v) { allowPartialAddresses = v; return this; }
        public CheckoutCreateInput setNote(String v) { note = v; return this; }
        public CheckoutCreateInput setLineItems(List<CheckoutLineItemInput> v) { lineItems = v; return this; }
        public CheckoutCreateInput setCustomAttributes(List<AttributeInput> v) { customAttributes = v; return this; }
    }

    public static final class CheckoutAttributesUpdateV2Input {
        String note;
        Boolean allowPartialAddresses;
        List<AttributeInput> customAttributes;

        public CheckoutAttributesUpdateV2Input setAllowPartialAddresses(Boolean v) { allowPartialAddresses = v; return this; }
        public CheckoutAttributesUpdateV2Input setNote(String v) { note = v; return this; }
        public CheckoutAttributesUpdateV2Input setCustomAttributes(List<AttributeInput> v) { customAttributes = v; return this; }
    }

    /** The payload of a checkout mutation; line items replace fills userErrors, the others checkoutUserErrors. */
    public static final class CheckoutPayload {
        private Checkout checkout;
        private List<CheckoutUserError> checkoutUserErrors, userErrors;

        public Checkout getCheckout() { return checkout; }
        public List<CheckoutUserError> getCheckoutUserErrors() { return checkoutUserErrors; }
        public List<CheckoutUserError> getUserErrors() { return userErrors; }
    }

    public static final class CheckoutUserError {
        private List<String> field;
        private String message;

        public List<String> getField() { return field; }
        public String getMessage() { return message; }

        @Override public String toString() { return "CheckoutUserError{field=" + field + ", message=" + message + "}"; }
    }

    public interface Node {}

    public static final class Checkout implements Node {
        private String id, webUrl, note;
        private Boolean requiresShipping, taxesIncluded, taxExempt;
        private MoneyV2 totalPriceV2, subtotalPriceV2, totalTaxV2, paymentDueV2;
        private MailingAddress shippingAddress;
        private List<AppliedGiftCard> appliedGiftCards;
        private AvailableShippingRates availableShippingRates;

        public ID getId() { return new ID(id); }
        public String getWebUrl() { return webUrl; }
        public String getNote() { return note; }
        public Boolean getRequiresShipping() { return requiresShipping; }
        public Boolean getTaxesIncluded() { return taxesIncluded; }
        public Boolean getTaxExempt() { return taxExempt; }
        public MoneyV2 getTotalPriceV2() { return totalPriceV2; }
        public MoneyV2 getSubtotalPriceV2() { return subtotalPriceV2; }
        public MoneyV2 getTotalTaxV2() { return totalTaxV2; }
        public MoneyV2 getPaymentDueV2() { return paymentDueV2; }
        public MailingAddress getShippingAddress() { return shippingAddress; }
        public List<AppliedGiftCard> getAppliedGiftCards() { return appliedGiftCards; }
        public AvailableShippingRates getAvailableShippingRates() { return availableShippingRates; }
    }

    public static final class MoneyV2 {
        private String amount, currencyCode;

        public String getAmount() { return amount; }
        public String getCurrencyCode() { return currencyCode; }
    }

    public static final class AppliedGiftCard {
        private String id;
        private MoneyV2 amountUsedV2, balanceV2;

        public ID getId() { return new ID(id); }
        public MoneyV2 getAmountUsedV2() { return amountUsedV2; }
        public MoneyV2 getBalanceV2() { return balanceV2; }
    }

    public static final class AvailableShippingRates {
        private Boolean ready;
        private List<ShippingRate> shippingRates;

        public Boolean getReady() { return ready; }
        public List<ShippingRate> getShippingRates() { return shippingRates; }
    }

    public static final class ShippingRate {
        private String handle, title;
        private MoneyV2 priceV2;

        public String getHandle() { return handle; }
        public String getTitle() { return title; }
        public MoneyV2 getPriceV2() { return priceV2; }
    }
}
