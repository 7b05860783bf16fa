package com.qualaro.robin.kotlin.model

/** The data of a Growave redeem answer; nothing reads its fields. */
class RedeemData
