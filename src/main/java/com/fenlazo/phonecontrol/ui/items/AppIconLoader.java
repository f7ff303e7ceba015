/*
 * Loads activity icons off the UI thread and caches them as bitmaps, keyed by component. loadIcon
 * looks the icon up on a cached thread pool and stores the bitmap. It then posts to the handler,
 * so the image view is only touched on the handler's thread. The bitmap is applied only if the
 * holder still shows the same component, because the row may have been recycled in the meantime.
 */
package com.fenlazo.phonecontrol.ui.items;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;

import com.fenlazo.phonecontrol.ui.utils.ImageUtils;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppIconLoader {
    private Handler handler;
    private ExecutorService executor;
    private Hashtable<ComponentName, Bitmap> iconCache;

    public AppIconLoader(Handler handler) {
        this.handler = handler;
        executor = Executors.newCachedThreadPool();
        iconCache = new Hashtable<ComponentName, Bitmap>();
    }

    public void loadIcon(final AppItemHolder holder, final PackageManager packageManager) {

        final ComponentName component = holder.getComponent();

        executor.execute(new Runnable() {
            public void run() {
                try {
                    // A missing package or activity ends the task with nothing cached or posted,
                    // so the holder keeps whatever icon it already had.
                    iconCache.put(component, ImageUtils.drawableToBitmap(packageManager.getActivityIcon(component)));

                    handler.post(new Runnable() {
                        public void run() {
                            if (component.equals(holder.getComponent())) {
                                holder.getIcon().setImageBitmap(iconCache.get(component));
                            }
                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {}
            }
        });
    }

    public Bitmap getIcon(ComponentName component) {
        return iconCache.get(component);
    }

    public void clearCache() {
        iconCache.clear();
    }

    /**
     * After shutdown the executor rejects new tasks, so loadIcon must not be called once the
     * loader is released.
     */
    public void release() {
        clearCache();
        executor.shutdown();
    }
}
