/*
 * Rewrites each media path that ImageUrls.isLocalFile rejects into a URL resolved against
 * ServerConfig.currentDomain, changing the MediaResource objects in place. A null or empty list is
 * returned as given; otherwise a new list holding the same objects comes back.
 */
package com.valleren.zq.util;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.util.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class MediaPathUtils {
    static public List<MediaResource> resolveLocalPaths(List<MediaResource> medias) {
        if (medias != null && medias.size() > 0) {
            List<MediaResource> outs = new ArrayList<>();
            for (MediaResource r : medias) {
                if (!ImageUrls.isLocalFile(r.getFilePath())) {
                    r.setFilePath(ImageUrls.resolveUrl(r.getFilePath(), ServerConfig.currentDomain));
                }
                outs.add(r);
            }
            medias = outs;
        }
        return medias;
    }
}
