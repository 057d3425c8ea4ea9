/*
 * Stand-in support: clears the stand-ins' state before each test. Robolectric calls the @Resetter methods of its own
 * shadows through the providers its annotation processor generates; the stand-ins listed on the shadows line of
 * robolectric.properties have no such provider, so this one calls theirs, after forgetting every handle.
 */
package com.quaveren.stub;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

@DoNotInstrument
public class StandInReset implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        Handles.reset();
        ClassLoader loader = getClass().getClassLoader();
        Properties properties = new Properties();
        try (InputStream in = loader.getResourceAsStream("robolectric.properties")) {
            properties.load(in);
            for (String name : properties.getProperty("shadows", "").split(",")) {
                for (Method method : Class.forName(name.trim(), true, loader).getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Resetter.class)) {
                        method.setAccessible(true);
                        method.invoke(null);
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in reset failed", e);
        }
    }

    /**
     * Robolectric's generated providers name the packages and shadow classes they cover, but this
     * one names none, so Robolectric maps no classes through it and uses it only for reset.
     */
    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
