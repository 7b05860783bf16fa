/*
 * Creates or edits one address through a single table that pairs each input field with an Address
 * property. The same table fills the fields from a fetched address and builds the address that is
 * saved. When selectedAddress is set on opening, the full address is fetched by its id and shown.
 * Saving sends every field trimmed, with the edited address's id when editing, and closes the
 * screen on success.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.product.model.Address
import com.google.gson.Gson
import com.qualaro.robin.kotlin.data.network.AccountApi
import com.qualaro.robin.kotlin.login.activity.AccountSession
import com.qualaro.robin.kotlin.viewmodel.MyAddressViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.AddressViewModel
import com.spoonstream.botella.R

/** Adds an address to the signed-in customer's, or edits the one the address list put in [selectedAddress]. */
class NewAddressActivity : AppCompatActivity() {
    companion object {
        var selectedAddress: Address? = null
    }

    /**
     * To add a field, add one id-to-property pair here; both filling and saving pick it up.
     */
    private val fields = listOf(R.id.etAddressFirstName to Address::name, R.id.etAddressLastName to Address::lastName,
        R.id.etAddress1 to Address::address1, R.id.etAddress2 to Address::address2, R.id.etAddressCity to Address::city,
        R.id.etAddressState to Address::state, R.id.etAddressCountry to Address::country, R.id.etAddressZip to Address::zipcode,
        R.id.etAddressPhone to Address::phone)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_address)
        // selectedAddress is read once, so changing it later does not affect this screen.
        val editing = selectedAddress
        findViewById<TextView>(R.id.tvNewAddressTitle).setText(if (editing == null) R.string.add_address else R.string.edit_address)
        if (editing != null) ViewModelProvider(this, MyAddressViewModelFactory(this)).get(AddressViewModel::class.java)
            .fetchAddress(editing.addressID, { json -> show(Gson().fromJson(json, Address::class.java)) }, { toast(it.message) })
        findViewById<View>(R.id.btnSaveAddress).setOnClickListener {
            val address = Address().also { a -> fields.forEach { (id, field) -> field.set(a, findViewById<EditText>(id).text.toString().trim()) } }
            address.addressID = editing?.addressID.orEmpty()
            // finish runs only on success; a failure shows the error and keeps the screen open
            // with its input.
            AccountApi.saveAddress(address, ::finish) { toast(it.message) }
        }
    }

    private fun show(address: Address) = fields.forEach { (id, field) -> findViewById<EditText>(id).setText(field.get(address)) }

    private fun toast(message: String?) = AccountSession.toast(this, message)
}
