/*
 * Reloads the address list in every onResume, so an address added or edited on NewAddressActivity
 * shows on return. Each load builds a new AddressAdapter with the addresses, the default's
 * position and whether the screen is in select mode. A delete reloads the list on success, and a
 * tap in select mode returns that address.
 */
package com.qualaro.robin.kotlin.address.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.kotlin.address.adapter.AddressAdapter
import com.qualaro.robin.kotlin.data.network.AccountApi
import com.qualaro.robin.kotlin.login.activity.AccountSession
import com.spoonstream.botella.R

/**
 * The signed-in customer's addresses: add, edit, delete. Opened with [SELECT_ADDRESS] (the checkout's
 * "change address"), a tapped address is the result, as the JSON of an Address under "address".
 */
class MyAddressActivity : AppCompatActivity() {
    companion object {
        const val SELECT_ADDRESS = "select_address"
    }

    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_address)
        list = findViewById(R.id.rvMyAddresses)
        list.layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.btnAddAddress).setOnClickListener {
            // Clears the shared selectedAddress before opening the form for a new address.
            NewAddressActivity.selectedAddress = null
            startActivity(Intent(this, NewAddressActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        AccountApi.fetchAddresses({ addresses, defaultPosition ->
            list.adapter = AddressAdapter(this, this, { id, _ -> AccountApi.deleteAddress(id, ::load) { toast(it.message) } },
                defaultPosition, intent.getBooleanExtra(SELECT_ADDRESS, false), null).also {
                it.data = addresses
                it.setOnAddressSelectedListener(object : AddressAdapter.OnAddressSelectedListener {
                    override fun onPositionSelected(position: Int) {
                        // The tapped address is sent back as Gson JSON under "address", and the
                        // screen closes.
                        setResult(RESULT_OK, Intent().putExtra("address", Gson().toJson(addresses[position])))
                        finish()
                    }
                })
            }
        }, { toast(it.message) })
    }

    private fun toast(message: String?) = AccountSession.toast(this, message)
}
