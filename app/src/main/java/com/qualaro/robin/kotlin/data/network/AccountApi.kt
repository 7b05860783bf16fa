package com.qualaro.robin.kotlin.data.network

import app.product.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront

/** The customer's account in the shop, through the Shopify Buy SDK; callbacks run on the main thread. */
object AccountApi {
    /** Logs in with [email] and [password] and fills the current UserSession. */
    fun loginWithCredentials(email: String, password: String, onSuccess: (UserSession.User) -> Unit, onError: (Throwable) -> Unit) {
        val input = Storefront.CustomerAccessTokenCreateInput(email, password)
        login(Storefront.mutation { it.customerAccessTokenCreate(input) { q -> tokenFields(q) } },
            { it.customerAccessTokenCreate }, onSuccess, onError)
    }

    /** Logs in with the multipass token the server gave at OTP login and fills the current UserSession. */
    fun loginWithMultiPass(accessToken: String, onSuccess: (UserSession.User) -> Unit, onError: (Throwable) -> Unit) {
        login(Storefront.mutation { it.customerAccessTokenCreateWithMultipass(accessToken) { q -> tokenFields(q) } },
            { it.customerAccessTokenCreateWithMultipass }, onSuccess, onError)
    }

    private fun tokenFields(q: Storefront.CustomerAccessTokenCreatePayloadQuery) {
        q.customerAccessToken { t -> t.accessToken() }.customerUserErrors { e -> e.message() }
    }

    private fun login(
        mutation: Storefront.MutationQuery,
        payloadOf: (Storefront.Mutation) -> Storefront.CustomerAccessTokenCreatePayload?,
        onSuccess: (UserSession.User) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        MyApplicationKt.graphClient().mutateGraph(mutation).enqueue { result: GraphCallResult<Storefront.Mutation> ->
            when (result) {
                is GraphCallResult.Success -> {
                    val payload = result.response.data?.let(payloadOf)
                    val token = payload?.customerAccessToken?.accessToken
                    if (token == null) onError(Throwable(payload?.customerUserErrors?.firstOrNull()?.message ?: "login failed"))
                    else fetchCustomer(token, onSuccess, onError)
                }
                is GraphCallResult.Failure -> onError(result.error)
            }
        }
    }

    private fun fetchCustomer(token: String, onSuccess: (UserSession.User) -> Unit, onError: (Throwable) -> Unit) {
        val query = Storefront.query { it.customer(token) { c -> c.firstName().lastName().email() } }
        MyApplicationKt.graphClient().queryGraph(query).enqueue { result: GraphCallResult<Storefront.QueryRoot> ->
            val customer = (result as? GraphCallResult.Success)?.response?.data?.customer
            if (customer == null) onError((result as? GraphCallResult.Failure)?.error ?: Throwable("customer not found"))
            else onSuccess(UserSession.User().apply {
                id = customer.id.toString()
                email = customer.email
                firstName = customer.firstName
                lastName = customer.lastName
                name = "$firstName $lastName".trim()
            }.also { UserSession.setCurrentUser(it) })
        }
    }
}
