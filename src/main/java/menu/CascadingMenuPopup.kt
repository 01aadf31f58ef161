package menu

import android.os.Handler
import android.os.Looper
import android.view.Menu
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl

// AppCompat's CascadingMenuPopup and its parts are package-private; these hold what its hover
// callbacks use.

/** One menu showing in a cascading popup. */
class CascadingMenuInfo(@JvmField val menu: MenuBuilder)

/** The menus showing, from the root down, and the handler that runs delayed hover actions. */
class CascadingMenuPopup {
    @JvmField
    val subMenuHoverHandler = Handler(Looper.getMainLooper())

    @JvmField
    val showingMenus = ArrayList<CascadingMenuInfo>()
}

/**
 * The delayed action of a hover: closes the deeper menu that is showing, if any, and opens the
 * hovered item's submenu. The owner that posted it is not needed.
 */
class SubMenuHoverRunnable(
    owner: Any?,
    private val nextInfo: CascadingMenuInfo?,
    private val item: MenuItemImpl,
    private val menu: MenuBuilder
) : Runnable {
    override fun run() {
        nextInfo?.menu?.close(false)
        if (item.isEnabled && item.hasSubMenu()) {
            menu.performItemAction(item, Menu.FLAG_PERFORM_NO_CLOSE)
        }
    }
}
