/*
 * Periodically checks, on a shared daemon timer, that models opened from the publisher are still
 * available and locked on the server. startChecking schedules one task per entity id and stops it
 * when the document closes. Each run calls checkModel, which passes lost access to a replaceable
 * handler; by default the handler discards the checkout and closes the document. The instance lock
 * in startChecking and stopChecking guards the task map and the timer.
 */
package com.sytalin.publisher.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.publisher.core.iapi.oauth.PublisherOAuthUtil;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.general.core.iapi.SystemPropertyUtilities;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.internal.context.ThreadContext;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.api.auth.IAuthInfoManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;

public class ModelLivenessChecker {

    private static final Logger logger = StaticLoggerFactory.getLogger(ModelLivenessChecker.class);

    public interface IModelAccessLostHandler {
        void modelAccessLost(QModelDocument modelDoc, ModelAccessException accessException);
    }

    public static class DefaultModelAccessLostHandler implements IModelAccessLostHandler {
        @Override
        public void modelAccessLost(QModelDocument modelDoc, ModelAccessException ex) {
            logger.error(ex.getMessage());
            PublisherModelManager.getModelManager().discardCheckout(modelDoc, false, null);
            modelDoc.closeDocument();
        }
    }

    /**
     * Interval in seconds, read from the sytalin.publisher.modelCheckIntervalSec property with a
     * default of 300. Zero or less turns checking off, and the model is then not registered.
     */
    private final int MODEL_CHECK_INTERVAL = SystemPropertyUtilities.getIntProperty("sytalin.publisher.modelCheckIntervalSec", 300);
    private static final ModelLivenessChecker sInstance = new ModelLivenessChecker();

    public final static ModelLivenessChecker getInstance () {
        return sInstance;
    }

    private Timer timer;
    /**
     * Maps each entity id to its scheduled task. It also blocks repeat registrations and shows
     * when the timer can be released.
     */
    private Map<Long, TimerTask> models = new HashMap<Long, TimerTask>();
    IModelAccessLostHandler handler;

    private ModelLivenessChecker() {
        setHandler(new DefaultModelAccessLostHandler());
    }

    public synchronized void startChecking(EntityInfo entity, QModelDocument modelDoc) {
        final long modelId = entity.getId();
        if (models.containsKey(modelId)) {
            return; // Currently we only check models once, in case they have been opened more than once.
        }

        if (MODEL_CHECK_INTERVAL > 0) {

            if (timer == null) {
                // Created lazily, and created again after stopChecking cancels it, because a
                // cancelled Timer cannot schedule again. Daemon mode keeps the timer from holding
                // the JVM open.
                timer = new Timer(true);
            }
            TimerTask task = new TimerTask() {
                @Override
                public void run () {
                    if (!checkModel(entity, modelDoc)) {
                        // Stops this task after access is lost, but the map entry stays until the
                        // document closes.
                        cancel();
                    }
                }
            };
            // First check after ten seconds, then once per check interval
            timer.schedule(task, 10 * 1000, MODEL_CHECK_INTERVAL * 1000);

            models.put(modelId, task);

            // Closing the document removes the entry, cancels the task and may release the timer.
            modelDoc.addListener(new QModelDocument.ListenerAdapter() {
                public void documentDidClose(XDocument doc) {
                    stopChecking(modelId);
                }
            });
        }
    }



    public boolean checkModel(EntityInfo entity, QModelDocument doc) {
        try {
            // Falls back to PublisherUtil's default base URL when the entity has none.
            final String baseUrl = entity.getBaseUrl() == null ? PublisherUtil.getBaseURL() : entity.getBaseUrl();
            boolean canCheck = false;
            if (PublisherUtil.isUseOAuth(baseUrl)) {
                canCheck = PublisherOAuthUtil.hasValidToken(baseUrl);
            } else {
                AuthInfo basicAuthInfo = IAuthInfoManager.getInstance().getAuthInfo(baseUrl);
                canCheck = basicAuthInfo != null;
            }

            // Without an OAuth token or stored credentials the server is not queried, and the
            // check counts as passed.
            if (canCheck) {
                PublisherModelManager manager = PublisherModelManager.getModelManager();
                manager.assertModelLockedOnServer(doc,
                    ThreadContext.instance().getContextObject(IAuthInfoContext.class));
            }
            return true;
        } catch (ModelAccessException ex1) {
            // ModelAccessException must be caught before its supertype PublishException. Returning
            // false makes the timer task cancel itself.
            if (handler != null) {
                handler.modelAccessLost(doc, ex1);
            }
            return false;
        } catch (PublishException ex2) {
            // Other publishing failures count as passing, so the model is checked again at the
            // next interval.
            return true;
        }
    }

    private synchronized void stopChecking(long modelEntityId) {

        TimerTask task = models.remove(modelEntityId);
        if (task != null) {
            task.cancel();
        }

        if (timer != null) {
            // The timer is released only once no model remains registered.
            if (models.isEmpty()) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public void setHandler(IModelAccessLostHandler handler) {
        // Passing null restores the default handler, so this setter never leaves the field null.
        if (handler == null) {
            handler = new DefaultModelAccessLostHandler();
        }

        this.handler = handler;
    }

}
