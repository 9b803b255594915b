package com.zenralia.ambient.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.deeplink.linkcontent.DeepLinkContentType;

import java.util.List;

/**
 * Client-facing deep link lookups. Unlike IDeepLinkProvider, results arrive through a
 * PendingResult rather than blocking the caller.
 */
public interface DeepLinkApi {
    /**
     * Short name used on the client side. It is distinct from the Binder descriptor in
     * IDeepLinkProvider.Stub.
     */
    final String DESCRIPTOR = "DeepLinkApi";

    /**
     * getPreferredLinksForSingleItem
     *
     * Asynchronous request for deep linking apps which are
     * preferred to handle the given content type/unified representation ID.
     *
     * @param client - the application calling client
     * @param deepLinkContentType - the type of content to get apps for
     * @param uri - the unified representation ID
     *
     * @return a PendingResult containing a DeepLinkResultList on success,
     * or a status message on failure
     */
    @NonNull
    public PendingResult<DeepLink.DeepLinkResultList> getPreferredLinksForSingleItem(
            @NonNull final AmbientApiClient client,
            @NonNull final DeepLinkContentType deepLinkContentType,
            @Nullable final Uri uri);

    /**
     * getPreferredLinksForList
     *
     * Asynchronous request for deep linking apps which are preferred
     * to handle the given content type/unified representation IDs.
     *
     * @param client - the application calling client
     * @param deepLinkContentType - the type of content to get apps for
     * @param uriList - the list of unified representation IDs
     *
     * @return a PendingResult containing a DeepLinkResultList on success,
     * or a status message on failure
     */
    @NonNull
    public PendingResult<DeepLink.DeepLinkResultList> getPreferredLinksForList(
            @NonNull final AmbientApiClient client,
            @NonNull final DeepLinkContentType deepLinkContentType,
            @Nullable final List<Uri> uriList);

    /**
     * Intent builders. Each takes a DeepLink, normally one returned by a lookup above, along with
     * the content fields the intent should carry.
     */
    Intent createCallIntent(String contactName, String phoneNumber,
                            Uri accountUri, DeepLink deepLink);

    Intent createEmailIntent(String subject, String body, String dateTime,
                             String recipients, Uri accountUri, DeepLink deepLink);

    Intent createEventIntent(String eventTitle, String attendees, String prettyDateTime,
                             String eventDescription, Uri accountUri, DeepLink deepLink);
}
