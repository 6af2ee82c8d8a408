/*
 * Tells each moment listener that a comment could not be sent. The comment passed to the
 * constructor comes back as the onResult parameter, and each callback gets code -1, no message,
 * and the comment's client id, moment id and type.
 */
package com.syvitia.im.core.module.sns;

import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class CommentFailedNotifier extends AsyncCollectionNotifier {

    @SuppressWarnings("unused")
    final MomentModule momentModule;

    public CommentFailedNotifier(MomentModule paramMomentModule, CachedModule mod, final MomentComment comment) {
        super(mod, comment);
        momentModule = paramMomentModule;
    }

    @Override
    protected final void onResult(Object param, Collection list) {
        final MomentComment comment = (MomentComment) param;
        // A null listener collection means nobody is told.
        if (list != null) {
            for (Callback m : (Collection<Callback>) list) {
                ((MomentListener) m).onCommentFailed(-1, null, comment.getClientId(), comment.getMomentId(), comment.getType());
            }
        }
    }

}
