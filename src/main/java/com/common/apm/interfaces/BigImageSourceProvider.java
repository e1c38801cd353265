/*
 * Single-method callback mapping a View to a string, or null.
 */
package com.common.apm.interfaces;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public interface BigImageSourceProvider {
    @Nullable
    String resolve(View view);
}
