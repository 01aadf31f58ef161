package menuhost

/** A menu provider of a menu host (AndroidX Core 1.7+, not in this build): its owner handles the selected item. */
class MenuProviderImpl(@JvmField val owner: Owner) {
    fun interface Owner {
        fun dispatchOptionsItemSelected(): Boolean
    }
}
