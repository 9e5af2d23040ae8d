package com.alvilin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A TV's resources: its framework says views start out of touch mode (config_defaultInTouchMode,
 * which SDK 35 reads for a view whose window isn't shown yet); Robolectric's framework is a phone's.
 */
@Implements(Resources.class)
public class TvResources extends ShadowResources {

    private static int touchModeId;

    @RealObject
    private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (touchModeId == 0) {
            touchModeId = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
        }
        if (id == touchModeId) {
            return false;
        }
        return reflector(ResourcesReflector.class, resources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
