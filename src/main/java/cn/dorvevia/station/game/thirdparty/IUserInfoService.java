/*
 * The interface that aidl makes from IUserInfoService.aidl: interface IUserInfoService { Intent getUserInfo(); }
 */
package cn.dorvevia.station.game.thirdparty;
public interface IUserInfoService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements cn.dorvevia.station.game.thirdparty.IUserInfoService
  {
    private static final java.lang.String DESCRIPTOR = "cn.dorvevia.station.game.thirdparty.IUserInfoService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an cn.dorvevia.station.game.thirdparty.IUserInfoService interface,
     * generating a proxy if needed.
     */
    public static cn.dorvevia.station.game.thirdparty.IUserInfoService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof cn.dorvevia.station.game.thirdparty.IUserInfoService))) {
        return ((cn.dorvevia.station.game.thirdparty.IUserInfoService)iin);
      }
      return new cn.dorvevia.station.game.thirdparty.IUserInfoService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getUserInfo:
        {
          data.enforceInterface(descriptor);
          android.content.Intent _result = this.getUserInfo();
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements cn.dorvevia.station.game.thirdparty.IUserInfoService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      @Override public android.content.Intent getUserInfo() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.content.Intent _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getUserInfo, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = android.content.Intent.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    static final int TRANSACTION_getUserInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public android.content.Intent getUserInfo() throws android.os.RemoteException;
}
