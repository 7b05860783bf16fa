package domain.models.store

/** Store settings from the store data: whether orders offer a reorder. */
object AppSettings {
    @JvmField var reorderEnabled = false
}
