/*
 * Defines a Binder interface through which a client reads a security chip service's power state
 * and the names and firmware versions of its MSR, ICC, SAM and NFC parts, plus the Boor and app
 * versions. Stub is the service side: a subclass implements the eleven getters, and onTransact
 * maps each incoming code to one of them and writes the result into the reply. Proxy is the client
 * side: each method writes the interface token, sends a fixed code with transact, rethrows any
 * remote exception and reads back one String or int. asInterface picks between the two, returning
 * the local Stub itself when the binder lives in the same process and a Proxy otherwise. The
 * descriptor string and the codes 1 to 11 must match on both ends for calls to reach the right
 * method.
 */
package device.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A call through a Proxy can throw RemoteException when the transaction fails; a call on a local
 * Stub just runs the implementation.
 */
public interface ISecurityChipService extends IInterface {

    /**
     * Abstract because it implements none of the eleven getters; onTransact calls whatever the
     * subclass supplies.
     */
    public abstract class Stub extends Binder implements ISecurityChipService
    {
        /**
         * The same literal is repeated in every call below rather than this field being used, so a
         * change to the descriptor has to be made in every copy on both sides, or enforceInterface
         * will reject the calls.
         */
        private static final String DESCRIPTOR = "device.common.ISecurityChipService";
        /**
         * These numbers match the literals used in onTransact and Proxy; the codes start at 1,
         * which is Binder's first user transaction code, and their order is unrelated to the order
         * in which the methods are declared.
         */
        static final int TRANSACTION_getAppVersion = 3;
        static final int TRANSACTION_getBoorVersion = 2;
        static final int TRANSACTION_getIccFirmwareVersion = 7;
        static final int TRANSACTION_getIccName = 6;
        static final int TRANSACTION_getIsOn = 1;
        static final int TRANSACTION_getMsrFirmwareVersion = 5;
        static final int TRANSACTION_getMsrName = 4;
        static final int TRANSACTION_getNfcFirmwareVersion = 11;
        static final int TRANSACTION_getNfcName = 10;
        static final int TRANSACTION_getSamFirmwareVersion = 9;
        static final int TRANSACTION_getSamName = 8;

        public Stub()
        {
            // Registering this object under the descriptor is what lets queryLocalInterface return
            // it, which enables the in-process shortcut in asInterface.
            this.attachInterface(this, "device.common.ISecurityChipService");
        }

        public static ISecurityChipService asInterface(IBinder binder)
        {
            ISecurityChipService service;
            // A null binder yields a null service, so callers must check the result before use.
            if (binder == null)
                service = null;
            else{
                // Non-null only when the binder is a local object attached with this same
                // descriptor.
                IInterface intff = binder.queryLocalInterface("device.common.ISecurityChipService");
                if (intff != null)
                    if ((intff instanceof ISecurityChipService))
                        return (ISecurityChipService)intff;
                // Reached for a remote binder, or for a local one whose interface is not
                // ISecurityChipService; a new Proxy is built on every call.
                service = new Proxy(binder);
            }
            return service;
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true for every code it handles; any other code falls through to Binder's own
         * handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            boolean bool;
            switch(code){
                default:
                    // Putting default first does not change the matching; Java still tries every
                    // case label before it.
                    bool =super.onTransact(code, data, reply, flags);
                    break;
                // INTERFACE_TRANSACTION
                case 1598968902:
                    // Answers a query for the interface name with the descriptor and skips
                    // enforceInterface, since no token is sent with this code.
                    reply.writeString("device.common.ISecurityChipService");
                    bool = true;
                    break;
                case 1:
                    // Reads the token written by Proxy.writeInterfaceToken and throws
                    // SecurityException if it names a different interface.
                    data.enforceInterface("device.common.ISecurityChipService");
                    boolean isOn = getIsOn();
                    // Must come before the result, because Proxy calls readException before it
                    // reads the value.
                    reply.writeNoException();
                    int j;
                    // The boolean goes over the wire as an int; for example, isOn true writes 1
                    // and Proxy turns it back into 1 != 0, which is true.
                    if (isOn)
                        j = 1;
                    else j = 0;
                    reply.writeInt(j);
                    bool = true;
                    break;
                // Codes 2 to 11 share one pattern: check the token, call one getter, write no
                // exception and then one String, which may be null and comes back as null from
                // readString.
                case 2:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String boorVersion = getBoorVersion();
                    reply.writeNoException();
                    reply.writeString(boorVersion);
                    bool = true;
                    break;
                case 3:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String AppVersion = getAppVersion();
                    reply.writeNoException();
                    reply.writeString(AppVersion);
                    bool = true;
                    break;
                case 4:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String MsrName = getMsrName();
                    reply.writeNoException();
                    reply.writeString(MsrName);
                    bool = true;
                    break;
                case 5:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String MsrVersion = getMsrFirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(MsrVersion);
                    bool = true;
                    break;
                case 6:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String IccName = getIccName();
                    reply.writeNoException();
                    reply.writeString(IccName);
                    bool = true;
                    break;
                case 7:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String IccVersion = getIccFirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(IccVersion);
                    bool = true;
                    break;
                case 8:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String samname = getSamName();
                    reply.writeNoException();
                    reply.writeString(samname);
                    bool = true;
                    break;
                case 9:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String SamVersion = getSamFirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(SamVersion);
                    bool =true;
                    break;
                case 10:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String NfcName = getNfcName();
                    reply.writeNoException();
                    reply.writeString(NfcName);
                    bool = true;
                    break;
                case 11:
                    data.enforceInterface("device.common.ISecurityChipService");
                    String NfcVersion = getNfcFirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(NfcVersion);
                    bool = true;
                    break;
            }
            // The value tells the Binder framework whether this code was handled.
            return bool;
        }

        private static class Proxy implements ISecurityChipService {
            /**
             * The binder this proxy sends every call to; asBinder hands it back unchanged.
             */
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getAppVersion()
                    throws RemoteException
            {
                // Both parcels come from the shared pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    // Flag 0 makes this a two-way call, so the thread blocks until the service
                    // writes its reply.
                    this.mRemote.transact(3, data, reply, 0);
                    // Rethrows an exception written by the service side; if none was written, the
                    // reply continues with the result.
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 2, which onTransact answers from getBoorVersion.
             */
            public String getBoorVersion()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 7, which onTransact answers from getIccFirmwareVersion.
             */
            public String getIccFirmwareVersion()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 6, which onTransact answers from getIccName.
             */
            public String getIccName()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Unlike the String getters, this one reads an int and turns it back into a boolean,
             * mirroring how case 1 in onTransact wrote it.
             */
            public boolean getIsOn()
                    throws RemoteException
            {
                int i = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                    return i != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not declared in ISecurityChipService; it returns the same descriptor string that is
             * sent as the interface token.
             */
            public String getInterfaceDescriptor()
            {
                return "device.common.ISecurityChipService";
            }

            /**
             * Sends code 5, which onTransact answers from getMsrFirmwareVersion.
             */
            public String getMsrFirmwareVersion()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 4, which onTransact answers from getMsrName.
             */
            public String getMsrName()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 11, which onTransact answers from getNfcFirmwareVersion.
             */
            public String getNfcFirmwareVersion()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 10, which onTransact answers from getNfcName.
             */
            public String getNfcName()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 9, which onTransact answers from getSamFirmwareVersion.
             */
            public String getSamFirmwareVersion()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 8, which onTransact answers from getSamName.
             */
            public String getSamName()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("device.common.ISecurityChipService");
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Carried as transaction 1; the value travels as an int, where any nonzero value means true.
     */
    boolean getIsOn() throws RemoteException;
    String getBoorVersion() throws RemoteException;
    String getAppVersion() throws RemoteException;

    /**
     * The transaction code of each getter is fixed by the literals in Stub and Proxy, not by where
     * it is declared here, so reordering these lines changes nothing.
     */
    String getMsrFirmwareVersion() throws RemoteException;
    String getMsrName() throws RemoteException;

    String getIccFirmwareVersion() throws RemoteException;
    String getIccName() throws RemoteException;

    String getNfcFirmwareVersion() throws RemoteException;
    String getNfcName() throws RemoteException;

    /**
     * SAM calls use codes 9 and 8 and NFC calls use 11 and 10, so a new method needs a fresh code
     * added to onTransact and Proxy together.
     */
    String getSamFirmwareVersion() throws RemoteException;
    String getSamName() throws RemoteException;
 }
