/*
 * Connects the sticker-making screens to the core sticker and contact modules. loadData binds
 * module listeners that forward share and contact results to viewCallback. The Facebook callbacks
 * and the Facebook and VK check tasks write fbUid, vkUid and vkToken and report through that same
 * callback. parseFrames turns frame XML into FrameInfo lists, which buildDrawable and saveSticker
 * pass to StickerGifRenderer for previews and GIF export, while the static helpers store, list and
 * delete avatars and saved faces. Only one constructor sets viewCallback and saveCallback, so
 * either may be null, and every use checks it first.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;

import bolts.Task;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickerfactory.frame.FrameInfo;
import com.syvitia.android.linkmessenger.ui.stickerfactory.render.StickerGifRenderer;
import com.syvitia.android.linkmessenger.ui.stickerfactory.render.listener.FrameListener;
import com.syvitia.android.linkmessenger.ui.stickerfactory.render.listener.FrameListenerAdapter;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.contact.PossibleFriendCallback;
import com.syvitia.im.core.callback.sticker.StickerShareListener;
import com.syvitia.im.core.dao.model.StickerAvatar;
import com.syvitia.im.core.dao.model.StickerFaceSaved;
import com.syvitia.im.core.module.contact.PossibleFriendModule;
import com.syvitia.im.core.module.emoticon.StickerModule;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.thread.AsyncResultCallable;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.xml.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Title: 贴图合成预处理presenter
 */
public class StickerMakePresenter extends BasePresenter {
    /**
     * Receives save progress and results from saveSticker; it is null unless the two-callback
     * constructor was used.
     */
    SaveCallback saveCallback;
    ViewCallback viewCallback;

    /**
     * Filled by FacebookTokenTask and by facebookLoginCallback; vkUid and vkToken are filled by
     * VkLoginTask from stored settings.
     */
    public String fbUid;
    public String vkUid;
    public String vkToken;

    /**
     * Set only by the PresenterMarker constructor; PresenterMarker declares no methods.
     */
    private PresenterMarker listener;

    public StickerMakePresenter(SaveCallback saveCallback, ViewCallback viewCallback) {
        this.saveCallback = saveCallback;
        this.viewCallback = viewCallback;
    }

    public StickerMakePresenter(PresenterMarker listener) {
        this.listener = listener;
    }

    /**
     * Leaves both callbacks null, so paths that report to the view or to saveCallback report
     * nothing; the static helpers need no instance at all.
     */
    public StickerMakePresenter() {
    }

    /**
     * 数据加载初始化
     */
    @Override
    public final void loadData() {
        super.loadData();

        //联系人模块回调
        bindModule(getContactManager(), new PossibleFriendCallback() {
            @Override
            public final void onRequestResult(int requestId, String callBackData) {
                if (viewCallback != null) {
                    viewCallback.onResult(requestId, callBackData);
                }
            }

            @Override
            public final void onBindResult(int userId, int result) {
                if (viewCallback != null) {
                    viewCallback.onBindSuccess();
                }
            }
        });
        //贴图模块回调
        bindModule(CoreManager2.getInstance().getStickerImageModule(), new StickerShareListener() {
            @Override
            public final void onShareUrlSuccess(String id, int type, String path, String url, String fileName, String rid) {
                // Only the URL and rid are passed to the view; the other share fields are dropped.
                if (viewCallback != null) {
                    viewCallback.onShareComplete(url, rid);
                }
            }

            @Override
            public final void onShareUrlFailed(int id, String errorMsg) {
                if (viewCallback != null) {
                    viewCallback.onError(id);
                }
            }
        });
    }

    /**
     * On a successful login, stores the Facebook user id before telling the view.
     */
    public FacebookCallback facebookLoginCallback = new FacebookCallback() {
        @Override
        public final void onSuccess(Object result1) {
            LoginResult result = (LoginResult) result1;
            // An exception before the view call, such as a failed cast or a null token, is
            // swallowed, and onFacebookLoginSuccess is then not called.
            try {
                fbUid = result.getAccessToken().getUserId();
                if (viewCallback != null) {
                    viewCallback.onFacebookLoginSuccess();
                }

            } catch (Exception e) {
            }
        }

        @Override
        public final void onCancel() {
            if (viewCallback != null) {
                viewCallback.onFacebookCancel();
            }
        }

        @Override
        public final void onError(FacebookException error) {
            if (viewCallback != null) {
                viewCallback.onFacebookLoginError();
            }
        }
    };

    /**
     * Maps the outcome of a Facebook share to the view.
     */
    public FacebookCallback<Sharer.Result> facebookShareCallback = new FacebookCallback() {
        @Override
        public final void onSuccess(Object result1) {
            Sharer.Result result = (Sharer.Result) result1;
            if (viewCallback != null) {
                // A share counts as successful only if the result carries a non-empty post id; a
                // null result or an empty id is reported as onShareFailed.
                if(result != null && !TextUtils.isEmpty(result.getPostId())) {
                    viewCallback.onShareSuccess();
                } else {
                    viewCallback.onShareFailed();
                }
            }
        }

        @Override
        public final void onCancel() {
            if (viewCallback != null) {
                viewCallback.onFacebookCancel();
            }
        }

        @Override
        public final void onError(FacebookException result) {
            // Share errors are reported through onFacebookCancel, the same call used for
            // cancellation.
            if (viewCallback != null) {
                viewCallback.onFacebookCancel();
            }
        }
    };

    //----------------------------------- 贴图处理 ------------------------------//

    public static List<FrameInfo> parseFrames(String frameContent) {
        // Parses frame XML into one FrameInfo per frame element, in document order, and returns
        // null for null or empty input. Element names match case-insensitively. A frame missing x,
        // y or rotation, or malformed XML, ends parsing, and the frames read so far are returned.
        // Example: root cx=200 cy=160 followed by two frame elements yields two entries, each 200
        // by 160.
        if (TextUtils.isEmpty(frameContent))
            return null;

        InputStream is = new ByteArrayInputStream(frameContent.getBytes());
        List<FrameInfo> frameInfos = new ArrayList<FrameInfo>();
        try {
            FrameInfo info = null;
            // These stay 0 when no root element precedes a frame, and compositeFrame then uses its
            // own default size.
            int width = 0, height = 0;
            XmlParser parser = new XmlParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("root")) {
                            try {
                                // A missing or non-numeric value keeps the earlier size for the
                                // field that failed; if cx parses but cy fails, width is already
                                // updated.
                                width = Integer.parseInt(parser.getAttributeValue("", "cx"));
                                height = Integer.parseInt(parser.getAttributeValue("", "cy"));
                            } catch (NumberFormatException e) {
                            }
                        } else if (name.equalsIgnoreCase("frame")) {
                            // The size applied is the most recent root's cx and cy, so every frame
                            // after a root shares that size.
                            info = new FrameInfo();
                            info.width = width;
                            info.height = height;
                            // These attributes are required: a null or non-numeric value throws
                            // here and ends the loop through the outer catch.
                            info.x = Float.parseFloat(parser.getAttributeValue("", "x"));
                            info.y = Float.parseFloat(parser.getAttributeValue("", "y"));
                            info.rotation = Double.parseDouble(parser.getAttributeValue("", "rotation"));

                            frameInfos.add(info);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }

            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frameInfos;
    }

    /**
     * Builds an in-memory preview by parsing singleFrameData as frame XML and compositing the
     * avatar onto each source frame; returns whatever the renderer returns, including null.
     */
    public static AnimationDrawable buildDrawable(String sourceStickerPath, String avatarPath, String singleFrameData, FrameListener listener) {
        List<FrameInfo> frameInfos = parseFrames(singleFrameData);
        return StickerGifRenderer.buildAnimation(sourceStickerPath, avatarPath, frameInfos, listener);
    }

    /**
     * Exports the composed sticker as a GIF in a queued task and reports the result to
     * saveCallback. frameImgPath is rendered as the source sticker, face as the avatar image, and
     * frameData as the frame XML.
     */
    public final void saveSticker(String frameImgPath, Object[] singleFrameData, String face, String frameData, int fromType) {
        // The saving toast is shown right away, before the export task is queued.
        if (saveCallback != null) {
            saveCallback.showToast(getContext().getString(R.string.diy_preview_txt_save));
        }
        ThreadManager.getInstance().addCallableTask(new AsyncResultCallable() {
            // Set in computeResult and read in onResult, so that the path of the first-frame PNG
            // reaches saveCallback.
            String singleFramePath; //单帧切图
            @Override
            protected final Object computeResult(Object param) {
                // The GIF and the PNG are both named after the current time in milliseconds, and
                // each is created empty in advance if it is absent.
                String filePath = System.currentTimeMillis() + ".gif";
                String sticker = StorageUtil.getAppDir() + "/sticker/faceFactory/saved";
                filePath = sticker + File.separator + filePath;
                if (!FileUtils.isFileExist(filePath)) {
                    FileUtils.createNewFile(new File(filePath));
                }

                //帧切图存储
                String frameDir = StorageUtil.getAppDir() + "/sticker/faceFactory/frame";
                singleFramePath = frameDir + File.separator + System.currentTimeMillis() + ".png";
                if (!FileUtils.isFileExist(singleFramePath)) {
                    FileUtils.createNewFile(new File(singleFramePath));
                }
                FrameListener frameListener = new FrameListenerAdapter() {
                    @Override
                    public final void onFrameRendered(int frameIndex, Bitmap frameBitmap) {
                        // Only frame 0 is saved as the single-frame image. exportGif reports
                        // frames only when an avatar path is given, so with an empty face the PNG
                        // stays as it was created.
                        if (frameIndex == 0 && frameBitmap != null) {
                            //存储绘制好的单帧图
                            ImageUtil.saveBitmap(frameBitmap, singleFramePath);
                        }
                    }
                };
                Logger.info("AvatarMakePresenter", "gif create start = " + System.currentTimeMillis());
                boolean result = StickerGifRenderer.exportGif(frameImgPath, face, parseFrames(frameData), filePath, frameListener);
                Logger.info("AvatarMakePresenter", "gif create stop = " + System.currentTimeMillis());

                // A failed export yields null, which onResult turns into a save-failure toast
                // instead of calling saveCallback.
                return !result ? null : filePath;
            }

            @Override
            protected final void onResult(Object result1) {
                if (result1 == null) {
                    ToastUtils.show(R.string.me_privacy_tips_savefail);
                } else {
                    if (saveCallback != null) {
                        saveCallback.onSaveResult(fromType, (String) result1, singleFramePath);
                    }
                }
            }
        });
    }

    public final void updateUserPreference(final String text) {
        // Null or empty text reports onError(-1) and sends nothing.
        if (TextUtils.isEmpty(text)) {
            if (viewCallback != null) {
                viewCallback.onError(-1);
            }
            return;
        }

        // The send runs on a bolts background thread; its result and any exception are not
        // observed here.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() throws Exception {
                CoreManager2.getInstance().getStickerModule();
                // Sends the text as a media image message under the current user's name.
                StickerModule.sendMediaImageMessage(CoreManager2.getInstance().getCurrentUser().getUserName(), text);
                return null;
            }
        });
    }

    /**
     * Used by loadData to bind the contact listener.
     */
    public static PossibleFriendModule getContactManager() {
        return CoreManager2.getInstance().getPossibleFriendModule();
    }

    /**
     * Decodes a bitmap from the app assets. Returns null if the asset cannot be opened or decoded,
     * and the stream is closed in every case.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            bmp = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Logger.error("AvatarMakePresenter", e.getMessage());
        } finally {
            try {
               if(is != null) {
                   is.close();
               }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Writes the bitmap as a time-named PNG in the avatar folder, registers that path with the
     * sticker image module and returns it.
     */
    public static String saveAvatarToFile(Bitmap bmp) {

        String cachePaht = StorageUtil.getAppDir() + "/sticker/faceFactory/avatar/";
        String filePath = cachePaht + System.currentTimeMillis() + ".png";
        ImageUtil.saveBitmap(bmp, filePath);
        CoreManager2.getInstance().getStickerImageModule().addAvatar(filePath);
        return filePath;
    }

    /**
     * Records a saved GIF and its single-frame PNG as a saved face that is already marked as added
     * to stickers.
     */
    public static void saveFaceSaved(String filePath, String singleFramePath) {
        StickerFaceSaved faceSaved = new StickerFaceSaved();
        faceSaved.setFacePath(filePath);
        faceSaved.setIsAddToSticker(true);
        faceSaved.setSingleFramePath(singleFramePath);

        CoreManager2.getInstance().getStickerImageModule().addSavedFace(faceSaved);
    }

    /**
     * Never returns null: a null list from the module becomes an empty list.
     */
    public static List<StickerAvatar> getStickerAvatars(int headName) {
        List<StickerAvatar> stickerAvatars = CoreManager2.getInstance().getStickerImageModule().getAvatars(headName);
        if (stickerAvatars == null) {
            stickerAvatars = new ArrayList<>();
        }
        return stickerAvatars;
    }

    /**
     * isAddSticker picks the limited query over the full one; both queries pass 0. Never returns
     * null, since a null list becomes an empty one.
     */
    public static List<StickerFaceSaved> getSavedFaces(int fromType, boolean isAddSticker) {
        List<StickerFaceSaved> saves;
        if (!isAddSticker) {
            saves = CoreManager2.getInstance().getStickerImageModule().getSavedFaces(0);
        } else {
            saves = CoreManager2.getInstance().getStickerImageModule().getSavedFacesLimited(0, true);
        }
        if (saves == null) {
            saves = new ArrayList<>();
        }
        return saves;
    }

    /**
     * @Title: 去除数据库存储
     */
    public static void removeSavedFace(String filePath, boolean isDelFile) {
        // The database entry is removed first, and the file on disk is deleted only when isDelFile
        // is true.
        CoreManager2.getInstance().getStickerImageModule().deleteSavedFace(filePath);
        if (isDelFile) {
            FileUtils.deleteFile(filePath);
        }
    }

    public static void removeStickerAvatar(String filePath, boolean isDelFile) {
        // Same order as removeSavedFace: the avatar record goes first, then the file if isDelFile
        // is true.
        CoreManager2.getInstance().getStickerImageModule().deleteAvatar(filePath);
        if (isDelFile) {
            FileUtils.deleteFile(filePath);
        }
    }

    /**
     * True only when the configured language code is exactly "ru".
     */
    public static boolean isRussianLocale() {
        return SystemConfig.getInstance().getLanguage().equals("ru");
    }

    public interface PresenterMarker {
    }

    /**
     * Implemented by the screen that saves stickers; onSaveResult receives fromType unchanged, the
     * GIF path and the first-frame PNG path.
     */
    public interface SaveCallback {
        void showToast(String msg);
        void onSaveResult(int fromType, String currentFrameGif, String singleFramImg);
    }

    /**
     * Called by the loadData listeners, the Facebook callbacks and both check tasks.
     */
    public interface ViewCallback {
        void onShareComplete(String url, String rid);
        void onError(int erroCode);
        void onResult(int eventCode, String data);
        void onBindSuccess();

        //facebook login
        void onFacebookLoginSuccess();
        void onFacebookNotLoggedIn();
        void onFacebookLoginError();
        void onFacebookCancel();
        void onFacebookLoggedIn();

        //vk准备发送请求完成
        void onVkReady();

        //facebook分享
        void onShareSuccess();
        void onShareFailed();
    }
}
