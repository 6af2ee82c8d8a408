/*
 * Loads a chat message's image with Universal Image Loader into a view that can play GIFs, then
 * replays the disk-cached file as an animated GifDrawable. loadImage must come first, since it
 * stores the message that getOptions and the completion callback read. Messages of type 6 use
 * dynamic-picture options, all others use chat loading options. When an http source finishes, the
 * cached path is saved on the message and in the chat store. If the file cannot be decoded as a
 * GIF, the message is marked with isGif 1 and saved, so later loads skip the GIF step.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GIFImageLoadView extends GifImageView implements ImageLoadingListener{

    private String imageUrl;
    private ChatMsg chatMsg;

    public GIFImageLoadView(Context context) {
        super(context);
    }

    public GIFImageLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GIFImageLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * chatMsg must not be null, because getOptions and the callbacks dereference it.
     */
    public final void loadImage(String imageUrl, ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
        this.imageUrl = imageUrl;
        ImageLoader.getInstance().displayImage(imageUrl, this, getOptions(), this);
    }

    public  DisplayImageOptions getOptions() {
        DisplayImageOptions options = null;
        if (chatMsg.getMsgType().intValue() == 6) {
            options = ImageOptions.getInstance().getDynamicPicOptions();
        } else {
            options = ImageOptions.getInstance().getChatLoadingOptions(true);
        }
        return options;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // With isGif 1 the bitmap the loader already showed is left as it is, and no animation is
        // attempted.
        if (1 != chatMsg.getIsGif()) {
            // The loader's disk cache is keyed by URI, so this finds the file just downloaded or
            // cached.
            File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
            // Only http sources record the cached file as the message's path; other schemes go
            // straight to playback.
            if (imageUri.startsWith("http://")) {
                chatMsg.setFilePath(file.getPath());
                CoreManager.getInstance().getChatDao().updateStatusAndPath(chatMsg.getClientMsgID(), chatMsg.getChatFriend(), 3, 0, 5, file.getPath());
            }
            showGif(file);
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }
	
    @Override  
    public final void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }
    
    private GifDrawable showGif(File file) {
        GifDrawable gifImage = null;
        try {
            if (file.exists()) {
                // Decoding fails with an exception when the file is not GIF data, which the catch
                // below handles.
                gifImage = new GifDrawable(file);
                // Resetting before starting plays the animation from its first frame.
                gifImage.reset();
                gifImage.start();
                setImageDrawable(gifImage);
            }
        } catch (Exception e) {
            chatMsg.setIsGif(1);
            CoreManager.getInstance().getChatModule().getChatDao().getChatMsgDao(chatMsg.getChatFriend()).update(chatMsg);
        }
        return gifImage;
    }
    
}
