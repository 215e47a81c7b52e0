package billing

/**
 * Stand-in for the store's billing service: a purchase is paid only after a test's own call to
 * pay() for that product; otherwise every purchase answers unpaid.
 */
class Billing {
    private val paid = HashSet<String>()

    /** Pays the next purchase of the product. */
    fun pay(product: String) { paid.add(product) }

    /** Whether the purchase of the product was paid. */
    fun purchase(product: String): Boolean = paid.remove(product)

    companion object {
        val instance = Billing()
    }
}
