/*
 * Global layout listener that estimates the soft keyboard height on every layout pass and stores
 * it on the fragment. When the estimate falls back to 100 or less after having been larger, it
 * resets the height to zero and sets the message list's transcript mode to 1.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

final class ChatFragment$12
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final ChatFragment fragment;

  ChatFragment$12(ChatFragment paramChatFragment)
  {
    this.fragment = paramChatFragment;
  }
  
  @Override
  public final void onGlobalLayout()
  {
    // height of the root view not covered by the visible window frame, i.e. the soft keyboard
    Rect localRect = new Rect();
    this.fragment.rootContainer.getWindowVisibleDisplayFrame(localRect);
    int i = this.fragment.rootContainer.getRootView().getHeight() - (localRect.bottom - localRect.top);
    // Gaps of 100 or less are not counted as a keyboard. For example, a root height of 1920 and a
    // frame from 0 to 1100 gives 820, which is stored.
    if (i > 100) {
      this.fragment.keyboardHeight = i;
    } else if (this.fragment.keyboardHeight > 100) {
      this.fragment.keyboardHeight = 0;
      // Mode 1 is AbsListView.TRANSCRIPT_MODE_NORMAL, so the list follows new items only when its
      // last item is already visible.
      this.fragment.messageList.setTranscriptMode(1);
    }
  }
}
