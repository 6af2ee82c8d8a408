/*
 * Adds alias methods over PhotoSelectionManager so that callers can use their own names. Each
 * alias forwards to a single base method, and the only state added is the selectionDone flag.
 * getInstance returns the base singleton cast to this class.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import com.syvitia.android.linkmessenger.model.SelectPhotoBean;

/**
 * The picker screens' and their callers' view of the one shared photo selection. It is the same
 * process-wide instance that {@link PhotoSelectionManager#getInstance()} hands out, under the names
 * those callers use.
 */
public class PhotoSelectManager extends PhotoSelectionManager {

    /** Cleared when a picker opens; set when a picker hands its selection back. */
    public boolean selectionDone;

    /**
     * The cast throws ClassCastException unless the base instance was created as a
     * PhotoSelectManager.
     */
    public static PhotoSelectManager getInstance() {
        return (PhotoSelectManager) PhotoSelectionManager.getInstance();
    }

    /**
     * add and the two-argument addPhoto both end in the base class's two-argument addImage.
     */
    public final boolean add(String imagePath, String album) {
        return addImage(imagePath, album);
    }

    public final boolean addPhoto(String imagePath, String album) {
        return addImage(imagePath, album);
    }

    /**
     * This addImage, the four-argument addPhoto and addCameraPhoto all call addTempImage with the
     * same arguments, so they behave identically.
     */
    public final boolean addImage(String imagePath, String album, boolean isHd, int qualityType) {
        return addTempImage(imagePath, album, isHd, qualityType);
    }

    /**
     * The five-argument overload is the only path to addImageDetailed, and its third argument is
     * isTempFile, not isHd.
     */
    public final boolean addImage(String imagePath, String album, boolean isTempFile, int qualityType, boolean isNewCamera) {
        return addImageDetailed(imagePath, album, isTempFile, qualityType, isNewCamera);
    }

    public final boolean addPhoto(String imagePath, String album, boolean isHd, int qualityType) {
        return addTempImage(imagePath, album, isHd, qualityType);
    }

    public final boolean addCameraPhoto(String imagePath, String album, boolean isHd, int qualityType) {
        return addTempImage(imagePath, album, isHd, qualityType);
    }

    public final SelectPhotoBean getItem(int index) {
        return getPhoto(index);
    }

    /**
     * Same as getItem; both read getPhoto at the given index.
     */
    public final SelectPhotoBean getSelectedPhoto(int index) {
        return getPhoto(index);
    }

    public final boolean isSelected(String imagePath, String album) {
        return containsImage(imagePath, album);
    }

    public final void removePhoto(String imagePath) {
        removeByPath(imagePath);
    }

    /**
     * clear and reset reach different base methods, clearData and resetState.
     */
    public final void clear() {
        clearData();
    }

    public final void reset() {
        resetState();
    }

    /** Marks the selection as handed back by the picker. */
    public final void commitSelection() {
        // No method here sets it back to false; callers clear the public field directly.
        selectionDone = true;
    }
}
