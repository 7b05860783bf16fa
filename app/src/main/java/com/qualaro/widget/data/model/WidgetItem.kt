package com.qualaro.widget.data.model

import com.qualaro.robin.kotlin.model.Client

/** The preview picker's list: the clients a search found, or the ones picked before. */
data class WidgetItem(val clients: List<Client>)
