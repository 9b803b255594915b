/*
 * Defines a Binder IPC contract that asks whether a link exists for one Uri, or which Uri in a
 * list has one. Stub is the receiving side: it checks the interface token, decodes arguments by
 * transaction code, calls the implementation and writes the reply. asInterface gives callers
 * either the in-process object itself or a RelationshipProxy that writes the same parcel layout
 * and reads the reply back. Both sides must agree on the descriptor, the codes and each layout,
 * where a nullable Uri is preceded by an int presence flag and a list travels as a typed list.
 */
package com.zenralia.ambient.deeplink;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IRelationshipProvider
  extends IInterface
{
  public abstract boolean hasLinkForUri(Uri uri)
    throws RemoteException;
  
  public abstract Uri hasLinkInList(List<Uri> uris)
    throws RemoteException;
  
  static abstract class Stub
    extends Binder
    implements IRelationshipProvider
  {
    /**
     * The proxy writes this string as the interface token and enforceInterface checks it, so a
     * parcel meant for another interface is rejected before any argument is read.
     */
    private static final String DESCRIPTOR = "com.zenralia.ambient.deeplink.IRelationshipProvider";
    /**
     * These codes are shared by both sides; changing one on only the proxy or only the stub sends
     * calls to the wrong case.
     */
    static final int TRANSACTION_hasLinkForUri = 1;
    static final int TRANSACTION_hasLinkInList = 2;
    
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface find it when the caller
      // is in the same process.
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IRelationshipProvider asInterface(IBinder binder)
    {
      // A null binder yields null rather than a proxy that would fail on its first call.
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      // In the same process the object is returned as is, so calls skip parceling entirely.
      if ((localInterface != null) && ((localInterface instanceof IRelationshipProvider))) {
        return (IRelationshipProvider)localInterface;
      }
      return new RelationshipProxy(binder);
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // Codes outside this interface fall back to Binder's own handling.
      default: 
        return super.onTransact(code, data, reply, flags);
      // interface transaction: report the descriptor
      case INTERFACE_TRANSACTION: 
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_hasLinkForUri: 
        data.enforceInterface(DESCRIPTOR);
        Uri uri;
        // A flag of 0 means the caller passed null, and no Uri follows in the parcel.
        if (data.readInt() != 0) {
          uri = Uri.CREATOR.createFromParcel(data);
        } else {
          uri = null;
        }
        boolean hasLink = hasLinkForUri(uri);
        // The status goes in before the result, because the proxy calls readException before it
        // reads any value.
        reply.writeNoException();
        reply.writeInt(hasLink ? 1 : 0);
        return true;
      case TRANSACTION_hasLinkInList: 
        data.enforceInterface(DESCRIPTOR);
        Uri found = hasLinkInList(data.createTypedArrayList(Uri.CREATOR));
        reply.writeNoException();
        // A null answer is sent as a single 0 with nothing after it, matching the presence check
        // in the proxy.
        if (found != null)
        {
          reply.writeInt(1);
          // PARCELABLE_WRITE_RETURN_VALUE marks this Uri as a return value.
          found.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
    }
    
    private static final class RelationshipProxy
      implements IRelationshipProvider
    {
      private IBinder mRemote;
      
      RelationshipProxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      @Override
      public final IBinder asBinder()
      {
        return this.mRemote;
      }
      
      private static String getDescriptor()
      {
        return DESCRIPTOR;
      }
      
      @Override
      public final boolean hasLinkForUri(Uri uri)
        throws RemoteException
      {
        // Both parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // For example, a null uri writes only 0, while a non-null one writes 1 and then the Uri,
          // which is the layout the stub reads.
          if (uri != null)
          {
            data.writeInt(1);
            uri.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_hasLinkForUri, data, reply, 0);
          reply.readException();
          // Any nonzero int reads as true, mirroring the 1 or 0 the stub writes.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public final Uri hasLinkInList(List<Uri> uris)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeTypedList(uris);
          this.mRemote.transact(TRANSACTION_hasLinkInList, data, reply, 0);
          reply.readException();
          // The flag says whether a Uri follows; without it the reply would be read past its end
          // for a null result.
          if (reply.readInt() != 0) {
            return Uri.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
