/*
 * Runs one step of a multi-step key exchange on the MediaDrm session held by the job manager. When
 * the parsed request is of type "httpRequest" it is sent over HTTP, and the outcome is wrapped
 * into a key response for provideKeyResponse. The data MediaDrm returns is parsed as the next
 * request: if steps remain, another job of this kind and a feedback job are pushed; otherwise a
 * persistent license may be written to the path held in the manager's parameters. When parsing
 * fails or a caught exception occurs, error parameters are recorded and DrmFeedbackJob(4) is
 * pushed.
 */
package com.velnenor.android.media.marlindrmlicenseservice.job;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;

import com.velnenor.android.media.marlindrmlicenseservice.HttpClient;
import com.velnenor.android.media.marlindrmlicenseservice.InitDataCreater;
import com.velnenor.android.media.marlindrmlicenseservice.RequestParser;

public class ProvideKeyResponseJob extends StackableJob {

    /**
     * Request this step acts on; when null or not of type "httpRequest", no network call is made
     * and a status-0 response is given to MediaDrm.
     */
    private RequestParser mParser = null;

    /**
     * constructor of ProvideKeyResponseJob
     *
     * @param parser
     *            the parser
     */
    public ProvideKeyResponseJob(final RequestParser parser) {
        mParser = parser;
    }

    @Override
    public boolean executeNormal() {
        boolean result = false;

        HttpClient.Response httpResponse = null;
        MediaDrm mediaDrm = mJobManager.getMediaDrm();
        byte[] sessionId = mJobManager.getSessionId();

        if (mParser != null && "httpRequest".equals(mParser.getType())) {
            httpResponse = HttpClient.execute(mJobManager.getContext(),
                    mJobManager.getSessionId(), mJobManager.getParameters(), mParser);
            // Stores the request URL under "URL" in the manager's shared parameters.
            mJobManager.addParameter("URL", mParser.getUrl());
        }

        try {
            byte[] keyResponse;
            // There are three cases for getResponseJsonFormat: body plus status, status alone when
            // the body is null, and null with 0 when no HTTP call happened.
            if (httpResponse != null) {
                if (httpResponse.getByteData() != null) {
                    keyResponse = InitDataCreater.getResponseJsonFormat(httpResponse.getByteData()
                            .buffer(), httpResponse.getStatus());
                } else {
                    keyResponse = InitDataCreater
                            .getResponseJsonFormat(null, httpResponse.getStatus());
                }
            } else {
                keyResponse = InitDataCreater.getResponseJsonFormat(null, 0);
            }
            // The bytes returned here are treated as the next request and parsed below.
            byte[] jsonRequestData = mediaDrm.provideKeyResponse(sessionId, keyResponse);

            RequestParser nextRequestParser = new RequestParser(jsonRequestData);
            if (nextRequestParser.parse()) {
                // More steps remain, so the count is stored as REMAINING_STEP and the follow-up
                // step is queued together with DrmFeedbackJob(1).
                if (nextRequestParser.getRemaining_step() > 0) {
                    mJobManager.addParameter("REMAINING_STEP", nextRequestParser.getRemaining_step());
                    mJobManager.pushJob(new ProvideKeyResponseJob(nextRequestParser));
                    mJobManager.pushJob(new DrmFeedbackJob(1));
                } else {
                    if ("license".equals(nextRequestParser.getType())) {
                        String licensePath = mJobManager.getStringParameter("LICENSE_PATH");
                        String strKeyType = mJobManager.getStringParameter("KEY_TYPE");

                        // Only the "persistent" key type writes the license. A missing path or a
                        // failed write throws, and the catch clauses below send both into the
                        // error path.
                        if ("persistent".equals(strKeyType)) {
                            if (licensePath == null || licensePath.isEmpty()) {
                                throw new IllegalArgumentException("license path is empty");
                            }

                            if (!writeToFile(nextRequestParser.getLicense(), licensePath)) {
                                throw new IllegalStateException(
                                        "Could not write license to file in sdcard");
                            }
                        }
                    }
                }
                // Success also covers a final step whose type is not "license".
                result = true;
                return result;
            }
        } catch (NotProvisionedException e) {
        } catch (DeniedByServerException e) {
        } catch (IllegalStateException e) {
        } catch (IllegalArgumentException e) {
        }

        // No HTTP response at all is reported as ERROR_DETAIL -3.
        if (httpResponse == null) {
            mJobManager.addParameter("ERROR_DETAIL", -3);
        } else {
            mJobManager.addParameter("HTTP_STATUS_CODE", httpResponse.getStatus());
            if (httpResponse.getRedirectUrl() != null) {
                mJobManager.addParameter("REDIRECT_URL", httpResponse.getRedirectUrl());
            }

            // A non-200 status records the inner status only when it is nonzero. A 200 status
            // means the HTTP exchange worked but a later step failed, which is recorded as -6.
            if (httpResponse.getStatus() != 200) {
                int innerHttpError = httpResponse.getInnerStatus();
                if (innerHttpError != 0) {
                    mJobManager.addParameter("ERROR_DETAIL", innerHttpError);
                }
            } else {
                mJobManager.addParameter("ERROR_DETAIL", -6);
            }

        }
        // The error path always ends by queuing DrmFeedbackJob(4) and returning false.
        mJobManager.pushJob(new DrmFeedbackJob(4));
        return result;
    }
}
