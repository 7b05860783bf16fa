/*
 * Signs the customer in and manages their profile and addresses through the Storefront GraphQL
 * client from MyApplicationKt.graphClient. Every mutation goes through mutate, which turns the
 * payload's first customer user error into an onError call. Both login paths go through login,
 * which reads the new access token, fetches the customer with it, and stores the resulting
 * UserSession as the current user. Address calls read that stored token through token(), so they
 * depend on an earlier login.
 */
package com.qualaro.robin.kotlin.data.network

import app.product.model.Address
import app.product.model.UserSession
import com.google.gson.Gson
import com.qualaro.robin.kotlin.MyApplicationKt
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

/** The customer's account in the shop, through the Shopify Buy SDK; callbacks run on the main thread. */
object AccountApi {
    /** Logs in with [email] and [password] and fills the current UserSession. */
    fun loginWithCredentials(email: String, password: String, onSuccess: (UserSession) -> Unit, onError: (Throwable) -> Unit) {
        // The credentials go into the token-create input, and tokenFields requests the token and
        // the user errors in the reply.
        val input = Storefront.CustomerAccessTokenCreateInput(email, password)
        login(Storefront.mutation { it.customerAccessTokenCreate(input) { q -> tokenFields(q) } },
            { it.customerAccessTokenCreate }, onSuccess, onError)
    }

    /** Logs in with the multipass token the server gave at OTP login and fills the current UserSession. */
    fun loginWithMultiPass(accessToken: String, onSuccess: (UserSession) -> Unit, onError: (Throwable) -> Unit) {
        login(Storefront.mutation { it.customerAccessTokenCreateWithMultipass(accessToken) { q -> tokenFields(q) } },
            { it.customerAccessTokenCreateWithMultipass }, onSuccess, onError)
    }

    /** Creates the customer, then logs in as it. */
    fun registerCustomer(
        firstName: String, lastName: String, email: String, password: String, phone: String,
        onSuccess: (UserSession) -> Unit, onError: (Throwable) -> Unit
    ) {
        val input = Storefront.CustomerCreateInput(email, password).setFirstName(firstName).setLastName(lastName).setPhone(phone)
        // The login step runs only after creation reports no user error, using the same email and
        // password, so onSuccess receives the new customer's session.
        mutate(Storefront.mutation { it.customerCreate(input) { q -> q.customer { c -> c.email() }.customerUserErrors { e -> e.message() } } },
            { it.customerCreate?.customerUserErrors }, onError) { loginWithCredentials(email, password, onSuccess, onError) }
    }

    /** Has the shop mail the customer of [email] a link to reset the password. */
    fun sendPasswordReset(email: String, onSuccess: (GraphResponse<Storefront.Mutation>) -> Unit, onError: (String) -> Unit) {
        // onError receives the error's message as a String; a failure without a message arrives as
        // the text "null".
        mutate(Storefront.mutation { it.customerRecover(email) { q -> q.customerUserErrors { e -> e.message() } } },
            { it.customerRecover?.customerUserErrors }, { onError(it.message.toString()) }, onSuccess)
    }

    /** The signed-in customer's addresses, and the position of the default one (-1 when there is none). */
    fun fetchAddresses(onSuccess: (List<Address>, Int) -> Unit, onError: (Throwable) -> Unit) {
        // Fetches using the stored token, so it needs a signed-in user.
        fetchCustomer(token(), onError) { customer ->
            val addresses = customer.addresses.orEmpty().map(::toAddress)
            // The default address is matched by id string. For example, addresses A and B with
            // default B give index 1; no default, or no match, gives -1.
            val default = addresses.indexOfFirst { it.addressID == customer.defaultAddress?.id?.toString() }
            // Refreshes the session's default address. getOrNull turns -1 into null, so a customer
            // without a default clears it.
            UserSession.getCurrentUser()?.defaultAddress = addresses.getOrNull(default)
            onSuccess(addresses, default)
        }
    }

    /** One of the signed-in customer's addresses, as the JSON of an Address. */
    fun getAddress(addressId: String, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
        // Reuses fetchAddresses, so every lookup refetches the whole customer and also refreshes
        // the session's default address.
        fetchAddresses({ addresses, _ ->
            addresses.find { it.addressID == addressId }?.let { onSuccess(Gson().toJson(it)) } ?: onError(Throwable("Address does not exist"))
        }, onError)
    }

    /** Adds [address] to the signed-in customer's addresses, or changes the one of its id when it has one. */
    fun saveAddress(address: Address, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // Maps app fields to Shopify names: name becomes the first name, state becomes the
        // province, and zipcode becomes zip.
        val input = Storefront.MailingAddressInput().setFirstName(address.name).setLastName(address.lastName).setCompany(address.company)
            .setAddress1(address.address1).setAddress2(address.address2).setCity(address.city).setProvince(address.state)
            .setCountry(address.country).setZip(address.zipcode).setPhone(address.phone)
        val fields = { q: Storefront.CustomerPayloadQuery -> q.customerAddress { a -> a.address1() }.customerUserErrors { e -> e.message() }; Unit }
        // An empty addressID means a new address; any other value is treated as the Shopify id of
        // the address to update.
        if (address.addressID.isEmpty())
            mutate(Storefront.mutation { it.customerAddressCreate(token(), input, fields) }, { it.customerAddressCreate?.customerUserErrors }, onError) { onSuccess() }
        else
            mutate(Storefront.mutation { it.customerAddressUpdate(token(), ID(address.addressID), input, fields) },
                { it.customerAddressUpdate?.customerUserErrors }, onError) { onSuccess() }
    }

    fun deleteAddress(addressId: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        mutate(Storefront.mutation { it.customerAddressDelete(ID(addressId), token()) { q -> q.deletedCustomerAddressId().customerUserErrors { e -> e.message() } } },
            { it.customerAddressDelete?.customerUserErrors }, onError) { onSuccess() }
    }

    /**
     * The current session's token, or an empty string when nobody is signed in.
     */
    private fun token() = UserSession.getCurrentUser()?.accessToken.orEmpty()

    private fun tokenFields(q: Storefront.CustomerAccessTokenCreatePayloadQuery) {
        q.customerAccessToken { t -> t.accessToken() }.customerUserErrors { e -> e.message() }
    }

    private fun login(
        mutation: Storefront.MutationQuery,
        payloadOf: (Storefront.Mutation) -> Storefront.CustomerAccessTokenCreatePayload?,
        onSuccess: (UserSession) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // User errors reach onError before the token is read, so a rejected login never fetches a
        // customer.
        mutate(mutation, { payloadOf(it)?.customerUserErrors }, onError) { response ->
            val token = response.data?.let(payloadOf)?.customerAccessToken?.accessToken
            // A payload with no user errors and no token still fails, with the message "login
            // failed".
            if (token == null) onError(Throwable("login failed"))
            else fetchCustomer(token, onError) { customer ->
                onSuccess(UserSession().apply {
                    id = customer.id.toString()
                    email = customer.email
                    firstName = customer.firstName
                    lastName = customer.lastName
                    name = "$firstName $lastName".trim()
                    accessToken = token
                    defaultAddress = customer.defaultAddress?.let(::toAddress)
                }.also { UserSession.setCurrentUser(it) })
            }
        }
    }

    /** Sends [mutation]; the first user error of its payload goes to [onError] as a failure would, else the response to [onDone]. */
    private fun mutate(
        mutation: Storefront.MutationQuery,
        userErrorsOf: (Storefront.Mutation) -> List<Storefront.CustomerUserError>?,
        onError: (Throwable) -> Unit,
        onDone: (GraphResponse<Storefront.Mutation>) -> Unit
    ) {
        // Every network failure and every user error reaches onError. onDone sees only responses
        // whose payload had no user error.
        MyApplicationKt.graphClient().mutateGraph(mutation).enqueue { result: GraphCallResult<Storefront.Mutation> ->
            when (result) {
                is GraphCallResult.Success -> {
                    // Only the first user error's message is passed on; a null data block counts
                    // as no error.
                    val error = result.response.data?.let(userErrorsOf)?.firstOrNull()?.message
                    if (error != null) onError(Throwable(error)) else onDone(result.response)
                }
                is GraphCallResult.Failure -> onError(result.error)
            }
        }
    }

    private fun fetchCustomer(token: String, onError: (Throwable) -> Unit, onCustomer: (Storefront.Customer) -> Unit) {
        // One address selection serves both the address list and the default address, so both map
        // through toAddress the same way.
        val address = { a: Storefront.MailingAddressQuery ->
            a.firstName().lastName().company().address1().address2().city().province().country().zip().phone(); Unit
        }
        val query = Storefront.query { it.customer(token) { c -> c.firstName().lastName().email().addresses(address).defaultAddress(address) } }
        MyApplicationKt.graphClient().queryGraph(query).enqueue { result: GraphCallResult<Storefront.QueryRoot> ->
            val customer = (result as? GraphCallResult.Success)?.response?.data?.customer
            // A Success with no customer reports "customer not found"; a Failure passes on its own
            // error.
            if (customer == null) onError((result as? GraphCallResult.Failure)?.error ?: Throwable("customer not found"))
            else onCustomer(customer)
        }
    }

    /**
     * Copies a Shopify address into the app's Address and keeps the GraphQL id as a string in
     * addressID. saveAddress and deleteAddress later wrap that string back into an ID.
     */
    private fun toAddress(a: Storefront.MailingAddress) = Address().apply {
        addressID = a.id.toString()
        name = a.firstName
        lastName = a.lastName
        company = a.company
        address1 = a.address1
        address2 = a.address2
        city = a.city
        state = a.province
        country = a.country
        zipcode = a.zip
        phone = a.phone
    }
}
