/*
 * Builds the nine moment DAOs for one session from the config map that SnsDaoMaster passes in.
 * Each config is cloned, scoped to the requested identity scope type, used to build its DAO, and
 * the DAO is registered under its entity class. The ImageDownStatus and MomentMediaVideo DAOs are
 * private, so outside code reaches them only through the base session's lookup by entity class.
 * The other seven DAOs are also public fields.
 */
package com.syvitia.im.core.dao;

import android.database.sqlite.SQLiteDatabase;

import com.syvitia.im.core.dao.model.ImageDownStatus;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.dao.model.MomentCommentDraft;
import com.syvitia.im.core.dao.model.MomentCommentMine;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.dao.model.MomentMediaVideo;
import com.syvitia.im.core.dao.model.MomentSetting;
import com.syvitia.im.core.dao.model.MomentTranslation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public final class MomentDaoSession extends AbstractDaoSession {
    /**
     * All nine configs are public, including those of the two private DAOs.
     */
    public final DaoConfig imageDownStatusConfig;
    private final ImageDownStatusDao imageDownStatusDao;
    public final DaoConfig momentCommentConfig;
    public final MomentCommentDao momentCommentDao;
    public final DaoConfig momentCommentDraftConfig;
    public final MomentCommentDraftDao momentCommentDraftDao;
    public final DaoConfig momentCommentMineConfig;
    public final MomentCommentMineDao momentCommentMineDao;
    public final DaoConfig momentConfig;
    public final MomentDao momentDao;
    public final DaoConfig momentMediaConfig;
    public final MomentMediaDao momentMediaDao;
    public final DaoConfig momentMediaVideoConfig;
    private final MomentMediaVideoDao momentMediaVideoDao;
    public final DaoConfig momentSettingConfig;
    public final MomentSettingDao momentSettingDao;
    public final DaoConfig momentTranslationConfig;
    public final MomentTranslationDao momentTranslationDao;

    public MomentDaoSession(SQLiteDatabase sQLiteDatabase, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
        super(sQLiteDatabase);
        // A DAO class missing from the map makes get return null and clone throw
        // NullPointerException; SnsDaoMaster registers the same nine classes read here.
        this.momentConfig = map.get(MomentDao.class).clone();
        // The clone is scoped, not the master's entry, so each session keeps its own entity cache;
        // with IdentityScopeType.None no cache is set up and every load returns a new object.
        this.momentConfig.initIdentityScope(identityScopeType);
        this.momentCommentConfig = map.get(MomentCommentDao.class).clone();
        this.momentCommentConfig.initIdentityScope(identityScopeType);
        this.momentCommentMineConfig = map.get(MomentCommentMineDao.class).clone();
        this.momentCommentMineConfig.initIdentityScope(identityScopeType);
        this.momentMediaConfig = map.get(MomentMediaDao.class).clone();
        this.momentMediaConfig.initIdentityScope(identityScopeType);
        this.momentMediaVideoConfig = map.get(MomentMediaVideoDao.class).clone();
        this.momentMediaVideoConfig.initIdentityScope(identityScopeType);
        this.momentTranslationConfig = map.get(MomentTranslationDao.class).clone();
        this.momentTranslationConfig.initIdentityScope(identityScopeType);
        this.momentSettingConfig = map.get(MomentSettingDao.class).clone();
        this.momentSettingConfig.initIdentityScope(identityScopeType);
        this.momentCommentDraftConfig = map.get(MomentCommentDraftDao.class).clone();
        this.momentCommentDraftConfig.initIdentityScope(identityScopeType);
        this.imageDownStatusConfig = map.get(ImageDownStatusDao.class).clone();
        this.imageDownStatusConfig.initIdentityScope(identityScopeType);
        // Every config is scoped before the first DAO is built, since each DAO takes its cache
        // from its config.
        this.momentDao = new MomentDao(this.momentConfig, this);
        this.momentCommentDao = new MomentCommentDao(this.momentCommentConfig, this);
        this.momentCommentMineDao = new MomentCommentMineDao(this.momentCommentMineConfig, this);
        this.momentMediaDao = new MomentMediaDao(this.momentMediaConfig, this);
        this.momentMediaVideoDao = new MomentMediaVideoDao(this.momentMediaVideoConfig, this);
        this.momentTranslationDao = new MomentTranslationDao(this.momentTranslationConfig, this);
        this.momentSettingDao = new MomentSettingDao(this.momentSettingConfig, this);
        this.momentCommentDraftDao = new MomentCommentDraftDao(this.momentCommentDraftConfig, this);
        // Built like the others but held privately; the registration below is what makes it
        // reachable.
        this.imageDownStatusDao = new ImageDownStatusDao(this.imageDownStatusConfig, this);
        super.registerDao(Moment.class, this.momentDao);
        super.registerDao(MomentComment.class, this.momentCommentDao);
        super.registerDao(MomentCommentMine.class, this.momentCommentMineDao);
        super.registerDao(MomentMedia.class, this.momentMediaDao);
        // Outside the session, the private momentMediaVideoDao is reachable only through this
        // mapping.
        super.registerDao(MomentMediaVideo.class, this.momentMediaVideoDao);
        super.registerDao(MomentTranslation.class, this.momentTranslationDao);
        super.registerDao(MomentSetting.class, this.momentSettingDao);
        super.registerDao(MomentCommentDraft.class, this.momentCommentDraftDao);
        super.registerDao(ImageDownStatus.class, this.imageDownStatusDao);
    }

    @Override
    public final <T> void registerDao(Class<T> cls, AbstractDao<T, ?> aVar) {
        super.registerDao(cls, aVar);
    }
}
