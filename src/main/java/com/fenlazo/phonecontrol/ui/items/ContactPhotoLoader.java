/*
 * Loads contact photos for rule rows on a cached thread pool and caches them by rule id. Callers
 * try bindImage first and call loadImage only when it returns false. The worker stores either a
 * bitmap or the NO_IMAGE marker, then posts to the handler. The handler applies the result only if
 * the holder still shows the same id.
 */
package com.fenlazo.phonecontrol.ui.items;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;

import com.fenlazo.util.android.ContactLookup;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactPhotoLoader {
    /**
     * Marks an id that was already looked up and has no photo; Hashtable cannot hold null, so a
     * null lookup means the id has not been tried yet.
     */
    private static final Object NO_IMAGE = new Object();

    private Handler handler;
    private ExecutorService executor;
    private Hashtable<Long, Object> cache;
    private int defaultImageRes;

    public ContactPhotoLoader(Handler handler, int defaultImage) {
        this.handler = handler;
        executor = Executors.newCachedThreadPool();
        cache = new Hashtable<Long, Object>();
        defaultImageRes = defaultImage;
    }

    /**
     * Returns true when the id has a cache entry, after showing the bitmap or the default
     * resource; false tells the caller a load is still needed.
     */
    public boolean bindImage(RuleItemHolder holder) {

        Object photo = getCached(holder.getRule().ruleId);

        if (photo != null) {
            if (photo != NO_IMAGE) {
                holder.getIcon().setImageBitmap((Bitmap) photo);
            } else {
                holder.getIcon().setImageResource(defaultImageRes);
            }
            return true;
        }

        return false;
    }

    public void loadImage(final RuleItemHolder holder, final ContentResolver resolver) {
        executor.execute(new Runnable() {
            public void run() {
                // The id is read when the task runs, not when it is queued, so a holder rebound in
                // between loads its new id.
                final Long id = holder.getRule().ruleId;

                if (id != null) {
                    try {
                        Bitmap image =
                                ContactLookup.loadPhotoById(resolver, id.longValue());

                        if (image != null) {
                            cache.put(id, image);
                        } else {
                            cache.put(id, NO_IMAGE);
                        }

                    } catch (Exception e) {
                        // Any failure caches NO_IMAGE, so that id shows the default image and
                        // bindImage will not ask for a retry.
                        cache.put(id, NO_IMAGE);
                    }

                    handler.post(new Runnable() {
                        public void run() {
                            if (id.equals(holder.getRule().ruleId)) {
                                Object photo = cache.get(id);

                                if (photo == NO_IMAGE) {
                                    holder.getIcon().setImageResource(defaultImageRes);
                                } else {
                                    holder.getIcon().setImageBitmap((Bitmap) photo);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public Object getCached(Long id) {
        // A null id has nothing cached, as loadImage loads nothing for it; Hashtable refuses it.
        return id == null ? null : cache.get(id);
    }

    public void clearCache() {
        cache.clear();
    }

    public void release() {
        clearCache();
        executor.shutdown();
    }
}
