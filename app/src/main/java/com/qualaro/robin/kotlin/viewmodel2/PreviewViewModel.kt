/*
 * Exposes a widget item and a loading flag as MutableLiveData whose references only this class can
 * reassign.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.qualaro.widget.data.model.WidgetItem

class PreviewViewModel : ViewModel() {


    var items = MutableLiveData<WidgetItem>()
        private set
    var loading = MutableLiveData<Boolean>()
        private set

}
