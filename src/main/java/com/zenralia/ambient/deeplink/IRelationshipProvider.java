package com.zenralia.ambient.deeplink;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract for relationship lookups. The proxy and the stub must agree on transaction
 * codes, on the order of writes and reads, and on the null flags.
 */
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
    private static final String DESCRIPTOR = "com.zenralia.ambient.deeplink.IRelationshipProvider";
    static final int TRANSACTION_hasLinkForUri = 1;
    static final int TRANSACTION_hasLinkInList = 2;
    
    public Stub()
    {
      attachInterface(this, "com.zenralia.ambient.deeplink.IRelationshipProvider");
    }
    
    /**
     * Returns null for a null binder. Inside the same process it hands back the local object, so
     * calls skip parceling. Otherwise it wraps the binder in a proxy.
     */
    public static IRelationshipProvider asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.zenralia.ambient.deeplink.IRelationshipProvider");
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
      default: 
        return super.onTransact(code, data, reply, flags);
      // interface transaction: report the descriptor
      case 1598968902: 
        reply.writeString("com.zenralia.ambient.deeplink.IRelationshipProvider");
        return true;
      case 1: 
        data.enforceInterface("com.zenralia.ambient.deeplink.IRelationshipProvider");
        Uri uri;
        // A leading int marks presence: 0 means a null URI, 1 means a Uri follows. This must match
        // the writes in hasLinkForUri on the proxy side.
        if (data.readInt() != 0) {
          uri = (Uri)Uri.CREATOR.createFromParcel(data);
        } else {
          uri = null;
        }
        boolean hasLink = hasLinkForUri(uri);
        // The status goes before the result, because the caller calls readException before it
        // reads the value.
        reply.writeNoException();
        reply.writeInt(hasLink ? 1 : 0);
        return true;
      case 2: 
        data.enforceInterface("com.zenralia.ambient.deeplink.IRelationshipProvider");
        Uri found = hasLinkInList(data.createTypedArrayList(Uri.CREATOR));
        reply.writeNoException();
        if (found != null)
        {
          reply.writeInt(1);
          // Flag 1 marks this Uri as a return value.
          found.writeToParcel(reply, 1);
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
        return "com.zenralia.ambient.deeplink.IRelationshipProvider";
      }
      
      @Override
      public final boolean hasLinkForUri(Uri uri)
        throws RemoteException
      {
        // Both parcels are recycled in finally, so they go back to the pool even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zenralia.ambient.deeplink.IRelationshipProvider");
          if (uri != null)
          {
            data.writeInt(1);
            uri.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Flags 0 makes a blocking call. The reply is read only after the remote side returns.
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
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
          data.writeInterfaceToken("com.zenralia.ambient.deeplink.IRelationshipProvider");
          data.writeTypedList(uris);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          // 0 means no Uri in the list has a link, and null is returned.
          if (reply.readInt() != 0) {
            return (Uri)Uri.CREATOR.createFromParcel(reply);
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
