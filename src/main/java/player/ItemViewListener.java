/*
 * Callback that receives a BindableView together with an Android View.
 */
package player;

import android.view.View;

public interface ItemViewListener {
    void onItemBound(BindableView bindableView, View view);
}
