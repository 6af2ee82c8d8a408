/*
 * Resize listener that reacts to the fragment's resizable root layout. It may call access$2800
 * with true, and it passes the first two values to adjustLayout when both are positive.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import com.syvitia.widget.ResizeRelativeLayout;

final class ChatFragment$18
  implements ResizeRelativeLayout.OnResizeListener
{
  final ChatFragment fragment;

  ChatFragment$18(ChatFragment paramChatFragment)
  {
    this.fragment = paramChatFragment;
  }
  
  @Override
  public final void onResize(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // This fires only when the second value is smaller than a nonzero fourth value and
    // keyboardShown is false.
    if ((paramInt2 < paramInt4) && (paramInt4 != 0) && (!this.fragment.keyboardShown)) {
      ChatFragment.access$2800(this.fragment, true);
    }
    if ((paramInt1 > 0) && (paramInt2 > 0)) {
      // Any exception thrown by adjustLayout is swallowed, so a failed adjustment leaves the
      // layout unchanged.
      try
      {
        this.fragment.adjustLayout(paramInt1, paramInt2);
      }
      catch (Exception localException) {}
    }
  }
}
