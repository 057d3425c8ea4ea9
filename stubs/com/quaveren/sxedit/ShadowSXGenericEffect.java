/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXGenericEffect, over the StubEffect record
 * of the effect: its type and the attributes the caller set (numbers by name, colours by name as 0xFFRRGGBB).
 */
package com.quaveren.sxedit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXGenericEffect.class)
public class ShadowSXGenericEffect {

    @Implementation
    protected int nGetGenericEffectType(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? -1 : e.genericType;
    }

    @Implementation
    protected void nResetAttributes(long effect) {
        StubEffect e = StubEffect.of(effect);
        if (e != null) {
            e.attributes.clear();
            e.colors.clear();
        }
    }

    @Implementation
    protected boolean nSetAttribute(long effect, String name, int value) {
        return put(effect, name, value);
    }

    @Implementation
    protected boolean nSetAttribute(long effect, String name, float value) {
        return put(effect, name, value);
    }

    @Implementation
    protected boolean nSetAttributeColor(long effect, String name, float r, float g, float b) {
        StubEffect e = StubEffect.of(effect);
        if (e == null) {
            return false;
        }
        e.colors.put(name, 0xFF000000 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255));
        return true;
    }

    @Implementation
    protected Integer nGetAttributeInteger(long effect, String name) {
        Number value = get(effect, name);
        return value == null ? null : value.intValue();
    }

    @Implementation
    protected Float nGetAttributeFloat(long effect, String name) {
        Number value = get(effect, name);
        return value == null ? null : value.floatValue();
    }

    @Implementation
    protected Integer nGetAttributeColor(long effect, String name) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? null : e.colors.get(name);
    }

    private static boolean put(long effect, String name, Number value) {
        StubEffect e = StubEffect.of(effect);
        if (e == null) {
            return false;
        }
        e.attributes.put(name, value);
        return true;
    }

    private static Number get(long effect, String name) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? null : e.attributes.get(name);
    }
}
