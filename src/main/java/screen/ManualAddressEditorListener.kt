package screen

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.oblalor.tizeninstaller.MainActivity

/** The keyboard's action on the address field checks the typed address. */
class ManualAddressEditorListener(private val activity: MainActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val enter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || enter) {
            activity.checkManualAddress()
            return true
        }
        return false
    }
}
