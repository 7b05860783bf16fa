/*
 * Holds three nullable strings in process-wide memory through static getters and setters. Each
 * value starts as null, is replaced whole by its setter, and lasts only while the process runs.
 */
package com.qualaro.robin.kotlin.layout

 object SessionHolder {
    private var thirdValue: String? = null
    private var firstValue: String? = null
     private var secondValue: String? = null


    /**
     * Gives fixed key names only; SessionHolder never reads them itself.
     */
    object StoreKeys {
        val countryListKey: String = "country_list"
        val fromOnBoardingKey: String = "fromOnBoarding"
    }
    @JvmStatic
    fun getSecondValue(): String? {
        return secondValue
    }

    @JvmStatic
    fun getFirstValue(): String? {
           return firstValue
       }

    @JvmStatic
    fun getThirdValue(): String? {
        return thirdValue
    }

    @JvmStatic
    fun setSecondValue(s: String?) {
        this.secondValue = s
    }

    @JvmStatic
    fun setFirstValue(b: String?) {
        this.firstValue = b
    }

    @JvmStatic
    fun setThirdValue(s: String?) {
        this.thirdValue = s
    }
}
