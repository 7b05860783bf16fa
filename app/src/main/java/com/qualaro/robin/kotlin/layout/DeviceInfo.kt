package com.qualaro.robin.kotlin.layout

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

 /**
  * Each getter reads either a fixed value or android.os.Build, so no state is kept.
  */
 class DeviceInfo {

     /** The device id the app keeps (AppConfig.deviceId). */
     fun deviceId(): String = app.product.model.AppConfig.deviceId

     /**
      * Fixed values, not read from the installed package; update them together with each release.
      */
     fun getVersionName(): String {
         return "1.7"
     }

     fun getVersionCode(): Int {
         return 8
     }

     /**
      * The release name is text such as "13", not the numeric SDK level.
      */
     fun getOsVersion(): String? {
         return Build.VERSION.RELEASE
     }

     fun getSdkVersion(): Int {
         return Build.VERSION.SDK_INT
     }

     /**
      * The OS name and type both report the same text.
      */
     fun getOsName(): String {
         return "ANDROID"
     }

     fun getOsType(): String {
         return "ANDROID"
     }

     fun getPlatform(): String {
         return "MOBILE"
     }

     /**
      * If the service is not available, the cast gives null and the method answers "unknown".
      */
     fun getNetworkOperator(mContext: Context): String {
         // Get TelephonyManager instance from the system service
         val telephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

         // Return the network operator name, or "unknown" if it's null or not available
         return telephonyManager?.networkOperatorName ?: "unknown"
     }

     fun getModel(): String? {
         return Build.MODEL
     }

     fun getManufacturer(): String? {
         return Build.MANUFACTURER
     }

}
