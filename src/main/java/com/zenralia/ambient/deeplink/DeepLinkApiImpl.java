/*
 * Implements the deep-link API on top of ServiceApi by supplying the intent that names the core
 * deep-link service and the conversion of its binder into IDeepLinkProvider. The two query methods
 * each wrap one provider call in a ServiceRequest and hand it to execute, which returns a
 * PendingResult for a DeepLinkResultList created fresh for that request. The three intent builders
 * do not touch the provider: each fills a typed content object seeded with the given DeepLink and
 * returns whatever its build produces.
 */
package com.zenralia.ambient.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.common.api.PendingResult;
import com.zenralia.ambient.common.api.impl.ServiceApi;
import com.zenralia.ambient.deeplink.linkcontent.CallDeepLinkContent;
import com.zenralia.ambient.deeplink.linkcontent.DeepLinkContentType;
import com.zenralia.ambient.deeplink.linkcontent.EmailDeepLinkContent;
import com.zenralia.ambient.deeplink.linkcontent.EventDeepLinkContent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DeepLinkApiImpl
  extends ServiceApi<IDeepLinkProvider, Api.ApiOptions.NoOptions>
  implements DeepLinkApi
{
  @Override
  @NonNull
  protected final IDeepLinkProvider getInterface(@NonNull IBinder binder)
  {
    // Gives ServiceApi a typed IDeepLinkProvider for the raw binder, so request bodies can call
    // provider methods directly.
    return IDeepLinkProvider.Stub.asInterface(binder);
  }
  
  @Override
  @NonNull
  protected final Intent getServiceIntent()
  {
    // An explicit component intent names both the package and the service class, so it matches
    // only that one service instead of resolving through an action.
    return new Intent().setClassName("com.zenralia.ambient.core", "com.zenralia.ambient.core.deeplink.DeepLinkService");
  }
  
  @Override
  @NonNull
  public final Set<String> getDescriptor()
  {
    // A new set is built on every call and holds only DESCRIPTOR, so callers can change it without
    // affecting later calls.
    HashSet<String> descriptors = new HashSet<String>();
    descriptors.add(DESCRIPTOR);
    return descriptors;
  }
  
  @Override
  @NonNull
  public final PendingResult<DeepLink.DeepLinkResultList> getPreferredLinksForSingleItem(@NonNull AmbientApiClient client, @NonNull final DeepLinkContentType type, @Nullable final Uri uri)
  {
    // The empty result list is created before the request runs and handed to run, which stores the
    // provider's answer in it; a null uri is forwarded to the provider unchanged.
    return execute(new ServiceRequest<DeepLink.DeepLinkResultList>(client, new DeepLink.DeepLinkResultList())
    {
      @Override
      protected final void run(IDeepLinkProvider provider, DeepLink.DeepLinkResultList results)
        throws RemoteException, AmbientException
      {
        results.setResults(provider.getPreferredLinksForSingleItem(type, uri));
      }
    });
  }
  
  @Override
  @NonNull
  public final PendingResult<DeepLink.DeepLinkResultList> getPreferredLinksForList(@NonNull AmbientApiClient client, @NonNull final DeepLinkContentType type, @Nullable final List<Uri> list)
  {
    return execute(new ServiceRequest<DeepLink.DeepLinkResultList>(client, new DeepLink.DeepLinkResultList())
    {
      @Override
      protected final void run(IDeepLinkProvider provider, DeepLink.DeepLinkResultList results)
        throws RemoteException, AmbientException
      {
        // type and list are final so the anonymous request can capture them, and a null list is
        // passed through unchecked.
        results.setResults(provider.getPreferredLinksForList(type, list));
      }
    });
  }
  
  @Override
  public final Intent createCallIntent(String name, String number, Uri uri, DeepLink link)
  {
    // The DeepLink goes to the constructor and the other arguments through setters; none are
    // checked for null here, so build receives them exactly as given.
    CallDeepLinkContent content = new CallDeepLinkContent(link);
    content.setUri(uri);
    content.setName(name);
    content.setNumber(number);
    return content.build();
  }
  
  @Override
  public final Intent createEmailIntent(String subject, String body, String dateTime, String recipients, Uri uri, DeepLink link)
  {
    // dateTime and recipients are plain strings, so any formatting or splitting of them is up to
    // the content object.
    EmailDeepLinkContent content = new EmailDeepLinkContent(link);
    content.setUri(uri);
    content.setSubject(subject);
    content.setBody(body);
    content.setDateTime(dateTime);
    content.setRecipients(recipients);
    return content.build();
  }
  
  @Override
  public final Intent createEventIntent(String eventTitle, String attendees, String prettyDateTime, String eventDescription, Uri uri, DeepLink link)
  {
    // As in the other builders, the Intent comes only from the content object's build after all
    // five fields are set.
    EventDeepLinkContent content = new EventDeepLinkContent(link);
    content.setEventTitle(eventTitle);
    content.setAttendees(attendees);
    content.setPrettyDateTime(prettyDateTime);
    content.setEventDescription(eventDescription);
    content.setUri(uri);
    return content.build();
  }
}
