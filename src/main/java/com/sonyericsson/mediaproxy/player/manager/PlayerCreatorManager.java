package com.sonyericsson.mediaproxy.player.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.manager.android.DefaultPlayerCreator;
import com.sonyericsson.mediaproxy.player.serviceplayer.ServicePlayerCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for creating players.
 */
public class PlayerCreatorManager {

    /**
     * OutputType: Creator for the default player.
     */
    public static final int OUTPUT_TYPE_DEFAULT = 0;

    /**
     * OutputType: Creator for PlayAnywhere player.
     */
    public static final int OUTPUT_TYPE_PLAYANYWHERE = 2;

    // CLASS DATAS.

    private static PlayerCreatorManager sInstance;
    private Map<Integer, PlayerCreator> mCreators;

    // Singleton
    private PlayerCreatorManager() {
        // Creators keyed by output type. Only PLAYANYWHERE is registered here; the default creator
        // is added on the first create call.
        mCreators = new HashMap<Integer, PlayerCreator>();
        // Set created-by-default creator for ServicePlayer
        mCreators.put(OUTPUT_TYPE_PLAYANYWHERE, new ServicePlayerCreator());
    }

    // PUBLIC-STATIC
    /*
     * Get singleton instance
     */
    public static PlayerCreatorManager getInstance() {
        // Created on the first call; every later call returns the same instance and so shares the
        // same creator map.
        if (sInstance == null) {
            sInstance = new PlayerCreatorManager();
        }
        return sInstance;
    }

    /**
     * Create a player according to the output type specified.
     * The creation is controlled by a corresponding player creator indexed by outputType.
     * To create a player for playing MediaItems directly, use OUTPUT_TYPE_DEFAULT;
     * to create a player for play MediaItems optionally in other sinks, use OUTPUT_TYPE_PLAYANYWHERE
     * @param context the Context where player is running on
     * @param outputType the output type indicates what type of player is created.
     * @param createExtra extra data passed to the creator.
     * @return created player if creator registered into manager, else null.
     */
    public IPlayer create(Context context, int outputType, Bundle createExtra) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }

        // Adds a DefaultPlayerCreator only when none is registered, so a creator set for
        // OUTPUT_TYPE_DEFAULT through setPlayerCreatorForOutput is kept.
        prepareDefaultPlayerCreatorOnce(context);

        IPlayer player = null;
        // An output type with no creator is logged and returns null instead of throwing.
        PlayerCreator pc = mCreators.get(outputType);
        if (pc != null) {
            player = pc.create(context, createExtra);
        } else {
            Log.e("MediaProxyPlayer", "no corresponding creator found! for output : " + outputType);
        }

        return player;
    }

    // Register player creators for specific output type.
    public void setPlayerCreatorForOutput(int outputType, PlayerCreator pc) {
        if (pc == null) {
            throw new IllegalArgumentException("PlayerCreater must not be null!");
        }

        // Replaces any creator already held for this output type, including the built-in ones.
        mCreators.put(outputType, pc);
    }

    /**
     * Prepare default player creator
     */
    private void prepareDefaultPlayerCreatorOnce(Context context) {
        PlayerCreator defaultPc = mCreators.get(OUTPUT_TYPE_DEFAULT);
        if (defaultPc == null) {
            // create default PlayerCreator
            defaultPc = new DefaultPlayerCreator();
            mCreators.put(OUTPUT_TYPE_DEFAULT, defaultPc);
        }
    }
}
