/*
 * Turns a Builder's settings into a home-screen shortcut request, sent through ShortcutManager on
 * API level O and later and through the launcher's install and uninstall broadcasts before that.
 * Builder fixes the context and target and collects name, icon, repeat flag and callback by
 * chaining. build wraps the Builder, and createSc and removeSc read its fields when they run. On
 * both paths the shortcut launches the target with the flag that MainActivity.onCreate checks.
 */
package com.calvatia.flashlight.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.calvatia.flashlight.utils.Constant;

import java.util.Collections;

/**
 * Creates and removes the home-screen shortcut that opens the target activity with
 * Constant.IS_SHORTCUT set. The shortcut's id is the target's class name, so a Builder without a
 * name or icon removes the shortcut that createSc made.
 */
public class Sc {

    /**
     * Shared with the Builder, so setter calls made after build still change what later calls
     * send.
     */
    private final Builder builder;

    private Sc(Builder builder) {
        this.builder = builder;
    }

    /**
     * Reports through the callback on every branch, so setCallBack must come first; success is
     * reported as soon as the pin request or broadcast is sent, not when the user or launcher
     * accepts it.
     */
    public void createSc() {
        Context context = builder.context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (!manager.isRequestPinShortcutSupported()) {
                builder.callBack.createError("pinning shortcuts is not supported", builder.name);
                return;
            }
            for (ShortcutInfo pinned : manager.getPinnedShortcuts()) {
                // A pinned shortcut with this id counts only while enabled, and blocks the request
                // only when allowRepeat is false; with the default of true the loop never returns.
                if (pinned.getId().equals(shortcutId()) && pinned.isEnabled() && !builder.allowRepeat) {
                    builder.callBack.createError("shortcut already exists", builder.name);
                    return;
                }
            }
            // A shortcut that removeSc disabled comes back under the same id.
            manager.enableShortcuts(Collections.singletonList(shortcutId()));
            // The null IntentSender means no result comes back from the launcher.
            manager.requestPinShortcut(new ShortcutInfo.Builder(context, shortcutId())
                    .setShortLabel(builder.name)
                    .setIcon(Icon.createWithResource(context, builder.icon))
                    .setIntent(launchIntent())
                    .build(), null);
        } else {
            // allowRepeat goes straight into the duplicate extra, and the receiving launcher
            // decides whether a second icon may be added.
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent())
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, builder.name)
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(context, builder.icon))
                    .putExtra("duplicate", builder.allowRepeat);
            context.sendBroadcast(install);
        }
        builder.callBack.createSuccessed("shortcut created", builder.name);
    }

    public void removeSc() {
        Context context = builder.context;
        // On API level O and later the shortcut is disabled, not deleted, which is why createSc
        // enables the id again before pinning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(ShortcutManager.class)
                    .disableShortcuts(Collections.singletonList(shortcutId()));
        } else {
            Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent());
            context.sendBroadcast(uninstall);
        }
    }

    /**
     * Two Builders with the same target therefore address the same shortcut.
     */
    private String shortcutId() {
        return builder.target.getName();
    }

    private Intent launchIntent() {
        return new Intent(builder.context, builder.target)
                .setAction(Intent.ACTION_MAIN)
                .putExtra(Constant.IS_SHORTCUT, true);
    }

    /**
     * Name and callback start null, icon starts at 0 and allowRepeat starts true until set.
     */
    public static class Builder {
        private final Context context;
        private final Class<?> target;
        private String name;
        private int icon;
        private boolean allowRepeat = true;
        private ScCreateResultCallback callBack;

        public Builder(Context context, Class<?> target) {
            this.context = context;
            this.target = target;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAllowRepeat(boolean allowRepeat) {
            this.allowRepeat = allowRepeat;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setCallBack(ScCreateResultCallback callBack) {
            this.callBack = callBack;
            return this;
        }

        public Sc build() {
            return new Sc(this);
        }
    }
}
