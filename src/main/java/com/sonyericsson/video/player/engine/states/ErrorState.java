/*
 * Captures a playback error as a Bundle for display. While in error it reports audio session 0 and
 * ignores reset. The constructor either adopts a caller-supplied bundle as is, or builds one
 * holding the content URI and an error message. Extra values -1085 and -1086 are also stored under
 * drm_rights. Certain URI prefixes with extra -1004 get a fixed message, and RTSP URIs get a title
 * and message mapped from the status code. Any other URI takes the player's error detail, or else
 * a message looked up from the code.
 */
package com.sonyericsson.video.player.engine.states;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.mediaproxy.player.ErrorDetail;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.MediaCodes;
import com.sonyericsson.video.player.abs.AbsUtils;

public class ErrorState extends State {

    /** URI prefix of the DLNA content provider. */
    private static final String AUTH_SOMC_DLNA = "content://com.velnenor.dlna.provider.cds";

    /**
     * Built once per instance and returned by getBundle; the keys used are content_uri,
     * drm_rights, error_title and error_message.
     */
    private final Bundle mInfo;

    private ErrorState(final Uri uri, final int what, final int extra, final Bundle info,
            final IEngineControl proxy) {
        // A supplied bundle is used unchanged, so the URI and codes play no part in it; the
        // createState overload that takes a bundle always passes a null URI.
        if (info != null) {
            mInfo = info;
        } else {
            mInfo = new Bundle();
            mInfo.putParcelable("content_uri", uri);

            // These two codes are stored alongside the message, not instead of it, since
            // processing continues below.
            if (extra == -1085 || extra == -1086) {
                mInfo.putInt("drm_rights", extra);
            }

            if (extra == -1004) {
                String cds = null;
                if (uri != null) {
                    cds = uri.toString();
                }
                // Only the first matching prefix counts, and each branch returns early, so the
                // RTSP and player-detail logic below never overwrites these messages.
                if (cds != null) {
                    if (cds.startsWith(AUTH_SOMC_DLNA)) {
                        String unsupported = proxy.getContext().getString(
                                R.string.mv_dialog_body_unsupported_file_txt);
                        mInfo.putString("error_message", unsupported);
                        return;
                    } else if (cds.startsWith("dtcpip") || cds.startsWith("http")
                            || cds.startsWith("https")) {
                        String cannotaccess = proxy.getContext().getString(
                                R.string.mv_dialog_body_cannot_access_contents_txt);
                        mInfo.putString("error_message", cannotaccess);
                        return;
                    }
                }
            }

            // For example, an rtsp scheme with extra -4408 yields the timeout text together with
            // the playback error title.
            boolean isRtsp = uri != null && "rtsp".equals(uri.getScheme());

            if (isRtsp) {
                // Check the RTSP status code and set error message.
                setRtspStatusError(proxy.getContext(), mInfo, extra);
            } else {

                // For ABS content with an I/O error and no network, the network title and
                // message replace anything set above.
                if (extra == -1004
                        && AbsUtils.isAbsContent(uri)) {
                    ConnectedManagerWrapper connectedManager = new ConnectedManagerWrapper(
                            proxy.getContext());

                    if (!connectedManager.isNetworkConnected()) {
                        setNetworkError(proxy.getContext(), mInfo);
                        return;
                    }
                }
                ErrorDetail errorDetail = proxy.getMediaPlayer().getErrorDetail();
                // The player's detail is used only when it carries a message; its title may still
                // be null and is stored as is.
                if (errorDetail != null && errorDetail.getMessage() != null) {
                    mInfo.putString("error_title", errorDetail.getTitle());
                    mInfo.putString("error_message", errorDetail.getMessage());
                } else {
                    // Falls back to the generic message resource for the code, with no title set.
                    int errorMessageId = MediaCodes.getErrorMessage(extra);

                    String errorMessage = proxy.getContext().getString(
                            errorMessageId);
                    mInfo.putString("error_message", errorMessage);
                }
            }
        }
    }

    public static final ErrorState createState(final Uri uri, final int what, final int extra,
            final IEngineControl proxy) {
        // Both factories reject a null proxy, since the constructor needs it for the context and
        // for the player's error detail.
        if (proxy == null) {
            throw new IllegalArgumentException("IEngineControl must not be null");
        }
        return new ErrorState(uri, what, extra, null, proxy);
    }

    public static final ErrorState createState(final int what, final int extra,
            final Bundle info, final IEngineControl proxy) {
        if (proxy == null) {
            throw new IllegalArgumentException("IEngineControl must not be null");
        }
        return new ErrorState(null, what, extra, info, proxy);
    }

    /**
     * Reports 0 instead of asking the player, so no player call is made here while in error.
     */
    @Override
    public int getAudioSessionId(final IEngineControl proxy) {
        return 0;
    }

    @Override
    public Bundle getBundle() {
        return mInfo;
    }

    @Override
    public int getStateType() {
        return ERROR;
    }

    /**
     * Left empty so a reset request in the error state does not touch the player.
     */
    @Override
    public void reset(final IEngineControl proxy) {
    }

  private void setRtspStatusError(final Context context, Bundle bundle, int rtspStatusCode) {

    // A null context or bundle leaves the bundle without a title or message.
    if (context == null || bundle == null) {
      return;
    }

    int rtspErrorTextId;
    // Each listed status code maps to one text resource, and any code not listed gets the
    // unknown-error text; the title is the same for all.
    switch (rtspStatusCode) {

    case -4551:
    case -4505:
    case -4501:
    case -4461:
    case -4451:
    case -4415:
      rtspErrorTextId = R.string.mv_dialog_body_playback_error_unsupported_txt;
      break;

    case -4504:
    case -4454:
    case -4453:
    case -4408:
      rtspErrorTextId = R.string.mv_dialog_body_playback_error_timeout_txt;
      break;

    case -4503:
    case -4502:
    case -4500:
    case -4462:
    case -4460:
    case -4459:
    case -4458:
    case -4457:
    case -4456:
    case -4455:
    case -4452:
    case -4414:
    case -4413:
    case -4412:
    case -4411:
    case -4410:
    case -4406:
    case -4405:
    case -4404:
    case -4403:
    case -4402:
    case -4400:
      rtspErrorTextId = R.string.mv_dialog_body_playback_error_invalid_txt;
      break;

    case -4407:
    case -4401:
      rtspErrorTextId = R.string.mv_dialog_body_playback_error_unauthorized_txt;
      break;

    default:
      rtspErrorTextId = R.string.mv_dialog_body_playback_error_unknown_txt;
      break;
    }

    String rtspErrorTitle = context
        .getString(R.string.mv_dialog_title_playback_error_txt);
    String rtspErrorText = context.getString(rtspErrorTextId);

    bundle.putString("error_title", rtspErrorTitle);
    bundle.putString("error_message", rtspErrorText);
  }

  private void setNetworkError(final Context context, final Bundle bundle) {
      if (context == null || bundle == null) {
          return;
      }

      String errorTitle = context.getString(R.string.mv_dialog_title_network_req_txt);
      String errorMessage = context.getString(R.string.mv_dialog_body_network_req_txt);

      bundle.putString("error_title", errorTitle);
      bundle.putString("error_message", errorMessage);
  }
}
