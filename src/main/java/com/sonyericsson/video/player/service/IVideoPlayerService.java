/*
 * Defines a Binder IPC contract for a video player service in the shape Android's AIDL tool
 * produces. On the caller side, Proxy packs each call's arguments into a Parcel and sends it with
 * a fixed transaction code. On the server side, Stub.onTransact unpacks the arguments in the same
 * order, calls the real method and writes the reply. asInterface decides which side a caller gets:
 * the object itself when the binder lives in this process, otherwise a Proxy. For every code, the
 * Proxy's write order and the Stub's read order must match field for field, and listener arguments
 * travel as binders so the server can call back.
 */
package com.sonyericsson.video.player.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.controller.MediaButtonControl;
import com.sonyericsson.video.player.controller.VideoConfig;

/**
 * Every method may throw RemoteException because the implementation can live in another process;
 * each one maps to one transaction code in Stub.
 */
public interface IVideoPlayerService extends IInterface {
    void attach(VideoPlayerServiceListener listener) throws RemoteException;
    /**
     * Nullable Parcelable arguments are sent after a 1/0 presence flag, the two booleans as ints
     * 1/0, and the two listeners as binders, all in parameter order.
     */
    void create(PlaylistSeed playlistSeed, VideoConfig videoConfig,
            boolean isPlayingOnDevice, boolean isPauseBeforeSeek,
            MediaButtonControl mediaButtonControl, VideoPlayerControllerListener controllerListener,
            VideoPlayerServiceListener serviceListener, SurfaceHolderWrapper surfaceHolderWrapper,
            Capability capability, Intent intent)
                    throws RemoteException;
    void detach(VideoPlayerServiceListener listener) throws RemoteException;
    void release() throws RemoteException;
    /**
     * The returned int is the key that getSavedPlaylistSeed and removeSavedPlaylistSeed take;
     * through the Proxy, getSavedPlaylistSeed yields null when the server replies with no seed.
     */
    int savePlaylistSeed() throws RemoteException;
    PlaylistSeed getSavedPlaylistSeed(int key) throws RemoteException;
    void removeSavedPlaylistSeed(int key) throws RemoteException;

    static abstract class Stub extends Binder implements IVideoPlayerService {
        /**
         * Interface token written first into every request and checked by enforceInterface on
         * receipt; the constructor, asInterface and Proxy repeat it as literals, so all copies
         * must stay identical.
         */
        private static final java.lang.String DESCRIPTOR = "com.sonyericsson.video.player.service.IVideoPlayerService";
        /**
         * Codes start at 1, the value of FIRST_CALL_TRANSACTION, and both sides must agree on
         * them; a mismatch routes a call to the wrong method with a misread parcel.
         */
        static final int TRANSACTION_attach = 1;
        static final int TRANSACTION_create = 2;
        static final int TRANSACTION_detach = 3;
        static final int TRANSACTION_release = 4;
        static final int TRANSACTION_savePlaylistSeed = 5;
        static final int TRANSACTION_getSavedPlaylistSeed = 6;
        static final int TRANSACTION_removeSavedPlaylistSeed = 7;

        /**
         * Registering this object under the descriptor lets queryLocalInterface in asInterface
         * find it, so callers in the same process call it directly without marshalling.
         */
        public Stub() {
            attachInterface(this, "com.sonyericsson.video.player.service.IVideoPlayerService");
        }

        /**
         * Returns null for a null binder, the local object when the binder was created in this
         * process, and otherwise a Proxy that forwards every call through transact.
         */
        public static IVideoPlayerService asInterface(IBinder obj) {
            IVideoPlayerService service = null;
            if (obj != null) {
                IInterface iface = obj.queryLocalInterface("com.sonyericsson.video.player.service.IVideoPlayerService");
                if ((iface != null) && (iface instanceof IVideoPlayerService)) {
                    service = (IVideoPlayerService) iface;
                } else {
                    service = new Proxy(obj);
                }
            }
            return service;
        }

        /**
         * @inheritDoc
         */
        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, so handing it to another process exposes this object.
            return this;
        }

        /**
         * Runs on a binder thread of the serving process and returns true for handled codes.
         * Unknown codes go to Binder.onTransact, which answers the standard system codes and
         * returns false for the rest.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            switch(code) {
            // Lets a client ask for the descriptor; no token is read for this code.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            case TRANSACTION_attach:
            {
                // Consumes the interface token and throws SecurityException on a mismatch, leaving
                // the parcel positioned at the first argument.
                data.enforceInterface(DESCRIPTOR);
                // Turns the received binder into a listener proxy, or into the local listener if
                // it lives in this process; a null binder becomes null.
                VideoPlayerServiceListener arg0 = VideoPlayerServiceListener.Stub.asInterface(data.readStrongBinder());
                attach(arg0);
                reply.writeNoException();
                break;
            }
            case TRANSACTION_create:
            {
                data.enforceInterface(DESCRIPTOR);
                PlaylistSeed arg0;
                // A flag of 0 means the Proxy sent null and no object bytes follow; any other
                // value means the object's fields come next.
                if (0 != data.readInt()) {
                    arg0 = PlaylistSeed.CREATOR.createFromParcel(data);
                } else {
                    arg0 = null;
                }
                VideoConfig arg1;
                if (0 != data.readInt()) {
                    arg1 = VideoConfig.CREATOR.createFromParcel(data);
                } else {
                    arg1 = null;
                }
                // Booleans arrive as ints, and any nonzero value counts as true.
                boolean arg2 = 0 != data.readInt();
                boolean arg3 = 0 != data.readInt();
                MediaButtonControl arg4;
                if (0 != data.readInt()) {
                    arg4 = MediaButtonControl.CREATOR.createFromParcel(data);
                } else {
                    arg4 = null;
                }
                // The controller listener is read before the service listener because the Proxy
                // writes them in that order; swapping them would hand each listener to the wrong
                // parameter.
                VideoPlayerControllerListener arg5 = VideoPlayerControllerListener.Stub.asInterface(data.readStrongBinder());
                VideoPlayerServiceListener arg6 = VideoPlayerServiceListener.Stub.asInterface(data.readStrongBinder());
                SurfaceHolderWrapper arg7;
                if (0 != data.readInt()) {
                    arg7 = SurfaceHolderWrapper.CREATOR.createFromParcel(data);
                } else {
                    arg7 = null;
                }
                Capability arg8;
                if (0 != data.readInt()) {
                    arg8 = Capability.CREATOR.createFromParcel(data);
                } else {
                    arg8 = null;
                }
                Intent arg9;
                if (0 != data.readInt()) {
                    arg9 = Intent.CREATOR.createFromParcel(data);
                } else {
                    arg9 = null;
                }
                // The no-exception header is written only if create returns normally; the Proxy's
                // readException reads that header before anything else.
                create(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
                reply.writeNoException();
                break;
            }
            case TRANSACTION_detach:
            {
                data.enforceInterface(DESCRIPTOR);
                VideoPlayerServiceListener arg0 = VideoPlayerServiceListener.Stub.asInterface(data.readStrongBinder());
                detach(arg0);
                reply.writeNoException();
                break;
            }
            case TRANSACTION_release:
            {
                data.enforceInterface(DESCRIPTOR);
                release();
                reply.writeNoException();
                break;
            }
            case TRANSACTION_savePlaylistSeed:
            {
                data.enforceInterface(DESCRIPTOR);
                // The result goes after the no-exception header because the Proxy calls
                // readException before readInt.
                int retVal = savePlaylistSeed();
                reply.writeNoException();
                reply.writeInt(retVal);
                break;
            }
            case TRANSACTION_getSavedPlaylistSeed:
            {
                data.enforceInterface(DESCRIPTOR);
                int key = data.readInt();
                PlaylistSeed playlistSeed = getSavedPlaylistSeed(key);
                reply.writeNoException();
                // The same presence-flag scheme applies to the reply. The flag 1 given to
                // writeToParcel is PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a
                // return value.
                if (playlistSeed != null) {
                    reply.writeInt(1);
                    playlistSeed.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            }
            case TRANSACTION_removeSavedPlaylistSeed:
            {
                data.enforceInterface(DESCRIPTOR);
                int key = data.readInt();
                removeSavedPlaylistSeed(key);
                reply.writeNoException();
                break;
            }
            default:
                // Unrecognised codes fall through to Binder's own handling, and its result is what
                // this method returns.
                result = super.onTransact(code, data, reply, flags);
                break;
            }
            return result;
        }

        private static class Proxy implements IVideoPlayerService {
            /**
             * Binder of the serving Stub; every call on this proxy goes through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * @inheritDoc
             */
            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so the service can be passed on and
                // wrapped again by asInterface.
                return mRemote;
            }

            /**
             * Returns the same token the Stub checks with enforceInterface.
             */
            public java.lang.String getInterfaceDescriptor() {
                return "com.sonyericsson.video.player.service.IVideoPlayerService";
            }

            /**
             * @inheritDoc
             */
            @Override
            public void attach(VideoPlayerServiceListener listener)
                    throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sonyericsson.video.player.service.IVideoPlayerService");
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder((null != listener) ? listener.asBinder() : null);
                    // Flag 0 makes this a blocking two-way call: it returns after the Stub's
                    // onTransact has finished and filled reply.
                    mRemote.transact(TRANSACTION_attach, data, reply, 0);
                    // Rethrows an exception the server wrote into the reply; otherwise it consumes
                    // the no-exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * @inheritDoc
             */
            @Override
            public void create(PlaylistSeed playlistSeed,
                    VideoConfig videoConfig, boolean isPlayingOnDevice,
                    boolean isPauseBeforeSeek, MediaButtonControl mediaButtonControl,
                    VideoPlayerControllerListener controllerListener,
                    VideoPlayerServiceListener serviceListener,
                    SurfaceHolderWrapper surfaceHolderWrapper,
                    Capability capability,
                    Intent intent)
                            throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sonyericsson.video.player.service.IVideoPlayerService");
                    // For example, a null playlistSeed with a non-null videoConfig writes 0, then
                    // 1 followed by the config's fields; the Stub reads flag 0 as null and flag 1
                    // as "a config follows".
                    if (null != playlistSeed) {
                        data.writeInt(1);
                        // Flag 0 here because the object is an argument; the Stub uses 1 when
                        // writing a return value.
                        playlistSeed.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (null != videoConfig) {
                        data.writeInt(1);
                        videoConfig.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(isPlayingOnDevice ? 1 : 0);
                    data.writeInt(isPauseBeforeSeek ? 1 : 0);
                    if (null != mediaButtonControl) {
                        data.writeInt(1);
                        mediaButtonControl.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder((null != controllerListener) ? controllerListener.asBinder() : null);
                    data.writeStrongBinder((null != serviceListener) ? serviceListener.asBinder() : null);
                    if (null != surfaceHolderWrapper) {
                        data.writeInt(1);
                        surfaceHolderWrapper.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (null != capability) {
                        data.writeInt(1);
                        capability.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (null != intent) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The parcel now holds the arguments in exactly the order create reads them in
                    // the Stub.
                    mRemote.transact(TRANSACTION_create, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * @inheritDoc
             */
            @Override
            public void detach(VideoPlayerServiceListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sonyericsson.video.player.service.IVideoPlayerService");
                    data.writeStrongBinder((null != listener) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_detach, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * @inheritDoc
             */
            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sonyericsson.video.player.service.IVideoPlayerService");
                    mRemote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * @inheritDoc
             */
            @Override
            public int savePlaylistSeed()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int retVal = -1;
                try {
                    data.writeInterfaceToken("com.sonyericsson.video.player.service.IVideoPlayerService");
                    mRemote.transact(TRANSACTION_savePlaylistSeed, data, reply, 0);
                    reply.readException();
                    // The key is read only after readException has consumed the reply header.
                    retVal = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            /**
             * @inheritDoc
             */
            @Override
            public PlaylistSeed getSavedPlaylistSeed(int key)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Stays null when the server's presence flag is 0.
                PlaylistSeed retVal = null;
                try {
                    data.writeInterfaceToken("com.sonyericsson.video.player.service.IVideoPlayerService");
                    data.writeInt(key);
                    mRemote.transact(TRANSACTION_getSavedPlaylistSeed, data, reply, 0);
                    reply.readException();
                    // Mirrors the Stub's reply: a nonzero flag means a seed's fields follow in the
                    // reply parcel.
                    if (0 != reply.readInt()) {
                        retVal = PlaylistSeed.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return retVal;
            }

            /**
             * @inheritDoc
             */
            @Override
            public void removeSavedPlaylistSeed(int key)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sonyericsson.video.player.service.IVideoPlayerService");
                    // The key travels as a plain int, the same value savePlaylistSeed returned.
                    data.writeInt(key);
                    mRemote.transact(TRANSACTION_removeSavedPlaylistSeed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
