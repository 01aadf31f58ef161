package widget;

import android.content.Context;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/**
 * AppCompat's ActionMenuView keeps its item click listener and menu builder callback
 * package-private; this view also keeps them public, as they are set through the public setters.
 */
public class ActionMenuView extends androidx.appcompat.widget.ActionMenuView {
    public OnMenuItemClickListener mOnMenuItemClickListener;
    public MenuBuilder.Callback mMenuBuilderCallback;

    public ActionMenuView(Context context) {
        super(context);
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener(listener);
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setMenuCallbacks(MenuPresenter.Callback presenterCallback, MenuBuilder.Callback menuCallback) {
        super.setMenuCallbacks(presenterCallback, menuCallback);
        mMenuBuilderCallback = menuCallback;
    }
}
