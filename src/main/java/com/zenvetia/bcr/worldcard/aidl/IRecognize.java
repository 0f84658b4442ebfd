/*
 * Defines a Binder IPC contract with three calls: start recognition, stop it with a boolean flag,
 * and ask whether it is running. On the service side, Stub reads each incoming transaction code
 * and calls the matching abstract method. On the client side, Proxy packs each call into a Parcel,
 * sends it through the remote binder and unpacks the reply. asInterface chooses between the two:
 * it returns the object itself when it lives in the same process, and otherwise returns a Proxy. A
 * process-wide fallback implementation can be registered once and is used when the remote side
 * does not handle a call.
 */
package com.zenvetia.bcr.worldcard.aidl;

public interface IRecognize extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.zenvetia.bcr.worldcard.aidl.IRecognize
    {
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it inside
            // the same process, so asInterface can skip the Proxy there.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.zenvetia.bcr.worldcard.aidl.IRecognize interface,
         * generating a proxy if needed.
         */
        public static com.zenvetia.bcr.worldcard.aidl.IRecognize asInterface(android.os.IBinder obj)
        {
            // A null binder gives a null interface, so callers must check the result before use.
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the result is the real object, and calls on it are plain Java
            // calls with no parceling.
            if (((iin!=null)&&(iin instanceof com.zenvetia.bcr.worldcard.aidl.IRecognize))) {
                return ((com.zenvetia.bcr.worldcard.aidl.IRecognize)iin);
            }
            // In any other case the binder is treated as remote and wrapped, so every call goes
            // through transact.
            return new com.zenvetia.bcr.worldcard.aidl.IRecognize.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startRecognize: {
                    // Rejects a parcel whose interface token differs from the one Proxy writes
                    // with writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    this.startRecognize();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The flag arrives as an int; Proxy writes 1 or 0, and any nonzero value reads
                    // as true.
                    _arg0 = (0!=data.readInt());
                    this.stopRecognize(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRecognize: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRecognize();
                    reply.writeNoException();
                    // The result is written after the no-exception header because Proxy calls
                    // readException before readInt, in that order.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.zenvetia.bcr.worldcard.aidl.IRecognize
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void startRecognize() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startRecognize, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code; in that
                    // case a registered fallback runs in its place.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startRecognize();
                        return;
                    }
                    // Rethrows here any exception the service side recorded in the reply.
                    _reply.readException();
                }
                finally {
                    // Both parcels are recycled in finally so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopRecognize(boolean aIsDestory) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((aIsDestory)?(1):(0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stopRecognize, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stopRecognize(aIsDestory);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRecognize() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isRecognize, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback's result is returned directly; finally still recycles both
                        // parcels.
                        return getDefaultImpl().isRecognize();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Static, so a single fallback is shared by every Proxy in the process.
             */
            public static com.zenvetia.bcr.worldcard.aidl.IRecognize sDefaultImpl;
        }

        private static final String DESCRIPTOR = "com.zenvetia.bcr.worldcard.aidl.IRecognize";
        /**
         * Stub and Proxy both use these codes, so the two processes must agree on each value, from
         * FIRST_CALL_TRANSACTION upward.
         */
        static final int TRANSACTION_startRecognize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopRecognize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isRecognize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Can be set only once: a second call after a non-null impl is stored throws, while
         * passing null returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(com.zenvetia.bcr.worldcard.aidl.IRecognize impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.zenvetia.bcr.worldcard.aidl.IRecognize getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    public void startRecognize() throws android.os.RemoteException;

    public void stopRecognize(boolean aIsDestory) throws android.os.RemoteException;

    public boolean isRecognize() throws android.os.RemoteException;

    /**
     * Inert implementation: the two void calls do nothing, isRecognize answers false and asBinder
     * returns null; it can be passed to setDefaultImpl.
     */
    class Default implements com.zenvetia.bcr.worldcard.aidl.IRecognize
    {
        @Override
        public void startRecognize() throws android.os.RemoteException
        {
        }

        @Override
        public void stopRecognize(boolean aIsDestory) throws android.os.RemoteException
        {
        }

        @Override
        public boolean isRecognize() throws android.os.RemoteException
        {
            return false;
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return null;
        }
    }
}
