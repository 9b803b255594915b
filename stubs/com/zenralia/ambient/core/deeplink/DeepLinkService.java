/*
 * Stand-in for the core app (com.zenralia.ambient.core): its deep-link service. It answers the
 * deep links it knows for a content type and item URI; a null item or list has none.
 */
package com.zenralia.ambient.core.deeplink;

import android.net.Uri;

import com.zenralia.ambient.deeplink.DeepLink;
import com.zenralia.ambient.deeplink.IDeepLinkProvider;
import com.zenralia.ambient.deeplink.linkcontent.DeepLinkContentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeepLinkService extends IDeepLinkProvider.Stub {
    private final Map<Uri, List<DeepLink>> mLinks = new ConcurrentHashMap<>();

    /** Makes the link known for the item URI, under the link's own content type. */
    public void addLink(Uri item, DeepLink link) {
        mLinks.computeIfAbsent(item, k -> new CopyOnWriteArrayList<>()).add(link);
    }

    @Override
    public List<DeepLink> getPreferredLinksForSingleItem(DeepLinkContentType type, Uri item) {
        List<DeepLink> found = new ArrayList<>();
        for (DeepLink link : item == null ? List.<DeepLink>of() : mLinks.getOrDefault(item, List.of())) {
            if (link.getDeepLinkContentType() == type) {
                found.add(link);
            }
        }
        return found;
    }

    @Override
    public List<DeepLink> getPreferredLinksForList(DeepLinkContentType type, List<Uri> items) {
        List<DeepLink> found = new ArrayList<>();
        for (Uri item : items == null ? List.<Uri>of() : items) {
            found.addAll(getPreferredLinksForSingleItem(type, item));
        }
        return found;
    }
}
