/*
 * A video effect whose setResource override returns 0 for any path.
 */
package com.quaveren.sxedit.effect;

public class SXVideoEffect extends SXEffect {
    @Override
    public int setResource(String path) {
        return 0;
    }
}
