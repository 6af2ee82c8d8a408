/*
 * Shows the faces stored under one face id in a pager and opens a preview or lock dialog when one
 * is picked. onCreateView queries the face items and wraps each in a FaceInfo in the shared items
 * list. It hands that list to FacePagerAdapter and starts FaceLoadTask to fill in animations off
 * the UI thread, refreshing the pager when it finishes. bindIndicator attaches an outside page
 * indicator, can jump to the first or last page, and starts a second load that also keeps rendered
 * frames for every fourth face. onDestroy stops the animations through stopAllFaces.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.util.VersionUtil;
import com.syvitia.util.LogUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.sticker.face.FacePagerAdapter;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickerfactory.model.FaceInfo;
import com.syvitia.android.linkmessenger.ui.stickerfactory.render.listener.FrameListenerAdapter;
import com.syvitia.android.linkmessenger.ui.stickerfactory.presenter.FacePresenter;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.StickerFaceItemDao;
import com.syvitia.im.core.dao.model.StickerFaceItem;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.dao.query.QueryBuilder;

import magick.MagickImage;

import java.util.ArrayList;
import java.util.List;

public class FaceSelectFragment extends BaseFragment implements FacePagerAdapter.OnStickerSelectListener {
//======================================================================================================================
// Inner interface
//======================================================================================================================
    public interface ItemSelectionListener {

        void onItemSelected(FaceInfo item);

    }

//======================================================================================================================
// Fields
//======================================================================================================================
    private View			mView;
    /**
     * Set only by bindIndicator. If that runs before the view exists, onCreateView attaches it
     * instead.
     */
    private CirclePageIndicator	pageIndicator;
    private FaceDialogFragment	faceDialog;
    private FaceLockDialogFragment	faceLockDialog;
    /**
     * adapter, pager, items and avatar are package-private so FaceLoadTask can read and refresh
     * them.
     */
    FacePagerAdapter adapter;
    ViewPager   pager;
    /**
     * Holds one FaceInfo per StickerFaceItem in query order. The adapter and both background loads
     * share this same list.
     */
    List<FaceInfo>			items   = new ArrayList<>();
    ItemSelectionListener	selectionListener;
    String					avatar;
    /**
     * Read from the arguments and also used as the tag when showing either dialog.
     */
    private long	faceId;

//======================================================================================================================
// Methods
//======================================================================================================================
    @Override
    protected final BasePresenter createPresenter() {
        return new FacePresenter();
    }

    /**
     * The values go into the arguments bundle, and onCreate reads them back under the same keys.
     */
    public static FaceSelectFragment newInstance(long faceId, String avatar) {
        FaceSelectFragment fragment = new FaceSelectFragment();
        Bundle args = new Bundle();
        args.putLong("faceId", faceId);
        args.putString("avatar", avatar);
        fragment.setArguments(args);
        return fragment;
    }

    public FaceSelectFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            faceId	= getArguments().getLong("faceId");
            avatar = getArguments().getString("avatar");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view built earlier and detaches it from its old parent, since a view can have
        // only one. The query and load are not repeated.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_face_select, container, false);

        final long faceId = this.faceId;
        LogUtil.log("FaceSelectFragment", "load " + faceId);
        final FacePresenter presenter = (FacePresenter) getPresenter();
        // Fetches every stored face item whose FaceId equals this fragment's faceId.
        List<StickerFaceItem> faceItems = QueryBuilder.internalCreate(CoreManager.getInstance().getDataManager().getUserDaoSession().stickerFaceItemDao)
                .where(StickerFaceItemDao.Properties.FaceId.eq(faceId))
                .build().list();
        if (faceItems == null) {
            faceItems = new ArrayList<>();
        }
        // Cleared first so that positions in items match positions in faceItems, which
        // FaceLoadTask relies on.
        items.clear();
        for (StickerFaceItem item : faceItems) {
            FaceInfo info = new FaceInfo();
            info.faceData = item;
            items.add(info);
        }
        // Started before the adapter exists. FaceLoadTask checks adapter for null before
        // refreshing.
        CustomAsyncTask task = new FaceLoadTask(this, faceItems, presenter);
		try {
			// Uses the thread pool executor when VersionUtil reports Honeycomb or later, and plain
			// execute otherwise. If starting fails, the error is only printed and the faces get no
			// animation.
			if (VersionUtil.hasHoneycomb()) {
				task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
        pager   = (ViewPager) mView.findViewById(R.id.pager);
        adapter = new FacePagerAdapter(items, getActiveActivity());
        adapter.listener	= this;
        pager.setAdapter(adapter);

        if (pageIndicator != null) {
            pageIndicator.setViewPager(pager);
            // A single page needs no indicator, so it is made invisible but keeps its space.
            if (adapter.pageCount == 1) {
                pageIndicator.setVisibility(View.INVISIBLE);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
            }
        }
        return mView;
    }

    /**
     * Does the pager work only once the view exists; before that it just stores the indicator.
     * Page 2 moves to the first page and page 3 to the last, so a pageCount of 4 gives item 3. Any
     * other value keeps the current page.
     */
    public final void bindIndicator(CirclePageIndicator indicator, int page) {
        this.pageIndicator = indicator;
        if (pager != null && indicator != null) {
            switch (page) {
                case 2: pager.setCurrentItem(0); break;
                case 3: pager.setCurrentItem(adapter.pageCount - 1); break;
            }
            indicator.setViewPager(pager);
            indicator.setCurrentItem(pager.getCurrentItem());
            indicator.invalidate();

            if (adapter != null && adapter.pageCount == 1) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }

			final FacePresenter presenter = (FacePresenter) getPresenter();
			CustomAsyncTask task = new CustomAsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					// Only indexes 0, 4, 8 and so on are loaded here, so with ten items that is
					// faces 0, 4 and 8.
					for (int i = 0; i < items.size(); i++) {
						// Only every fourth face gets its frames loaded here
						if (i % 4 != 0) {
							continue;
						}
						final FaceInfo info = items.get(i);
						// Replaces any animation FaceLoadTask built for this face. The listener
						// keeps the rendered frames only when they are non-null.
						info.animation = presenter.buildDrawable(info.faceData.getFaceItem(), avatar, info.faceData.getConfig(), new FrameListenerAdapter() {
							@Override
							public void onAnimationRendered(MagickImage[] frames) {
								super.onAnimationRendered(frames);
								if (frames != null) {
									info.frames = frames;
								}
							}
						});
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object o) {
					super.onPostExecute((Integer) o);
					if (adapter != null) {
						adapter.updatePager(pager);
					}
				}
			};
			try {
				if (VersionUtil.hasHoneycomb()) {
					task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    public final void onStickerSelected(final FaceInfo info) {
        if (info != null) {
            if (selectionListener != null) {
                selectionListener.onItemSelected(info);
            }
            if (info.faceData.getIsLock() == 1) {
                if (faceLockDialog == null) {
                    faceLockDialog = FaceLockDialogFragment.newInstance(1);
                } else {
                    faceLockDialog.setMode(1);
                }
                // Clears any earlier lock state on the face before it is handed to the dialog.
                info.lockState = null;
                faceLockDialog.setFaceInfo(info, avatar, new FaceLockDialogFragment.LockCallback() {
                    @Override
                    public void onLockFinished(String password) {
                        // Keeps the password on the face and refreshes the pager.
                        info.lockPassword = password;
                        adapter.updatePager(pager);
                    }
                });
                if (!faceLockDialog.isAdded()) {
                    faceLockDialog.show(getFragmentManager(), String.valueOf(faceId));
                }
            } else {
                if (faceDialog == null) {
                    faceDialog = FaceDialogFragment.newInstance();
                }
                // If the preview dialog is already showing, a new pick does not change its face.
                if (!faceDialog.isAdded()) {
                    faceDialog.setFaceInfo(info, avatar);
                    faceDialog.show(getFragmentManager(), String.valueOf(faceId));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only to a dialog that is currently visible.
        if (faceLockDialog != null && faceLockDialog.isVisible()) {
            faceLockDialog.onActivityResult(requestCode, resultCode, data);
        }
        if (faceDialog != null && faceDialog.isVisible()) {
            faceDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes false, so the animations are stopped but their drawables stay on the faces.
        stopAllFaces(false);
    }

    /**
     * Touches only faces that have an animation: it clears their lockPassword and stops the
     * animation. With destroy true it also drops the drawable reference.
     */
    public final void stopAllFaces(boolean destroy) {
        if (items != null) {
            for (FaceInfo info : items) {
                if (info.animation != null) {
                    info.lockPassword = null;
                    info.animation.stop();
                    if (destroy) {
                        info.animation = null;
                    }
                }
            }
        }
    }
}
