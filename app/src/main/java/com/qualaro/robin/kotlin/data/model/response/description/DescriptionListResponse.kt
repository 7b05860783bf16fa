package com.qualaro.robin.kotlin.data.model.response.description

// Only a type for Product's description sections so far; the product details part fills it in.
class DescriptionListResponse
