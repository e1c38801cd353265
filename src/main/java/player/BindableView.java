/*
 * A view component that is bound to a typed UI provider with a weak context reference and a
 * dark-mode flag, and that exposes its View, bind and unbind hooks, background and visibility.
 */
package player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

import ui.ViewComponent;

public interface BindableView<T> extends ViewComponent {
    void bind(T uiProvider, WeakReference<Context> contextRef, boolean isDarkMode);
    View getView();
    void onBind();
    void onUnbind();
    void setBackground(Drawable background);
    void setVisible(boolean visible);
}
