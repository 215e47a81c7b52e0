/*
 * Hashes the password's UTF-8 bytes with SHA-256 and writes each of the 32 bytes as two lowercase
 * hex digits, 64 characters in all.
 */
package sa

import java.security.MessageDigest

/**
 * Hashes passwords (SHA-256, hex) so that none is sent in the clear.
 */
object PasswordHasher {
    fun hash(password: String): String =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
}
