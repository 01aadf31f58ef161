package widget

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.view.menu.MenuPresenter
import java.util.concurrent.CopyOnWriteArrayList
import menuhost.MenuProviderImpl

/**
 * What the popup callback of AppCompat's ActionMenuPresenter (package-private there) reads: the
 * presenter's root menu and its callback.
 */
class ActionMenuPresenter(@JvmField val menu: MenuBuilder?, @JvmField val callback: MenuPresenter.Callback?)

/** AppCompat's MenuItemHoverListener, taking the menu's own item type. */
interface MenuItemHoverListener {
    fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl)

    fun onItemHoverExit(menu: MenuBuilder, item: MenuItemImpl)
}

/** Scroll callbacks: a position selected, the scroll state changed, scrolled to a position plus an offset. */
interface ScrollListener {
    fun onSelected(position: Int)

    fun onStateChanged(state: Int)

    fun onScrolled(position: Int, offset: Float)
}

/**
 * Toolbar's menu item listener as in AppCompat 1.4+ (this build has 1.1, without menu hosts): an
 * item goes to the toolbar's menu providers in order until one handles it.
 */
class ToolbarMenuCallback : androidx.appcompat.widget.ActionMenuView.OnMenuItemClickListener {
    @JvmField
    val toolbar = Toolbar()

    class Toolbar {
        @JvmField
        val menuHostHelper = MenuHostHelper()
    }

    class MenuHostHelper {
        @JvmField
        val target = CopyOnWriteArrayList<MenuProviderImpl>()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean =
        toolbar.menuHostHelper.target.any { it.owner.dispatchOptionsItemSelected() }
}
