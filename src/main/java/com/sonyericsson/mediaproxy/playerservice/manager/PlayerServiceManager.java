package com.sonyericsson.mediaproxy.playerservice.manager;

import android.content.Context;
import android.util.Log;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;
import com.sonyericsson.mediaproxy.playerservice.manager.dlna.DlnaPlayerServiceCreator;
import com.sonyericsson.mediaproxy.playerservice.manager.playanywhere.PlayAnywherePlayerServiceCreator;
import com.sonyericsson.mediaproxy.playerservice.manager.walkman.WalkmanDefaultPlayerServiceCreator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager for PlayerService
 */
public class PlayerServiceManager {

    /**
     * OutputType: Default
     */
    public static final int OUTPUT_TYPE_DEFAULT = 0;

    /**
     * OutputType: DLNA
     */
    public static final int OUTPUT_TYPE_DLNA = 1;

    /**
     * OutputType: Play Anywhere
     */
    public static final int OUTPUT_TYPE_PLAYANYWHERE = 2;

    /**
     * OutputType: num
     */
    private static final int OUTPUT_TYPE_NUM = 3;

    /**
     * Returned by both find methods when nothing matches.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * Invalid Request ID
     */
    public static final int INVALID_REQUEST_ID = -1;
    private static final boolean DOLOGGING = false;
    private static final String PACKAGE_NAME_WALKMAN_PLAYER_SERVICE = "com.draratro.walkman.media.service";

    /**
     * Listener for PlayerService
     */
    public interface PlayerServiceListener {

        /**
         * Call when PlayerService is created.
         *
         * @param requestId Identifier for each request during creation process.
         * @param playerService Created PlayerService
         */
        void onPlayerCreated(int requestId, IPlayerService playerService);

        /**
         * Call when player is disconnected.
         *
         * @param requestId Identifier for each request during creation process.
         * @param playerService Created PlayerService
         */
        void onPlayerDisconnected(int requestId, IPlayerService playerService);
    }

    private static PlayerServiceManager sInstance;
    /**
     * Creators for requests that have not been released. Each release removes its entry.
     */
    private final List<PlayerServiceCreator> mCreators;
    /**
     * Incremented before each request, so the first id handed out is 1.
     */
    private int mCurrentRequestId;
    private Class<? extends PlayerServiceCreator> mDefaultPlayerServiceCreatorClass;

    private PlayerServiceManager() {
        mCreators = new ArrayList<PlayerServiceCreator>();
    }

    /**
     * Get Singleton Instance
     *
     * @return Instance of PlayerServiceManager
     */
    public static PlayerServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerServiceManager();
        }
        return sInstance;
    }

    /**
     * Creates a corresponding player service using the requested output type
     *
     * @param context Context
     * @param outputType Output type for PlayerService
     * @param playerServiceId playerServiceId for PlayerService
     * @param listener Listener for PlayerService
     *
     * @return request ID, is used when release PlayerService and distinguish between each listener.
     *         Caller can keep this value and match the one with request value for callback to get
     *         corresponding service.
     *
     */
    public int createPlayerService(Context context, int outputType, String playerServiceId,
            PlayerServiceListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener not allowed to be null");
        }
        // Only 0 to 2 are accepted, because OUTPUT_TYPE_NUM is an exclusive bound.
        if (outputType < OUTPUT_TYPE_DEFAULT || outputType >= OUTPUT_TYPE_NUM) {
            throw new IllegalArgumentException("Output type is not available");
        }

        PlayerServiceCreator creator = null;
        // The id is advanced before the creator is built, so a request that throws below still
        // uses up an id.
        mCurrentRequestId += 1;

        if (outputType == OUTPUT_TYPE_DEFAULT) {
            creator = createDefaultPlayerService(context, mCurrentRequestId, playerServiceId, listener);

        } else if (outputType == OUTPUT_TYPE_DLNA) {
            creator = createDlnaPlayerService(context, mCurrentRequestId, playerServiceId, listener);

        } else {
            // After the range check, the only type left here is OUTPUT_TYPE_PLAYANYWHERE.
            creator = createPAPlayerService(context, mCurrentRequestId, playerServiceId, listener);
        }

        // Only the default path can return null, when reflective construction fails.
        if (creator == null) {
            throw new IllegalStateException("Failed to create PlayerServiceCreator.");
        }

        // The creator is registered before create() is started, so its request id can be released
        // even if creation has not completed.
        mCreators.add(creator);
        creator.create();

        return mCurrentRequestId;
    }

    /**
     * Release PlayerService. Caller should use same instance for creating PlayerService.
     *
     * @param playerService Instance of PlayerService
     */
    public void releasePlayerService(IPlayerService playerService) {
        // Matches by reference, and the first creator holding that instance is chosen. An unknown
        // service is ignored.
        int entryIndex = find(playerService);
        if (entryIndex != INVALID_INDEX) {
            PlayerServiceCreator creator = mCreators.get(entryIndex);
            // Disconnects before removing. The list index stays valid because nothing changes the
            // list in between.
            creator.disconnect();
            mCreators.remove(entryIndex);
        }
    }

    /**
     * Release PlayerService. Caller should use same requestId for creating PlayerService.
     *
     * @param requestId Identifier for each request.
     */
    public void releasePlayerService(int requestId) {
        int entryIndex = find(requestId);
        // An unknown or already released request id is ignored.
        if (entryIndex != INVALID_INDEX) {
            PlayerServiceCreator creator = mCreators.get(entryIndex);
            creator.disconnect();
            mCreators.remove(entryIndex);
        }
    }

    /**
     * Set default PlayerServiceCreator.
     *
     * @param creatorClass Class of PlayerServiceCreator. Instance is created by corresponding constructor.
     */
    public void setDefaultPlayerServiceCreator(Class<? extends PlayerServiceCreator> creatorClass) {
        if (creatorClass == null) {
            throw new IllegalArgumentException("Class not allowed to be null");
        }

        // Replaces any earlier class and only affects later default requests.
        mDefaultPlayerServiceCreatorClass = creatorClass;
    }

    /**
     * Search and compare PlayerService inside created creators
     *
     * @param playerService Target PlayerService
     * @return index of PlayerService.
     */
    private int find(IPlayerService playerService) {
        int ret = INVALID_INDEX;
        for (int i = 0; i < mCreators.size(); i++) {
            IPlayerService ps = mCreators.get(i).getPlayerService();
            // Uses reference comparison. A null argument matches the first creator whose service
            // is still null.
            if (ps == playerService) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Search and compare requestId inside created creators
     *
     * @param requestId Target requestId
     * @return index of PlayerService.
     */
    private int find(int requestId) {
        int ret = INVALID_INDEX;
        for (int i = 0; i < mCreators.size(); i++) {
            int reqId = mCreators.get(i).getRequestId();
            if (reqId == requestId) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Creator for Default PlayerService.
     *
     * @param context Context
     * @param requestId requestId
     * @param playerServiceId playerServiceId for PlayerService
     * @param listener Listener for PlayerService
     */
    private PlayerServiceCreator createDefaultPlayerService(Context context, int requestId,
            String playerServiceId, PlayerServiceListener listener) {
        PlayerServiceCreator creator = null;
        // isWalkmanPlayerServiceAvailable returns false, so the registered class is always
        // required here.
        if (isWalkmanPlayerServiceAvailable(context)) {
            creator = new WalkmanDefaultPlayerServiceCreator(context, requestId, playerServiceId, listener);

        } else {
            // Default requests fail until a class is set through setDefaultPlayerServiceCreator.
            if (mDefaultPlayerServiceCreatorClass == null) {
                throw new IllegalStateException("PlayerServiceCreator does not register.");
            }

            // The class needs a public constructor with exactly these parameter types, in this
            // order. getConstructor only finds public constructors.
            Class<?>[] parameterTypes = {
                    Context.class, int.class, String.class, PlayerServiceListener.class
            };

            try {
                Constructor<? extends PlayerServiceCreator> constructor = mDefaultPlayerServiceCreatorClass
                        .getConstructor(parameterTypes);
                creator = constructor.newInstance(context, requestId, playerServiceId, listener);

            } catch (NoSuchMethodException e) {
                // Reflection failures are logged and leave creator null, which createPlayerService
                // turns into IllegalStateException. InvocationTargetException wraps an exception
                // thrown by the constructor itself.
                Log.e("MediaProxyPlayerService", "Current class does not have such methood.");
            } catch (IllegalArgumentException e) {
                Log.e("MediaProxyPlayerService", "Argument is mismatch in calling function.");
            } catch (InstantiationException e) {
                Log.e("MediaProxyPlayerService", "Failed to instantiate.");
            } catch (IllegalAccessException e) {
                Log.e("MediaProxyPlayerService", "Failed to instantiate by illegal access.");
            } catch (InvocationTargetException e) {
                Log.e("MediaProxyPlayerService", "Failed to instantiate by invocation target.");
            }
        }
        return creator;
    }

    /**
     * Always returns false, so the registered default PlayerServiceCreator is used.
     */
    @SuppressWarnings("PMD.UnusedFormalParameter")
    private boolean isWalkmanPlayerServiceAvailable(Context context) {
        return false;
    }

    /**
     * Creator for Dlna PlayerService.
     *
     * @param context Context
     * @param requestId requestId
     * @param playerServiceId playerServiceId for PlayerService
     * @param listener Listener for PlayerService
     */
    private PlayerServiceCreator createDlnaPlayerService(Context context, int requestId,
            String playerServiceId, PlayerServiceListener listener) {
        return new DlnaPlayerServiceCreator(context, requestId, playerServiceId, listener);
    }

    /**
     * Creator for PlayAnywhere PlayerService.
     *
     * @param context Context
     * @param requestId request ID
     * @param playerServiceId playerServiceId for PlayerService
     * @param listener Listener for PlayerService
     */
    private PlayerServiceCreator createPAPlayerService(Context context, int requestId,
            String playerServiceId, PlayerServiceListener listener) {
        return new PlayAnywherePlayerServiceCreator(context, requestId, playerServiceId, listener);
    }
}
