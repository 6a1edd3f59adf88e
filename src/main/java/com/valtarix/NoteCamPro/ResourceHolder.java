/*
 * Holds the Resources of the context passed to its constructor; ExitClickListener keeps one as its
 * owner.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceHolder {
    Resources resources = null;
    
    public ResourceHolder(Context context) {
        resources = context.getResources();
    }
}
