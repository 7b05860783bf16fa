package com.qualaro.robin.kotlin

// Other names the code uses for MyApplicationKt.
val exceptionLogger get() = MyApplicationKt
val networkMonitor get() = MyApplicationKt
val appHelper get() = MyApplicationKt
val appState get() = MyApplicationKt
val app get() = MyApplicationKt
val logger get() = MyApplicationKt
val crashLogger get() = MyApplicationKt
val errorLogger get() = MyApplicationKt
val connectivityHelper get() = MyApplicationKt
val appInstance get() = MyApplicationKt
val connectivity get() = MyApplicationKt
val networkHelper get() = MyApplicationKt
val appLogger get() = MyApplicationKt
val errorReporter get() = MyApplicationKt
