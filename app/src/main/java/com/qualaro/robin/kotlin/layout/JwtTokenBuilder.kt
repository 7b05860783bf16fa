/*
 * Builds an HS256-signed JWT whose payload is a JSON object naming a request route and method.
 * buildToken makes an HMAC key from the UTF-8 bytes of the shared signing key, writes the payload
 * by hand, then signs and compacts it.
 */
package com.qualaro.robin.kotlin.layout

import app.product.model.AppConstants
import io.jsonwebtoken.JwtException
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.nio.charset.Charset
import javax.crypto.spec.SecretKeySpec

class JwtTokenBuilder {

    private  val secretKey = AppConstants.JWT_SIGNING_KEY

    fun buildToken(url: String, method: String): String {
        try {
            val signingKey = SecretKeySpec(
                secretKey.toByteArray(Charset.forName("UTF-8")),
                SignatureAlgorithm.HS256.jcaName
            )
            // Spaces become %20 before escaping, so "a b" becomes "a%20b", while quotes and
            // backslashes are escaped so they cannot end the JSON string.
            val safeUrl = escapeJson(url.replace(" ", "%20")) // Encode spaces, then escape for JSON

            val payload =
            """{"route":"$safeUrl", "method": "${escapeJson(method)}"}"""

            return Jwts.builder()
                .setHeaderParam("alg", "HS256")
                .setHeaderParam("typ", "JWT")
                .setPayload(payload)
                .signWith(signingKey)
                .compact()
        } catch (e: io.jsonwebtoken.JwtException) {
            // Only a JwtException is caught here; the caller then gets an empty string, not a
            // token.
            e.printStackTrace()
        }
        return ""
    }

    // Escapes characters that would end or break a JSON string value
    private fun escapeJson(value: String): String =
        value.replace("\\", "\\\\").replace("\"", "\\\"")
}
