package com.qualaro.robin.kotlin.data.model.response.description

// Only a type for Product's description sections.
class DescriptionListResponse
